/*
 * Holds a category number and title, both set once in the constructor.
 */
package com.fenlerix.android.bean;

/**
 * 新闻分类：编号和标题
 */
public class Category {
	private int id;
	private String title;

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
	}
}
