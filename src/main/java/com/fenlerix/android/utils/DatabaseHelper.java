/*
 * Opens the local SQLite database and creates both tables on first open: subscribed columns and
 * saved favourite articles.
 */
package com.fenlerix.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 zhengwu.db：订阅栏目 dingyue，收藏文章 favorites
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "zhengwu.db";
	private static final int VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS dingyue(id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, de_id TEXT, guid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites(id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, title TEXT, content TEXT, url TEXT, publishdate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty. Raising VERSION therefore
		// erases every stored subscription and favourite.
		db.execSQL("DROP TABLE IF EXISTS dingyue");
		db.execSQL("DROP TABLE IF EXISTS favorites");
		onCreate(db);
	}
}
