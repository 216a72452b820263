/* Stand-in for afinal (net.tsz.afinal), which no registry serves: the cache folder helper. */
package net.tsz.afinal.utils;

import android.content.Context;

import java.io.File;

public class Utils {

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
}
