/*
 * Shows one order's foreman schedule: status header, action buttons, contract charge list and a
 * timeline of reach entries. getRequestData sends the job_id, chief_id and address_id extras to
 * the API, stores the returned ChiefSchedule, and fillData renders it. setLeft picks one outside
 * action from the loaded OrderChief's contract, lock and status fields, and setRight asks
 * DecorationManager for the "more" action list. Sign, cancel and urge requests change the shared
 * chiefSchedule or urgeTag in place and then redraw the buttons instead of refetching. onCreate
 * must run initWidget, initListener and initData in that order, because listeners need the views
 * and initData needs the LoadingView that initListener builds.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.ChiefSchedule;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.adapter.ContractRequiredAdapter;
import com.jalnolio.c.view.decoration.adapter.ForemanScheduleAdapter;
import com.jalnolio.c.view.decoration.fragment.AppointmentAcceptFragment;
import com.jalnolio.c.view.decoration.fragment.MeasureHouseFragment;
import com.jalnolio.c.view.decoration.view.ContactChiefDialog;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.c.view.decoration.view.ListDialog;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 工头日程
 */

public class ForemanScheduleActivity extends BaseActivity {

	/**
	 * Page name passed to MobclickAgent.onPageStart and onPageEnd in onResume and onPause.
	 */
	private static final String TAG = ForemanScheduleActivity.class
			.getSimpleName();

	/**
	 * Feeds the timeline list from chiefSchedule.reach_list; it is filled only when that list is
	 * non-empty.
	 */
	private ForemanScheduleAdapter adapter;

	private LoadingView loadingView;

	/**
	 * Feeds the charge list from contract_work_money.content, with the room_service payment term
	 * inserted at the head when it is present.
	 */
	private ContractRequiredAdapter crAdapter;

	/**
	 * Built lazily by showDialog on first use and reused after that, so its click listeners are
	 * attached only once.
	 */
	private ContactChiefDialog mChiefDialog;

	private ListViewForScrollView mListView;

	private LinearLayout mLinHaveData;

	private View ViewNoData;

	private View ViewNoNetwork;

	private PullToRefreshScrollView mScrollView;

	private ImageView mButtonBack;

	private TextView mTextViewTitle, rightTx;

	/**
	 * Null until the first successful request. fillData, setLeft, setRight and the dialog handlers
	 * all read it, and the sign result writes into its chief_list.
	 */
	private ChiefSchedule chiefSchedule;

	private LinearLayout topPartView;
	private FrameLayout timeLineFl;

	/**
	 * Set to true after a successful urge in this activity, so later taps on the urge button offer
	 * a call even if the loaded chief.urging is still false. Nothing in this class resets it,
	 * including a refresh.
	 */
	private boolean urgeTag;

	private LinearLayout mWorkOrderTopMeasureDescLl;
	private TextView mWorkOrderTopMeasureDescTx;

	private ImageView mWorkOrderTopQuoteImg;
	private TextView mWorkOrderTopQuoteTx;
	private LinearLayout mWorkOrderTopQuoteLy;

	private TextView mWorkOrderTopMeasureSketchTx;
	private LinearLayout mWorkOrderTopEventOprationLl;

	private CircleImageView mWorkOrderDetailTopImg;
	/**
	 * Label of the single outside action; its text is chosen by setLeft and later matched by
	 * handleOutSide.
	 */
	private TextView mWorkOrderDetailTopOutsideTx;
	private LinearLayout mWorkOrderDetailTopOutsideLl;
	/**
	 * The "more" button; setRight shows it only when DecorationManager reports visible actions.
	 */
	private TextView mWorkOrderDetailTopMoreTx;
	private LinearLayout mWorkOrderDetailTopMoreLl;
	private ListViewForScrollView mWorkOrderDetailTopChargeLv;
	private LinearLayout mWorkOrderDetailTopChargeLl;

	/**
	 * Default preferences. They carry "decoration_measure_rating_id" into onResume and receive the
	 * per-user address key written for the construction tab.
	 */
	private SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(App.getContext());

	/**
	 * The order id is stored under the extra "job_id", which getRequestData reads back. from_class
	 * is compared against AppointmentAcceptFragment's class name to decide whether the title's
	 * right button shows.
	 */
	public static void showActivity(Context aty, String order_id, String chief_id,
			String address_id, String from_class) {
		Intent it = new Intent(aty, ForemanScheduleActivity.class);
		it.putExtra("job_id", order_id);
		it.putExtra("chief_id", chief_id);
		it.putExtra("address_id", address_id);
		it.putExtra("from_class", from_class);
		aty.startActivity(it);
	}

	/**
	 * Static, so one callback is shared by every instance and stays set until it is replaced.
	 * onResume passes it the new rating id.
	 */
	private static Callback<Integer> callback;

	/**
	 * Replaces any callback set before; passing null stops the notification in onResume.
	 */
	public static void setResultCallBack(final Callback<Integer> callBack) {
		callback = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEvent(ForemanScheduleActivity.class.getName());
		setContentView(R.layout.activity_foreman_schedule);
		initWidget();
		initListener();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		if (!TextUtils.isEmpty(sp.getString("decoration_measure_rating_id",
				null))) {
			chiefSchedule.chief_list.rating_id = Integer.parseInt(sp.getString(
					"decoration_measure_rating_id", null));
			setRight();
			sp.edit().putString("decoration_measure_rating_id", null).commit();
			if (callback != null) {
				callback.onFinish(chiefSchedule.chief_list.rating_id);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initWidget() {
		mWorkOrderTopMeasureDescLl = (LinearLayout) findViewById(R.id.work_order_detail_top_measure_desc_ll);
		mWorkOrderTopMeasureDescTx = (TextView) findViewById(R.id.work_order_detail_top_measure_desc_tx);
		mWorkOrderTopQuoteImg = (ImageView) findViewById(R.id.work_order_detail_top_measure_quote_img);
		mWorkOrderTopQuoteTx = (TextView) findViewById(R.id.work_order_detail_top_measure_quote_tx);
		mWorkOrderTopQuoteLy = (LinearLayout) findViewById(R.id.work_order_detail_top_measure_quote_ll);
		mWorkOrderTopMeasureSketchTx = (TextView) findViewById(R.id.work_order_detail_top_measure_sketch_tx);
		mWorkOrderTopEventOprationLl = (LinearLayout) findViewById(R.id.work_order_detail_top_event_opration_ll);

		mWorkOrderDetailTopImg = (CircleImageView) findViewById(R.id.work_order_detail_top_head_img);
		mWorkOrderDetailTopOutsideTx = (TextView) findViewById(R.id.work_order_detail_top_outside_tx);
		mWorkOrderDetailTopOutsideLl = (LinearLayout) findViewById(R.id.work_order_detail_top_outside_ll);
		mWorkOrderDetailTopMoreTx = (TextView) findViewById(R.id.work_order_detail_top_more_tx);
		mWorkOrderDetailTopMoreLl = (LinearLayout) findViewById(R.id.work_order_detail_top_more_ll);
		mWorkOrderDetailTopChargeLv = (ListViewForScrollView) findViewById(R.id.work_order_detail_top_charge_lv);

		mWorkOrderDetailTopChargeLl = (LinearLayout) findViewById(R.id.work_order_detail_top_charge_lv_ll);

		mListView = (ListViewForScrollView) findViewById(R.id.lv_content);
		mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
		mButtonBack = (ImageView) findViewById(R.id.ivBack);
		rightTx = (TextView) findViewById(R.id.tvRight);

		mLinHaveData = (LinearLayout) findViewById(R.id.schedule_have_data);
		ViewNoData = LayoutInflater.from(this).inflate(
				R.layout.view_currency_no_data, null);
		ViewNoNetwork = LayoutInflater.from(this).inflate(
				R.layout.view_currency_no_network, null);

		mScrollView = (PullToRefreshScrollView) findViewById(R.id.schedule_scrollview);

		// The pull-to-refresh header keys its last-update time under this tag.
		mScrollView.setLastUpdateTimeTag("ForemanScheduleActivity");
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.requestFocus();

		topPartView = (LinearLayout) findViewById(R.id.work_order_top_part_ll);
		timeLineFl = (FrameLayout) findViewById(R.id.work_order_time_line_fl);
	}

	@Override
	public void initListener() {
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Pulling the scroll view reloads through getRequestData. Every callback branch there
		// calls onRefreshComplete, so the header always closes.
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getRequestData();
					}
				});

		// The loading view's retry action sends the same request as a pull.
		loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRequestData();
			}
		});
	}

	/**
	 * Builds the contact dialog once. Chat and call each skip their action when chief_list is null
	 * and then close the dialog.
	 */
	private void showDialog() {
		if (mChiefDialog == null) {
			mChiefDialog = ContactChiefDialog.newInstance(ForemanScheduleActivity.this);

			mChiefDialog.view.findViewById(R.id.linMessage).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(ForemanScheduleActivity.this,
									"122220001", "在线沟通");
							if (chiefSchedule.chief_list != null) {
								ChatActivity.showActivity(ForemanScheduleActivity.this,
										chiefSchedule.chief_list.chat_id,
										chiefSchedule.chief_list.pic_url,
										chiefSchedule.chief_list.name,
										chiefSchedule.chief_list.chief_mobile);
							}
							if (mChiefDialog != null && mChiefDialog.isShowing()) {
								mChiefDialog.dismiss();
							}
						}
					});

			mChiefDialog.view.findViewById(R.id.linCall).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(ForemanScheduleActivity.this,
									"122220001", "打给工长");
							if (chiefSchedule.chief_list != null) {
								AndroidUtil.call(chiefSchedule.chief_list.chief_mobile,
										null);
							}
							if (mChiefDialog != null && mChiefDialog.isShowing()) {
								mChiefDialog.dismiss();
							}
						}
					});
		}
		// Calling show only when it is not showing keeps repeated taps on the right button from
		// reopening it.
		if (!mChiefDialog.isShowing()) {
			mChiefDialog.show();
		}
	}

	@Override
	public void initData() {
		mTextViewTitle.setText("工单详情");

		crAdapter = new ContractRequiredAdapter(this);
		mWorkOrderDetailTopChargeLv.setAdapter(crAdapter);

		adapter = new ForemanScheduleAdapter(this);
		mListView.setAdapter(adapter);

		loadingView.showLoading();
	}

	/**
	 * 获取工头日程数据
	 */
	private void getRequestData() {
		// Reads the three ids from the launching intent each time. A null result shows the empty
		// state and keeps any earlier chiefSchedule. A non-null result replaces the field before
		// fillData reads it. Errors show the load-error view and a toast.
		API.me().viewSchedule(CC.getUCode(), getIntent().getStringExtra("job_id"),
				getIntent().getStringExtra("chief_id"), getIntent().getStringExtra("address_id"))
				.go(new Callback<ChiefSchedule>() {
					@Override
					public void onFinish(ChiefSchedule chiefSchedule) {
						if (chiefSchedule == null) {
							loadingView.showEmpty();
							mScrollView.onRefreshComplete();
						} else {
							loadingView.dismiss();
							mScrollView.onRefreshComplete();
							ForemanScheduleActivity.this.chiefSchedule = chiefSchedule;
							fillData();
						}
					}

					@Override
					public void onError(int code, String message) {
						loadingView.showLoadError();
						mScrollView.onRefreshComplete();
						ToastUtil.show(message);
					}

					@Override
					public void onNetworkError(boolean timeout) {
						loadingView.showLoadError();
						mScrollView.onRefreshComplete();
						ToastUtil.showError(timeout);
					}
				});
	}

	/**
	 * Renders one loaded ChiefSchedule. When chief_list is null, the header and right button are
	 * hidden, but the charge list and timeline are still evaluated.
	 */
	private void fillData() {
		final OrderChief chief = chiefSchedule.chief_list;

		if (chief != null) {
			// The right button that opens the contact dialog is hidden for launches from
			// AppointmentAcceptFragment and shown for all other sources.
			if (!TextUtils.equals(getIntent().getStringExtra(
					"from_class"), AppointmentAcceptFragment.class.getName())) {
				rightTx.setVisibility(View.VISIBLE);
				rightTx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog();
					}
				});
			} else {
				rightTx.setVisibility(View.GONE);
			}

			topPartView.setVisibility(View.VISIBLE);
			// Empty status gives blank text. A status with a colon shows only the part before it,
			// so "A:B" shows "A". Any other value is shown whole.
			if (TextUtils.isEmpty(chief.chief_order_status)) {
				mWorkOrderTopMeasureSketchTx.setText("");
			} else if (chief.chief_order_status.contains(":")) {
				String[] orderStatusArray = null;
				if (!TextUtils.isEmpty(chief.chief_order_status)) {
					orderStatusArray = StringUtil.convertToArray(chief.chief_order_status, ":");
				}
				mWorkOrderTopMeasureSketchTx.setText(orderStatusArray[0]);
			} else {
				mWorkOrderTopMeasureSketchTx.setText(chief.chief_order_status);
			}

			// setLeft runs first, so setRight's closing visibility check sees the final state of
			// the outside button before deciding whether to hide the whole operations row.
			setLeft();
			setRight();

			if (!TextUtils.isEmpty(chief.complete_desc)) {
				mWorkOrderTopMeasureDescLl.setVisibility(View.VISIBLE);
				mWorkOrderTopMeasureDescTx.setText(chief.complete_desc);
			} else {
				mWorkOrderTopMeasureDescLl.setVisibility(View.GONE);
			}

			// The quote row appears whenever new_quota_desc_status is non-empty. Its icon and
			// click-through appear only when quota_id > 0 or afw_quota_id is non-empty. With
			// quota_id 0 and an empty afw_quota_id, the text shows but no listener is attached.
			if (!TextUtils.isEmpty(chief.new_quota_desc_status)) {
				if (chief.quota_id <= 0 && TextUtils.isEmpty(chief.afw_quota_id)) {
					mWorkOrderTopQuoteImg.setVisibility(View.GONE);
				} else {
					mWorkOrderTopQuoteImg.setVisibility(View.VISIBLE);
					mWorkOrderTopQuoteTx.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(ForemanScheduleActivity.this,
									"122220005");
							QuotePreviewActivity.start(
									ForemanScheduleActivity.this, "" + chief.quota_id,
									chief.chief_name, chief.afw_quota_id);
						}
					});
				}
				mWorkOrderTopQuoteLy.setVisibility(View.VISIBLE);
				mWorkOrderTopQuoteTx.setText(chief.new_quota_desc_status);
			} else {
				mWorkOrderTopQuoteLy.setVisibility(View.GONE);
			}

			// Both loader callbacks wrap their view changes in runOnUiThread, so the changes run
			// on the main thread whichever thread calls them. Success adds a 10-wide orange
			// border; an error puts back the default head image with no border.
			ImageLoader2.loadRemote(chief.pic_url, mWorkOrderDetailTopImg,
					new BaseLoadListener() {
						@Override
						public void onFinish(
								ImageView imageView,
								android.graphics.drawable.BitmapDrawable drawable,
								CacheWorker.Builder cacheParams, int isCached) {
							super.onFinish(imageView, drawable, cacheParams,
									isCached);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWorkOrderDetailTopImg.setBorderColor(Color
											.parseColor("#ffb85b"));
									mWorkOrderDetailTopImg.setBorderWidth(10);
								}
							});
						}

						@Override
						public void onError() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWorkOrderDetailTopImg
											.setImageResource(R.drawable.default_head_square);
									mWorkOrderDetailTopImg.setBorderWidth(0);
								}
							});
						}
					});
		} else {
			topPartView.setVisibility(View.GONE);
			rightTx.setVisibility(View.GONE);
		}

		// The charge list needs a chief with contract_id > 0 and a non-empty content list.
		// Inserting the room_service term changes the loaded list itself. This happens once per
		// response, because each request replaces chiefSchedule before fillData runs.
		if (chief != null && chiefSchedule.chief_list.contract_id > 0
				&& chiefSchedule.contract_work_money != null
				&& chiefSchedule.contract_work_money.content != null
				&& chiefSchedule.contract_work_money.content.size() > 0) {
			mWorkOrderDetailTopChargeLl.setVisibility(View.VISIBLE);
			if (chiefSchedule.room_service != null) {
				chiefSchedule.contract_work_money.content.add(0, chiefSchedule.room_service.getContractPayMentTerm());
			}
			crAdapter.setList(chiefSchedule.contract_work_money.content);
		} else {
			mWorkOrderDetailTopChargeLl.setVisibility(View.GONE);
		}

		// The timeline frame is hidden when reach_list is null or empty, and the adapter keeps its
		// previous rows.
		if (chiefSchedule.reach_list != null && chiefSchedule.reach_list.size() > 0) {
			timeLineFl.setVisibility(View.VISIBLE);
			adapter.setList(chiefSchedule.reach_list);
		} else {
			timeLineFl.setVisibility(View.GONE);
		}
	}

	/**
	 * DecorationManager.moreActions decides both visibility and the action labels from the chief.
	 * The click handler keeps that chief and list, so a later setRight call attaches a fresh pair.
	 * The operations row hides only when both buttons are gone.
	 */
	private void setRight() {
		final OrderChief chief = chiefSchedule.chief_list;
		final DecorationManager.OperationsManager manager = DecorationManager.getInstance().moreActions(chief);
		if (manager.visible) {
			mWorkOrderDetailTopMoreLl.setVisibility(View.VISIBLE);
			mWorkOrderDetailTopMoreLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreOperateDialog(chief, manager.actions);
				}
			});
		} else {
			mWorkOrderDetailTopMoreLl.setVisibility(View.GONE);
		}
		if (mWorkOrderDetailTopOutsideLl.getVisibility() == View.GONE
				&& mWorkOrderDetailTopMoreLl.getVisibility() == View.GONE) {
			mWorkOrderTopEventOprationLl.setVisibility(View.GONE);
		} else {
			mWorkOrderTopEventOprationLl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the outside action. No contract and no contract copy: chief_lock 10 gives "催他", and
	 * chief_lock 0 with chief_status 30 or 40 gives "选他签约". Otherwise the button hides and its
	 * text is set to "". A contract copy gives "去签约". A contract gives "查看施工" if contract_payment
	 * is true, else "在线支付".
	 */
	private void setLeft() {
		final OrderChief chief = chiefSchedule.chief_list;
		String what = "";
		if (chief.contract_id <= 0) {
			/** 无合同 **/
			mWorkOrderDetailTopOutsideLl.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(chief.contract_copy_id)) {
				// 没有契约果
				if (10 == chief.chief_lock) {
					what = "催他";
				} else if (chief.chief_lock == 0) {
					if (30 == chief.chief_status 
							|| 40 == chief.chief_status) {
						what = "选他签约";
					} else {
						mWorkOrderDetailTopOutsideLl.setVisibility(View.GONE);
					}
				} else {
					mWorkOrderDetailTopOutsideLl.setVisibility(View.GONE);
				}
			} else {
				// 有契约果
				what = "去签约";
			}
		} else {
			/** 有合同 **/
			mWorkOrderDetailTopOutsideLl.setVisibility(View.VISIBLE);
			if (chief.contract_payment) {
				what = "查看施工";
			} else {
				what = "在线支付";
			}
		}
		mWorkOrderDetailTopOutsideTx.setText(what);

		final String tempWhat = what;
		// When is_platform is 2, the urge and choose-to-sign labels are hidden even though their
		// text was already set.
		if ((TextUtils.equals(what, "催他") || TextUtils.equals(what, "选他签约"))
				&& chief.is_platform == 2) {
			mWorkOrderDetailTopOutsideLl.setVisibility(View.GONE);
		}

		// A listener is attached only while the button is visible. It keeps tempWhat, so a click
		// dispatches on the label chosen in this call.
		if (mWorkOrderDetailTopOutsideLl.getVisibility() == View.VISIBLE) {
			mWorkOrderDetailTopOutsideLl
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleOutSide(tempWhat, chief);
						}
					});
		}
		if (mWorkOrderDetailTopOutsideLl.getVisibility() == View.GONE
				&& mWorkOrderDetailTopMoreLl.getVisibility() == View.GONE) {
			mWorkOrderTopEventOprationLl.setVisibility(View.GONE);
		} else {
			mWorkOrderTopEventOprationLl.setVisibility(View.VISIBLE);
		}
	}

	/** 处理外侧按钮事件 **/
	private void handleOutSide(String what, final OrderChief chief) {
		// Dispatches on the exact label strings set in setLeft; any other string, including "",
		// does nothing.
		switch (what) {
		case "查看施工":
			// Saves this order's address id under a key that ends in the current user's id, then
			// opens TabActivity with 3.
			sp.edit().putString("order_detail_address_id_" + AccountManager.getInstance().getAccount().userid,
					getIntent().getStringExtra("address_id")).commit();
			TabActivity.startAtyToClearSingle(this, 3);
			break;
		case "在线支付":
			// Starts payment with the chief's pay_link_params. The other arguments are fixed
			// values.
			PayManager.getInstance().payByLink(this, chief.pay_link_params,
					null, "0", null);
			break;
		case "催他":
			handleUrge(chief);
			break;
		case "选他签约":
			// Asks for confirmation first; only OK sends the choose request with operation 1.
			NiftyDialog
					.newInstance(ForemanScheduleActivity.this)
					.withMessageNoTitle(
							"请确定已与工长签订施工合同。\n点击确定继续签约?")
					.withBtnOkClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestSignOpretion(chief, 1);
						}
					}).show();
			break;
		case "去签约":
			SignActivity.showActivity(ForemanScheduleActivity.this,
					chief.contract_copy_id);
			break;
		}
	}

	/**
	 * 处理-选中-取消选中
	 */
	private void requestSignOpretion(final OrderChief chief,
			final int operation) {
		showBar();
		API.me()
				.pick(CC.getUCode(), chief.measure_id, "" + chief.chief_id,
						"" + operation)
				.go(new Callback<String>() {
					@Override
					public void onFinish(String s) {
						dismissBar();
						if (1 == operation) {
							ToastUtil
									.showLongToast(ForemanScheduleActivity.this, "恭喜您,"
											+ chiefSchedule.chief_list.name
											+ "已收到您的请求,请等待工长完善合同");
							chiefSchedule.chief_list.chief_lock = 10;
						} else {
							ToastUtil.showLongToast(ForemanScheduleActivity.this, s);
							chiefSchedule.chief_list.chief_lock = 0;
							if (chiefSchedule.chief_list.quota_id > 0) {
								chiefSchedule.chief_list.chief_status = 40;
							} else {
								chiefSchedule.chief_list.chief_status = 30;
							}
						}
						setLeft();
						setRight();
						DecorationManager.getInstance().syncRefreshFrgm(
								MeasureHouseFragment.class,
								HomepageMeasureUserFragment.class,
								HomepageNoOwnerFragment.class,
								HomepageHasOwnerFragment.class);
					}

					@Override
					public void onError(int code, String message) {
						dismissBar();
						ToastUtil.showLongToast(ForemanScheduleActivity.this, message);
					}

					@Override
					public void onNetworkError(boolean timeout) {
						dismissBar();
						ToastUtil.showLongToast(ForemanScheduleActivity.this,
								"暂无网络，请稍后重试");
					}
				});
	}

	/**
	 * An urge already recorded by the server (urging) or in this activity (urgeTag) opens a dialog
	 * offering a phone call instead. Only when neither is set is a new urge request sent. The
	 * argument must be an OrderChief or the cast throws ClassCastException.
	 */
	private void handleUrge(Object chiefObj) {
		final OrderChief urgeChief = (OrderChief) chiefObj;
		if (urgeChief.urging || urgeTag) {
			NiftyDialog.newInstance(ForemanScheduleActivity.this)
					.withBtnOKText("打给工长").withBtnCancelText("再等等")
					.withMessageNoTitle("已经催过" + urgeChief.name + "工长了，直接打给他吧")
					.withBtnOkClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(ForemanScheduleActivity.this,
									"122220001", "打给工长");
							if (urgeChief != null) {
								AndroidUtil.call(urgeChief.chief_mobile, null);
							}
						}
					}).show();
		} else {
			urge(urgeChief);
		}
	}

	/**
	 * 显示更多操作 量房评价，查看评价，查看设计图，查看测量图，查看报价单，取消选中
	 */
	private void showMoreOperateDialog(final OrderChief chief, Object actions) {
		final List<String> clickList = (List<String>) actions;
		ListDialog.newInstance(ForemanScheduleActivity.this)
				.withItemClick(new ListDialog.OnItemClickListener() {
					@Override
					public void onItemClickListener(int position) {
						handleJump(chief, position, clickList);
					}
				}).fillData(clickList).show();
	}

	/**
	 * Matches the clicked label against DecorationManager's action constants; a label that matches
	 * none does nothing.
	 */
	private void handleJump(OrderChief chief, int position,
			List<String> clickList) {
		switch (clickList.get(position)) {
		// Opens the evaluation screen with mode "1" here and "2" for the check-evaluation case
		// below, each with the chief's rating, chief and measure ids.
		case DecorationManager.DM_GO_EVALUTE:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122220007");
			MeasureHouseEvaluateActivity.showActivity(ForemanScheduleActivity.this,
					"1", chief.rating_id + "",
					chief.chief_id + "", chief.measure_id + "");
			break;
		case DecorationManager.DM_CHCK_EVALUATE:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122220007");
			MeasureHouseEvaluateActivity.showActivity(ForemanScheduleActivity.this,
					"2", chief.rating_id + "",
					chief.chief_id + "", chief.measure_id + "");
			break;
		case DecorationManager.DM_CHCK_DESIGN:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122240015",
					"量房报价");
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122260014");
			// The design page opens only when design_id > 0 and view_afw_plan is non-empty;
			// otherwise a toast is shown.
			if (chief.design_id > 0 && !TextUtils.isEmpty(chief.view_afw_plan)) {
				WebActivity.start(ForemanScheduleActivity.this,
						getChiefName(chief.chief_name) + "设计图",
						chief.view_afw_plan);
			} else {
				ToastUtil.showLongToast(ForemanScheduleActivity.this, "工长还未提供设计图哦");
			}
			break;
		case DecorationManager.DM_CHCK_MEASURE:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122240014",
					"量房报价");
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122260013");
			// The measurement drawing is tried first through AifuwoManager, which needs
			// gauge_status 1 and a house_num. Next comes the web plan, which needs gauge_id > 0
			// and a view_plan. A toast is the last resort.
			if (chief.gauge_status == 1
					&& !TextUtils.isEmpty(chief.house_num)) {
				AifuwoManager.getInstance().startDraw(
						ForemanScheduleActivity.this,
						String.valueOf(chief.house_num), chief.measure_id);
			} else if (chief.gauge_id > 0
					&& !TextUtils.isEmpty(chief.view_plan)) {
				WebActivity.start(ForemanScheduleActivity.this,
						getChiefName(chief.chief_name) + "测量图", chief.view_plan);
			} else {
				ToastUtil.showLongToast(ForemanScheduleActivity.this, "工长还未提供测量图哦");
			}
			break;
		case DecorationManager.DM_CHCK_QUOTATION:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122220005");
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122260012");
			QuotePreviewActivity.start(ForemanScheduleActivity.this, "" + chief.quota_id,
					chief.chief_name, chief.afw_quota_id);
			break;
		case DecorationManager.DM_CANCEL_SELECTED:
			MobclickAgent.onEvent(ForemanScheduleActivity.this, "122220008");
			cancelChoose(chief);
			break;
		}
	}

	/**
	 * Splits chief_name on ASCII or full-width colons. Two parts use the second, so "X:Y" gives
	 * "Y", and one part uses it whole. Any other count leaves the name empty in the confirmation
	 * message. Confirming sends operation 2.
	 */
	private void cancelChoose(final OrderChief chief) {
		String[] strs = StringUtil.convertToArray(chief.chief_name, ":", "：");

		String mStringName = "";
		if (strs != null && strs.length == 2) {
			mStringName = strs[1];
		} else if (strs != null && strs.length == 1) {
			mStringName = strs[0];
		}

		NiftyDialog.newInstance(ForemanScheduleActivity.this)
				.withMessage("您确定不再与" + mStringName + "签约吗？").withBtnOKText("确认")
				.withBtnCancelText("取消").withBtnOkClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestSignOpretion(chief, 2);
					}
				}).show();
	}

	/**
	 * Builds the web page title prefix by splitting only on the ASCII colon. Null gives "". Two
	 * parts give the second plus "的", so "X:Y" gives "Y的", and otherwise the first part is used.
	 */
	private String getChiefName(String str) {
		String[] resultArray = StringUtil.convertToArray(str, ":");
		if (resultArray == null) {
			return "";
		} else if (resultArray.length == 2) {
			return resultArray[1] + "的";
		} else {
			return resultArray[0] + "的";
		}
	}

	/**
	 * 催工长
	 */
	private void urge(final OrderChief urgeChief) {
		showBar();
		API.me().urge(CC.getUCode(), urgeChief.measure_id,
				"" + urgeChief.chief_id).go(new Callback.CacheCallback<String>() {
			@Override
			public void fromCache(String data) {
				dismissBar();
			}

			@Override
			public void onFinish(String data) {
				dismissBar();
				urgeTag = true;
				ToastUtil.show(urgeChief.name + "已收到您的通知,正在赶工准备您的合同。");
				DecorationManager.getInstance().syncRefreshFrgm(MeasureHouseFragment.class,
						HomepageMeasureUserFragment.class,
						HomepageNoOwnerFragment.class,
						HomepageHasOwnerFragment.class);
			}

			@Override
			public void onError(int code, String message) {
				dismissBar();
				ToastUtil.show(message);
			}

			@Override
			public void onNetworkError(boolean timeout) {
				dismissBar();
				ToastUtil.showError(timeout);
			}
		});
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		getRequestData();
	}
}
