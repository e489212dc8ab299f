/*
 * Lets the user type a place name, list matching map POIs page by page, and pick one to look up
 * nearby sites or chiefs, handing the result back to the caller. Typing drives the keyword list
 * through the text watcher: each new text starts a fresh POI search, and scrolling to the bottom
 * fetches further pages. Tapping a POI saves it to history, sends the nearby request and closes
 * the screen on a matching reply. The type and historyType fields are set in onCreate before the
 * widgets, listeners and data are set up, because each of those steps reads them.
 */
package com.jalnolio.c.view.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSites;
import com.jalnolio.c.entity.NearbyChiefs;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.SearchManager;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends BaseActivity {

	private static final String TAG = SearchMapActivity.class.getSimpleName();
	/**
	 * Added to type to form historyType; at 0 it leaves historyType equal to type.
	 */
	public static final int RESULT_MAP = 0;

	EditText etSearch;
	RecyclerView rvHistory;
	RecyclerView rvKeyword;

	HistoryAdapter historyAdapter;
	KeywordAdapter keywordAdapter;
	LinearLayoutManager llManager;
	int result = RESULT_MAP;
	int type = SEARCH_TYPE_CHIEF;
	int historyType = 0;
	/**
	 * Set before a next-page request and cleared by SearchKeywordCallback, so repeated scroll
	 * events fire only one loadMore at a time.
	 */
	boolean isLoading = false;
	View clean;
	View rlHistory;
	View rlKeyword;
	View cancel;
	View cleanHistory;
	View rlError;
	TextView tvError;
	LBSManager lbsManager = LBSManager.getInstance();
	/**
	 * Zero-based page index of the last POI page asked for; reset by searchKeyword and advanced by
	 * loadMore.
	 */
	int page = 0;
	/**
	 * Set once a result has been posted, so that late search or nearby replies do nothing to a
	 * finishing screen.
	 */
	boolean showResult = false;
	public static final int SEARCH_TYPE_CHIEF = 1;
	public static final int SEARCH_TYPE_BUILDING = 0;

	/**
	 * The request code is 102 for chiefs and 101 for sites, matching the result codes set in the
	 * two showResult overloads.
	 */
	public static void start(Activity context, boolean isChief) {
		Intent starter = new Intent(context, SearchMapActivity.class);
		starter.putExtra("TYPE", isChief ? SEARCH_TYPE_CHIEF : SEARCH_TYPE_BUILDING);
		context.startActivityForResult(starter, isChief ? 102 : 101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		type = getIntent().getIntExtra("TYPE", SEARCH_TYPE_CHIEF);
		// With result fixed at RESULT_MAP (0), a chief search gives historyType 1 and a site
		// search 0, so each mode keeps its own history.
		historyType = type + result;
		initWidget();
		initListener();
		initData();
	}

	@Override
	public void initWidget() {
		rvHistory = (RecyclerView) findViewById(R.id.rv_history);
		rvKeyword = (RecyclerView) findViewById(R.id.rv_keyword);
		llManager = new LinearLayoutManager(this);
		rvHistory.setLayoutManager(new LinearLayoutManager(this));
		rvKeyword.setLayoutManager(llManager);
		// A single animator instance is shared by both lists.
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		rvHistory.setItemAnimator(itemAnimator);
		rvKeyword.setItemAnimator(itemAnimator);

		LayoutInflater inflater = getLayoutInflater();
		historyAdapter = new HistoryAdapter(inflater);
		rvHistory.setAdapter(historyAdapter);
		keywordAdapter = new KeywordAdapter(inflater);
		rvKeyword.setAdapter(keywordAdapter);

		etSearch = (EditText) findViewById(R.id.et_search);
		clean = findViewById(R.id.iv_clean);
		cancel = findViewById(R.id.tv_cancel);
		rlHistory = findViewById(R.id.rl_history);
		rlKeyword = findViewById(R.id.rl_keyword);
		cleanHistory = findViewById(R.id.tv_clean_history);
		rlError = findViewById(R.id.rl_error);
		tvError = (TextView) findViewById(R.id.tv_error);
		etSearch.setHint(type == SEARCH_TYPE_CHIEF ? "查找位置找工长" : "查找位置找工地");
	}

	@Override
	public void initListener() {
		cleanHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing wipes stored history for this mode only, then empties the list and
				// hides the clear button.
				NiftyDialog.newInstance(SearchMapActivity.this).withBtnOKText("确认").withMessage("确定删除所有搜索历史？").withBtnOkClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchManager.cleanHistory(historyType);
						historyAdapter.setData(new ArrayList<String>());
						showCleanHistory();
					}
				}).show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the cursor at the end, for example after a history tap replaces the whole
				// text.
				etSearch.setSelection(etSearch.getText().toString().length());
				clean.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
				rlError.setVisibility(View.GONE);
				// Non-empty text starts a new first-page search, while empty text returns to the
				// history view.
				if (!TextUtils.isEmpty(s.toString())) {
					searchKeyword(s.toString());
				} else {
					initData();
				}
			}
		});
		clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text goes through afterTextChanged, which calls initData to show
				// history again.
				etSearch.setText("");
			}
		});

		rvKeyword.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// No further page is requested while one is pending or after an empty page has
				// marked the list as ended.
				if (isLoading || keywordAdapter.end) {
					return;
				}
				int latestIndex = llManager.findLastVisibleItemPosition();
				// Fires when the last row is visible, for example row 19 of a 20-item first page,
				// which then asks for page 1.
				if (latestIndex == llManager.getItemCount() - 1) {
					isLoading = true;
					loadMore();
				}
			}
		});
	}

	/**
	 * Starts over from page 0 and clears the end flag, so paging works again for the new text.
	 */
	private void searchKeyword(String input) {
		page = 0;
		keywordAdapter.setEnd(false);
		// Searches within the city code LBSManager currently holds, 20 POIs per page.
		PoiSearch.Query query = new PoiSearch.Query(input, "", LBSManager.getInstance().currentCityCode);
		query.setPageSize(20);
		query.setPageNum(page);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new SearchKeywordCallback(input, false));
		poiSearch.searchPOIAsyn();
	}

	private void loadMore() {
		// Uses the live text, and SearchKeywordCallback discards the reply if that text changes
		// before it arrives.
		String input = etSearch.getText().toString();
		PoiSearch.Query query = new PoiSearch.Query(input, "", LBSManager.getInstance().currentCityCode);
		query.setPageSize(20);
		// Pre-increment makes the first call ask for page 1 after searchKeyword's page 0.
		query.setPageNum(++page);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new SearchKeywordCallback(input, true));
		poiSearch.searchPOIAsyn();
	}

	private PoiItem currentPOI;

	private void searchResult(PoiItem poi) {
		// Remembered so that the nearby callbacks can ignore replies for a POI other than the
		// latest one tapped.
		currentPOI = poi;
		String latitude = String.valueOf(poi.getLatLonPoint().getLatitude());
		String longitude = String.valueOf(poi.getLatLonPoint().getLongitude());
		showBar();
		SearchManager.saveHistory(historyType, poi.getTitle());
		// Site mode calls nearbyBuildingSite and chief mode calls nearbyChief, each with the POI's
		// coordinates and city, and each callback dismisses the progress bar shown just before.
		if (type == SEARCH_TYPE_BUILDING) {
			API.me().nearbyBuildingSite(longitude, latitude, poi.getCityCode(), poi.getCityName(), "20", "1", "", "", "").go(new BuildingCallback(poi));
		} else {
			API.me().nearbyChief(longitude, latitude, poi.getCityCode(), poi.getCityName()).go(new ChiefCallback(poi));
		}
	}

	@Override
	public void initData() {
		rlHistory.setVisibility(View.VISIBLE);
		rlKeyword.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
		historyAdapter.setData(SearchManager.getHistory(historyType));
		showCleanHistory();
	}

	private void showCleanHistory() {
		// The clear-history button is shown only while there is at least one history entry.
		cleanHistory.setVisibility(historyAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private void showKeyword(PoiResult poiResult, boolean loadMore) {
		rlHistory.setVisibility(View.GONE);
		rlKeyword.setVisibility(View.VISIBLE);
		rlError.setVisibility(View.GONE);
		// An empty page marks the end, so the scroll listener stops requesting more.
		if (poiResult.getPois().size() < 1) {
			keywordAdapter.setEnd(true);
		}
		// A next page is appended, while a fresh search replaces the list.
		if (loadMore) {
			keywordAdapter.addData(poiResult.getPois());
		} else {
			keywordAdapter.setData(poiResult.getPois());
		}
	}

	private void showError() {
		rlHistory.setVisibility(View.GONE);
		rlKeyword.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
		tvError.setText("很抱歉，没有找到与\"" + getCurrentPOI().getTitle() + "\"相关的" + (type == SEARCH_TYPE_BUILDING ? "工地" : "工长"));
	}

	private void showResult(BuildingSites building, PoiItem poi) {
		Intent intent = new Intent();
		// The caller receives the nearby result under "RESULT" and the chosen POI under "KEY",
		// with result code 101 as in start.
		intent.putExtra("RESULT", building);
		intent.putExtra("KEY", poi);
		setResult(101, intent);
		showResult = true;
		finish();
	}

	private void showResult(NearbyChiefs t, PoiItem poi) {
		Intent intent = new Intent();
		intent.putExtra("RESULT", t);
		intent.putExtra("KEY", poi);
		// Result code 102 matches the chief request code used in start.
		setResult(102, intent);
		showResult = true;
		finish();
	}

	/**
	 * Carries the text and paging mode of one request so its reply can be checked and merged
	 * correctly.
	 */
	class SearchKeywordCallback implements PoiSearch.OnPoiSearchListener {

		boolean loadMore = false;
		String key;

		public SearchKeywordCallback(String key, boolean loadMore) {
			this.loadMore = loadMore;
			this.key = key;
		}

		@Override
		public void onPoiSearched(PoiResult poiResult, int i) {
			// Drops failed searches (any code but 1000, with no result), replies for text the user
			// has since changed, and any reply arriving after a result already closed the screen.
			// isLoading is cleared either way so scrolling can request the next page again.
			if (i == 1000 && etSearch.getText().toString().equals(key) && !showResult) {
				showKeyword(poiResult, loadMore);
			}
			isLoading = false;
		}

		@Override
		public void onPoiItemSearched(PoiItem poiItem, int i) {
			// A single-item reply also clears the loading flag so paging is not left blocked.
			isLoading = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads history each time the screen becomes visible, picking up entries saved while it
		// was away.
		ArrayList<String> history = SearchManager.getHistory(historyType);
		historyAdapter.setData(history);
		showCleanHistory();
	}

	/**
	 * Shows saved search words for the current historyType, and each row can refill the search box
	 * or delete its entry.
	 */
	public class HistoryAdapter extends RecyclerView.Adapter<MyViewHolder> {

		LayoutInflater layoutInflater;
		ArrayList<String> keywords = new ArrayList<String>();

		public void setData(ArrayList<String> keywords) {
			// Keeps the given list itself, so later addData and delKeyword calls change that same
			// list.
			this.keywords = keywords;
			notifyDataSetChanged();
		}

		public void addData(ArrayList<String> keywords) {
			this.keywords.addAll(keywords);
			notifyDataSetChanged();
		}

		public void delKeyword(String keyword) {
			// Removes only the first equal entry.
			keywords.remove(keyword);
			notifyDataSetChanged();
		}


		public HistoryAdapter(LayoutInflater layoutInflater) {
			this.layoutInflater = layoutInflater;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(layoutInflater.inflate(R.layout.item_search_keyword, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final String keyword = keywords.get(position);
			holder.tvContent.setText(keyword);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Putting the word in the box triggers the text watcher, which runs the
					// keyword search.
					etSearch.setText(keyword);
				}
			});
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry from storage and from the adapter, then updates the clear
					// button in case the list is now empty.
					SearchManager.cleanHistory(historyType, keyword);
					historyAdapter.delKeyword(keyword);
					showCleanHistory();
				}
			});
		}

		@Override
		public int getItemCount() {
			return keywords.size();
		}
	}

	/**
	 * Used by both adapters: the iv_clean view is the per-row delete action in history and is
	 * hidden in keyword rows.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tvContent;
		View action;

		public MyViewHolder(View itemView) {
			super(itemView);
			tvContent = (TextView) itemView.findViewById(R.id.tv_content);
			action = itemView.findViewById(R.id.iv_clean);
		}
	}

	public class KeywordAdapter extends RecyclerView.Adapter<MyViewHolder> {

		LayoutInflater layoutInflater;
		List<PoiItem> keywords = new ArrayList<PoiItem>();
		/**
		 * Read by the scroll listener, set true by showKeyword on an empty page, and reset by
		 * searchKeyword.
		 */
		boolean end = false;

		public KeywordAdapter(LayoutInflater layoutInflater) {
			this.layoutInflater = layoutInflater;
		}

		public void setEnd(boolean value) {
			this.end = value;
		}

		public void setData(List<PoiItem> keywords) {
			this.keywords = keywords;
			notifyDataSetChanged();
		}

		public void addData(List<PoiItem> keywords) {
			this.keywords.addAll(keywords);
			notifyDataSetChanged();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(layoutInflater.inflate(R.layout.item_search_keyword, parent, false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			final PoiItem poi = keywords.get(position);
			holder.tvContent.setText(poi.getTitle());
			// Keyword rows are rebound from recycled holders, so the delete action has to be
			// hidden every time.
			holder.action.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchManager.saveHistory(historyType, poi.getTitle());
					searchResult(poi);
				}
			});
		}

		@Override
		public int getItemCount() {
			return keywords.size();
		}
	}

	/**
	 * Handles the site reply for one tapped POI; a reply for an earlier tap is dropped once
	 * another POI has become current.
	 */
	class BuildingCallback implements Callback<BuildingSites> {
		PoiItem key;

		public BuildingCallback(PoiItem key) {
			this.key = key;
		}

		@Override
		public void onFinish(BuildingSites t) {
			progressBar.dismiss();
			// Posts the result only if this POI is still the current one and no result has been
			// sent yet.
			if (getCurrentPOI().equals(key) && !showResult) {
				showResult(t, key);
			}
		}

		@Override
		public void onError(int code, String message) {
			progressBar.dismiss();
			// On an error the message is shown and the screen stays open for another try.
			ToastUtil.show(message);
		}

		@Override
		public void onNetworkError(boolean timeout) {
			progressBar.dismiss();
			ToastUtil.showError(timeout);
		}
	}

	/**
	 * Same flow as BuildingCallback, but for the chief reply, so only the latest tapped POI can
	 * close the screen.
	 */
	class ChiefCallback implements Callback<NearbyChiefs> {
		PoiItem key;

		public ChiefCallback(PoiItem key) {
			this.key = key;
		}

		@Override
		public void onFinish(NearbyChiefs t) {
			progressBar.dismiss();
			if (getCurrentPOI().equals(key) && !showResult) {
				showResult(t, key);
			}
		}

		@Override
		public void onError(int code, String message) {
			progressBar.dismiss();
			ToastUtil.show(message);
		}

		@Override
		public void onNetworkError(boolean timeout) {
			progressBar.dismiss();
			ToastUtil.showError(timeout);
		}
	}

	private PoiItem getCurrentPOI() {
		return currentPOI;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is reported under the class's simple name, ending in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
