/* Stand-in for afinal's AjaxCallBack (net.tsz.afinal), which no registry serves. */
package net.tsz.afinal.http;

import org.apache.http.Header;

public abstract class AjaxCallBack<T> {

	protected void onSuccess(Header[] headers, T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
