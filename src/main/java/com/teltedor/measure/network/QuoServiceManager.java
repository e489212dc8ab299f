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
 * Stores quotation data as JSON in preferences under per-room keys and drives the sync flow. All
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
	 * Shared fallback list, used by loadServices when a room has none of its own.
	 */
	public void saveDefaultServices(Object services) {
			
		if(services != null) {
			Type type = new DefaultServiceSaveTypeToken(this).getType();
			String serviceStr = gson.toJson(services, type);
			prefs.setString("default_service", serviceStr);
		}
	}

	public void saveServices(String roomId, Object services) {
		if(services != null) {
			Type type = new ServiceModelsTypeToken(this).getType();
			String serviceStr = gson.toJson(services, type);
			prefs.setString(serviceKey(roomId), serviceStr);
		}
	}
	
	/**
	 * Skipped unless both values are non-empty, so an empty city never overwrites a stored one.
	 */
	void saveCityId(String roomId, String cityId) {
		if(!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(cityId)) {
			prefs.setString(roomId + "quo_city_id", cityId);
		}
	}
	
	public void saveTaxes(Object taxes, String roomId) {
		if(taxes != null) {
			Type type = new ServiceModelListTokenAlt(this).getType();
			String taxStr = gson.toJson(taxes, type);
			prefs.setString(taxKey(roomId), taxStr);
		}
	}
	
	/**
	 * Unlike saveTaxes, this also requires a non-null roomId.
	 */
	public void saveDiscounts(Object discounts, String roomId) {
		if(discounts != null && roomId != null) {
			Type type = new DiscountListToken(this).getType();
			String discountStr = gson.toJson(discounts, type);
			prefs.setString(discountKey(roomId), discountStr);
		}
	}

	private String serviceKey(String roomId) {
		return "service_" + roomId;
	}

	private String discountKey(String roomId) {
		return "discount_" + roomId;
	}

	private String taxKey(String roomId) {
		return "tax_" + roomId;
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
	 * Returns the room's list, or the defaults if the room has none. Returns null if neither is
	 * stored.
	 */
	public ArrayList<ServiceModel> loadServices(String roomId) {
		ArrayList<ServiceModel> services = null;
		String serviceStr = prefs.getString(serviceKey(roomId), null);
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
		// The user id goes in the roomId slot. SyncTimeListener stores its timestamp under userId
		// + "_sync_time", and errors are dropped.
		Context ctx = MeasureApi.mContext;
		String userId = ScreenUtil.getConfigString(ctx, "userId", "");
		QuotationApi.fetchModifyTime(userId, new SyncTimeListener(this, userId), new IgnoreErrorListener(this));
	}
	
	/**
	 * 检测最新收费报价
	 */
	void loadChargeList(String roomId, boolean forceDownload) {
		// Both lookups default to "1211", so when both are missing they count as unchanged.
		String localCityId = PreferenceHelper.getInstance().getString(roomId + "quo_city_id", "1211");
		Context ctx = MeasureApi.mContext;
		String cityId = ScreenUtil.getConfigString(ctx, "cityId", "1211");
		//forceDownload为强制下载收费标准
		if(!forceDownload && (localCityId.equals(cityId) || TextUtils.isEmpty(cityId))) {
			//收费标准不用更新
			if(callback != null) callback.onFail("fail");
		} else {//请求服务器, 收费标准需要更新
			QuotationApi.checkCity(roomId, cityId, new ChargeListListener(this, roomId), new ChargeErrorListener(this));
		}
	}
	
	/**
	 * 重新同步收费标准
	 */
	public void syncQuotation(String roomId, ChargeListCallback callback) {
		// The callback is stored before the network check, so later listener results also go to
		// it.
		this.callback = callback;
		Context ctx = MeasureApi.mContext;
		if(!DeviceInfo.isNetworkAvailable(ctx)){
			if(this.callback != null) callback.onFail("网络未连接,请检查网络");
		} else {
			QuotationApi.fetchModifyTime(roomId, new QuoSyncListener(this, roomId), new NetworkErrorListener(this));
		}
		
	}

	/**
	 * Keeps the locally stored price for each server item with the same number, but only if it
	 * lies within that item's two-value price_list [min, max]. Otherwise the server price stays.
	 * The server package then replaces the room's stored list.
	 */
	void applyServicePrices(String roomId, ChargeListData data) {
		
				ArrayList<ServiceModel> localServices = loadServices(roomId);//获取本地缓存服务标准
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
				saveServices(roomId, data.service_package);
		
	}

	/**
	 * The cityId argument is what ChargeSyncParser later stores as this key's sync time. Callers
	 * pass a timestamp.
	 */
	public void refreshCityCharges(String roomId, String cityId, String isSync) {
		
		QuotationApi.downloadChargeList(
				roomId, isSync,
				new ChargeSyncListener(this, roomId, cityId), new ServiceErrorListener(this));
	}
	
	
}
