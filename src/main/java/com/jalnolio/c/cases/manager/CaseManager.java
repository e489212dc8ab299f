/*
 * Wraps the app's server requests for cases, foremen, orders, comments and applications, and keeps
 * the user's chosen city in shared preferences. Each request method builds a Protocols request and
 * runs it through TaskUtil.newTask, checks the reply with AllParser.success, parses the payload,
 * and hands it to the caller's listener, mostly through the inherited handleSuccess and
 * handleError helpers or by posting to the inherited handler. getForemanList first replays a reply
 * cached by CacheManager and then fetches fresh data. The static city methods read a JSON city
 * list stored under CITY_DATA. initCityData seeds that list and refreshes it from the server when
 * its update_time changes. A refresh reruns compareCity, which may select a new city and notify
 * listeners registered through getSelectedCity.
 */
package com.jalnolio.c.cases.manager;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jalnolio.c.DefaultValue;
import com.jalnolio.c.cases.model.CaseDetail;
import com.jalnolio.c.cases.model.City;
import com.jalnolio.c.cases.model.CommentResult;
import com.jalnolio.c.cases.model.Foreman;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.c.cases.model.ForemanV2;
import com.jalnolio.c.cases.parser.AllParser;
import com.jalnolio.c.manager.CacheManager;
import com.jalnolio.c.manager.CacheManager.Record;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Protocols;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.TaskUtil;
import com.jalnolio.common.TaskUtil.Listener;
import com.jalnolio.hive.util.App;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseManager extends AbstractManager {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static CaseManager instance;

	/**
	 * Synchronized on the class, so concurrent first callers still end up sharing one instance.
	 */
	public static synchronized CaseManager getInstance() {
		if (instance == null) {
			instance = new CaseManager();
		}
		return instance;
	}

	/**
	 * On success the listener gets the parsed case infos, the space argument echoed back
	 * unchanged, and the cartNum value read from the reply's data object.
	 */
	public void getCaseList(final String space, int page,
			final GetCaseListListener listener) {
		TaskUtil.newTask(Protocols.getCaseList(space, page), new Listener() {

			@Override
			public void onFinish(final JSONObject result) {
				if (AllParser.success(result)) {
					final JSONObject temp = result.optJSONObject("data");
					// The payload is read on the task's callback thread, and only the listener
					// call itself is posted to the handler.
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onFinish(AllParser.parserCaseInfos(result),
									space,temp.optInt("cartNum"));
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A failed reply with a null result produces no callback at all,
							// because only a non-null result yields a message to report.
							if (result != null) {
								listener.onError(result.optString("message"));
							}
						}
					});
				}
			}

			@Override
			public void onNetworkError(final boolean timeout) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// errorMessage turns the timeout flag into the text the listener receives,
						// so timeouts and other network failures read differently.
						listener.onError(errorMessage(timeout));
					}
				});
			}
		});
	}

	public void getCaseDetail(String caseID,
			final SimpleListener<CaseDetail> listener) {
		TaskUtil.newTask(Protocols.getCaseDetail(caseID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					// The whole reply is passed to the parser, not just its data object.
					handleSuccess(listener, AllParser.parserCaseDetail(result));
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	public void getForemanDetailV2(String foremanID,
			final SimpleListener<ForemanDetail> listener) {
		TaskUtil.newTask(Protocols.getForemanDetailV2(foremanID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					handleSuccess(listener, AllParser.parserForemanDetail(result));
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Unlike getForemanDetailV2, the data object is handed over raw, so the caller must read the
	 * fields itself.
	 */
	public void getForemanDetail(String foremanID,
			final SimpleListener<JSONObject> listener) {
		TaskUtil.newTask(Protocols.getForemanDetail(foremanID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					handleSuccess(listener, result.optJSONObject("data"));
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Delivers a map from the first pinyin character of each city to the cities sharing it, plus a
	 * "hots" entry holding the hot cities. Only a successful reply calls the listener with a map,
	 * and a reply without data yields an empty map.
	 */
	@SuppressWarnings("unchecked")
	public void getAllCity(final SimpleListener<HashMap<String, ArrayList<City>>> listener) {
		TaskUtil.newTask(Protocols.getAllCity(), new Listener() {
			
			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					HashMap<String, ArrayList<City>> map = new HashMap<String, ArrayList<City>>();
					JSONObject dataJO = result.optJSONObject("data");
					if (dataJO != null) {
						JSONArray citiesJA = dataJO.optJSONArray("citys");
						JSONArray hotsJA =  dataJO.optJSONArray("hot_citys");
						if (citiesJA != null) {
							int l = citiesJA.length();
							for (int i = 0; i < l; i++) {
								// Cities whose pinyin is empty are skipped and appear under no
								// letter key.
								City city = AllParser.parserCity(citiesJA.optJSONObject(i));
								if (!TextUtils.isEmpty(city.pinyin)) {
									// The key is the first character exactly as the server sent
									// it, with no case folding. For example, pinyin "hangzhou"
									// goes under "h".
									String first = city.pinyin.substring(0,1);
									ArrayList<City> pool = map.get(first);
									if (pool == null) {
										pool = new ArrayList<City>();
										map.put(first, pool);
										
									}
									pool.add(city);
								}
							}
						}
						if (hotsJA != null) {
							int l = hotsJA.length();
							ArrayList<City> pool = new ArrayList<City>();
							// "hots" has four characters, so it can never clash with the
							// one-character letter keys. Hot cities are kept in server order with
							// no pinyin filter.
							map.put("hots", pool);
							for (int i = 0; i < l; i++) {
								City city = AllParser.parserCity(hotsJA.optJSONObject(i));
								pool.add(city);
							}
						}
					}
					handleSuccess(listener, map);
					
				}
			}
			
			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	public void getForemanFilter(final SimpleListener<JSONObject> listener) {
		TaskUtil.newTask(Protocols.getForemanFilter(), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					JSONObject dataJO = result.optJSONObject("data");
					handleSuccess(listener, dataJO);
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Filters and the page number form a cache key. If a cached reply exists, the listener is fed
	 * from it first. The network request is always sent afterwards, so the listener can receive
	 * onFinish twice for the same page: cached data, then fresh data.
	 */
	public void getForemanList(final int page, String label,
			String nativeProvince, int sortByService, int sortByRank,
			final OnGetForemanListListener listener) {
		final String key = CacheManager.getInstance().generateForemanlistKey(
				String.valueOf(page), label, nativeProvince,
				String.valueOf(sortByService), String.valueOf(sortByRank));
		// The cache lookup and parse run on the calling thread before any network work starts.
		Record content = CacheManager.getInstance().getContent(key);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content.content);
				handleForemanListResult(jsonObject, listener, page);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		TaskUtil.newTask(
				Protocols.getForemanList(page, label, nativeProvince,
						sortByService, sortByRank), new Listener() {

					@Override
					public void onFinish(final JSONObject result) {
						if (AllParser.success(result)) {
							// Only the unsorted first page is cached. For example, page 2, or
							// sortByRank 0, is fetched but never saved.
							if (page == 1 && sortByService < 0
									&& sortByRank < 0) {
								CacheManager.getInstance().saveForemanContent(
										key, result.toString(), page);
							}
							handleForemanListResult(result, listener, page);
						} else {
							// The listener may be null here, in which case results are fetched and
							// cached but not reported.
							if (listener != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										if (result != null) {
											listener.onError(result
													.optString("message"));
										}
									}
								});
							}
						}
					}

					@Override
					public void onNetworkError(final boolean timeout) {
						if (listener != null) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									listener.onError(errorMessage(timeout));
								}
							});
						}
					}
				});
	}

	/**
	 * Parses a foreman list reply, whether it came from the cache or the network, and posts the
	 * result. The total is read from "sum" only when a "gzlist" array is present, otherwise it
	 * stays 0. The cart count comes from "cart_num", a different key from the "cartNum" used by
	 * getCaseList.
	 */
	private void handleForemanListResult(JSONObject result,
			final OnGetForemanListListener listener, final int page) {
		JSONObject dataJO = result.optJSONObject("data");
		JSONArray foremenJA = dataJO.optJSONArray("gzlist");
		int cartNum = dataJO.optInt("cart_num");
		final ArrayList<ForemanV2> foremen = new ArrayList<ForemanV2>();
		int total = 0;
		if (foremenJA != null) {
			int l = foremenJA.length();
			for (int i = 0; i < l; i++) {
				foremen.add(AllParser.parserForemanV2(foremenJA.optJSONObject(i)));
			}
			total = dataJO.optInt("sum");
		}
		// total is reassigned above, so the anonymous Runnable needs this final copy to capture
		// it.
		final int finalTotal = total;
		if (listener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.onFinish(foremen, page, finalTotal,cartNum);
				}
			});
		}

	}

	/**
	 * Fire-and-forget: both the reply and any network error are ignored.
	 */
	public void like(String caseID) {
		TaskUtil.newTask(Protocols.like(caseID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
			}

			@Override
			public void onNetworkError(boolean timeout) {
			}
		});
	}

	/**
	 * Fire-and-forget counterpart to like, and its outcome is likewise discarded.
	 */
	public void dislike(String caseID) {
		TaskUtil.newTask(Protocols.dislike(caseID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
			}

			@Override
			public void onNetworkError(boolean timeout) {
			}
		});
	}

	public void getOrderList(final SimpleListener<ArrayList<Foreman>> listener) {
		TaskUtil.newTask(Protocols.getOrderList(), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					handleSuccess(listener, AllParser.parserForemans(result));
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Sends the addForeman request. Success carries no payload, so the listener receives null.
	 */
	public void addOrder(String foremanID,
			final SimpleListener<Object> listener) {
		TaskUtil.newTask(Protocols.addForeman(foremanID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					handleSuccess(listener, null);
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Success passes null to the listener, and the reply body is not parsed.
	 */
	public void deleteOrder(String foremanID,
			final SimpleListener<Object> listener) {
		TaskUtil.newTask(Protocols.deleteOrder(foremanID), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					handleSuccess(listener, null);
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}
		});
	}

	/**
	 * Fire-and-forget: the caller learns nothing about success or failure.
	 */
	public void cleanOrder() {
		TaskUtil.newTask(Protocols.cleanOrder(), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
			}

			@Override
			public void onNetworkError(boolean timeout) {
			}
		});
	}

	/**
	 * Success delivers no parsed data, only a completion signal through handleSuccess.
	 */
	public void commitOrder(String ids, String name, String phone, String city,
			final SimpleListener<String> listener) {
		TaskUtil.newTask(Protocols.commitOrder(ids, name, phone, city),
				new Listener() {
					@Override
					public void onFinish(JSONObject result) {
						if (AllParser.success(result)) {
							handleSuccess(listener, "");
						} else {
							handleError(listener, result);
						}
					}

					@Override
					public void onNetworkError(boolean timeout) {
						handleError(listener, timeout);
					}
				});
	}

	public void getComments(String id,
			final SimpleListener<CommentResult> listener) {
		TaskUtil.newTask(Protocols.getComments(id), new Listener() {

			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					// Only the reply's data object is passed to the comment parser.
					handleSuccess(listener,
							AllParser.parserCommentResult(result
									.optJSONObject("data")));
				} else {
					handleError(listener, result);
				}
			}

			@Override
			public void onNetworkError(boolean timeout) {
				handleError(listener, timeout);
			}

		});
	}

	/**
	 * Success reports completion without any data from the reply.
	 */
	public void apply(String mobile, String name, String mode,
			final SimpleListener<String> listener) {
		TaskUtil.newTask(Protocols.apply(mobile, name, mode),
				new Listener() {
					@Override
					public void onFinish(JSONObject result) {
						if (AllParser.success(result)) {
							handleSuccess(listener, "");
						} else {
							handleError(listener, result);
						}
					}

					@Override
					public void onNetworkError(boolean timeout) {
						handleError(listener, timeout);
					}
				});
	}

	/**
	 * Created during class initialization, so App.getContext() must already return a usable
	 * context before any member of this class is first touched.
	 */
	private static SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(App.getContext());

	/*
	 * 城市 相关
	 */
	
	@TargetApi(21)
	public static void checkCookie() {
		CookieSyncManager manager = CookieSyncManager.createInstance(App.getContext()); 
        CookieManager cookieManager = CookieManager.getInstance(); 
        String city = getSelectedCity(null).shortName;
        cookieManager.setCookie("http://mobile.decor.example/", "old_city="+city);  
        // flush persists cookies on API 21 and later. sync below still runs on every level for the
        // older CookieSyncManager path.
        if(Build.VERSION.SDK_INT>=21){
        	cookieManager.flush(); 
        }
        manager.sync();  
	}
	
	/**
	 * Parses the "citys" array of the stored CITY_DATA. If the stored text is not valid JSON, the
	 * exception is logged and the list built so far, possibly empty, is returned.
	 */
	public static ArrayList<City> getCities() {
		ArrayList<City> cities = new ArrayList<City>();
		String json = sp.getString("CITY_DATA", "");
		try {

			JSONObject jo = new JSONObject(json);
			JSONArray ja = jo.optJSONArray("citys");
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				JSONObject cityJO = ja.optJSONObject(i);
				City city = AllParser.parserCity(cityJO);
				cities.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}
	
	/**
	 * Same as getCities but reads the "hot_citys" array, in stored order.
	 */
	public static ArrayList<City> getHotCities() {
		ArrayList<City> cities = new ArrayList<City>();
		String json = sp.getString("CITY_DATA", "");
		
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray ja = jo.optJSONArray("hot_citys");
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				JSONObject cityJO = ja.optJSONObject(i);
				City city = AllParser.parserCity(cityJO);
				cities.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}
	
	/**
	 * Returns the recent city codes stored under RECENT_CITY, newest first. Parse failures are
	 * swallowed silently, returning whatever was collected.
	 */
	@SuppressWarnings("null")
	public static ArrayList<String> getLatestCities() {
		ArrayList<String> cities = new ArrayList<String>();
		String json = sp.getString("RECENT_CITY", "");
		
		try {
			JSONArray ja = new JSONArray(json);
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				String cityCode = ja.optString(i);
				cities.add(cityCode);
			}
		} catch (JSONException e) {
		}
		return cities;
	}
	
	
	/**
	 * Moves the code to the front, removing any earlier copy, and keeps at most three codes. For
	 * example, [A,B,C] plus B gives [B,A,C], and then D gives [D,B,A,C], trimmed to [D,B,A].
	 */
	private static void addRecentCity(City city) {
		ArrayList<String> cities = getLatestCities();
		String code = city.code;
		cities.remove(code);
		cities.add(0, code);
		
		JSONArray ja = new JSONArray();
		int l = cities.size();
		if (l > 3) {
			l = 3;
		}
		for (int i = 0; i < l; i++) {
			ja.put(cities.get(i));
		}
		
		sp.edit().putString("RECENT_CITY", ja.toString()).apply();
	}

	
	/**
	 * If a selected code is stored and still in the city list, nothing changes. If it is stored
	 * but no longer listed, the default city is selected. With nothing stored, the located city is
	 * matched and selected. Every path that selects a city also notifies the registered location
	 * listeners.
	 */
	public static void compareCity(String cityCode, String adCode) {
		String storedCityCode = getStoredCityCode();
		
		ArrayList<City> cities = getCities();
		if (!TextUtils.isEmpty(storedCityCode)) {
			//说明用户非第一次使用本应用
			for (City c : cities) {
				if (c.code.equalsIgnoreCase(storedCityCode)) {
					return;
				}
			}
		} else {
			//说明用户第一次使用本应用，则比较应该定位到的城市
			String cityAdCode = cityCode + "_" + adCode;
			City city = null;
			// The loop does not break, so if several cities match, the last one wins.
			for (City c : cities) {
				if (c.code.equalsIgnoreCase(cityAdCode)) {
					city = c;
				}
			}
			
			if (city == null) {
				for (City c : cities) {
					if (c.code.equalsIgnoreCase(cityCode)) {
						city = c;
					}
				}
			}
			
			if (city == null) {
				city = getDefaultCity();
			}
			
			selectCity(city);
			// Listeners whose soft reference has been cleared are skipped. Entries stay in the
			// list either way.
			for (SoftReference<SimpleListener> s : locationListeners) {
				SimpleListener l = s.get();
				if (l != null) {
					l.onFinish(city);
				}
			}
			
			return;
		}
		
		City city = getDefaultCity();
		selectCity(city);
		for (SoftReference<SimpleListener> s : locationListeners) {
			SimpleListener l = s.get();
			if (l != null) {
				l.onFinish(city);
			}
		}
	}
	
	/**
	 * Listeners are held softly, so registering one here does not by itself keep it alive. The
	 * garbage collector may clear it under memory pressure.
	 */
	private static ArrayList<SoftReference<SimpleListener>> locationListeners = new ArrayList<SoftReference<SimpleListener>>();
	
	/**
	 * A non-null listener is registered for later compareCity notifications. The return value is
	 * the stored city, matched case-insensitively against the current list, or the default city
	 * when no match is found.
	 */
	public static City getSelectedCity(SimpleListener<City> listener) {
		if (listener != null) {
			locationListeners.add(new SoftReference<SimpleListener>(listener));
		}
		
		String cityCode = getStoredCityCode();
		ArrayList<City> cities = getCities();
		for (City c : cities) {
			if (c.code.equalsIgnoreCase(cityCode)) {
				return c;
			}
		}
		
		return getDefaultCity();
	}
	
	/**
	 * Persists the code, updates the recent list, and pushes the name and code into the App
	 * session, in that order.
	 */
	public static void selectCity(City city) {
		sp.edit().putString("SELECTED_CITY", city.code).apply();
		addRecentCity(city);
		App.setSessionCity(city.shortName, city.code);
	}
	

	/**
	 * Returns the first stored city whose code equals "010", or null when the list has no such
	 * city.
	 */
	private static City getDefaultCity() {
		ArrayList<City> cities = getCities();
		City city = null;
		for (City c : cities) {
			if (c.code.equalsIgnoreCase("010")) {
				city = c;
				break;
			}
		}
		return city;
	}

	private static String getStoredCityCode() {
		return sp.getString("SELECTED_CITY", "");
	}
	
	/**
	 * Saves the located codes, which updateCity later feeds into compareCity after a city data
	 * refresh.
	 */
	public static void setLocation(String cityCode, String adCode) {
		sp.edit().putString("CITY_CODE", cityCode).putString("AD_CODE", adCode).apply();
	}
	
	/**
	 * Replaces the stored city data only when the incoming update_time is non-empty and differs
	 * from the stored one, compared case-insensitively. It then reruns compareCity with the last
	 * saved location. If the stored data cannot be parsed, the error is logged and nothing is
	 * replaced.
	 */
	private static void updateCity(JSONObject inJO) {
		String inVersion = inJO.optString("update_time");
		if (!TextUtils.isEmpty(inVersion)) {
			String exJSON = sp.getString("CITY_DATA", "");
			try {
				String exVersion = new JSONObject(exJSON).optString("update_time");
				if (!exVersion.equalsIgnoreCase(inVersion)) {
					sp.edit().putString("CITY_DATA", inJO.toString()).apply();
					String cityCode = sp.getString("CITY_CODE", "");
					String adCode = sp.getString("AD_CODE", "");
					compareCity(cityCode, adCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Seeds bundled city data when nothing is stored, then always asks the server for the current
	 * list. Network errors are ignored, so the stored data simply stays as it is.
	 */
	public static void initCityData() {
		String data = sp.getString("CITY_DATA", "");
		if (TextUtils.isEmpty(data)) {
			SharedPreferences.Editor editor = sp.edit();
			new DefaultValue();
			// The bundled data carries its own update_time, so any server copy with a different
			// update_time replaces it through updateCity.
			editor.putString("CITY_DATA", "{\"citys\":[{\"en_short_name\":\"ha\",\"cn_name\":\"\u54c8\u5c14\u6ee8\",\"en_name\":\"haerbin\",\"city_code\":\"0451\"},{\"en_short_name\":\"cc\",\"cn_name\":\"\u957f\u6625\",\"en_name\":\"changchun\",\"city_code\":\"0431\"},{\"en_short_name\":\"sy\",\"cn_name\":\"\u6c88\u9633\",\"en_name\":\"shenyang\",\"city_code\":\"024\"},{\"en_short_name\":\"dl\",\"cn_name\":\"\u5927\u8fde\",\"en_name\":\"dalian\",\"city_code\":\"0411\"},{\"en_short_name\":\"bj\",\"cn_name\":\"\u5317\u4eac\",\"en_name\":\"beijing\",\"city_code\":\"010\"},{\"en_short_name\":\"tj\",\"cn_name\":\"\u5929\u6d25\",\"en_name\":\"tianjin\",\"city_code\":\"022\"},{\"en_short_name\":\"sj\",\"cn_name\":\"\u77f3\u5bb6\u5e84\",\"en_name\":\"shijiazhuang\",\"city_code\":\"0311\"},{\"en_short_name\":\"ts\",\"cn_name\":\"\u5510\u5c71\",\"en_name\":\"tangshan\",\"city_code\":\"0315\"},{\"en_short_name\":\"lf\",\"cn_name\":\"\u5eca\u574a\",\"en_name\":\"langfang\",\"city_code\":\"0316\"},{\"en_short_name\":\"hd\",\"cn_name\":\"\u90af\u90f8\",\"en_name\":\"handan\",\"city_code\":\"0310\"},{\"en_short_name\":\"bd\",\"cn_name\":\"\u4fdd\u5b9a\",\"en_name\":\"baoding\",\"city_code\":\"0312\"},{\"en_short_name\":\"ty\",\"cn_name\":\"\u592a\u539f\",\"en_name\":\"taiyuan\",\"city_code\":\"0351\"},{\"en_short_name\":\"jc\",\"cn_name\":\"\u664b\u57ce\",\"en_name\":\"jincheng\",\"city_code\":\"0356\"},{\"en_short_name\":\"hu\",\"cn_name\":\"\u547c\u548c\u6d69\u7279\",\"en_name\":\"huhehaote\",\"city_code\":\"0471\"},{\"en_short_name\":\"sh\",\"cn_name\":\"\u4e0a\u6d77\",\"en_name\":\"shanghai\",\"city_code\":\"021\"},{\"en_short_name\":\"nj\",\"cn_name\":\"\u5357\u4eac\",\"en_name\":\"nanjing\",\"city_code\":\"025\"},{\"en_short_name\":\"cz\",\"cn_name\":\"\u5e38\u5dde\",\"en_name\":\"changzhou\",\"city_code\":\"0519\"},{\"en_short_name\":\"su\",\"cn_name\":\"\u82cf\u5dde\",\"en_name\":\"suzhou\",\"city_code\":\"0512\"},{\"en_short_name\":\"wx\",\"cn_name\":\"\u65e0\u9521\",\"en_name\":\"wuxi\",\"city_code\":\"0510\"},{\"en_short_name\":\"yd\",\"cn_name\":\"\u626c\u5dde\",\"en_name\":\"yangzhou\",\"city_code\":\"0514\"},{\"en_short_name\":\"nt\",\"cn_name\":\"\u5357\u901a\",\"en_name\":\"nantong\",\"city_code\":\"0513\"},{\"en_short_name\":\"hz\",\"cn_name\":\"\u676d\u5dde\",\"en_name\":\"hangzhou\",\"city_code\":\"0571\"},{\"en_short_name\":\"nb\",\"cn_name\":\"\u5b81\u6ce2\",\"en_name\":\"ningbo\",\"city_code\":\"0574\"},{\"en_short_name\":\"hf\",\"cn_name\":\"\u5408\u80a5\",\"en_name\":\"hefei\",\"city_code\":\"0551\"},{\"en_short_name\":\"fz\",\"cn_name\":\"\u798f\u5dde\",\"en_name\":\"fuzhou\",\"city_code\":\"0591\"},{\"en_short_name\":\"xm\",\"cn_name\":\"\u53a6\u95e8\",\"en_name\":\"xiamen\",\"city_code\":\"0592\"},{\"en_short_name\":\"sd\",\"cn_name\":\"\u6d4e\u5357\",\"en_name\":\"jinan\",\"city_code\":\"0531\"},{\"en_short_name\":\"qd\",\"cn_name\":\"\u9752\u5c9b\",\"en_name\":\"qingdao\",\"city_code\":\"0532\"},{\"en_short_name\":\"zb\",\"cn_name\":\"\u6dc4\u535a\",\"en_name\":\"zibo\",\"city_code\":\"0533\"},{\"en_short_name\":\"hn\",\"cn_name\":\"\u90d1\u5dde\",\"en_name\":\"zhengzhou\",\"city_code\":\"0371\"},{\"en_short_name\":\"ly\",\"cn_name\":\"\u6d1b\u9633\",\"en_name\":\"luoyang\",\"city_code\":\"0379\"},{\"en_short_name\":\"wh\",\"cn_name\":\"\u6b66\u6c49\",\"en_name\":\"wuhan\",\"city_code\":\"027\"},{\"en_short_name\":\"cs\",\"cn_name\":\"\u957f\u6c99\",\"en_name\":\"changsha\",\"city_code\":\"0731\"},{\"en_short_name\":\"gz\",\"cn_name\":\"\u5e7f\u5dde\",\"en_name\":\"guangzhou\",\"city_code\":\"020\"},{\"en_short_name\":\"sz\",\"cn_name\":\"\u6df1\u5733\",\"en_name\":\"shenzhen\",\"city_code\":\"0755\"},{\"en_short_name\":\"dg\",\"cn_name\":\"\u4e1c\u839e\",\"en_name\":\"dongguan\",\"city_code\":\"0769\"},{\"en_short_name\":\"fs\",\"cn_name\":\"\u4f5b\u5c71\",\"en_name\":\"foshan\",\"city_code\":\"0757\"},{\"en_short_name\":\"nn\",\"cn_name\":\"\u5357\u5b81\",\"en_name\":\"nanning\",\"city_code\":\"0771\"},{\"en_short_name\":\"la\",\"cn_name\":\"\u67f3\u5dde\",\"en_name\":\"liuzhou\",\"city_code\":\"0772\"},{\"en_short_name\":\"hk\",\"cn_name\":\"\u6d77\u53e3\",\"en_name\":\"haikou\",\"city_code\":\"0898\"},{\"en_short_name\":\"cq\",\"cn_name\":\"\u91cd\u5e86\",\"en_name\":\"chongqing\",\"city_code\":\"023\"},{\"en_short_name\":\"cd\",\"cn_name\":\"\u6210\u90fd\",\"en_name\":\"chengdu\",\"city_code\":\"028\"},{\"en_short_name\":\"gy\",\"cn_name\":\"\u8d35\u9633\",\"en_name\":\"guiyang\",\"city_code\":\"0851\"},{\"en_short_name\":\"yn\",\"cn_name\":\"\u6606\u660e\",\"en_name\":\"kunming\",\"city_code\":\"0871\"},{\"en_short_name\":\"sx\",\"cn_name\":\"\u897f\u5b89\",\"en_name\":\"xian\",\"city_code\":\"029\"},{\"en_short_name\":\"xy\",\"cn_name\":\"\u54b8\u9633\",\"en_name\":\"xianyang\",\"city_code\":\"0910\"},{\"en_short_name\":\"xj\",\"cn_name\":\"\u4e4c\u9c81\u6728\u9f50\",\"en_name\":\"wulumuqi\",\"city_code\":\"0991\"},{\"en_short_name\":\"cj\",\"cn_name\":\"\u660c\u5409\",\"en_name\":\"changji\",\"city_code\":\"0994\"},{\"en_short_name\":\"jy\",\"cn_name\":\"\u6c5f\u9634\",\"en_name\":\"jiangyin\",\"city_code\":\"0510_320281\"},{\"en_short_name\":\"tb\",\"cn_name\":\"\u6cf0\u5dde\",\"en_name\":\"taizhou\",\"city_code\":\"0523\"},{\"en_short_name\":\"dy\",\"cn_name\":\"\u4e1c\u8425\",\"en_name\":\"dongying\",\"city_code\":\"0546\"},{\"en_short_name\":\"my\",\"cn_name\":\"\u7ef5\u9633\",\"en_name\":\"mianyang\",\"city_code\":\"0816\"},{\"en_short_name\":\"jn\",\"cn_name\":\"\u6d4e\u5b81\",\"en_name\":\"jining\",\"city_code\":\"0537\"},{\"en_short_name\":\"hp\",\"cn_name\":\"\u8861\u6c34\",\"en_name\":\"hengshui\",\"city_code\":\"0318\"},{\"en_short_name\":\"fy\",\"cn_name\":\"\u961c\u9633\",\"en_name\":\"fuyang\",\"city_code\":\"1558\"},{\"en_short_name\":\"ks\",\"cn_name\":\"\u6606\u5c71\",\"en_name\":\"kunshan\",\"city_code\":\"0512_320583\"},{\"en_short_name\":\"ji\",\"cn_name\":\"\u7126\u4f5c\",\"en_name\":\"jiaozuo\",\"city_code\":\"0391\"},{\"en_short_name\":\"gl\",\"cn_name\":\"\u6842\u6797\",\"en_name\":\"guilin\",\"city_code\":\"0773\"},{\"en_short_name\":\"hj\",\"cn_name\":\"\u6dee\u5b89\",\"en_name\":\"huaian\",\"city_code\":\"0517\"},{\"en_short_name\":\"tn\",\"cn_name\":\"\u901a\u8fbd\",\"en_name\":\"tongliao\",\"city_code\":\"0475\"},{\"en_short_name\":\"zk\",\"cn_name\":\"\u5468\u53e3\",\"en_name\":\"zhoukou\",\"city_code\":\"0394\"},{\"en_short_name\":\"co\",\"cn_name\":\"\u6ca7\u5dde\",\"en_name\":\"cangzhou\",\"city_code\":\"0317\"}],\"hot_citys\":[{\"en_short_name\":\"dl\",\"cn_name\":\"\u5927\u8fde\",\"en_name\":\"dalian\",\"city_code\":\"0411\"},{\"en_short_name\":\"bj\",\"cn_name\":\"\u5317\u4eac\",\"en_name\":\"beijing\",\"city_code\":\"010\"},{\"en_short_name\":\"tj\",\"cn_name\":\"\u5929\u6d25\",\"en_name\":\"tianjin\",\"city_code\":\"022\"},{\"en_short_name\":\"sh\",\"cn_name\":\"\u4e0a\u6d77\",\"en_name\":\"shanghai\",\"city_code\":\"021\"},{\"en_short_name\":\"qd\",\"cn_name\":\"\u9752\u5c9b\",\"en_name\":\"qingdao\",\"city_code\":\"0532\"},{\"en_short_name\":\"hn\",\"cn_name\":\"\u90d1\u5dde\",\"en_name\":\"zhengzhou\",\"city_code\":\"0371\"},{\"en_short_name\":\"wh\",\"cn_name\":\"\u6b66\u6c49\",\"en_name\":\"wuhan\",\"city_code\":\"027\"},{\"en_short_name\":\"sx\",\"cn_name\":\"\u897f\u5b89\",\"en_name\":\"xian\",\"city_code\":\"029\"}],\"update_time\":\"1447655436\"}").apply();
		}
		TaskUtil.newTask(Protocols.getAllCity(), new Listener() {
			
			@Override
			public void onFinish(JSONObject result) {
				if (AllParser.success(result)) {
					JSONObject dataJO = result.optJSONObject("data");
					if (dataJO != null) {
						// A reply without data leaves the stored list untouched.
						updateCity(dataJO);
					}
				}
			}
			
			@Override
			public void onNetworkError(boolean timeout) {
				
			}
		});
	}
}
