/*
 * Shows one foreman's profile, cart badge and four tabs of listings. onCreate builds the views,
 * then refreshData fetches a ForemanDetail through CaseManager; on success showHeaderData fills
 * the scrolling top header and gives the same data to all four adapters, and showTab(0) selects
 * the first tab. A single ListView serves all four tabs by swapping its adapter. The tab bar
 * exists twice: once as a list header that scrolls away, and once as a pinned copy (llTabHeader)
 * that the scroll listener shows after the list header leaves the top. Each tab's scroll spot is
 * kept in scrollY and position, and footers either pad short lists or show an empty-state tip.
 */
package com.jalnolio.c.cases.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;

/**
 * 工长详情
 */
public class ForemanDetailActivity extends NetworkActivity {

	/**
	 * Opens this screen for one foreman; the id travels as the "foremanId" extra that initData
	 * reads back.
	 */
	public static void start(Context context, String foremanId) {
		Intent starter = new Intent(context, ForemanDetailActivity.class);
		starter.putExtra("foremanId", foremanId);
		context.startActivity(starter);
	}

	/**
	 * Static, so it is shared by every instance of this activity; it blocks a second addOrder
	 * request while one is pending and is cleared in both callbacks.
	 */
	static boolean working = false;

	private ImageView ivBack, ivHeader, ivVIcon;
	private TextView tvTitle, tvTimes, tvYears, tvBuildingCase, tvCompleteCase,
			tvComprehensive, tvNoComprehensive, tvServiceScore, tvServiceQuality,
			tvQuoteScore, tvQuoteQuality, tvImpression, tvImpression1,
			tvImpression2, tvImpression3, tvEvaluate, tvNoData;
	private FrameLayout tvOrder, tvCall;
	private TextView tvDetail, tvComplete, tvLocale, tvBuilding, tvTabDetail,
			tvTabComplete, tvTabLocale, tvTabBuilding, case_order_door;
	private ListView lvList;
	private RatingBar ratingBar;
	private RelativeLayout rl_order_door;
	private LinearLayout llTabHeader, llCase, llEvaluate, llContainer, llIncrease;
	private View topHeader, tabHeader, footer, increaseFooter;

	private ForemanDetail foremanDetail;
	private ForemanDetailAdapter detailAdapter;
	private ForemanCompleteAdapter completeAdapter;
	private ForemanLocaleAdapter localeAdapter;
	private ForemanBuildingAdapter buildingAdapter;

	/**
	 * Per-tab scroll memory indexed by tab 0..3: scrollY is the first visible row's top offset and
	 * position is the first visible list position; recordListView writes them and restoreListView
	 * applies them.
	 */
	private int[] scrollY = new int[4];
	private int[] position = new int[4];
	/**
	 * Starts at -1 so the first showTab(0) is never skipped by the same-tab check.
	 */
	private int lastTab = -1;
	private String foremanId;
	/**
	 * True while the pinned tab bar is visible; onScroll sets it, and showTab and restoreListView
	 * read it to decide how scroll state is saved and restored.
	 */
	private boolean isTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_activity_foreman_detail);
		// initWidget adds the header views before initData sets the adapter, the order that older
		// ListView versions require; listeners come after both because they reference the inflated
		// headers.
		initWidget();
		initData();
		initListener();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the app-wide cart count on every resume, so the badge reflects changes made
		// while this screen was in the background.
		showOrder(((MyApplication) getApplication()).getOrderSize());
	}

	@Override
	public void initWidget() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvList = (ListView) findViewById(R.id.lvList);
		tvOrder = (FrameLayout) findViewById(R.id.tvOrder);
		tvCall = (FrameLayout) findViewById(R.id.tvCall);
		llTabHeader = (LinearLayout) findViewById(R.id.llTabHeader);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvComplete = (TextView) findViewById(R.id.tvComplete);
		tvLocale = (TextView) findViewById(R.id.tvLocale);
		tvBuilding = (TextView) findViewById(R.id.tvBuilding);
		rl_order_door = (RelativeLayout) findViewById(R.id.rl_order_door);
		case_order_door = (TextView) findViewById(R.id.case_order_door);

		// Inflated without a parent so it can become a list header that scrolls with the rows.
		topHeader = getLayoutInflater().inflate(R.layout.b_view_foreman_top_header, null);
		ivHeader = (ImageView) topHeader.findViewById(R.id.ivHeader);
		ivVIcon = (ImageView) topHeader.findViewById(R.id.ivVIcon);
		tvTimes = (TextView) topHeader.findViewById(R.id.tvTimes);
		tvYears = (TextView) topHeader.findViewById(R.id.tvYears);
		ratingBar = (RatingBar) topHeader.findViewById(R.id.ratingBar);
		llCase = (LinearLayout) topHeader.findViewById(R.id.llCase);
		tvBuildingCase = (TextView) topHeader.findViewById(R.id.tvBuildingCase);
		tvCompleteCase = (TextView) topHeader.findViewById(R.id.tvCompleteCase);
		tvComprehensive = (TextView) topHeader.findViewById(R.id.tvComprehensive);
		tvNoComprehensive = (TextView) topHeader.findViewById(R.id.tvNoComprehensive);
		tvServiceScore = (TextView) topHeader.findViewById(R.id.tvServiceScore);
		tvServiceQuality = (TextView) topHeader.findViewById(R.id.tvServiceQuality);
		tvQuoteScore = (TextView) topHeader.findViewById(R.id.tvQuoteScore);
		tvQuoteQuality = (TextView) topHeader.findViewById(R.id.tvQuoteQuality);
		tvImpression = (TextView) topHeader.findViewById(R.id.tvImpression);
		tvImpression1 = (TextView) topHeader.findViewById(R.id.tvImpression1);
		tvImpression2 = (TextView) topHeader.findViewById(R.id.tvImpression2);
		tvImpression3 = (TextView) topHeader.findViewById(R.id.tvImpression3);
		llEvaluate = (LinearLayout) topHeader.findViewById(R.id.llEvaluate);
		tvEvaluate = (TextView) topHeader.findViewById(R.id.tvComment);

		// A second copy of the tab bar that is added to the list; its ids repeat the pinned bar's
		// ids, so they are looked up inside tabHeader to get separate views.
		tabHeader = getLayoutInflater().inflate(R.layout.b_view_foreman_tab_header, null);
		tvTabDetail = (TextView) tabHeader.findViewById(R.id.tvDetail);
		tvTabComplete = (TextView) tabHeader.findViewById(R.id.tvComplete);
		tvTabLocale = (TextView) tabHeader.findViewById(R.id.tvLocale);
		tvTabBuilding = (TextView) tabHeader.findViewById(R.id.tvBuilding);

		// Empty-state footer for tabs 1 to 3, while increaseFooter below is blank filler used when
		// a tab has rows.
		footer = getLayoutInflater().inflate(R.layout.b_view_foreman_no_data_footer, null);
		tvNoData = (TextView) footer.findViewById(R.id.tvNoData);
		llContainer = (LinearLayout) footer.findViewById(R.id.llContainer);

		increaseFooter = getLayoutInflater().inflate(R.layout.b_view_foreman_increase_footer, null);
		llIncrease = (LinearLayout) increaseFooter.findViewById(R.id.llIncrease);

		// topHeader becomes list position 0 and tabHeader position 1; onScroll and restoreListView
		// rely on these positions.
		lvList.addHeaderView(topHeader);
		lvList.addHeaderView(tabHeader);
		llTabHeader.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// Can be null when the screen is started without start(); the order button checks for
		// emptiness before using it.
		foremanId = getIntent().getStringExtra("foremanId");
		detailAdapter = new ForemanDetailAdapter(this);
		completeAdapter = new ForemanCompleteAdapter(this);
		localeAdapter = new ForemanLocaleAdapter(this);
		buildingAdapter = new ForemanBuildingAdapter(this);
		// The detail adapter is attached before any data arrives, so the list has an adapter from
		// the start.
		lvList.setAdapter(detailAdapter);
	}

	private void refreshData() {
		showLoading();
		CaseManager.getInstance().getForemanDetailV2(foremanId, new SimpleListener<ForemanDetail>() {
			@Override
			public void onFinish(ForemanDetail foreman) {
				// The request may complete after the screen is closing, and views are then left
				// untouched.
				if (!isFinishing()) {
					foremanDetail = foreman;
					// showHeaderData must run before showTab, because showTab reads the lists in
					// foremanDetail and the adapters need their data first.
					showHeaderData();
					showTab(0);
					removeAll();
				}
			}

			@Override
			public void onError(String error) {
				// The toast is shown even while finishing, but the error view only replaces
				// content on a live screen.
				ToastUtil.showLongToast(ForemanDetailActivity.this, error);
				if (!isFinishing()) {
					showLoadError();
				}
			}
		});
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		llEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the detail has loaded, since the phone number comes from it.
				if (foremanDetail != null)
					CommentListActivity.showActivity(ForemanDetailActivity.this, foremanId, foremanDetail.tel);

			}
		});

		tvCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed; exceptions such as a missing dialer app are swallowed.
				if (foremanDetail != null && !TextUtils.isEmpty(foremanDetail.tel)) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + foremanDetail.tel));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		tvOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, a double tap sends one request: the first tap sets working, and the
				// second is ignored until onFinish or onError clears it.
				if (!working && !TextUtils.isEmpty(foremanId)) {
					working = true;
					CaseManager.getInstance().addOrder(foremanId, new SimpleListener<Object>() {
						@Override
						public void onFinish(Object result) {
							((MyApplication) getApplication()).addOrder();
							// The count is incremented locally rather than reloaded, and the badge
							// is redrawn from that app-wide value.
							showOrder(((MyApplication) getApplication()).getOrderSize());
							working = false;
						}

						@Override
						public void onError(String error) {
							ToastUtil.showLongToast(getApplicationContext(), error);
							working = false;
						}
					});
				}
			}
		});

		rl_order_door.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListActivity.showActivity(ForemanDetailActivity.this);
			}
		});

		tvDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});

		tvTabDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});

		tvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		tvTabComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});

		tvLocale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(2);
			}
		});

		tvTabLocale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(2);
			}
		});

		tvBuilding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(3);
			}
		});

		tvTabBuilding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(3);
			}
		});

		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem of 1 or more means topHeader (position 0) has scrolled off, so
				// the list tab header is at or above the top and the pinned copy takes over.
				if (firstVisibleItem >= 1) {
					llTabHeader.setVisibility(View.VISIBLE);
					isTop = true;
				} else {
					// With topHeader still first, the pinned bar shows only if the list tab
					// header's top is above the list's top edge.
					if (tabHeader.getTop() >= 0) {
						llTabHeader.setVisibility(View.GONE);
						isTop = false;
					} else {
						llTabHeader.setVisibility(View.VISIBLE);
						isTop = true;
					}
				}
			}
		});
	}

	private void showHeaderData() {
		((MyApplication) getApplication()).setOrderSize(foremanDetail.cartNum);
		ImageLoader2.loadRemote(foremanDetail.avatar, ivHeader, new CacheWorker.Builder(ivHeader.getWidth(), ivHeader.getHeight()).setLoadingImage(R.drawable.head_default));
		// Only auth == 1 shows the badge; INVISIBLE keeps its space in the layout.
		if (foremanDetail.auth == 1) {
			ivVIcon.setVisibility(View.VISIBLE);
		} else {
			ivVIcon.setVisibility(View.INVISIBLE);
		}
		tvTitle.setText(foremanDetail.name);
		tvTimes.setText("服务次数  " + foremanDetail.workNum + "次");
		tvYears.setText("从业年限  " + foremanDetail.experienceYears + "年");

		// The case strip is hidden only when both counts are zero or less.
		if (foremanDetail.caseCount <= 0 && foremanDetail.decoratingCount <= 0) {
			llCase.setVisibility(View.GONE);
		} else {
			llCase.setVisibility(View.VISIBLE);
		}

		if (foremanDetail.decoratingCount > 0) {
			tvBuildingCase.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_building_n, 0, 0);
			tvBuildingCase.setTextColor(Color.parseColor("#666666"));
			tvBuildingCase.setText("有" + foremanDetail.decoratingCount + "个在建工地");
		} else {
			tvBuildingCase.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_building_f, 0, 0);
			tvBuildingCase.setTextColor(Color.parseColor("#999999"));
			tvBuildingCase.setText("暂无在建工地");
		}
		if (foremanDetail.caseCount > 0) {
			tvCompleteCase.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_complete_n, 0, 0);
			tvCompleteCase.setTextColor(Color.parseColor("#666666"));
			tvCompleteCase.setText("有" + foremanDetail.caseCount + "个已完工案例");
		} else {
			tvCompleteCase.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_complete_f, 0, 0);
			tvCompleteCase.setTextColor(Color.parseColor("#999999"));
			tvCompleteCase.setText("暂无完工案例");
		}
		try {
			// An empty ranks value is written back as "0", so later readers of the model also see
			// "0".
			if(TextUtils.isEmpty(foremanDetail.ranks)) {
				foremanDetail.ranks = "0";
			}
			// Any fractional part rounds down to a half star, e.g. "4.3" gives level 4 and then
			// 4.5, "4.0" stays 4, and "4.7" also gives 4.5; the text label still shows the raw
			// string. Non-numeric text throws and is caught, leaving these views as they were.
			int level= Float.valueOf(foremanDetail.ranks).intValue();
				float ranks =  Float.valueOf(foremanDetail.ranks);
				if(ranks- level>0){
					ranks=(float) (level+0.5);
			}
			if(ranks<= 0){
				tvComprehensive.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				tvNoComprehensive.setVisibility(View.VISIBLE);

			}else{
				tvComprehensive.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(ranks);
				tvNoComprehensive.setVisibility(View.GONE);
				tvComprehensive.setText(foremanDetail.ranks);
			}
		} catch (Exception e) {
		}

		// Each score tag appears only for a positive score: it reads 高 on red when the score is
		// strictly above the plat value, and 低 on grey when equal or below.
		tvServiceScore.setText("" + foremanDetail.chiefServiceScore);
		if (foremanDetail.chiefServiceScore > 0) {
			tvServiceQuality.setVisibility(View.VISIBLE);
			if (foremanDetail.chiefServiceScore > foremanDetail.platServiceScore) {
				tvServiceQuality.setText("高");
				tvServiceQuality.setBackgroundResource(R.drawable.b_red_shape);
			} else {
				tvServiceQuality.setText("低");
				tvServiceQuality.setBackgroundResource(R.drawable.b_gray_shape);
			}
		} else {
			tvServiceQuality.setVisibility(View.GONE);
		}

		tvQuoteScore.setText("" + foremanDetail.chiefPriceScore);
		if (foremanDetail.chiefPriceScore > 0) {
			tvQuoteQuality.setVisibility(View.VISIBLE);
			if (foremanDetail.chiefPriceScore > foremanDetail.platPriceScore) {
				tvQuoteQuality.setText("高");
				tvQuoteQuality.setBackgroundResource(R.drawable.b_red_shape);
			} else {
				tvQuoteQuality.setText("低");
				tvQuoteQuality.setBackgroundResource(R.drawable.b_gray_shape);
			}
		} else {
			tvQuoteQuality.setVisibility(View.GONE);
		}

		// Only the first three labels fill the three slots, and any further entries are ignored. A
		// slot with no matching entry is not touched here.
		if (foremanDetail.label != null && foremanDetail.label.size() > 0) {
			tvImpression.setVisibility(View.VISIBLE);
			for (int i = 0; i < foremanDetail.label.size(); i++) {
				String impression = foremanDetail.label.get(i);
				switch (i) {
					case 0:
						if (TextUtils.isEmpty(impression)) {
							tvImpression1.setVisibility(View.GONE);
						} else {
							tvImpression1.setText(impression);
							tvImpression1.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						if (TextUtils.isEmpty(impression)) {
							tvImpression2.setVisibility(View.GONE);
						} else {
							tvImpression2.setText(impression);
							tvImpression2.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						if (TextUtils.isEmpty(impression)) {
							tvImpression3.setVisibility(View.GONE);
						} else {
							tvImpression3.setText(impression);
							tvImpression3.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
			}
		} else {
			tvImpression.setVisibility(View.GONE);
		}

		// The comment entry is hidden when there are no comments, which also removes its click
		// target.
		tvEvaluate.setText("" + foremanDetail.commentCount);
		if (foremanDetail.commentCount > 0) {
			llEvaluate.setVisibility(View.VISIBLE);
		} else {
			llEvaluate.setVisibility(View.GONE);
		}
		showOrder(foremanDetail.cartNum);
		// All four adapters receive their data now, so switching tabs needs no further loading.
		detailAdapter.setData(foremanDetail);
		buildingAdapter.setForemanDetail(foremanDetail);
		buildingAdapter.setList(foremanDetail.decoratinglist);
		completeAdapter.setList(foremanDetail.caselist);
		localeAdapter.setList(foremanDetail.zxxcList);
	}

	private void showOrder(int cartNum) {
		// INVISIBLE keeps the badge's space, so the layout does not shift when the cart empties.
		if (cartNum > 0) {
			rl_order_door.setVisibility(View.VISIBLE);
			case_order_door.setText("" + cartNum);
		} else {
			rl_order_door.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * type is the tab index. Tab 0 gets no tip, and an unknown index adds the footer with an empty
	 * tip.
	 */
	private void addFooter(int type) {
		if (type != 0) {
			String tip = "";
			switch (type) {
				case 1:
					tip = "暂无完工案例，看看别的吧";
					break;
				case 2:
					tip = "暂无装修现场，看看别的吧";
					break;
				case 3:
					tip = "暂无在建工地，看看别的吧";
					break;
				default:
					break;
			}
			int height = lvList.getHeight();
			float density = getResources().getDisplayMetrics().density;
			// Worked example: an 800px list at density 2 leaves 800 - 41*2 = 718px for the tip
			// area.
			height = (int) (height - 41 * density);
			llContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			// Removing first keeps the list from holding two copies of the same footer.
			lvList.removeFooterView(footer);
			lvList.addFooterView(footer);
			tvNoData.setText(tip);
		}
	}

	private void recordListView(int index) {
		// Child 0 is the first row on screen, possibly a header, and its top is zero or negative
		// when partly scrolled off.
		View child = lvList.getChildAt(0);
		if (child != null) {
			scrollY[index] = child.getTop();
			position[index] = lvList.getFirstVisiblePosition();
		}
	}

	private void restoreListView(int index) {
		if (isTop) {
			// While pinned, a saved spot inside the headers (position 0 or 1) becomes position 1
			// at offset 0, so the list tab header sits flush at the top; e.g. position 0 at -120
			// becomes 1 at 0.
			if (position[index] <= 1) {
				position[index] = 1;
				scrollY[index] = 0;
			}
			lvList.setSelectionFromTop(position[index], scrollY[index]);
		} else {
			lvList.setSelectionFromTop(position[index], scrollY[index]);
		}
	}

	/**
	 * 响应点击事件，加载相应的数据
	 */
	private void showTab(int position) {
		// Clicking the tab that is already shown does nothing, which keeps its saved scroll state
		// untouched.
		if (position == lastTab) {
			return;
		}

		// While pinned, the outgoing tab's spot is saved under its own index. Otherwise the
		// headers are visible, and the current spot is stored under the incoming tab, so the new
		// tab opens at the same header position instead of an older saved one.
		if (isTop) {
			recordListView(lastTab);
		} else {
			recordListView(position);
		}
		// Each case colours the chosen tab orange in both bars and the rest grey, swaps the
		// adapter, then picks a footer: filler when the tab has rows, the empty tip otherwise. Tab
		// 0 always gets filler.
		switch (position) {
			case 0:
				tvDetail.setTextColor(Color.parseColor("#ff9000"));
				tvTabDetail.setTextColor(Color.parseColor("#ff9000"));
				tvComplete.setTextColor(Color.parseColor("#666666"));
				tvTabComplete.setTextColor(Color.parseColor("#666666"));
				tvLocale.setTextColor(Color.parseColor("#666666"));
				tvTabLocale.setTextColor(Color.parseColor("#666666"));
				tvBuilding.setTextColor(Color.parseColor("#666666"));
				tvTabBuilding.setTextColor(Color.parseColor("#666666"));
				// Swapping the adapter resets the scroll, which is why restoreListView runs at the
				// end.
				lvList.setAdapter(detailAdapter);
				if (lvList.getFooterViewsCount() > 0) {
					lvList.removeFooterView(footer);
				}
				increaseFooter(detailAdapter);
				break;
			case 1:
				tvDetail.setTextColor(Color.parseColor("#666666"));
				tvTabDetail.setTextColor(Color.parseColor("#666666"));
				tvComplete.setTextColor(Color.parseColor("#ff9000"));
				tvTabComplete.setTextColor(Color.parseColor("#ff9000"));
				tvLocale.setTextColor(Color.parseColor("#666666"));
				tvTabLocale.setTextColor(Color.parseColor("#666666"));
				tvBuilding.setTextColor(Color.parseColor("#666666"));
				tvTabBuilding.setTextColor(Color.parseColor("#666666"));
				lvList.setAdapter(completeAdapter);
				if (foremanDetail.caselist != null && foremanDetail.caselist.size() > 0) {
					if (lvList.getFooterViewsCount() > 0) {
						lvList.removeFooterView(footer);
					}
					increaseFooter(completeAdapter);
				} else {
					lvList.removeFooterView(increaseFooter);
					addFooter(position);
				}
				break;
			case 2:
				tvDetail.setTextColor(Color.parseColor("#666666"));
				tvTabDetail.setTextColor(Color.parseColor("#666666"));
				tvComplete.setTextColor(Color.parseColor("#666666"));
				tvTabComplete.setTextColor(Color.parseColor("#666666"));
				tvLocale.setTextColor(Color.parseColor("#ff9000"));
				tvTabLocale.setTextColor(Color.parseColor("#ff9000"));
				tvBuilding.setTextColor(Color.parseColor("#666666"));
				tvTabBuilding.setTextColor(Color.parseColor("#666666"));
				lvList.setAdapter(localeAdapter);
				if (foremanDetail.zxxcList != null && foremanDetail.zxxcList.size() > 0) {
					if (lvList.getFooterViewsCount() > 0) {
						lvList.removeFooterView(footer);
					}
					increaseFooter(localeAdapter);
				} else {
					lvList.removeFooterView(increaseFooter);
					addFooter(position);
				}
				break;
			case 3:
				tvDetail.setTextColor(Color.parseColor("#666666"));
				tvTabDetail.setTextColor(Color.parseColor("#666666"));
				tvComplete.setTextColor(Color.parseColor("#666666"));
				tvTabComplete.setTextColor(Color.parseColor("#666666"));
				tvLocale.setTextColor(Color.parseColor("#666666"));
				tvTabLocale.setTextColor(Color.parseColor("#666666"));
				tvBuilding.setTextColor(Color.parseColor("#ff9000"));
				tvTabBuilding.setTextColor(Color.parseColor("#ff9000"));
				lvList.setAdapter(buildingAdapter);
				if (foremanDetail.decoratinglist != null && foremanDetail.decoratinglist.size() > 0) {
					if (lvList.getFooterViewsCount() > 0) {
						lvList.removeFooterView(footer);
					}
					increaseFooter(buildingAdapter);
				} else {
					lvList.removeFooterView(increaseFooter);
					addFooter(position);
				}
				break;
		}
		// Restoring after the adapter and footers are set means the positions count against the
		// new list's rows.
		restoreListView(position);
		lastTab = position;
	}

	/**
	 * Pads a short list with a blank footer so the content fills the list height minus 41dp. Every
	 * row is assumed to be as tall as row 0, which is measured unconstrained (measure(0, 0) is
	 * UNSPECIFIED in both directions).
	 */
	public void increaseFooter(BaseAdapter adapter) {
		lvList.removeFooterView(increaseFooter);
		float density = getResources().getDisplayMetrics().density;
		int screenHeight = lvList.getHeight();
		screenHeight = (int) (screenHeight - 41 * density);
		View childView = adapter.getView(0, null, lvList);
		childView.measure(0, 0);
		int childHeight = childView.getMeasuredHeight() + lvList.getDividerHeight();
		// Worked example: 718px available, row 0 measuring 150px plus a 2px divider gives 152, and
		// 3 rows make 456, so the filler is 718 - 456 = 262px; nothing is added when the rows
		// already fill the space.
		int totalHeight = childHeight * adapter.getCount();
		if (screenHeight > totalHeight) {
			llIncrease.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - totalHeight));
			lvList.addFooterView(increaseFooter);
		}
	}

	@Override
	public int getContainerId() {
		return R.id.networkContainer;
	}

	@Override
	public void onRefresh() {
		// Retrying repeats the full load, including the loading view and the rebuild of header and
		// tabs.
		refreshData();
	}
}
