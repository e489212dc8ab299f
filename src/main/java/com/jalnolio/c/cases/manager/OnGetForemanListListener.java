/*
 * Callback for a foreman-list request: onFinish delivers a page with counts; onFail or onError
 * report failure.
 */
package com.jalnolio.c.cases.manager;

import com.jalnolio.c.cases.model.ForemanV2;

import java.util.ArrayList;

public interface OnGetForemanListListener {
	public void onFinish(ArrayList<ForemanV2> foremanList, int page, int total, int cartNum);
	public void onFail();
	public void onError(String emsg);
}
