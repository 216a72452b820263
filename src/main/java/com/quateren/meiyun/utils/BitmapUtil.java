package com.quateren.meiyun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture picking. imageUri is the file the camera, the gallery's cropper or the cropper writes
 * to; the results come back as request 1 (a picked and cropped picture) and 2 (a camera shot).
 */
public class BitmapUtil {

	public static Uri imageUri;

	public static void createPickerImageDialog(final Activity activity) {
		imageUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg"));
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							activity.startActivityForResult(camera, 2);
						} else {
							Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
							gallery.setType("image/*");
							putCropExtras(gallery, 400);
							activity.startActivityForResult(gallery, 1);
						}
					}
				}).show();
	}

	/** Asks a cropper for a size×size square into imageUri; false when no cropper answers. */
	public static boolean cropPhoto(Activity activity, Uri uri, int requestCode, int size) {
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(uri, "image/*");
		putCropExtras(crop, size);
		if (crop.resolveActivity(activity.getPackageManager()) == null)
			return false;
		activity.startActivityForResult(crop, requestCode);
		return true;
	}

	private static void putCropExtras(Intent intent, int size) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	}

	/** A round copy of the picture; null when there is no picture (an empty address loads none). */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
