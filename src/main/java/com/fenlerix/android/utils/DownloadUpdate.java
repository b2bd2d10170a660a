/*
 * A background thread that downloads an installer package into a folder on external storage,
 * reports percentage progress to a Handler, and then starts the system installer on the saved
 * file. Progress goes out as what=6 messages carrying progressValue and apkName. Any exception
 * ends the run with an empty what=5 message. The Handler's looper decides which thread receives
 * these messages.
 */
package com.fenlerix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：进度发 what=6（progressValue、apkName），失败发 what=5，下载完成后打开安装
 */
public class DownloadUpdate extends Thread {
	private String apkName;
	private String url;
	private String fileLength;
	private Context context;
	private Handler handler;

	public DownloadUpdate(String apkName, String url, String fileLength, Context context, Handler handler) {
		this.apkName = apkName;
		this.url = url;
		this.fileLength = fileLength;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "GovernmentMobile");
			folder.mkdirs();
			File apk = new File(folder, apkName);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			// When the server sends no length (-1), the caller's fileLength string is used. A
			// non-numeric value throws NumberFormatException, which the catch block reports as a
			// what=5 failure.
			if (total <= 0) {
				total = Long.parseLong(fileLength);
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// done is a long, so done * 100 does not overflow for large files; 1,536,000 of
				// 3,072,000 bytes gives 50. Only changed values below 100 are sent, so 100 goes
				// out once, after the streams close.
				int progress = (int) (done * 100 / total);
				if (progress != last && progress < 100) {
					last = progress;
					sendProgress(progress);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			sendProgress(100);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the stored context is not necessarily an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(5);
		}
	}

	private void sendProgress(int progress) {
		Message msg = handler.obtainMessage(6);
		Bundle b = new Bundle();
		b.putInt("progressValue", progress);
		b.putString("apkName", apkName);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
