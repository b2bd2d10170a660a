/*
 * Stand-in for xUtils' com.lidroid.xutils.BitmapUtils (not served). Only what PersonalCenter uses:
 * display() fetches the image URL off the main thread through HttpURLConnection, keeps it in the
 * disk cache folder when that cache is enabled (and in memory when that one is), and sets it on
 * the view on the main thread: an ImageView's image, any other view's background.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final Context context;
	private final String diskCachePath;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.diskCachePath = diskCachePath;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}.start();
	}

	private Bitmap load(String uri) {
		synchronized (memoryCache) {
			if (memoryCacheEnabled && memoryCache.containsKey(uri)) {
				return memoryCache.get(uri);
			}
		}
		try {
			File file = new File(diskCachePath, md5(uri));
			byte[] bytes;
			if (diskCacheEnabled && file.isFile()) {
				bytes = readAll(new FileInputStream(file));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				try {
					bytes = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (diskCacheEnabled) {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				}
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (memoryCacheEnabled && bitmap != null) {
				synchronized (memoryCache) {
					memoryCache.put(uri, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String md5(String text) throws Exception {
		StringBuilder name = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			name.append(String.format("%02x", b));
		}
		return name.toString();
	}
}
