/*
 * On a worker thread, decodes the charge-list JSON, merges its prices into the user's stored
 * services, stores the city id and reports the data to the shared callback. A null parse result
 * reports nothing.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ChargeListData;

import java.io.UnsupportedEncodingException;

class ChargeListParser implements Runnable {
	
	final ChargeListListener listener;
	
	final String chargeListData;
	
	ChargeListParser(ChargeListListener listener, String chargeListData) {
		this.listener = listener;
		this.chargeListData = chargeListData;
	}
	@Override
	public void run() {
			try {
				String chargeListJson = new String(chargeListData.getBytes(),
						"utf-8");
				
				ChargeListData data = listener.manager.gson.fromJson(chargeListJson, ChargeListData.class);
				if(data != null) {
					// Merging and saving happen before onSuccess, so the callback sees the list
					// already stored.
					listener.manager.applyServicePrices(listener.userId, data);
					listener.manager.saveCityId(listener.userId, data.city_id);
					if (listener.manager.callback != null)
						listener.manager.callback.onSuccess(data);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

	}

}
