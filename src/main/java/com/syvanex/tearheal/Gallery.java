package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's own photos: the system picker, the photo files on the SD card, and their decoding.
 */
public class Gallery {

	public static void startGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The file path of the picked image, from the media store's DATA column.
	 */
	public static String getImagePath(Activity activity, Intent data) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(data.getData(), projection, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	/**
	 * Null when the SD card is not mounted, else the photo files under its DCIM folder.
	 */
	public static ArrayList<String> getPhotoNames() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		addPhotoNames(new File(Environment.getExternalStorageDirectory(), "DCIM"), names);
		return names;
	}

	private static void addPhotoNames(File folder, ArrayList<String> names) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				addPhotoNames(file, names);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				names.add(file.getPath());
			}
		}
	}

	/**
	 * Decodes the file subsampled by the largest power of two that keeps it at least w x h.
	 */
	public static Bitmap getScaleImage(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
