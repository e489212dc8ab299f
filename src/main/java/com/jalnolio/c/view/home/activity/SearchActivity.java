/*
 * Runs a search screen that looks up either building sites or chiefs in the selected city,
 * switching between a history panel, a suggestion panel, a result list and an error panel. Typing
 * triggers suggestion lookups; confirming a query, or tapping a history or suggestion row, runs a
 * paged result search. The mode in `type`, the history bucket in `historyType`, the active query
 * in `currentKeyword`, the page counter and the `isLoading`/`showResult` flags are shared by the
 * listeners, adapters and callbacks. Each callback remembers the key it was sent for and drops its
 * response once `currentKeyword` has moved on. Scrolling to the bottom of the result list loads
 * the next page until a page comes back with fewer than 20 items.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.BuildingSites;
import com.jalnolio.c.entity.ChiefDetailData;
import com.jalnolio.c.entity.ChiefList;
import com.jalnolio.c.entity.ChiefListBox;
import com.jalnolio.c.entity.Keyword;
import com.jalnolio.c.entity.Keywords;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.SearchManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.view.activity.FillOrderInformationActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.talmevan.engine.Callback.CacheCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each panel method (`resetViews`, `showKeyword`, `showError`, `showResult`) sets all five panels
 * itself, so exactly one of history, suggestions, results or error is shown after each of them
 * runs.
 */
public class SearchActivity extends BaseActivity {

    public static final int SEARCH_TYPE_BUILDING = 0;
    public static final int SEARCH_TYPE_CHIEF = 1;

    /**
     * Added to `type` to form `historyType`, so building and chief searches keep separate history
     * lists.
     */
    public static final int RESULT_LIST = 1;

    RecyclerView rvResult;
    RecyclerView rvHistory;
    RecyclerView rvKeyword;

    ResultChiefAdapter resultChiefAdapter;
    ResultBuildingAdapter resultBuildingAdapter;
    HistoryAdapter historyAdapter;
    KeywordAdapter keywordAdapter;

    TextView tvSearchType;
    EditText etSearch;
    View clean;
    View cancel;
    View rlHistory;
    View rlKeyword;
    View rlResult;
    View rlFilterCancel;
    View rlFilter;
    View cleanHistory;

    View rlError;
    TextView tvError;

    View filterBuilding;
    View filterChief;

    /**
     * `historyType` is computed from `type` and `result`, so any change to `type` must be followed
     * by recomputing it, as `initData` and `switchType` do. For example, building mode gives 0 + 1
     * = 1 and chief mode gives 1 + 1 = 2.
     */
    int result = RESULT_LIST;
    int type = SEARCH_TYPE_BUILDING; // 0 building 1 chief
    int historyType = type + result;
    /**
     * Set just before the search box is filled in code after a row tap. The next
     * `afterTextChanged` sees it, clears it and skips the suggestion lookup, so filling the box
     * does not replace the results with suggestions.
     */
    boolean showResult = false;

    LinearLayoutManager llManager;
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Set when a next-page request starts and cleared by every building and chief callback path,
     * so scrolling cannot start a second page request while one is pending.
     */
    boolean isLoading = false;
    boolean enableFilter = true;
    /**
     * Page number of the last requested result page: `searchResult` resets it to 1, and `loadMore`
     * increments it before sending.
     */
    int page = 1;
    /**
     * Identifier from a tapped suggestion, kept so that later building pages repeat it. A typed or
     * history search sets it to an empty string.
     */
    private String currentXID = "";

    /**
     * Launches the screen with the search mode and a flag that controls whether the mode selector
     * is shown; `initData` reads both extras back under the same keys.
     */
    public static void start(Activity context, int type, boolean enable) {
        Intent starter = new Intent(context, SearchActivity.class);
        starter.putExtra("TYPE", type);
        starter.putExtra("FILTER", enable);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Order matters: `initData` sets `type` and `historyType` before the widgets exist, and
        // `resetViews` needs both the views and the history adapter that `initWidget` creates.
        initData();
        initWidget();
        initListener();
        resetViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on each start, so history stays current when the screen comes back into view.
        ArrayList<String> data = SearchManager.getHistory(historyType);
        historyAdapter.setData(data);
        showCleanHistory();
    }

    private String startedPage;

    @Override
    public void onResume() {
        super.onResume();
        // The page name is chosen from the current mode each time the screen resumes.
        if (type == SEARCH_TYPE_CHIEF) {
            // The started page name is kept and passed to onPageEnd in onPause, so start and end
            // stay paired.
            startedPage = TAG + " 工长列表";
        } else {
            startedPage = TAG + " 首页";
        }
        MobclickAgent.onPageStart(startedPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(startedPage);
    }

    @Override
    public void initWidget() {
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        rvHistory = (RecyclerView) findViewById(R.id.rv_history);
        rvKeyword = (RecyclerView) findViewById(R.id.rv_keyword);

        // Only the result list keeps its layout manager in a field, because the scroll listener
        // asks it for the last visible position.
        llManager = new LinearLayoutManager(this);
        rvResult.setLayoutManager(llManager);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvKeyword.setLayoutManager(new LinearLayoutManager(this));

        DefaultItemAnimator animator = new DefaultItemAnimator();
        rvResult.setItemAnimator(animator);
        rvHistory.setItemAnimator(animator);
        rvKeyword.setItemAnimator(animator);

        LayoutInflater layoutInflater = getLayoutInflater();
        historyAdapter = new HistoryAdapter(layoutInflater);
        rvHistory.setAdapter(historyAdapter);

        keywordAdapter = new KeywordAdapter(layoutInflater);
        rvKeyword.setAdapter(keywordAdapter);

        resultChiefAdapter = new ResultChiefAdapter(layoutInflater);
        resultBuildingAdapter = new ResultBuildingAdapter(layoutInflater);
        // The chief adapter is attached first; `showResult` swaps in the adapter that matches the
        // response type when results arrive.
        rvResult.setAdapter(resultChiefAdapter);

        tvSearchType = (TextView) findViewById(R.id.tv_search_type);
        etSearch = (EditText) findViewById(R.id.et_search);
        clean = findViewById(R.id.iv_clean);
        cancel = findViewById(R.id.tv_cancel);

        rlHistory = findViewById(R.id.rl_history);
        rlKeyword = findViewById(R.id.rl_keyword);
        rlResult = findViewById(R.id.rl_result);
        rlFilterCancel = findViewById(R.id.rl_filter_cancel);
        rlFilter = findViewById(R.id.rl_filter);
        filterBuilding = findViewById(R.id.tv_find_building);
        filterChief = findViewById(R.id.tv_find_chief);

        cleanHistory = findViewById(R.id.tv_clean_history);

        rlError = findViewById(R.id.rl_error);
        tvError = (TextView) findViewById(R.id.tv_error);
    }

    @Override
    public void initListener() {
        cleanHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing asks for confirmation first; on OK it clears the stored history for the
                // current bucket, empties the adapter and hides the clear button.
                NiftyDialog.newInstance(SearchActivity.this).withBtnOKText("确认")
                        .withMessage("确定删除所有搜索历史？").withBtnOkClick(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchManager.cleanHistory(historyType);
                                historyAdapter.setData(new ArrayList<String>());
                                showCleanHistory();
                            }
                        }).show();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before finishing.
                AndroidUtil.hideSoftInput(SearchActivity.this);
                SearchActivity.this.finish();
            }
        });

        tvSearchType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the mode label and the filter's cancel area toggle the same filter panel
                // between shown and gone.
                rlFilter.setVisibility(rlFilter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        rlFilterCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlFilter.setVisibility(rlFilter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        filterBuilding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(SEARCH_TYPE_BUILDING);
            }
        });
        filterChief.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(SEARCH_TYPE_CHIEF);
            }
        });

        etSearch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Only editor action id 3 is handled. Any other action returns false, so the
                // editor's default handling still runs. For id 3 the event is consumed even when
                // the text is empty; an empty query only shows a toast and starts no search.
                if (3 == actionId) {
                    String key = v.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        ToastUtil.show("请输入要查询的词");
                    } else {
                        SearchManager.saveHistory(historyType, key);
                        searchResult(key);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text, and the cursor is kept at the
                // end of the text after each change.
                clean.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);

                etSearch.setSelection(etSearch.getText().toString().length());
                // A change made in code after a row tap only clears the flag. A change made by
                // typing hides the error panel, then either asks for suggestions or, when the text
                // is empty, goes back to the history panel.
                if (showResult) {
                    showResult = false;
                } else {
                    rlError.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s.toString())) {
                        searchKeyword(s.toString());
                    } else {
                        resetViews();
                    }
                }
            }
        });

        clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        rvResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    // stop paging once the shown list has reached its end
                    if (adapter == resultBuildingAdapter ? resultBuildingAdapter.end
                            : adapter == resultChiefAdapter && resultChiefAdapter.end) {
                        return;
                    }
                    int lastVisibleItem = llManager.findLastVisibleItemPosition();
                    // Next-page loading starts when the last item is visible. On an empty adapter
                    // both sides equal -1, so this condition also holds.
                    if (lastVisibleItem == llManager.getItemCount() - 1) {
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Records the typed text as the current keyword before sending, so `SearchKeywordCallback` can
     * tell whether its reply is still wanted. Without a selected city it only shows a toast and
     * leaves the current keyword unchanged.
     */
    private void searchKeyword(String keyword) {
        City city = LBSManager.getSelectedCity();
        if (city == null) {
            ToastUtil.showLongToast(App.getContext(), "定位失败");
        } else {
            currentKeyword = keyword;
            API.me().searchKeywordAssociation(keyword, city.cityCode, city.cityName, String.valueOf(type))
                    .go(new SearchKeywordCallback(keyword));
        }
    }

    /**
     * Requests the page after `page` for the current keyword. If there is no city, it clears
     * `isLoading` itself, because no callback will run to clear it.
     */
    private void loadMore() {
        String keyword = getCurrentKey();
        City city = LBSManager.getSelectedCity();
        if (city == null) {
            ToastUtil.showLongToast(App.getContext(), "定位失败");
            isLoading = false;
        } else {
            showBar();
            if (type == SEARCH_TYPE_BUILDING) {
                // Building pages after the first pass the current `type` as the search type and
                // the `currentXID` kept from the first request. The page is incremented here, and
                // the error callbacks roll it back.
                API.me()
                        .searchBuildingSiteResult(keyword, city.cityCode, city.cityName, String.valueOf(++page),
                                String.valueOf(type), currentXID).go(new SearchBuildingCallback(keyword, true));
            } else {
                // The chief request sends the keyword and page but no `xid`, so a tapped
                // suggestion and a typed query with the same text return the same chief list.
                API.me()
                        .getChiefList(CC.getUCode(), String.valueOf(++page), city.cityCode, "1", "", keyword, "",
                                App.getSession(), "1").go(new SearchChiefCallback(keyword, true));
            }
        }
    }

    private void searchResult(String keyword) {
        searchResult(keyword, "", "");
    }

    /**
     * A suggestion search carries the suggestion's id and type on to the building request.
     */
    private void searchResult(Keyword keyword) {
        searchResult(keyword.keyword, String.valueOf(keyword.xid), String.valueOf(keyword.type));
    }

    /**
     * Starts a fresh search at page 1. `page` is reset even when there is no city, but the end
     * flags, `currentKeyword` and `currentXID` change only when a request is actually sent.
     */
    private void searchResult(String keyword, String xid, String searchType) {
        page = 1;
        City city = LBSManager.getSelectedCity();
        if (city == null) {
            ToastUtil.showLongToast(App.getContext(), "定位失败");
        } else {
            showBar();

            // Both end flags are cleared so that scrolling can page again after a previous search
            // had reached its last page.
            resultBuildingAdapter.setEnd(false);
            resultChiefAdapter.setEnd(false);

            // Changing `currentKeyword` here makes any reply still pending for the old query fail
            // its key check, so that reply is dropped.
            currentKeyword = keyword;
            currentXID = xid;
            SearchManager.saveHistory(historyType, keyword);
            if (type == SEARCH_TYPE_BUILDING) {
                API.me()
                        .searchBuildingSiteResult(keyword, city.cityCode, city.cityName, String.valueOf(page),
                                searchType, xid).go(new SearchBuildingCallback(keyword, false));
            } else {
                API.me()
                        .getChiefList(CC.getUCode(), String.valueOf(page), city.cityCode, "1", "", keyword, "",
                                App.getSession(), "1").go(new SearchChiefCallback(keyword, false));
            }
        }
    }

    /**
     * Returns to the history panel for the current `historyType` and sets the mode label and hint
     * to match `type`. The mode label is hidden when the launch flag turned the filter off.
     */
    private void resetViews() {
        rlHistory.setVisibility(View.VISIBLE);
        rlKeyword.setVisibility(View.GONE);
        rlResult.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        tvSearchType.setVisibility(enableFilter ? View.VISIBLE : View.GONE);

        historyAdapter.setData(SearchManager.getHistory(historyType));
        showCleanHistory();

        tvSearchType.setText(type == SEARCH_TYPE_BUILDING ? "找工地" : "找工长");
        etSearch.setHint(type == SEARCH_TYPE_BUILDING ? "输入小区名称，工长姓名" : "输入工长姓名");
    }

    @Override
    public void initData() {
        // The intent default is chief mode, while the field starts in building mode; the field
        // value is always overwritten here.
        type = getIntent().getIntExtra("TYPE", SEARCH_TYPE_CHIEF);
        enableFilter = getIntent().getBooleanExtra("FILTER", true);
        historyType = type + result;
    }

    private void showCleanHistory() {
        cleanHistory.setVisibility(historyAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the suggestion panel with the returned association list.
     */
    private void showKeyword(Keywords keywords) {
        rlHistory.setVisibility(View.GONE);
        rlKeyword.setVisibility(View.VISIBLE);
        rlResult.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        keywordAdapter.setData(keywords.association_list);
    }

    private void showError() {
        rlHistory.setVisibility(View.GONE);
        rlKeyword.setVisibility(View.GONE);
        rlResult.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
        // The message quotes the current keyword and names sites or chiefs according to `type`.
        tvError.setText("很抱歉，没有找到与\"" + getCurrentKey() + "\"相关的" + ((type == SEARCH_TYPE_BUILDING) ? "工地" : "工长"));
    }

    /**
     * An empty first page shows the error panel. An empty appended page falls through, marks the
     * list ended and adds nothing.
     */
    private void showResult(BuildingSites buildingSites, boolean append) {
        if (!append && buildingSites.building_site_list.size() < 1) {
            showError();
        } else {
            rlHistory.setVisibility(View.GONE);
            rlKeyword.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            rlFilter.setVisibility(View.GONE);
            rlError.setVisibility(View.GONE);

            if (rvResult.getAdapter() != resultBuildingAdapter) {
                rvResult.setAdapter(resultBuildingAdapter);
            }

            // A page with fewer than 20 sites marks the list ended. For example, a first page of
            // 12 sites sets `end`, so further scrolling sends no requests. A full page of 20
            // leaves paging open, and the next page decides.
            if (buildingSites.building_site_list.size() < 20) {
                resultBuildingAdapter.setEnd(true);
            }

            // An appended page is added to the adapter's current list; a first page replaces it.
            if (append) {
                resultBuildingAdapter.addData(buildingSites.building_site_list);
            } else {
                resultBuildingAdapter.setData(buildingSites.building_site_list);
            }
        }
    }

    /**
     * Same panel, end-of-list and append rules as the building variant, applied to the chief list
     * inside the response.
     */
    private void showResult(ChiefList chiefList, boolean append) {
        if (!append && chiefList.data.size() < 1) {
            showError();
        } else {
            rlHistory.setVisibility(View.GONE);
            rlKeyword.setVisibility(View.GONE);
            rlResult.setVisibility(View.VISIBLE);
            rlFilter.setVisibility(View.GONE);
            rlError.setVisibility(View.GONE);

            if (rvResult.getAdapter() != resultChiefAdapter) {
                rvResult.setAdapter(resultChiefAdapter);
            }

            if (chiefList.data.size() < 20) {
                resultChiefAdapter.setEnd(true);
            }
            if (append) {
                resultChiefAdapter.addData(chiefList.data);
            } else {
                resultChiefAdapter.setData(chiefList.data);
            }
        }
    }

    /**
     * Always closes the filter panel, but does nothing more if the mode is unchanged. On a change,
     * `historyType` is recomputed before `resetViews` loads history by it.
     */
    private void switchType(int searchType) {
        rlFilter.setVisibility(View.GONE);
        if (type != searchType) {
            type = searchType;
            historyType = result + type;
            etSearch.setText("");
            resetViews();
        }
    }

    /**
     * Shows the saved queries of the current bucket; each row can rerun its query or delete only
     * that entry.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<MyViewHolder> {
        ArrayList<String> keywords = new ArrayList<>();
        LayoutInflater layoutInflater;

        /**
         * Keeps the given list itself, so later `delKeyword` calls remove items from that same
         * list.
         */
        public void setData(ArrayList<String> keywords) {
            this.keywords = keywords;
            notifyDataSetChanged();
        }

        public void delKeyword(String keyword) {
            // Removes the first equal entry only, if one is present.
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
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final String keyword = keywords.get(position);
            holder.tvContent.setText(keyword);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search starts before the box is filled, and `showResult` is set before
                    // `setText`, so the text watcher skips its suggestion lookup.
                    searchResult(keyword);
                    showResult = true;
                    etSearch.setText(keyword);
                }
            });

            holder.action.setVisibility(View.VISIBLE);
            holder.action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the entry from storage and from the adapter, then rechecks whether
                    // the clear-all button should stay visible.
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
     * Row holder shared by the history and suggestion lists; the clean icon is used as the delete
     * action in history rows and hidden in suggestion rows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View action;
        TextView tvContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            action = itemView.findViewById(R.id.iv_clean);
        }
    }

    /**
     * Lists the suggestions returned for the typed text; tapping one saves it to history and
     * searches with its id and type.
     */
    public class KeywordAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<Keyword> keywords = new ArrayList<>();
        LayoutInflater layoutInflater;

        public KeywordAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        public void setData(List<Keyword> keywords) {
            this.keywords = keywords;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(layoutInflater.inflate(R.layout.item_search_keyword, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Keyword keyword = keywords.get(position);
            holder.tvContent.setText(keyword.keyword);
            holder.action.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchManager.saveHistory(historyType, keyword.keyword);
                    searchResult(keyword);
                    showResult = true;
                    etSearch.setText(keyword.keyword);
                }
            });
        }

        @Override
        public int getItemCount() {
            return keywords.size();
        }
    }

    /**
     * Result rows for chiefs. The `end` flag tells the scroll listener that no further pages
     * exist.
     */
    public class ResultChiefAdapter extends RecyclerView.Adapter<ChiefViewHolder> {
        List<ChiefDetailData> data = new ArrayList<>();
        LayoutInflater layoutInflater;
        boolean end = false;

        public ResultChiefAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        public void setEnd(boolean v) {
            end = v;
        }

        public void setData(List<ChiefDetailData> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Appends to the list last passed to `setData`.
         */
        public void addData(List<ChiefDetailData> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public ChiefViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return new ChiefViewHolder(layoutInflater.inflate(R.layout.item_vicinity_chief, parent, false));
        }

        @Override
        public void onBindViewHolder(ChiefViewHolder holder, int position) {
            final ChiefDetailData chief = data.get(position);
            ImageLoader.load(chief.pic_url, holder.ivAvatar);
            holder.tvTitle.setText(chief.name);
            StringBuilder builder = new StringBuilder("近一个月");
            // `contract_last_month` must be a numeric string, because `Integer.valueOf` throws
            // otherwise. For example, "3" builds 近一个月成交3单，用户口碑 followed by the rank, while 0 gives
            // the 无成交 wording.
            int lastMonth = Integer.valueOf(chief.contract_last_month);
            if (lastMonth > 0) {
                builder.append("成交");
                builder.append(lastMonth);
                builder.append("单，用户口碑");
            } else {
                builder.append("无成交，用户口碑");
            }
            // A missing rank or a rank of "0" is shown as 暂无.
            boolean empty = TextUtils.isEmpty(chief.ranks) || "0".equals(chief.ranks);
            builder.append(empty ? "暂无" : chief.ranks);
            holder.tvContent.setText(builder.toString());

            // The identity badge is hidden when no icon URL is found for the chief's identity.
            String iconUrl = UniverseManager.getInstance().getChiefIcon(chief.user_identity);
            if (TextUtils.isEmpty(iconUrl)) {
                holder.ivChiefIcon.setVisibility(View.GONE);
            } else {
                holder.ivChiefIcon.setVisibility(View.VISIBLE);
                ImageLoader2.load(iconUrl, holder.ivChiefIcon);
            }

            // The star value is parsed as a float and truncated, so "4.5" gives 4. Values from 1
            // to 5 show that many star views in order and hide the rest; any other value hides the
            // whole star row.
            int starCount = (int) Float.valueOf(chief.star).floatValue();
            if (starCount > 0 && starCount <= 5) {
                holder.llStar.setVisibility(View.VISIBLE);
                int count = starCount;
                for (View v : holder.stars) {
                    v.setVisibility(count-- > 0 ? View.VISIBLE : View.GONE);
                }
            } else {
                holder.llStar.setVisibility(View.GONE);
            }

            holder.ivNew.setVisibility(chief.is_new.equals("1") ? View.VISIBLE : View.GONE);

            // A `show_apply` of "1" hides both order controls. Otherwise, `is_expected` "1" shows
            // the full marker, and any other value shows the order button.
            if (TextUtils.equals(chief.show_apply, "1")) {
                holder.orderChief.setVisibility(View.GONE);
                holder.orderFull.setVisibility(View.GONE);
            } else {
                holder.orderChief.setVisibility(chief.is_expected.equals("1") ? View.GONE : View.VISIBLE);
                holder.orderFull.setVisibility(chief.is_expected.equals("1") ? View.VISIBLE : View.GONE);
            }

            holder.orderChief.setOnClickListener(new MyOrderListener(chief));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SearchActivity.this, "111220001");
                    ForemanDetailActivity.start(SearchActivity.this, chief.chief_id, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Result rows for building sites, with the same `end` and append behaviour as the chief
     * adapter.
     */
    public class ResultBuildingAdapter extends RecyclerView.Adapter<BuildingViewHolder> {
        List<BuildingSite> buildingSites = new ArrayList<>();
        LayoutInflater layoutInflater;
        boolean end = false;

        public ResultBuildingAdapter(LayoutInflater layoutInflater) {
            this.layoutInflater = layoutInflater;
        }

        public void setEnd(boolean v) {
            end = v;
        }

        public void setData(List<BuildingSite> buildingSites) {
            this.buildingSites = buildingSites;
            notifyDataSetChanged();
        }

        public void addData(List<BuildingSite> buildingSites) {
            this.buildingSites.addAll(buildingSites);
            notifyDataSetChanged();
        }

        @Override
        public BuildingViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return new BuildingViewHolder(layoutInflater.inflate(R.layout.item_vicinity_building, parent, false));
        }

        @Override
        public void onBindViewHolder(BuildingViewHolder holder, int position) {
            final BuildingSite building = buildingSites.get(position);
            ImageLoader.load(building.pic_url, holder.ivAvatar);
            holder.tvTitle.setText(building.building_site_name);

            // An empty stage gives 0, the stage 竣工 gives 8 and any other stage name gives 4; the
            // name and this value go to the avatar view together.
            int value = 0;
            if (TextUtils.isEmpty(building.stage_name)) {
                value = 0;
            } else if ("竣工".equals(building.stage_name)) {
                value = 8;
            } else {
                value = 4;
            }
            holder.ivAvatar.setStage(building.stage_name, value);

            holder.tvContent.setText(building.size + "  " + building.house_type + "   " + building.comment_num + " 条评论");
            holder.tvChief.setText(building.chief_name);
            // Distance is always hidden in search results.
            holder.tvDistance.setVisibility(View.GONE);

            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(SearchActivity.this, "110220001");
                    SiteDetailActivity.start(SearchActivity.this, building.building_site_id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return buildingSites.size();
        }
    }

    /**
     * Reuses the row holder of `ActivityVicinityBuilding` for the `item_vicinity_building` layout.
     */
    class BuildingViewHolder extends ActivityVicinityBuilding.VicinityViewHolder {

        public BuildingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reuses the row holder of `ActivityVicinityChief` for the `item_vicinity_chief` layout.
     */
    class ChiefViewHolder extends ActivityVicinityChief.VicinityViewHolder {

        public ChiefViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Handles both cached and network replies the same way. A reply is shown only if its key still
     * equals the current keyword and `showResult` is not set; errors are ignored without any
     * message.
     */
    class SearchKeywordCallback implements CacheCallback<Keywords> {
        String key;

        public SearchKeywordCallback(String key) {
            this.key = key;
        }

        @Override
        public void onFinish(Keywords t) {
            if (getCurrentKey().equals(key) && !showResult) {
                showKeyword(t);
            }

        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }

        @Override
        public void onNetworkError(boolean connectionError) {

        }

        @Override
        public void fromCache(Keywords t) {
            if (getCurrentKey().equals(key) && !showResult) {
                showKeyword(t);
            }
        }
    }

    /**
     * Updated only when a suggestion or result request is actually sent, so a request skipped for
     * lack of a city leaves it unchanged.
     */
    private String currentKeyword = "";

    private String getCurrentKey() {
        return currentKeyword;
    }

    /**
     * `append` separates next-page replies from first-page replies. Every path dismisses the
     * progress bar and clears `isLoading`, so a failed page never blocks later scrolling.
     */
    class SearchBuildingCallback implements Callback<BuildingSites> {
        String key;
        boolean append = false;

        public SearchBuildingCallback(String key, boolean append) {
            this.key = key;
            this.append = append;
        }

        @Override
        public void onFinish(BuildingSites t) {
            progressBar.dismiss();
            isLoading = false;
            // A reply for a query the user has since replaced is dropped here.
            if (getCurrentKey().equals(key)) {
                showResult(t, append);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            progressBar.dismiss();
            isLoading = false;
            // A failed next page for the current query rolls `page` back. For example, `loadMore`
            // raises `page` from 1 to 2, the request fails and `page` returns to 1, so the next
            // scroll asks for page 2 again.
            if (append && getCurrentKey().equals(key)) {
                page--;
            }
            ToastUtil.show(errorMessage);
        }

        @Override
        public void onNetworkError(boolean connectionError) {
            progressBar.dismiss();
            isLoading = false;
            if (append && getCurrentKey().equals(key)) {
                page--;
            }
            ToastUtil.showError(connectionError);
        }
    }

    /**
     * Mirrors `SearchBuildingCallback`, but takes the chief list out of the response box before
     * showing it.
     */
    class SearchChiefCallback implements Callback<ChiefListBox> {
        String key;
        boolean append = false;

        public SearchChiefCallback(String key, boolean append) {
            this.key = key;
            this.append = append;
        }

        @Override
        public void onFinish(ChiefListBox t) {
            progressBar.dismiss();
            isLoading = false;
            if (getCurrentKey().equals(key)) {
                showResult(t.chief_list, append);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            progressBar.dismiss();
            isLoading = false;
            if (append && getCurrentKey().equals(key)) {
                page--;
            }
            ToastUtil.show(errorMessage);
        }

        @Override
        public void onNetworkError(boolean connectionError) {
            progressBar.dismiss();
            isLoading = false;
            if (append && getCurrentKey().equals(key)) {
                page--;
            }
            ToastUtil.showError(connectionError);
        }
    }

    /**
     * Builds a one-item chief list from the row's chief, with location "11", and opens the order
     * form with the same "11" value.
     */
    public class MyOrderListener implements OnClickListener {
        ChiefDetailData chief;

        public MyOrderListener(ChiefDetailData chief) {
            this.chief = chief;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(SearchActivity.this, "111220002");
            ArrayList<ForemanInfo> foremanList = new ArrayList<>();
            ForemanInfo foremanInfo = new ForemanInfo();
            foremanInfo.verify = chief.verify;
            foremanInfo.star_type = chief.star_type;
            foremanInfo.pic_url = chief.pic_url;
            foremanInfo.name = chief.name;
            foremanInfo.foremanId = chief.chief_id;
            foremanInfo.location = "11";
            foremanInfo.user_identity = chief.user_identity;
            foremanList.add(foremanInfo);
            FillOrderInformationActivity.start(SearchActivity.this, foremanList, "11");
        }
    }

    /**
     * Maps "2" to "5" to star labels. Any other value, "1" included, keeps the one-star default,
     * and a null id throws at the first comparison.
     */
    private String starLabel(String id) {
        String result = "一星工长";// 默认值
        if (id.equals("2")) {
            result = "二星工长";
        } else if (id.equals("3")) {
            result = "三星工长";
        } else if (id.equals("4")) {
            result = "四星工长";
        } else if (id.equals("5")) {
            result = "五星工长";
        }
        return result;
    }
}
