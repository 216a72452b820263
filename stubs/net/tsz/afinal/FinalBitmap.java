/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves. The app shows its
 * pictures through Universal Image Loader; this keeps the picture cache settings and makes the
 * cache folder.
 */
package net.tsz.afinal;

import android.content.Context;

import java.io.File;

public class FinalBitmap {

	private String diskCachePath;
	private float memoryCachePercent;
	private int diskCacheSize;
	private boolean recycleImmediately;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryCachePercent = percent;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	public FinalBitmap configRecycleImmediately(boolean recycle) {
		recycleImmediately = recycle;
		return this;
	}

	public FinalBitmap init() {
		if (diskCachePath != null)
			new File(diskCachePath).mkdirs();
		return this;
	}
}
