/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves. The app shows its
 * pictures through Universal Image Loader; this only makes the picture cache folder, and the other
 * settings change nothing.
 */
package net.tsz.afinal;

import android.content.Context;

import java.io.File;

public class FinalBitmap {

	private String diskCachePath;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configRecycleImmediately(boolean recycle) {
		return this;
	}

	public FinalBitmap init() {
		if (diskCachePath != null)
			new File(diskCachePath).mkdirs();
		return this;
	}
}
