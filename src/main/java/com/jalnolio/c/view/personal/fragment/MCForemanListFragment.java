/*
 * Shows the current account's collected foremen as a paged pull-to-refresh list, 20 per request
 * through API.me().uccollectionlistchief. onCreateView inflates and wires the view only once and
 * reuses it later. onResume reloads from page 1 when CC.allowQuery permits, when the adapter is
 * empty, or when CartManager's cart count differs from the count shown on the activity's CartView.
 * Each successful response clears the list when it is for page 1, appends the new rows, refreshes
 * the cart badge and advances page. A page with fewer than 20 rows switches the list to pull-down
 * only, so no further pages are requested until a pull-down resets it.
 */
package com.jalnolio.c.view.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.CollectionChief;
import com.jalnolio.c.entity.CollectionChiefResult;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.personal.adapter.MCForemanListAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏-工长
 */
public class MCForemanListFragment extends BaseFragment {

    private static final String TAG = MCForemanListFragment.class
            .getSimpleName();

    /**
     * Cached across view recreation, so initWidget, initData and initListener run only on the
     * first onCreateView.
     */
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * initData replaces this instance; the replacement is the list the adapter receives and the
     * one the item click handler indexes into.
     */
    private ArrayList<CollectionChief> mForemanList = new ArrayList<CollectionChief>();
    private MCForemanListAdapter adapter;
    /**
     * Next page to request, starting at 1; it is incremented after every successful response and
     * reset to 1 by onResume and pull-down.
     */
    private int page = 1;

    /**
     * Both views belong to the hosting activity's layout, not this fragment's, and are passed to
     * the adapter.
     */
    private CartView cvCart;
    private ImageView ivCartRedBall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_colection_list,
                    null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned for re-adding.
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
        MobclickAgent.onPageStart(TAG);
        // adapter.isEmpty() is safe here because onCreateView has already run initData; for
        // example, a cart count of 3 in CartManager against 2 shown on cvCart forces a reload.
        if (CC.allowQuery(MCForemanListFragment.class) || adapter.isEmpty()||CartManager.getInstance().getCartNum()!=cvCart.getTvCartNum()) {
            page = 1;
            // Re-enables pull-up, which an earlier short page may have switched off.
            listView.setMode(Mode.BOTH);
            showBar();
            populateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initWidget(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        listView.setLastUpdateTimeTag("MCForemanListFragment");

        // Looked up in the activity, so this fragment hides the activity's cart view.
        cvCart = (CartView) getActivity().findViewById(R.id.cvCart);
        cvCart.setVisibility(View.INVISIBLE);
        ivCartRedBall = (ImageView) getActivity().findViewById(
                R.id.ivCartRedBall);
    }

    private void initData() {
        mForemanList = new ArrayList<CollectionChief>();
        adapter = new MCForemanListAdapter(getActivity(),cvCart,ivCartRedBall);
        listView.setAdapter(adapter);
    }

    private void initListener() {
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes onFinish clear the old rows before it adds the fresh first
                // page.
                page = 1;
                listView.setMode(Mode.BOTH);
                populateData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // page already points one past the last loaded page, so this fetches the next one.
                populateData();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The pull-to-refresh list counts its header row, so the data index is position - 1.
                CollectionChief collectionChief = mForemanList
                        .get(position - 1);
                // Opens the foreman's detail screen with the collected entry's id and a fixed
                // second argument of 0.
                ForemanDetailActivity.start(getActivity(),collectionChief.id,0);
            }
        });
    }

    private void populateData() {
        String ucode = AccountManager.getInstance().getUcode();
        String type = "1";
        // The short-page check in onFinish compares against this same 20.
        String page_size = "20";
        API.me().uccollectionlistchief(ucode, type, page + "", page_size)
                .go(new Callback<CollectionChiefResult>() {

                    @Override
                    public void onFinish(CollectionChiefResult result) {
                        dismissBar();
                        /************** 下拉刷新 **************************/
                        // 完成下拉刷新
                        listView.onRefreshComplete();
                        // Updates the badge count that onResume compares with CartManager on the
                        // next resume.
                        cvCart.initCartNum(result.cart_num);
                        /************** 下拉刷新 **************************/
                        if (page == 1) {
                            mForemanList.clear();
                        }
                        if (result.collection_list != null&&result.collection_list.size()>0) {
                            mForemanList.addAll(result.collection_list);
                            // For example, 20 rows on page 1 keeps Mode.BOTH and page becomes 2; 7
                            // rows on page 2 switches to PULL_FROM_START and page becomes 3.
                            if (result.collection_list.size()<20) {
                                listView.setMode(Mode.PULL_FROM_START);
                            }
                        }else {
                            listView.setMode(Mode.PULL_FROM_START);
                        }
                        adapter.setList(mForemanList);
                        showState();
                        // This also runs for an empty response; by then the mode is already
                        // pull-down only, so a later pull-down resets page before another request.
                        page ++;
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The error paths leave page unchanged, so a retry requests the same page
                        // again.
                        dismissBar();
                        listView.onRefreshComplete();
                        ToastUtil.showLongToast(App.getContext(), message);

                    }

                    @Override
                    public void onNetworkError(boolean isNetworkError) {
                        dismissBar();
                        listView.onRefreshComplete();
                        ToastUtil.showError(isNetworkError);
                    }
                });
    }

    public void showState() {
        // An empty view is installed only when no rows are loaded; nothing here removes it once
        // rows arrive.
        if (mForemanList == null || mForemanList.size() <= 0) {

            View vEmpty = getActivity().getLayoutInflater().inflate(
                    R.layout.view_currency_no_data, null);
            vEmpty.findViewById(R.id.imgNoData).setBackgroundResource(
                    R.drawable.no_favorites);
            ((TextView) vEmpty.findViewById(R.id.tvNoData))
                    .setText(getString(R.string.no_favorites));

            listView.setEmptyView(vEmpty);

        }
    }

}
