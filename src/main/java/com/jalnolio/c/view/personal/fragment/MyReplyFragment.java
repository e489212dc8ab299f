/*
 * Shows the user's question-and-answer entries requested with type 2 from
 * API.me().myquestionanswer in a pull-to-refresh list that loads page by page, falling back to an
 * empty view with a button when nothing is loaded. onCreateView builds widgets, adapter and
 * listeners once. onResume and pull-down reset the page counter p to 1 and reload, while pull-up
 * asks for the next page. Each response appends to tempQuestionAnswerEntities, which feeds the
 * adapter, and showState uses that list's size to choose between the list and the empty view.
 */
package com.jalnolio.c.view.personal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.adapter.MyQuestionAnswerAdapter;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 我回复的Fragment
 */
public class MyReplyFragment extends BaseFragment {
    /**
     * Page name sent to analytics in onPageStart and onPageEnd.
     */
    private static final String TAG = MyReplyFragment.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView listView;
    private MyQuestionAnswerAdapter adapter;
    /**
     * Rows gathered across all loaded pages; cleared only when a first-page response arrives, and
     * read by showState to choose the visible view.
     */
    private List<QuestionAnswerEntity> tempQuestionAnswerEntities = new ArrayList<>();

    private LinearLayout llEmptyView;
    private ImageView ivEmptyImg;
    private TextView tvEmptyText;
    private Button btnEmpty;

    private NiftyProgressBar mProgressbar;

    /**
     * Next page number to request, starting at 1; raised by one after each non-empty response, so
     * after two full pages it is 3.
     */
    private int p = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is created again, so widgets, adapter and
        // listeners are set up only once; on reuse it is detached from its old parent, since a
        // View that still has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_colection_list, null);
            initWidget(rootView);
            initData();
            initListener();
        } else {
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
        // Reloads from page 1 when CC.allowQuery permits it for this class or the adapter has no
        // rows yet; otherwise resuming keeps the rows already shown. Mode BOTH turns pull-up back
        // on, which an earlier short page may have turned off.
        if (CC.allowQuery(MyReplyFragment.class) || adapter.isEmpty()) {
            p = 1;
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            mProgressbar.show();
            populateData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initWidget(View view) {
        mProgressbar = NiftyProgressBar.newInstance(getActivity())
                .withMessage(getString(R.string.progress_bar_loading_text));
        listView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        llEmptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        // Hidden until showState finds no rows.
        llEmptyView.setVisibility(View.GONE);
        ivEmptyImg = (ImageView) view.findViewById(R.id.ivEmptyImg);
        tvEmptyText = (TextView) view.findViewById(R.id.tvEmptyText);
        btnEmpty = (Button) view.findViewById(R.id.btnEmpty);
    }

    private void initData() {
        adapter = new MyQuestionAnswerAdapter(getActivity(), false);
        listView.setAdapter(adapter);

        ivEmptyImg.setImageResource(R.drawable.icon_empty_myqa);
        tvEmptyText.setText("您还没有回复过任何问题，话题哦");
        btnEmpty.setText("去装修问答逛逛");
    }

    private void initListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and re-enables pull-up; pull-up just asks for page
                // p as the last response left it.
                p = 1;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                populateData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData();
            }
        });

        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabActivity.startAtyToClearSingle(getActivity(), 2);
            }
        });
    }

    private void populateData() {
        String uCode = AccountManager.getInstance().getUcode();
        API.me().myquestionanswer(uCode, 2, p).go(new Callback<List<QuestionAnswerEntity>>() {
            @Override
            public void onFinish(List<QuestionAnswerEntity> questionAnswerEntities) {
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                listView.onRefreshComplete();

                // Clearing here rather than before the request keeps the old rows visible until
                // the new first page arrives.
                if (p == 1) {
                    tempQuestionAnswerEntities.clear();
                }

                // A null or empty page turns off pull-up; on page 1 this also leaves the list
                // empty, so showState shows the empty view.
                if (questionAnswerEntities == null || questionAnswerEntities.isEmpty()) {
                    //没有数据
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    tempQuestionAnswerEntities.addAll(questionAnswerEntities);
                    p++;
                    adapter.setList(tempQuestionAnswerEntities);
                    // A page shorter than 20 is taken as the last one: 20 rows then 7 rows leaves
                    // p at 3 with pull-up disabled.
                    if (questionAnswerEntities.size() < 20) {
                        //没有更多数据
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }

                showState();
            }

            @Override
            public void onError(int code, String message) {
                // Errors leave p and the rows unchanged, so the next pull asks for the same page
                // again.
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                listView.onRefreshComplete();
                ToastUtil.showLongToast(getActivity(), message);
                showState();
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                listView.onRefreshComplete();
                ToastUtil.showError(timeout);
                showState();
            }
        });
    }

    /**
     * 说明：判断当前状态(无数据空数据等)
     */
    public void showState() {
        // Shows the list only when at least one row has been gathered; otherwise the empty view
        // with its button.
        if (tempQuestionAnswerEntities != null && tempQuestionAnswerEntities.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
