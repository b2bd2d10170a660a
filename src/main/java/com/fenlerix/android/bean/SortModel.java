/*
 * Holds one list entry's display name, its sort letters and an item guid. PinyinComparator orders
 * entries by the sort letters.
 */
package com.fenlerix.android.bean;

public class SortModel {

    private String name;   //显示的数据
    private String sortLetters;  //显示数据拼音的首字母
    /**
     * Kept as a plain string, not used by the comparator.
     */
    private String item_guid;//ID

    public String GetName() {
        return this.name;
    }

    public void SetName(String name) {
        this.name = name;
    }

    public void SetItemGuid(String item_guid) {
        this.item_guid = item_guid;
    }

    public String GetItemGuid() {
        return this.item_guid;
    }

    public String GetSortLetters() {
        return this.sortLetters;
    }

    public void SetSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
