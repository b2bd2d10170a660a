/*
 * Lets callers build a WriterLetterAdapter with the list first; it only swaps the argument order
 * before delegating.
 */
package com.fenlerix.android.adapter;

import android.content.Context;

import com.fenlerix.android.bean.EmailAddress;

import java.util.List;

/**
 * 收信部门选择列表：与 WriterLetterAdapter 相同，只是构造参数顺序为 (列表, Context)。
 */
public class PeopleExpandeAdapter extends WriterLetterAdapter {

	public PeopleExpandeAdapter(List<EmailAddress> list, Context context) {
		super(context, list);
	}
}
