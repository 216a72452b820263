/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), which no registry serves: postXsData sends a
 * form POST (multipart when a file is put), get a plain GET; both answer on the main thread.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	public void postXsData(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		HttpHandler.send(url, params, callBack);
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		HttpHandler.send(url, null, callBack);
	}
}
