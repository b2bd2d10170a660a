/*
 * Holds a question type's code and display name; both stay null until set.
 */
package com.fenlerix.android.bean;

/**
 * 问题类型：编号和名称
 */
public class QuestionTypeBean {
	private String code;
	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
