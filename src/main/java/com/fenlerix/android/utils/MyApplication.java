/*
 * The Application subclass provides recursive file deletion and uses it to empty the app's cache
 * directory while keeping the directory itself.
 */
package com.fenlerix.android.utils;

import android.app.Application;

import java.io.File;

public class MyApplication extends Application {

	/** 删除文件或整个文件夹 */
	public void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so files skip the loop. Children are deleted
		// first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 清除应用缓存 */
	public void ClearAppDate() {
		File[] children = getCacheDir().listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}
}
