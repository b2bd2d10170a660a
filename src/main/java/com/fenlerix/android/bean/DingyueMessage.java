/*
 * Holds one row of the dingyue or favorites table as filled by SQLiteFactory. Dingyue rows set
 * Columns, Columns_guid and positionid, and favorites rows set guid, title, content, url and
 * publishdate.
 */
package com.fenlerix.android.bean;

public class DingyueMessage {
    /**
     * SQLiteFactory fills this from the content column of dingyue, not through SetContent.
     */
    private String Columns;
    private String Columns_guid;
    private String title;
    private String content;
    private String publishdate;
    private String url;
    private String guid;
    /**
     * Holds the de_id column value of a dingyue row, the key DelDingyueMessageByItemId deletes by.
     */
    private String positionid;

    public void SetPositionId(String str) {
        positionid = str;
    }

    public String GetPositionId() {
        return positionid;
    }

    private String userGuid;

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public void SetGuid(String str) {
        guid = str;
    }

    public void SetTitle(String str) {
        title = str;
    }

    public void SetContent(String str) {
        content = str;
    }

    public void SetUrl(String str) {
        url = str;
    }

    public void SetPublishdate(String str) {
        publishdate = str;
    }

    public String GetGuid() {
        return guid;
    }

    public String GetTitle() {
        return title;
    }

    public String GetContent() {
        return content;
    }

    public String GetUrl() {
        return url;
    }

    public String GetPublishdate() {
        return publishdate;
    }

    public void SetColumns(String str) {
        Columns = str;
    }

    public void SetColumnsGuid(String str) {
        Columns_guid = str;
    }

    public String GetColumns() {
        return Columns;
    }

    public String GetColumnsGuid() {
        return Columns_guid;
    }

}
