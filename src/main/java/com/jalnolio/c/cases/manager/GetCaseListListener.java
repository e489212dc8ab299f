package com.jalnolio.c.cases.manager;

import com.jalnolio.c.cases.model.CaseInfo;

import java.util.ArrayList;

/**
 * Callback for a case-list request; page arrives as text, count as int.
 */
public interface GetCaseListListener {
	public void onFinish(ArrayList<CaseInfo> infos, String page, int count);

	public void onError(String message);
}
