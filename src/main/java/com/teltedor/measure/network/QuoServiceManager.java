package com.teltedor.measure.network;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.view.quotation.model.ServicesuitResp.ServiceSuit;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores quotation data as JSON in preferences under per-user keys and drives the sync flow. All
 * listeners report to the single shared callback, so only the latest syncQuotation caller hears
 * results.
 */
public class QuoServiceManager {

	private PreferenceHelper prefs;

	ChargeListCallback callback;
	
	Gson gson;
	
	public QuoServiceManager() {
		prefs = PreferenceHelper.getInstance();
		this.gson = new Gson();
	}

	/**
	 * Shared fallback list, used by loadServices when a user has none of their own.
	 */
	public void saveDefaultServices(Object services) {
			
		if(services != null) {
			Type type = new DefaultServiceSaveTypeToken(this).getType();
			String serviceStr = gson.toJson(services, type);
			prefs.setString("default_service", serviceStr);
		}
	}

	public void saveServices(String userId, Object services) {
		if(services != null) {
			Type type = new ServiceModelsTypeToken(this).getType();
			String serviceStr = gson.toJson(services, type);
			prefs.setString(serviceKey(userId), serviceStr);
		}
	}
	
	/**
	 * Skipped unless both values are non-empty, so an empty city never overwrites a stored one.
	 */
	void saveCityId(String userId, String cityId) {
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(cityId)) {
			prefs.setString(userId + "quo_city_id", cityId);
		}
	}
	
	public void saveTaxes(Object taxes, String userId) {
		if(taxes != null) {
			Type type = new ServiceModelListTokenAlt(this).getType();
			String taxStr = gson.toJson(taxes, type);
			prefs.setString(taxKey(userId), taxStr);
		}
	}
	
	/**
	 * Unlike saveTaxes, this also requires a non-null userId.
	 */
	public void saveDiscounts(Object discounts, String userId) {
		if(discounts != null && userId != null) {
			Type type = new DiscountListToken(this).getType();
			String discountStr = gson.toJson(discounts, type);
			prefs.setString(discountKey(userId), discountStr);
		}
	}

	private String serviceKey(String userId) {
		return "service_" + userId;
	}

	private String discountKey(String userId) {
		return "discount_" + userId;
	}

	private String taxKey(String userId) {
		return "tax_" + userId;
	}
	
	public ArrayList<ServiceModel> loadDefaultServices() {
		ArrayList<ServiceModel> result = null;
		String defaultServiceStr = prefs.getString("default_service", null);
		if(defaultServiceStr != null) {
			Type type = new DefaultServiceTypeToken(this).getType();
			result = gson.fromJson(defaultServiceStr, type);
			 
		} 
		return result;
	}
	
	/**
	 * Returns the user's list, or the defaults if the user has none. Returns null if neither is
	 * stored.
	 */
	public ArrayList<ServiceModel> loadServices(String userId) {
		ArrayList<ServiceModel> services = null;
		String serviceStr = prefs.getString(serviceKey(userId), null);
		if(serviceStr != null) {
			Type type = new ServiceListTypeToken(this).getType();
			services = gson.fromJson(serviceStr, type);
		} else {
			services = loadDefaultServices();
		}
		return services;
	}
	
	public List<ServiceSuit> loadServiceSuits() {
		List<ServiceSuit> result = null;
		String defaultServiceStr = prefs.getString("service_suit", null);
		if(defaultServiceStr != null) {
			Type type = new ServiceSuitListToken(this).getType();
			result = gson.fromJson(defaultServiceStr, type);
			 
		} 
		return result;
	}
	
	/**
	 * 同步用户报价
	 */
	public void syncUserQuotation() {
		// SyncTimeListener stores its timestamp under userId + "_sync_time", and errors are dropped.
		Context ctx = MeasureApi.mContext;
		String userId = ScreenUtil.getConfigString(ctx, "userId", "");
		QuotationApi.fetchModifyTime(userId, new SyncTimeListener(this, userId), new IgnoreErrorListener(this));
	}
	
	/**
	 * 检测最新收费报价
	 */
	void loadChargeList(String userId, boolean forceDownload) {
		// Both lookups default to "1211", so when both are missing they count as unchanged.
		String localCityId = PreferenceHelper.getInstance().getString(userId + "quo_city_id", "1211");
		Context ctx = MeasureApi.mContext;
		String cityId = ScreenUtil.getConfigString(ctx, "cityId", "1211");
		//forceDownload为强制下载收费标准
		if(!forceDownload && (localCityId.equals(cityId) || TextUtils.isEmpty(cityId))) {
			//收费标准不用更新
			if(callback != null) callback.onFail("fail");
		} else {//请求服务器, 收费标准需要更新
			QuotationApi.checkCity(userId, cityId, new ChargeListListener(this, userId), new ChargeErrorListener(this));
		}
	}
	
	/**
	 * 重新同步收费标准
	 */
	public void syncQuotation(String userId, ChargeListCallback callback) {
		// The callback is stored before the network check, so later listener results also go to
		// it.
		this.callback = callback;
		Context ctx = MeasureApi.mContext;
		if(!DeviceInfo.isNetworkAvailable(ctx)){
			if(this.callback != null) callback.onFail("网络未连接,请检查网络");
		} else {
			QuotationApi.fetchModifyTime(userId, new QuoSyncListener(this, userId), new NetworkErrorListener(this));
		}
		
	}

	/**
	 * Keeps the locally stored price for each server item with the same number, but only if it
	 * lies within that item's two-value price_list [min, max]. Otherwise the server price stays.
	 * The server package then replaces the user's stored list.
	 */
	void applyServicePrices(String userId, ChargeListData data) {
		
				ArrayList<ServiceModel> localServices = loadServices(userId);//获取本地缓存服务标准
				ArrayList<ServiceModel> services = data.service_package;
		
				if (services != null && services.size() > 0 && localServices != null
						&& localServices.size() > 0) {
					for (ServiceModel localItem : services) {
						for (ServiceModel item : localServices) {
							if (localItem.no != null && localItem.no.equals(item.no)) {
								float sp = item.price;
								float[] priceList = localItem.price_list;
								if (priceList != null && priceList.length == 2 && sp <= priceList[1]
										&& sp >= priceList[0]) {
									localItem.price = sp;
								}
		
							}
						}
					}
				}
				saveServices(userId, data.service_package);
		
	}

	/**
	 * The syncTime argument is what ChargeSyncParser later stores as this key's sync time. Callers
	 * pass a timestamp.
	 */
	public void refreshCityCharges(String userId, String syncTime, String isSync) {
		
		QuotationApi.downloadChargeList(
				userId, isSync,
				new ChargeSyncListener(this, userId, syncTime), new ServiceErrorListener(this));
	}
	
	
}
