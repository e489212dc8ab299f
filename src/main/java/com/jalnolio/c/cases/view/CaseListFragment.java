/*
 * Shows a pull-to-refresh list of cases for one category, with a hidden CoverFragment as the
 * category picker and a badge that shows an order count. A refresh, started by onResume, by a
 * category choice or by a pull, runs changeCategory, which restarts paging and replaces the
 * adapter's contents. Binding the last row in getView calls loadMore to append the next page. The
 * two paths share currentCategory, currentPage, currentLoading and loadGeneration: responses for a
 * category that is no longer current are dropped, and loadGeneration tells a page-load callback
 * that a refresh started after it. onCreateView must build the widgets before onActivityCreated
 * wires the adapter and listeners.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.manager.GetCaseListListener;
import com.jalnolio.c.cases.model.CaseInfo;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;

public class CaseListFragment extends BaseFragment {

    TextView tvRecommend;
    TextView tvCategory;
    ImageView ivMore;
    PullToRefreshListView lvCases;
    /**
     * Kept across onCreateView calls so the inflated tree and its widget fields are reused instead
     * of rebuilt.
     */
    protected View rootView;

    RelativeLayout rlSelector;
    RelativeLayout rl_order_door;

    /**
     * Category picker added hidden to the host activity's ll_content container; showCover shows or
     * hides it.
     */
    CoverFragment selector;
    /**
     * The two label colors that showCover and the selection handlers swap between tvRecommend and
     * tvCategory to mark which one is active.
     */
    int                    textColorUp;
    int                    textColorDown;
    CaseListAdapter        listAdapter;
    Handler                handler;
    /**
     * Category of the page load in flight, or null when none is running; loadMore starts a request
     * only while this is null, so at most one page load runs at a time.
     */
    String                 currentLoading;
    /**
     * Mirrors whether the cover is shown, so a tap on the selector row can toggle it.
     */
    boolean                selectorShow = false;
    String                 currentCategory = "";//当前页面查看的分类名称，判断回调数据时用来过滤当前显示的数据
    /**
     * Page last requested. changeCategory resets it to 1 and loadMore increments it before
     * requesting, so the first load-more after a refresh asks for page 2.
     */
    int                    currentPage = 1;
    /**
     * Incremented by every changeCategory; a loadMore callback compares it with the value captured
     * at its start to detect a refresh that happened in between.
     */
    int                    loadGeneration = 0;
    TextView case_order_door;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        handler = new Handler();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_case_list, container, false);
            initWidget(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The CoverFragment is committed already hidden, so it exists before any listener calls
     * showCover.
     */
    private void initWidget(View rootView) {
        textColorUp = getResources().getColor(R.color.case_text_up);
        textColorDown = getResources().getColor(R.color.case_text_down);

        tvRecommend = (TextView)rootView.findViewById(R.id.tv_recommend);
        tvCategory =( TextView)rootView.findViewById(R.id.tv_category);
        ivMore = (ImageView)rootView.findViewById(R.id.iv_more_arrow);
        lvCases = (PullToRefreshListView)rootView.findViewById(R.id.lv_case);
        rlSelector = (RelativeLayout)rootView.findViewById(R.id.rl_category_selector);
        rl_order_door = (RelativeLayout)rootView.findViewById(R.id.rl_order_door);
        case_order_door = (TextView)rootView.findViewById(R.id.case_order_door);

        selector = new CoverFragment();

        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.ll_content,selector).hide(selector).commit();


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        lvCases.setRefreshing();
    }

    private void initData() {


        listAdapter = new CaseListAdapter(getActivity());
        lvCases.setAdapter(listAdapter);
    }

    private void initListener() {
        // After a pick, the label colors are the reverse of what showCover(false) sets, which
        // marks the category label as active. The chosen category is then loaded through a
        // refresh.
        selector.setCoverListener(new CoverFragment.CoverListener() {
            @Override
            public void onSelect(String category,String text) {

                showCover(false);
                tvRecommend.setTextColor(textColorUp);
                tvCategory.setTextColor(textColorDown);
                tvCategory.setText(text);
                ivMore.setImageResource(R.drawable.case_more_arrow);

                currentCategory = category;
                lvCases.setRefreshing();
            }

            @Override
            public void onCancel() {
                showCover(false);
            }
        });
        rl_order_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.showActivity(getActivity());
            }
        });
        // Every refresh, pulled or started in code, goes through changeCategory, so page 1
        // replaces the list.
        lvCases.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                changeCategory(currentCategory);
            }
        });
        rlSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCover(!selectorShow);
            }
        });

        // Returns to the default view: the category becomes the empty string, the picker's
        // highlighted entry is cleared, the label text is reset and the list refreshes.
        tvRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCover(false);
                tvCategory.setText("按空间查看");
                if(selector.selectedView!=null){
                    selector.selectedView.setSelected(false);
                    selector.selectedView = null;
                }
                currentCategory="";
                lvCases.setRefreshing();
            }
        });



    }


    /**
     * Resets paging to page 1, clears currentLoading and increments loadGeneration, so a page load
     * still in flight is ignored when it returns and a new loadMore can start at once. The
     * callback always ends the refresh animation.
     */
    public void changeCategory(String category) {
        currentCategory = category;
        currentLoading = null;
        currentPage = 1;
        loadGeneration++;
        CaseManager.getInstance().getCaseList(category,currentPage,new GetCaseListListener() {
            @Override
            public void onFinish(ArrayList<CaseInfo> infos,String category,int orderCount) {
                lvCases.onRefreshComplete();
                // Switching from "" to a category and then receiving the late "" response only
                // stops the spinner; the newer data is kept.
                if(category.equals(currentCategory)) {
                    lvCases.getRefreshableView().smoothScrollToPosition(0);
                    listAdapter.changeData(infos);

                    // The badge shows the count when it is above zero; otherwise it becomes
                    // INVISIBLE, which keeps its layout space.
                    if (orderCount>0) {
                        rl_order_door.setVisibility(View.VISIBLE);
                        case_order_door.setText(String.valueOf(orderCount));
                    }else{
                        rl_order_door.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(String message) {
                lvCases.onRefreshComplete();
                ToastUtil.showLongToast(App.getContext(), message);
            }
        });
    }

    /**
     * The guard makes repeated getView calls for the last row start a single request. The page
     * number is incremented before the request, and the generation is captured for the callback.
     */
    public void loadMore() {
        if(currentLoading==null) {
            currentLoading = currentCategory;
            currentPage++;
            final int generation = loadGeneration;
            CaseManager.getInstance().getCaseList(currentCategory, currentPage, new GetCaseListListener() {
                @Override
                public void onFinish(ArrayList<CaseInfo> infos,String category,int orderCount) {
                    // A changeCategory since this request began means paging restarted, so this
                    // page must not be appended to the fresh list. currentLoading is left as is
                    // here because changeCategory already cleared it.
                    if(generation != loadGeneration) {
                        return;
                    }

                    if(category.equals(currentCategory)) {
                        // An empty page appends nothing, but the badge is still updated and
                        // currentLoading is still cleared.
                        if(infos.size()>0){
                            listAdapter.addData(infos);
                        }
                        if (orderCount>0) {
                            rl_order_door.setVisibility(View.VISIBLE);
                            case_order_door.setText(String.valueOf(orderCount));
                        }else{
                            rl_order_door.setVisibility(View.INVISIBLE);
                        }
                    }
                    // This is cleared even when the response was dropped for its category, so paging is
                    // never left blocked.
                    currentLoading = null;
                }

                @Override
                public void onError(String message) {
                    // The rollback happens only when no refresh intervened. For example, if page 3
                    // fails, currentPage goes back to 2 and the next loadMore asks for page 3
                    // again. After a refresh, decrementing would turn the reset page 1 into 0.
                    if(generation == loadGeneration) {
                        currentLoading = null;
                        currentPage--;
                    }
                    ToastUtil.showLongToast(App.getContext(), message);
                }
            });
        }
    }

    /**
     * Sets the label colors and the arrow icon for the open or closed state, records selectorShow,
     * then shows or hides the cover in one transaction with the open transition.
     */
    private void showCover(boolean show) {
        tvCategory.setTextColor(show?textColorDown:textColorUp);
        tvRecommend.setTextColor(show?textColorUp:textColorDown);
        ivMore.setImageResource(show?R.drawable.case_more_arrow_p:R.drawable.case_more_arrow);
        selectorShow = show;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if(selectorShow) {
            ft.show(selector);
        }else {
            ft.hide(selector);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();


    }

    /**
     * Holds the cases in display order; addData appends a page and changeData replaces everything,
     * and each one notifies the list.
     */
    private class CaseListAdapter extends BaseAdapter {

        ArrayList<CaseInfo> caseInfos = new ArrayList<>();
        Activity ac;
        int      height;

        public CaseListAdapter(Activity ac) {
            this.ac = ac;
            Display display=ac.getWindowManager().getDefaultDisplay();
            Point size=new Point();
            display.getSize(size);
            // Integer math multiplies first: a screen width of 1080 gives 1080*3/4 = 810.
            height=size.x*3/4;
        }

        void addData(ArrayList<CaseInfo> news) {
            caseInfos.addAll(news);
            notifyDataSetChanged();
        }

        void changeData(ArrayList<CaseInfo> news) {
            caseInfos.clear();
            caseInfos.addAll(news);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return caseInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return caseInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ac).inflate(R.layout.case_list_item, parent, false);
                view.getLayoutParams().height=height;
                holder = new ViewHolder();
                view.setTag(holder);

                holder.image = (ImageView) view.findViewById(R.id.imageView);
                holder.title = (TextView) view.findViewById(R.id.textView5);
                holder.likes = (TextView) view.findViewById(R.id.textView4);
                holder.date = (TextView) view.findViewById(R.id.textView3);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final CaseInfo caseInfo = caseInfos.get(position);

            // The placeholder is drawn center-inside while the image loads; the callback switches
            // to FIT_XY once the image is ready.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader2.loadRemote(caseInfo.picURL, holder.image, new CacheWorker.Builder(holder.image.getWidth(),holder.image.getHeight()).setLoadingImage(R.drawable.case_default), new BaseLoadListener() {
                @Override
                public void onFinish(final ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                    // Posted through the Handler created in onCreateView so the ImageView is
                    // changed on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(imageView!=null) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    super.onError();
                }
            });
            holder.title.setText(caseInfo.name+" ("+caseInfo.picCount+" 图)");
            holder.date.setText(caseInfo.completedOn+"      |");
            holder.likes.setText("    "+caseInfo.likes);
            // The listener is replaced on every bind, so a recycled row opens the case it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaseDetailsActivity.start(ac,caseInfo.id,null);
                }
            });

            // True only for the last position; for example, with 20 items, binding position 19
            // calls loadMore.
            if (caseInfos.size() - position == 1) {
                loadMore();
            }

            return view;
        }

        class ViewHolder {
            TextView title;
            TextView date;
            TextView likes;
            ImageView image;
        }
    }
}
