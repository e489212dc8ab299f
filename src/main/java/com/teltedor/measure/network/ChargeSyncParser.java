package com.teltedor.measure.network;

import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.view.quotation.model.ChargeListData;

import java.io.UnsupportedEncodingException;

/**
 * Saves a full charge download for both the defaults and the user, then records the sync time.
 */
class ChargeSyncParser implements Runnable {

	final ChargeSyncListener listener;
	final String chargeListData;

	ChargeSyncParser(ChargeSyncListener listener, String chargeListData) {
		this.listener = listener;
		this.chargeListData = chargeListData;
	}

	@Override
	public void run() {

				try {
					String chargeListJson = chargeListData == null ? null : new String(
							chargeListData.getBytes(), "utf-8");
					final ChargeListData data = listener.manager.gson.fromJson(chargeListJson, ChargeListData.class);
					if(data != null) {
						// The defaults go first, so they are written even if a later save throws.
						listener.manager.saveDefaultServices(data.service_package);
						listener.manager.saveServices(listener.userId, data.service_package);
						listener.manager.saveTaxes(data.taxes, listener.userId);
						listener.manager.saveDiscounts(data.discounts, listener.userId);
						listener.manager.saveCityId(listener.userId, data.city_id);
					}
					// A reply without a charge list fails the callback, as a reply without data does.
					if (listener.manager.callback != null) {
						if (data != null) listener.manager.callback.onSuccess(data);
						else listener.manager.callback.onFail("fail");
					}
					
					// This is written only after the callback returns normally. The value is the
					// timestamp passed in as syncTime.
					PreferenceHelper.getInstance().setString(listener.userId + "_sync_time", listener.syncTime);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
                }

	}
}
