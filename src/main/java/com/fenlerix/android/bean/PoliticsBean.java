/*
 * Holds an item's guid, title, guest name, room name, begin and end times and status. Each is kept
 * as the raw string given, with no parsing of the times.
 */
package com.fenlerix.android.bean;

public class PoliticsBean {

    private String guid;
    private String title;
    private String guestname;
    private String interviewroomname;
    private String begintime;
    private String endtime;
    private String status;

    public void SetGuid(String str) {
        guid = str;
    }

    public void SetTitle(String str) {
        title = str;
    }

    public void SetGuestName(String str) {
        guestname = str;
    }

    public void SetInterViewRoomName(String str) {
        interviewroomname = str;
    }

    public void SetBeginTime(String str) {
        begintime = str;
    }

    /**
     * Writes endtime; its getter is GetEndGTime.
     */
    public void SetEndGTime(String str) {
        endtime = str;
    }

    public void SetStatus(String str) {
        status = str;
    }

    public String GetGuid() {
        return guid;
    }

    public String GetTitle() {
        return title;
    }

    public String GetGuestName() {
        return guestname;
    }

    public String GetInterViewRoomName() {
        return interviewroomname;
    }

    public String GetBeginTime() {
        return begintime;
    }

    public String GetEndGTime() {
        return endtime;
    }

    /**
     * Named getStatus in lower case, unlike the other getters here.
     */
    public String getStatus() {
        return status;
    }


}
