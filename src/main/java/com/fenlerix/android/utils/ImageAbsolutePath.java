/*
 * Resolves an image Uri to a file-system path by scheme. A file Uri returns its path directly. A
 * media-provider document Uri is looked up by image id in MediaStore. Any other content Uri is
 * queried for its data column. All other schemes, and failed lookups, give null.
 */
package com.fenlerix.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageAbsolutePath {
	/** 由图片 Uri 得到文件路径，得不到时为 null */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A media document id has the form type:id, for example image:42. The part after the
			// last colon is the row id used in the _ID selection.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { split[split.length - 1] });
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// Only the first row is read. An empty cursor, a missing column or a provider
			// exception all end in null, and the finally block closes the cursor on every path.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
