/*
 * Shows the details of one case whose id arrives in the launching intent. onCreate binds the views
 * and listeners once, and onResume calls initData on every return to the foreground. initData
 * shows a progress bar, asks CaseManager for the CaseDetail, then fills the drawer menu, the space
 * list and the header and footer. The fields caseDetail, menus and spaceItems are replaced on each
 * load and read by the click and scroll listeners. Drawer entries line up with list rows: an intro
 * entry for the header, one entry per space, then a feedback entry for the footer.
 */
package com.jalnolio.c.cases.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.model.CaseDetail;
import com.jalnolio.c.cases.model.SpaceInfo;
import com.jalnolio.c.cases.model.SpaceItem;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;

/**
 * @desc 作品详情
 */
public class CaseDetailsActivity extends BaseActivity {

    /**
     * Inflated once and added as the header of lvSpace, so it always takes list position 0 and
     * shifts every space row down by one.
     */
    private View headerView;
    private ListView lvSpace, lvDrawer;
    private ImageView ivBack, ivPraise;
    private TextView tvPraise;
    private LinearLayout llPraise;
    private TextView tvAddress, tvSize, tvType, tvStyle, tvTime, tvSection, tvName, tvHome, tvPrice, tvCost, tvDescription;
    private LinearLayout llDrawing, llForemanDetail, llCaseCost;
    private ImageView ivMenu, ivShare;
    private ImageView ivHead, ivAuth;
    private DrawerLayout drawerLayout;
    /**
     * Attached to lvSpace only on the first load; setSpaceData checks the footer count so reloads
     * do not add it again.
     */
    private View footerView;
    private LinearLayout llFeedbackFooter, llForemanDetailFooter, llCaseCostFooter;
    private TextView tvFeedback, tvFooterName, tvFooterHome, tvFooterPrice, tvFooterCost;
    /**
     * Drawer labels in the same order as the rows of lvDrawer, so onItemClick can index this list
     * by its click position.
     */
    private ArrayList<String> menus;
    /**
     * Flattened rows for the space adapter, not counting the header, so the row at index i sits at
     * list position i + 1.
     */
    private ArrayList<SpaceItem> spaceItems;
    /**
     * Read from the intent extra; used both to load the detail and to send like and dislike
     * requests.
     */
    private String caseId;
    /**
     * Latest loaded result; a praise tap changes it locally, and the next load in onResume
     * replaces it.
     */
    private CaseDetail caseDetail;
    private NiftyProgressBar bar;
    /**
     * Created on the main thread in onCreate; image callbacks post their view changes through it.
     */
    private Handler handler;
    private RelativeLayout rl_order_door;
    private TextView case_order_door;

    /**
     * The "caseId" extra key must match the one onCreate reads back.
     */
    public static void showActivity(Context aty, String caseId) {
        Intent it = new Intent(aty, CaseDetailsActivity.class);
        it.putExtra("caseId", caseId);
        aty.startActivity(it);
    }


    /**
     * The layout must be set before initWidget looks up views, and caseId must be read before any
     * load; loading itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_details);
        handler = new Handler();
        caseId = getIntent().getStringExtra("caseId");
        initWidget();
        initListener();
    }

    /**
     * Reloads every time the activity comes back to the front, for example after returning from a
     * detail screen, and each reload rebuilds both adapters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void initWidget() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvSpace = (ListView) findViewById(R.id.lvSpace);
        lvDrawer = (ListView) findViewById(R.id.lvDrawer);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llPraise = (LinearLayout) findViewById(R.id.llPraise);
        ivPraise = (ImageView) findViewById(R.id.ivPraise);
        tvPraise = (TextView) findViewById(R.id.tvPraise);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        tvSection = (TextView) findViewById(R.id.tvSection);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        rl_order_door = (RelativeLayout) findViewById(R.id.rl_order_door);
        case_order_door = (TextView) findViewById(R.id.case_order_door);

        // The header is added here, before any adapter is set, since older Android releases
        // require addHeaderView to come before setAdapter.
        headerView = getLayoutInflater().inflate(R.layout.item_space_detail_header, null);
        footerView = getLayoutInflater().inflate(R.layout.item_space_detail_footer, null);
        // Add header view
        lvSpace.addHeaderView(headerView);

        // A transparent scrim keeps the page from dimming while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        AndroidUtil.disableScrollMode(lvDrawer);

        tvSize = (TextView) headerView.findViewById(R.id.tvSize);
        tvType = (TextView) headerView.findViewById(R.id.tvType);
        tvStyle = (TextView) headerView.findViewById(R.id.tvStyle);
        tvTime = (TextView) headerView.findViewById(R.id.tvTime);
        tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);
        ivHead = (ImageView) headerView.findViewById(R.id.ivHead);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        tvHome = (TextView) headerView.findViewById(R.id.tvHome);
        ivAuth = (ImageView) headerView.findViewById(R.id.imageView2);
        tvPrice = (TextView) headerView.findViewById(R.id.tvPrice);
        tvCost = (TextView) headerView.findViewById(R.id.tvCost);
        tvDescription = (TextView) headerView.findViewById(R.id.tvDescription);
        llDrawing = (LinearLayout) headerView.findViewById(R.id.llDrawing);
        llForemanDetail = (LinearLayout) headerView.findViewById(R.id.llForemanDetail);
        llCaseCost = (LinearLayout) headerView.findViewById(R.id.llCaseCost);

        tvFeedback = (TextView) footerView.findViewById(R.id.tvFeedback);
        tvFooterName = (TextView) footerView.findViewById(R.id.tvFooterName);
        tvFooterHome = (TextView) footerView.findViewById(R.id.tvFooterHome);
        tvFooterPrice = (TextView) footerView.findViewById(R.id.tvFooterPrice);
        tvFooterCost = (TextView) footerView.findViewById(R.id.tvFooterCost);

        llFeedbackFooter = (LinearLayout) footerView.findViewById(R.id.llFeedbackFooter);
        llForemanDetailFooter = (LinearLayout) footerView.findViewById(R.id.llForemanDetailFooter);
        llCaseCostFooter = (LinearLayout) footerView.findViewById(R.id.llCaseCostFooter);

        // One progress bar is created here and shown and dismissed by every initData call.
        bar = NiftyProgressBar.newInstance(this).withMessage("正在加载...");

    }


    @Override
    public void initListener() {
        // This row is visible only when setHeaderData finds orderCount greater than zero.
        rl_order_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListActivity.showActivity(CaseDetailsActivity.this);
            }
        });

        llFeedbackFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation runs only when AndroidUtil.checkClick returns false, and it reads
                // caseDetail, so a load must already have finished.
                if (!AndroidUtil.checkClick(view)) {
                    FeedbackActivity.showActivity(CaseDetailsActivity.this,
                            caseDetail.feedback,
                            caseDetail.name,
                            caseDetail.phone);
                }
            }
        });

        // The header cost row and the footer cost row both open CostsActivity with the same
        // arguments.
        llCaseCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AndroidUtil.checkClick(view)) {
                    CostsActivity.showActivity(CaseDetailsActivity.this,
                            caseDetail.costs,
                            caseDetail.name,
                            caseDetail.phone);
                }
            }
        });

        llCaseCostFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AndroidUtil.checkClick(view)) {
                    CostsActivity.showActivity(CaseDetailsActivity.this,
                            caseDetail.costs,
                            caseDetail.name,
                            caseDetail.phone);
                }
            }
        });

        llForemanDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AndroidUtil.checkClick(view)) {
                    ForemanDetailActivity.start(CaseDetailsActivity.this, caseDetail.chief_id);
                }
            }
        });

        llForemanDetailFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AndroidUtil.checkClick(view)) {
                    ForemanDetailActivity.start(CaseDetailsActivity.this, caseDetail.chief_id);
                }
            }
        });

        // Updates the screen before the server answers. The icon and count change at once, and
        // like or dislike is sent without waiting for a reply. With favour_num 12 and is_favour 0,
        // a tap shows 13 and sets is_favour to 1; a second tap shows 12 again.
        llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (caseDetail == null) {
                    return;
                }
                if (caseDetail.is_favour == 0) {
                    ivPraise.setImageResource(R.drawable.praise_p);
                    CaseManager.getInstance().like(caseId);
                    caseDetail.favour_num++;
                    tvPraise.setText(caseDetail.favour_num + "");
                    caseDetail.is_favour = 1;
                } else {
                    ivPraise.setImageResource(R.drawable.praise_n);
                    CaseManager.getInstance().dislike(caseId);
                    caseDetail.favour_num--;
                    tvPraise.setText(caseDetail.favour_num + "");
                    caseDetail.is_favour = 0;
                }
            }
        });

        // Opens the drawer from the left edge.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shares caseDetail.share_url as plain text through the system chooser, titled with the
        // activity title; it does nothing until a load has finished.
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (caseDetail == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, caseDetail.share_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        // Scrolls the space list to the drawer entry that was picked. The loop runs over every
        // row, and each type 1 row triggers the checks. The intro entry selects position 0, the
        // header. The feedback entry selects the adapter count, which includes the header and
        // footer. A space name selects i + 1 because of the header, so a matching type 1 row at
        // index 4 goes to position 5. If spaceItems is empty, the loop does not run and no entry
        // moves the list.
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String target = menus.get(position);
                drawerLayout.closeDrawer(Gravity.LEFT);
                for (int i = 0; i < spaceItems.size(); i++) {
                    SpaceItem item = spaceItems.get(i);
                    if (item.type == 1) {
                        if (target.equals("案例简介")) {
                            lvSpace.setSelection(0);
                        }
                        if (target.equals("回访信息")) {
                            lvSpace.setSelection(lvSpace.getAdapter().getCount());
                        }
                        if (target.equals(item.space)) {
                            lvSpace.setSelection(i + 1);
                        }
                    }

                }
            }
        });
        // Keeps tvSection showing the name of the part at the top of the list.
        lvSpace.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top child at or below the top padding, or position 0 (the header), means the
                // list is at its start, so the case name is shown. Otherwise position minus one
                // gives the spaceItems index. Only type 1 rows change the title, so other rows
                // keep the last space name.
                if (spaceItems != null && spaceItems.size() > 0) {
                    View sectionView = listView.getChildAt(0);
                    if (null != sectionView) {
                        if (sectionView.getTop() >= listView.getPaddingTop()) {
                            tvSection.setText(caseDetail.name);
                        } else if (firstVisibleItem == 0) {
                            tvSection.setText(caseDetail.name);
                        } else {
                            SpaceItem item = spaceItems.get(firstVisibleItem - 1);
                            if (item.type == 1) {
                                tvSection.setText(item.space);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new drawer adapter on each load. Spaces "客厅" and "卧室" give menus [案例简介, 客厅, 卧室,
     * 回访信息], four rows, with the fixed intro and feedback entries around the space names.
     */
    private void setMenuData(CaseDetail caseDetail) {
        SpaceChoiceAdapter adapter = new SpaceChoiceAdapter(this);
        lvDrawer.setAdapter(adapter);
        menus = new ArrayList<String>();
        menus.add("案例简介");
        if (caseDetail.spaceInfo != null) {
            for (SpaceInfo space : caseDetail.spaceInfo) {
                menus.add(space.space);
            }
        }
        menus.add("回访信息");
        adapter.setList(menus);
    }

    /**
     * Flattens each space into one three-argument row, one row per image URL, then one
     * single-argument row. Two spaces with 3 images and 0 images give 5 + 2 = 7 rows.
     */
    private void setSpaceData(CaseDetail caseDetail) {
        SpaceDetailsAdapter spaceDetailsAdapter = new SpaceDetailsAdapter(this);
        lvSpace.setAdapter(spaceDetailsAdapter);
        // Without this check, every reload in onResume would add one more copy of the footer.
        if (lvSpace.getFooterViewsCount() == 0) {
            lvSpace.addFooterView(footerView);
        }
        spaceItems = new ArrayList<>();
        if (caseDetail.spaceInfo != null) {
            for (SpaceInfo space : caseDetail.spaceInfo) {
                spaceItems.add(new SpaceItem(space.id, space.space, space.description));
                if (space.images != null) {
                    for (String url : space.images) {
                        spaceItems.add(new SpaceItem(space.id, url));
                    }
                }
                spaceItems.add(new SpaceItem(space.id));
            }
        }

        // The adapter gets the whole CaseDetail along with the rows.
        spaceDetailsAdapter.setData(spaceItems, caseDetail);
    }

    /**
     * Fills the header and the footer from one result. caseDetail.costs and caseDetail.feedback
     * are read without null checks, so a result must contain both.
     */
    private void setHeaderData(final CaseDetail caseDetail) {
        tvSection.setText(caseDetail.name);
        tvSize.setText("面积：" + caseDetail.area);
        tvType.setText("户型：" + caseDetail.house_type);
        tvStyle.setText("风格：" + caseDetail.style);
        tvTime.setText("工期：" + caseDetail.start_date + "~" + caseDetail.end_date);
        tvAddress.setText("楼盘地址：" + caseDetail.address);
        tvName.setText(caseDetail.chief_name);
        tvPrice.setText(caseDetail.costs.priceTotal);
        tvDescription.setText(caseDetail.description);
        // INVISIBLE rather than GONE keeps the badge's space in the layout whether or not it
        // shows.
        ivAuth.setVisibility(caseDetail.chief_auth == 1 ? View.VISIBLE : View.INVISIBLE);

        tvFeedback.setText("共" + caseDetail.feedback.size() + "条回访信息");
        tvFooterName.setText(caseDetail.chief_name);
        tvFooterPrice.setText(caseDetail.costs.priceTotal);
        tvPraise.setText(caseDetail.favour_num + "");
        if (caseDetail.is_favour == 0) {
            ivPraise.setImageResource(R.drawable.praise_n);
        } else {
            ivPraise.setImageResource(R.drawable.praise_p);
        }

        // The order badge shows the count only when it is positive; otherwise the row is hidden
        // but keeps its space.
        if (caseDetail.orderCount > 0) {
            rl_order_door.setVisibility(View.VISIBLE);
            case_order_door.setText(caseDetail.orderCount + "");
        } else {
            rl_order_door.setVisibility(View.INVISIBLE);
        }

        ImageLoader.load(caseDetail.chief_avatar)
                .loading(R.drawable.case_default)
                .in(ivHead);

        // The old views are cleared first so that each reload from onResume does not add a second
        // set of drawings.
        if (caseDetail.design_images != null) {
            llDrawing.removeAllViews();
            for (int i = 0; i < caseDetail.design_images.size(); i++) {
                final String url = caseDetail.design_images.get(i);
                ImageView iv = new ImageView(this);
                iv.setBackgroundColor(Color.parseColor("#ededed"));
                // A placeholder height of 200dp converted to pixels; at density 3.0 that is 600
                // px.
                int maxHeight = (int) (200 * getResources().getDisplayMetrics().density);
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                llDrawing.addView(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up this URL in the full image list so ImageActivity opens on this
                        // image; indexOf gives -1 if it is not there.
                        int i = caseDetail.getImages().indexOf(url);
                        ImageActivity.showActivity(CaseDetailsActivity.this, caseDetail, i, caseDetail.getImages());
                    }
                });

                // The view was just added and has had no layout pass, so getWidth and getHeight
                // are still 0 when the builder reads them.
                ImageLoader2.loadRemote(
                        url,
                        iv,
                        new CacheWorker.Builder(iv.getWidth(), iv.getHeight())
                                .setLoadingImage(R.drawable.case_default)
                        , new BaseLoadListener() {
                            @Override
                            public void onFinish(final ImageView imageView, final BitmapDrawable drawable, final CacheWorker.Builder cacheParams, int isCached) {
                                // Posted through the main-thread handler so the view changes run
                                // on the UI thread whatever thread calls onFinish.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        int bitmapWidth = drawable.getMinimumWidth();
                                        int bitmapHeight = drawable.getMinimumHeight();
                                        int imageWidth = getResources().getDisplayMetrics().widthPixels;
                                        // Scales the height to keep the bitmap's aspect ratio at
                                        // full screen width, multiplying before dividing to keep
                                        // precision: 800x600 on a 1080 px screen gives
                                        // 1080*600/800 = 810.
                                        int imageHeight = bitmapHeight * imageWidth / bitmapWidth;
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
                                        imageView.setImageDrawable(drawable);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Each call shows the bar and starts one asynchronous request; results from earlier calls are
     * fully replaced.
     */
    @Override
    public void initData() {
        bar.show();
        CaseManager.getInstance().getCaseDetail(caseId, new SimpleListener<CaseDetail>() {
            @Override
            public void onFinish(CaseDetail result) {
                // caseDetail is assigned before the list is filled because the scroll listener
                // reads caseDetail.name once spaceItems is set.
                caseDetail = result;
                setMenuData(result);
                setSpaceData(result);
                setHeaderData(result);
                // Dismisses the bar only while the activity is not finishing and the bar is still
                // showing.
                if (!isFinishing() && bar != null && bar.isShowing()) {
                    bar.dismiss();
                }
            }

            @Override
            public void onError(String message) {
                if (!isFinishing() && bar != null && bar.isShowing()) {
                    bar.dismiss();
                }
                // On error the message is shown as a long toast, and any data from an earlier load
                // stays on screen.
                ToastUtil.showLongToast(CaseDetailsActivity.this, message);
            }
        });
    }

}
