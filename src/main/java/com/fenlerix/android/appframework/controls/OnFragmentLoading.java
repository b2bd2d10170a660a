/*
 * Returns the Fragment to use at a given pager position.
 */
package com.fenlerix.android.appframework.controls;

import android.support.v4.app.Fragment;

/**
 * 为没有页面的分页提供页面
 */
public interface OnFragmentLoading {
	Fragment getFragment(int position);
}
