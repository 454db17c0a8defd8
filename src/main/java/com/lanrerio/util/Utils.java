/*
 * Static helpers for loading pictures at a bounded size, turning them upright, cropping and
 * scaling them, plus hashing, cache clearing, camera and resource lookups. The loaders first
 * decode only the bounds, pick a power-of-two sample size through sampleSize, then decode the
 * pixels; squareAndResizeFromPickedUp chains that with rotationForImage, rotate, squareImage and
 * getResizedBitmap.
 */
package com.lanrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmap, file and device helpers.
 */
public class Utils {

	/**
	 * Side, in pixels, that decodeFile keeps both dimensions at or above while down-sampling; the
	 * pictures are shown at 450x450.
	 */
	private static final int DECODE_MIN_SIZE = 450;

	/**
	 * The lowercase hex MD5 of the string's UTF-8 bytes (32 characters).
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// b & 0xff drops the sign so each byte prints as two digits: byte -1 becomes ff.
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these failures are treated as
			// impossible.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		// Stretches to exactly newWidth x newHeight without keeping proportions; true turns on
		// filtering.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/**
	 * Deletes everything in the app's cache directory, keeping the directory itself.
	 */
	public static void trimCache(Context context) {
		File dir = context.getCacheDir();
		File[] children = dir != null ? dir.listFiles() : null;
		// With no cache directory, or one that cannot be listed, there is nothing to do.
		if (children == null)
			return;
		for (File child : children)
			deleteRecursively(child);
	}

	/**
	 * Children go first because File.delete fails on a directory that is not empty; failed deletes
	 * are ignored.
	 */
	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursively(child);
		}
		file.delete();
	}

	/**
	 * Decodes the picture down-sampled by a power of two, as long as both sides stay at least 450
	 * pixels. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(File f) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An unreadable file leaves outWidth at -1, so sampleSize returns 1 and the second decode
		// returns null.
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, DECODE_MIN_SIZE);
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	/**
	 * Doubles the scale while both sides divided by the next scale stay at least minSize. E.g.
	 * 2000x1500 with 450: scale 2 gives 1000x750, while 4 would give 500x375, so the result is 2.
	 */
	private static int sampleSize(int width, int height, int minSize) {
		int scale = 1;
		while (width / (scale * 2) >= minSize && height / (scale * 2) >= minSize)
			scale *= 2;
		return scale;
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270) that the EXIF orientation of a file Uri asks for.
	 * 0 for other Uris, pictures without EXIF, or unreadable files.
	 */
	public static int rotationForImage(Context context, Uri uri) {
		// Only a file Uri gives a path that ExifInterface can open; content Uris get 0.
		if (!"file".equals(uri.getScheme()))
			return 0;
		try {
			ExifInterface exif = new ExifInterface(uri.getPath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Rotates the bitmap, then scales it, keeping its proportions, to the smallest size that
	 * covers width x height. E.g. 900x600 to 450x450 gives 675x450.
	 */
	public static Bitmap scaleToFill(Bitmap b, int width, int height, float rotation) {
		// 90 or 270 degrees swap the sides the factor is computed on: a 600x900 bitmap turned 90
		// counts as 900x600 and ends at 675x450.
		boolean sideways = Math.round(rotation) % 180 != 0;
		int rotatedWidth = sideways ? b.getHeight() : b.getWidth();
		int rotatedHeight = sideways ? b.getWidth() : b.getHeight();
		float factor = Math.max((float) width / rotatedWidth, (float) height / rotatedHeight);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		matrix.postScale(factor, factor);
		// The matrix rotates first and then scales, so the output has the rotated proportions
		// times factor.
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	/**
	 * The centre square of the bitmap, its side the shorter of the two.
	 */
	public static Bitmap squareImage(Bitmap b) {
		int side = Math.min(b.getWidth(), b.getHeight());
		// E.g. 800x600 gives side 600, starting at x 100, y 0.
		return Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
	}

	/**
	 * Same centre square crop as squareImage.
	 */
	public static Bitmap squareImage2(Bitmap b) {
		return squareImage(b);
	}

	/**
	 * The bitmap turned clockwise by degrees; 90 or 270 swaps width and height.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	public static boolean hasFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// One CameraInfo is refilled for each camera; the first front-facing one ends the search.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return true;
		}
		return false;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// densityDpi / 160 is the number of pixels per dp: 10 dp at 240 dpi gives 15 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * A picked picture as a size x size square: read through the content resolver (down-sampled),
	 * turned upright by its EXIF orientation when the Uri is a file, cropped to its centre square
	 * and resized. Null when it cannot be read.
	 */
	public static Bitmap squareAndResizeFromPickedUp(Context context, Uri uri, int size) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass consumes the first one.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps both sides at least size: 3000x2000 for 450 decodes at scale 4 as 750x500,
			// then is cropped to 500x500 and resized to 450x450.
			options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
			in = context.getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (b == null)
				return null;
			// Turned upright before the crop, so the square comes from the centre of the picture
			// as it is seen.
			int rotation = rotationForImage(context, uri);
			if (rotation != 0)
				b = rotate(b, rotation);
			return getResizedBitmap(squareImage(b), size, size);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The id of the named field of an R inner class (e.g. R.layout.class), or -1 when there is none.
	 */
	public static int getResId(String name, Context context, Class<?> c) {
		try {
			Field field = c.getDeclaredField(name);
			// Reads the static field's value; a name that is missing or not an int field gives -1
			// through the catch.
			return field.getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
