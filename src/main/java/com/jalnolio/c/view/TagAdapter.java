package com.jalnolio.c.view;

import android.view.View;

import java.util.List;

/**
 * Supplies one view per item for a tag layout.
 */
public abstract class TagAdapter<T> {

	private final List<T> mDatas;

	public TagAdapter(List<T> datas) {
		mDatas = datas;
	}

	public T getItem(int position) {
		return mDatas.get(position);
	}

	public abstract View getView(UnfixedRuleLayout parent, int position, T t);
}
