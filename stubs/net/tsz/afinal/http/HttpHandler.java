/*
 * Stand-in for afinal's request runner (net.tsz.afinal), which no registry serves: sends one
 * request over HttpURLConnection on a worker thread and calls back on the main thread.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler {

	private static final ExecutorService workers = Executors.newCachedThreadPool();
	private static final Handler mainThread = new Handler(Looper.getMainLooper());

	public static void send(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		workers.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					if (params != null)
						writeBody(connection, params);
					final int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					final String body = in == null ? "" : new String(readAll(in), "UTF-8");
					final List<Header> headers = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
						if (field.getKey() != null)
							for (String value : field.getValue())
								headers.add(new BasicHeader(field.getKey(), value));
					}
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							if (status < 300)
								callBack.onSuccess(headers.toArray(new Header[headers.size()]), body);
							else
								callBack.onFailure(new IOException("HTTP " + status), status, body);
						}
					});
				} catch (final IOException e) {
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	private static void writeBody(HttpURLConnection connection, AjaxParams params) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		if (params.files.isEmpty()) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : params.fields.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----smartmami" + System.nanoTime();
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		for (Map.Entry<String, String> field : params.fields.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
					+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : params.files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file.getValue());
			out.write(readAll(in));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
