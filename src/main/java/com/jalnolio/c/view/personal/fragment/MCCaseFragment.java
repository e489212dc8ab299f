/*
 * Shows the signed-in user's collected cases in a pull-to-refresh list, 20 at a time. The root
 * view is built once; later onCreateView calls detach it from its old parent, so the widgets,
 * adapter and listeners are kept. onResume reloads from page 1 when CC allows it or the adapter is
 * empty. Pulling down resets to page 1 and pulling up requests the next page, which advances only
 * after a successful response. A short page switches the list to pull-down only, until the next
 * load turns both directions back on.
 */
package com.jalnolio.c.view.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CollectionCase;
import com.jalnolio.c.entity.CollectionCaseResult;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.personal.adapter.MCCaseListAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏的案例
 */
public class MCCaseFragment extends BaseFragment {

    /**
     * Used as the page name for the analytics start and end calls.
     */
    private static final String TAG = MCCaseFragment.class.getSimpleName();

    private View rootView;
    private PullToRefreshListView listView;

    private MCCaseListAdapter adapter;
    private ArrayList<CollectionCase> mForemanList = new ArrayList<>();  //收藏的案例列表数据
    private String uCode = null;  //用户登录后的ucode

    CartView cvCart; //购物车入口
    /**
     * The 1-based page number of the next request; it is reset to 1 for full reloads.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_colection_list, null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
            // A View can have only one parent, so the cached root is detached from its previous
            // container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        // Reloads when CC permits a query for this fragment or nothing has been loaded yet, so
        // coming back to a filled list does not refetch every time.
        if (CC.allowQuery(MCCaseFragment.class) || adapter.isEmpty()) {
            page = 1;
            showBar();
            populateData();
        }

        // The cart entry lives in the host activity and is hidden whenever this page resumes.
        cvCart.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    private void initWidget(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        listView.setLastUpdateTimeTag("MCCaseFragment");

        // Looked up in the activity's layout, not the fragment's, so the host must contain a view
        // with id cvCart.
        cvCart = (CartView) getActivity().findViewById(R.id.cvCart);  //购物车入口

    }

    private void initData() {
        mForemanList = new ArrayList<>();
        adapter = new MCCaseListAdapter(getActivity(), null, null);
        listView.setAdapter(adapter);

    }

    private void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 belongs to the pull-to-refresh header, so the first case is at
                // position 1 and maps to index 0.
                CollectionCase collectionCase = mForemanList.get(position-1);

                CaseDetailsActivity.start(getActivity(),collectionCase.id,collectionCase.chief_id);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                populateData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData();
            }
        });
    }

    /**
     * 获取收藏的案例列表
     */
    private void populateData() {
        String uCode = AccountManager.getInstance().getUcode();
        // Both directions are turned back on before each request; the response may limit them
        // again.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        String page_size = "20";

        API.me().uccollectionlistcase(uCode, "2", "" + page, page_size).go(new Callback<CollectionCaseResult>() {
            @Override
            public void onFinish(CollectionCaseResult collectionResult) {
                dismissBar();
                listView.onRefreshComplete();
                // Page 1 replaces the list, while later pages append to it.
                if (page == 1) {
                    mForemanList.clear();
                }
                if (collectionResult.collection_list != null
                        && collectionResult.collection_list.size() > 0) {
                    mForemanList.addAll(collectionResult.collection_list);
                    // A full page of 20 leaves pull-up enabled, while a page of 13, for example,
                    // means the end has been reached and pull-up is turned off.
                    if (collectionResult.collection_list.size() < 20) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                adapter.setList(mForemanList);
                showState();
                // The page number advances even after an empty response; pull-up is already
                // disabled then, and a pull-down resets it to 1.
                page += 1;
            }

            @Override
            public void onError(int code, String message) {
                // On failure page is left unchanged, so the next pull repeats the same request.
                dismissBar();
                listView.onRefreshComplete();
                ToastUtil.showLongToast(App.getContext(), message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar();
                listView.onRefreshComplete();
                ToastUtil.showError(timeout);
            }
        });
    }

    /**
     * 没数据时显示图片和文字，有数据时不显示
     */
    public void showState() {
        // The empty placeholder is installed only when no cases are loaded, with the no-favourites
        // image and text.
        if (mForemanList == null || mForemanList.size() <= 0) {
            View vEmpty = getActivity().getLayoutInflater().inflate(R.layout.view_currency_no_data, null);
            vEmpty.findViewById(R.id.imgNoData).setBackgroundResource(R.drawable.no_favorites);
            ((TextView) vEmpty.findViewById(R.id.tvNoData)).setText(getString(R.string.no_favorites));
            listView.setEmptyView(vEmpty);
        }
    }
}
