/*
 * Lets a pager page put off fetching its data until loadData is called.
 */
package com.fenlerix.android.appframework.controls;

/**
 * 选中分页时才加载数据的页面
 */
public interface LazyLoad {
	void loadData();
}
