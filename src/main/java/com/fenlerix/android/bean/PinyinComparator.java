/*
 * Orders SortModel items by their sort letters, with "@" before everything and "#" after
 * everything, and other letters in plain string order.
 */
package com.fenlerix.android.bean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {


    public int compare(SortModel o1, SortModel o2) {
        // Equal letters return 0 before the special cases, so two "#" items compare equal. Letters
        // must be non-null on o1.
        if (o1.GetSortLetters().equals(o2.GetSortLetters())) {
            return 0;
        } else if (o1.GetSortLetters().equals("@")
                || o2.GetSortLetters().equals("#")) {
            return -1;
        } else if (o1.GetSortLetters().equals("#")
                || o2.GetSortLetters().equals("@")) {
            return 1;
        } else {
            // For example, "B" against "A" gives a positive result, so "A" sorts first.
            return o1.GetSortLetters().compareTo(o2.GetSortLetters());
        }
    }

}
