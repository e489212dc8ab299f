package com.jalnolio.c.cases.manager;

import com.jalnolio.c.cases.model.CaseInfo;

import java.util.ArrayList;

/**
 * Callback for a case-list request; space is the category asked for, cartNum the count in the cart.
 */
public interface GetCaseListListener {
	public void onFinish(ArrayList<CaseInfo> infos, String space, int cartNum);

	public void onError(String message);
}
