/*
 * Supports taking and picking photos: it checks whether any activity can handle an intent action,
 * creates an empty jpg for a camera or crop result to write into, and turns a picked image's Uri
 * back into a file path. getPath handles media-provider document Uris and passes every other Uri
 * to getPathFromUri; both end in query, which reads the image data column.
 */
package com.jalnolio.hive.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {

	/**
	 * 是否有应用能处理该 action
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
	}

	/**
	 * 在图片目录下新建一个空的 jpg 文件,供拍照或裁剪写入
	 */
	public static File createImageFile() throws IOException {
		File dir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// getExternalFilesDir gives null when external storage is unavailable, so the picture
			// folder then goes under the app's internal files folder.
			dir = new File(App.getContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile puts a random part between prefix and suffix, so two photos taken in the
		// same second still get separate files.
		return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
	}

	/**
	 * 由 Uri 取文件路径:file 直接取路径,媒体库文档按 id 查询,其余 content 查询其数据列
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Media document ids have the form type:id, so "image:42" gives "42" for the _ID
			// lookup.
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
		}
		return getPathFromUri(context, uri);
	}

	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return query(context, uri, null, null);
	}

	private static String query(Context context, Uri uri, String selection, String[] args) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Null when the provider has no data column or no row; the finally closes the cursor
			// on every path, including this early return.
			return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}
}
