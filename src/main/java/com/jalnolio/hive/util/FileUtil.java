/*
 * Picks cache folders, reads file names and extensions out of URLs, tests, deletes and copies
 * files, and opens a file in another app. getFileExtensionFromUrl builds on getFileNameFromUrl,
 * which builds on stripQuery, and openFile uses the extension to choose a MIME type. Empty or null
 * paths make the test and delete helpers return false.
 */
package com.jalnolio.hive.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 缓存目录下的子目录:有外部存储时用外部缓存目录,否则用内部缓存目录。不存在则创建
	 */
	public static File getCacheFolder(Context context, String name) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Stays null when no external cache dir can be given, and the internal cache dir is
			// used instead.
			root = context.getExternalCacheDir();
		}
		if (root == null) {
			root = context.getCacheDir();
		}
		File folder = new File(root, name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * 文件缓存目录
	 */
	public static String getFileCache() {
		return getCacheFolder(App.getContext(), "file").getAbsolutePath();
	}

	private static String stripQuery(String url) {
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) end = q;
		int h = url.indexOf('#');
		// A '#' before the '?' ends the path there, so "a/b.apk?x=1#y" and "a/b.apk#y?x" both give
		// "a/b.apk".
		if (h >= 0 && h < end) end = h;
		return url.substring(0, end);
	}

	/**
	 * 取 URL 最后一段的扩展名,带点(如 ".apk"),没有则为空串
	 */
	public static String getFileExtensionFromUrl(String url) {
		String name = getFileNameFromUrl(url);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : "";
	}

	public static String getFileNameFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String path = stripQuery(url);
		// With no slash, lastIndexOf gives -1 and the whole path is the name; "x.tar.gz" later
		// gives the extension ".gz", "README" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean isFileExists(String path) {
		return isFileExist(path);
	}

	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).delete();
	}

	public static boolean copyFile(String from, String to) {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		// Both streams are closed by try-with-resources; any read or write error gives false.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 用系统中能打开该类型的应用打开文件
	 */
	public static void openFile(Context context, File file) {
		String ext = getFileExtensionFromUrl(file.getName());
		// MimeTypeMap wants the extension without its dot and in lower case, so ".PDF" is looked
		// up as "pdf".
		String type = ext.length() > 1 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase()) : null;
		if (".apk".equalsIgnoreCase(ext)) {
			type = "application/vnd.android.package-archive";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showLongToast(context, "没有可以打开此文件的应用");
		}
	}
}
