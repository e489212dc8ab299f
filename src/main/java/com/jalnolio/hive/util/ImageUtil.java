/*
 * Prepares photos for upload: decode reads the bounds first and then decodes with a power-of-two
 * sample size so the longest side ends up at most MAX_SIDE, and save writes JPEG at quality 80.
 * getRotatedBitmap and getCompressBitmap both go through decode and save and fall back to the
 * original file on any failure, so callers always get a usable path or file.
 */
package com.jalnolio.hive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 按 EXIF 方向把照片转正。需要旋转时写出一张转正后的 jpg 并返回其路径,否则返回原路径
	 */
	public static String getRotatedBitmap(String path) {
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degree = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degree = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degree = 270;
		} catch (IOException e) {
			// An unreadable EXIF header is treated as no rotation.
			return path;
		}
		if (degree == 0) {
			return path;
		}
		Bitmap bitmap = decode(path, MAX_SIDE);
		if (bitmap == null) {
			return path;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The rotated copy is also down-sampled, and its name comes from the current time in the
		// "tmp" cache folder.
		File target = new File(FileUtil.getCacheFolder(App.getContext(), "tmp"), System.currentTimeMillis() + ".jpg");
		return save(rotated, target) ? target.getAbsolutePath() : path;
	}

	/**
	 * 把图片缩到最长边不超过 1280 并以 jpg 写入 target;失败时返回原文件
	 */
	public static File getCompressBitmap(String path, File target) {
		Bitmap bitmap = decode(path, MAX_SIDE);
		// Failure returns the source file, so a caller can tell success by comparing the result
		// with target.
		if (bitmap != null && save(bitmap, target)) {
			return target;
		}
		return new File(path);
	}

	/**
	 * 文件是否能解码为图片
	 */
	public static boolean tryDecodeBitmap(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads just the header, so no pixel memory is taken.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			// For 4000×3000: 4000 > 1280 so sample 2, 2000 > 1280 so sample 4, 1000 ≤ 1280 stops;
			// the decoded bitmap is about 1000×750.
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null when the file cannot be decoded, which both callers check.
		return BitmapFactory.decodeFile(path, options);
	}

	private static boolean save(Bitmap bitmap, File target) {
		try (FileOutputStream out = new FileOutputStream(target)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
