/*
 * Runs reads and writes for the dingyue and favorites tables through DatabaseHelper. Inserts run
 * inside a transaction, reads map each row into a DingyueMessage, and deletes match on a key
 * column.
 */
package com.fenlerix.android.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlerix.android.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteFactory {
    private Context mContext;
    /**
     * Static, so each new SQLiteFactory replaces the helper for all instances, and DbClose on any
     * instance closes the latest one.
     */
    private static DatabaseHelper dbHelp;

    public SQLiteFactory(Context context) {
        mContext = context;
        dbHelp = new DatabaseHelper(mContext);
    }

    /**
     * del_id is stored in the de_id column, which later serves as the delete key.
     */
    public void SaveDingyueMessage(String dingyue, String del_id, String guid) {
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();  //开始事务
        try {
            // Values are passed as bound arguments, not joined into the SQL text.
            db.execSQL("INSERT INTO dingyue(content,de_id,guid)values(?,?,?)", new Object[]{dingyue, del_id, guid});
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction();    //处理完成
        }
    }

    public List<DingyueMessage> GetDingYUeMesg() {
        List<DingyueMessage> listdata = new ArrayList<DingyueMessage>();
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        Cursor cv = db.rawQuery("SELECT * FROM dingyue",
                null);
        while (cv.moveToNext()) {
            DingyueMessage msg = new DingyueMessage();
            // The content column goes into Columns and de_id into PositionId, so callers read
            // these rows with GetColumns, GetColumnsGuid and GetPositionId, not GetContent.
            msg.SetColumns(cv.getString(cv.getColumnIndex("content")));
            msg.SetColumnsGuid(cv.getString(cv.getColumnIndex("guid")));
            msg.SetPositionId(cv.getString(cv.getColumnIndex("de_id")));
            listdata.add(msg);
        }
        cv.close();
        return listdata;
    }

    public void DelDingyueMessageByItemId(String del_id) {
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        String[] args = {del_id};
        // Deletes every row whose de_id matches, so duplicate inserts are all removed together.
        db.delete("dingyue", "de_id=?", args);
    }

    public void DelShouCangMessageByUrl(String url) {
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        String[] arg = {url};
        // Every favorite with this exact url is removed.
        db.delete("favorites", "url=?", arg);
    }

    public void FavoritesArticles(String guid, String title, String content, String url, String publishdate) {
        SQLiteDatabase db = dbHelp.getWritableDatabase();
        db.beginTransaction();  //开始事务
        try {
            db.execSQL("INSERT INTO favorites(guid,title,content,url,publishdate)values(?,?,?,?,?)", new Object[]{guid, title, content, url, publishdate});
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction();    //处理完成
        }
    }

    /**
     * Only the favorites fields are set on each message; its Columns, ColumnsGuid and PositionId
     * stay null.
     */
    public List<DingyueMessage> GetFavoritesMsg() {
        List<DingyueMessage> fav = new ArrayList<DingyueMessage>();
        SQLiteDatabase db = dbHelp.getReadableDatabase();
        Cursor cv = db.rawQuery("SELECT * FROM favorites",
                null);
        while (cv.moveToNext()) {
            DingyueMessage msg = new DingyueMessage();
            msg.SetGuid(cv.getString(cv.getColumnIndex("guid")));
            msg.SetTitle(cv.getString(cv.getColumnIndex("title")));
            msg.SetContent(cv.getString(cv.getColumnIndex("content")));
            msg.SetUrl(cv.getString(cv.getColumnIndex("url")));
            msg.SetPublishdate(cv.getString(cv.getColumnIndex("publishdate")));
            fav.add(msg);
        }
        cv.close();
        return fav;
    }

    /**
     * True when at least one favorite has this guid. The cursor is closed on both branches before
     * returning.
     */
    public Boolean ISFavorites(String guid) {
        SQLiteDatabase db = dbHelp.getReadableDatabase();
        String[] arg = {guid};
        Cursor cv = db.rawQuery("SELECT * FROM favorites WHERE guid = ?;", arg);
        Boolean b;
        if (cv.moveToNext()) {
            cv.close();
            b = true;
        } else {
            cv.close();
            b = false;
        }
        return b;
    }

    public void DbClean(Context context) {
        // Removes the database file by name through the Context; the static helper instance is
        // left as it is.
        context.deleteDatabase("zhengwu.db");
    }

    public void DbClose() {
        dbHelp.close();
    }
}
