/*
 * Reuses ImageViewAdapter unchanged under its own name for the label question list.
 */
package com.jalnolio.c.qa.adapter;

import android.app.Activity;

import com.jalnolio.c.view.adapter.ImageViewAdapter;

/**
 * 标签问答列表里一个问题的图片缩略图网格
 */
public class LabelQaListImgGvAdapter extends ImageViewAdapter {

	public LabelQaListImgGvAdapter(Activity context) {
		super(context);
	}
}
