/*
 * Stand-in for afinal's AjaxParams (net.tsz.afinal), which no registry serves: a request's form
 * fields, and its files for a multipart request. Null values are left out.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public AjaxParams() {
	}

	public AjaxParams(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		if (key != null && value != null)
			fields.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists())
			throw new FileNotFoundException(file.getPath());
		files.put(key, file);
	}
}
