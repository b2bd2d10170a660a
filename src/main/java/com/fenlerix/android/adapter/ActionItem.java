/*
 * Holds the title text and drawable for one menu entry; the three constructors fill the same two
 * public fields, either from the values passed in or by looking up resource ids through the given
 * Context.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

    /** 对应显示菜单文本 */
    public String mTitle;
    /** 对应显示菜单图片 */
    public Drawable mDrawable;

    /**
     * 构造函数
     */
    public ActionItem(Drawable drawable, String title) {
        mDrawable = drawable;
        mTitle = title;
    }

    public ActionItem(Context context, int titleId, int icon) {
        mTitle = (String) context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(icon);
    }

    public ActionItem(Context context, String title, int icon) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(icon);
    }

}
