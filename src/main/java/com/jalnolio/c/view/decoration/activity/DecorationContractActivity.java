/*
 * Shows a decoration contract's details and lets the owner pay the next project stage together
 * with optional extra fees. The screen starts from intent extras read in initData, fetches a
 * ContractDetailV2 in loadData, and fillData binds it to the pending-payment, extra-fee and
 * payment-history lists. The selected fees live in multCharges, which messages on mHandler change,
 * and the latestWorkMoney flag says whether the first pending stage is included. updateTotalPay
 * recomputes the total from both and turns the pay bar on or off, and goPay hands that same
 * selection to PayManager. Most handlers read contract, so they assume a load has finished.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.ContractDetailV2;
import com.jalnolio.c.entity.MoneyTermContent;
import com.jalnolio.c.entity.ServiceParams;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.adapter.ContractOptionalV2Adapter;
import com.jalnolio.c.view.decoration.adapter.ContractPaidAdapter;
import com.jalnolio.c.view.decoration.adapter.ContractPendingPayAdapter;
import com.jalnolio.c.view.decoration.view.ListDialog;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.LoadingView;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DecorationContractActivity extends BaseActivity {
	private static final String TAG = DecorationContractActivity.class.getSimpleName();
	private TextView mContractIdNumTx, mContractMoneyEditTx,mTvTitle, mContractPendingPayTx,
			mPaidContractDesc, mContractPendingPayDescTx, mContractPayFinishMoneyTx,
			totalMoneyTx, mContractPayStatusTx;
	private ListViewForScrollView mContractPendingPayLv, mContractPayFinishLv, mContractServiceChargeLv;
	private LinearLayout mServiceFeeLy,contractStatusLy,mPendingPayLl, mContractPayFinishLl, mContractGoPayLl;
	private RelativeLayout mContractDetailRl, paidContractRl,mRlTitle;
	private ImageView mArrow, mIvBack, tvRight;
	private PullToRefreshScrollView mContractPrf;
	private ContractOptionalV2Adapter optionalAdapter;
	private ContractPendingPayAdapter pendingPayAdapter;
	private ContractPaidAdapter paidAdapter;
	/**
	 * Running sum shown in the pay bar; updateTotalPay rebuilds it from scratch rather than
	 * adjusting it in place.
	 */
	private BigDecimal totalPay = new BigDecimal(0.0);
	/**
	 * Taken from the intent in initData, with a default of 0 when an extra is absent, and passed
	 * unchanged to every contractDetailV2 request.
	 */
	private int contractId, order_id, measure_id, chiefId, address_id;
	/**
	 * Extra fees currently chosen for payment. fillData clears it and reseeds it with the fees
	 * whose checked flag is 1, and mHandler adds or removes entries as the selection changes.
	 */
	private List<MoneyTermContent> multCharges = new ArrayList<MoneyTermContent>();
	/**
	 * Only what 200 (add msg.obj) and 201 (remove msg.obj) are acted on, and other codes are
	 * ignored. This handler is the one given to ContractOptionalV2Adapter in fillData, and each
	 * handled change ends in updateTotalPay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				MoneyTermContent addTerm = (MoneyTermContent) msg.obj;
				// Adding does not check for an existing equal entry, so a term sent twice is
				// counted twice in the total.
				multCharges.add(addTerm);
				updateTotalPay();
				break;
			case 201:
				// A remove on an empty list returns early and skips the total refresh.
				if (multCharges.size() == 0) {
					return;
				}
				MoneyTermContent removeTerm = (MoneyTermContent) msg.obj;
				// List.remove drops only the first element equal to msg.obj, as judged by the
				// type's equals.
				multCharges.remove(removeTerm);
				updateTotalPay();
				break;
			default:
				break;
			}
		}
	};
	private boolean latestWorkMoney = false;// 是否同时支付最近节点的工程款

	/** 合计加入当前工程款和所选杂费的金额 */
	private void updateTotalPay() {
		// Example: selected fees of 30 and 20.5 with latestWorkMoney true and a first stage of
		// 1000 give 1050.5, shown as "￥1050.50". With no fees and the flag false, the total is 0
		// and the pay button is disabled. This reads contract directly, so it must only run after
		// a successful load.
		BigDecimal total = new BigDecimal(0.0);
		if (multCharges.size() != 0)
			for (int i = 0; i < multCharges.size(); i++) {
				total = total.add(new BigDecimal(multCharges.get(i).value));
			}
		// 有最近节点的工程款并且被勾选
		if (contract.contract_money_stage!=null&&contract.contract_money_stage.size() > 0 && latestWorkMoney)
			total = total.add(new BigDecimal(contract.contract_money_stage.get(0).pay_amount));
		totalPay = total;
		totalMoneyTx.setText("￥"+formatToString(totalPay.doubleValue()));
		// Pay stays enabled only for a strictly positive total; a total of 0 removes its click
		// listener.
		if(totalPay.doubleValue()>0){
			setPaymentEnable(true);
		}else
			setPaymentEnable(false);
	}
	private LoadingView loadingView;
	/**
	 * Last loaded contract. It is null until the first successful load and is replaced on each
	 * refresh.
	 */
	private ContractDetailV2 contract;

	/**
	 * Launches the screen. latestSchedule is not stored in a field; fillData reads it straight
	 * from the intent on every load, and only the value 4 shows the completed status.
	 */
	public static void showActivity(Context aty, int contract_id, int order_id, int measure_id, int chief_id, int latestSchedule, int address_id) {
		Intent it = new Intent(aty, DecorationContractActivity.class);
		it.putExtra("contract_id", contract_id);
		it.putExtra("order_id", order_id);
		it.putExtra("measure_id", measure_id);
		it.putExtra("chief_id", chief_id);
		it.putExtra("latestSchedule", latestSchedule);
		it.putExtra("address_id", address_id);//业主的地址id
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEvent(DecorationContractActivity.class.getName());
		setContentView(R.layout.activity_decoration_contract);
		// The order matters: widgets must exist before listeners attach, and initListener creates
		// loadingView, which initData then uses.
		initWidget();
		initListener();
		initData();
	}

	@Override
	public void initWidget() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		tvRight = (ImageView) findViewById(R.id.tvRight);
		mRlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		mContractIdNumTx = (TextView) findViewById(R.id.decoration_contract_mine_id_num_tx);
		mContractPayStatusTx = (TextView) findViewById(R.id.decoration_contract_mine_pay_status_tx);
		mContractPendingPayTx = (TextView) findViewById(R.id.decoration_contract_mine_pending_pay_tx);
		mContractMoneyEditTx = (TextView) findViewById(R.id.decoration_contract_mine_money_edit_tx);
		mContractPendingPayDescTx = (TextView) findViewById(R.id.decoration_contract_mine_pending_pay_desc_tx);
		mContractPendingPayLv = (ListViewForScrollView) findViewById(R.id.decoration_contract_mine_pending_pay_lv);
		mPendingPayLl = (LinearLayout) findViewById(R.id.pending_pay_ll);
		mServiceFeeLy = (LinearLayout) findViewById(R.id.decoration_contract_mine_service_charge_ll);
		mContractServiceChargeLv = (ListViewForScrollView) findViewById(R.id.decoration_contract_mine_service_charge_lv);
		mPaidContractDesc = (TextView) findViewById(R.id.paid_contract_desc);
		mArrow = (ImageView) findViewById(R.id.arrow);
		mContractPayFinishMoneyTx = (TextView) findViewById(R.id.decoration_contract_mine_pay_finish_money_tx);
		mContractPayFinishLv = (ListViewForScrollView) findViewById(R.id.decoration_contract_mine_pay_finish_lv);
		mContractPayFinishLl = (LinearLayout) findViewById(R.id.decoration_contract_mine_pay_finish_ll);
		mContractDetailRl = (RelativeLayout) findViewById(R.id.decoration_contract_mine_detail_rl);
		mContractPrf = (PullToRefreshScrollView) findViewById(R.id.decoration_contract_mine_prf);
		totalMoneyTx = (TextView) findViewById(R.id.decoration_contract_mine_money_total_tx);
		mContractGoPayLl = (LinearLayout) findViewById(R.id.decoration_contract_mine_money_pay_ll);
		contractStatusLy = (LinearLayout) findViewById(R.id.decoration_contract_mine_contarct_status_ll);
		paidContractRl = (RelativeLayout) findViewById(R.id.paid_contract_rl);
	}

	@Override
	public void initListener() {
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreOperateDialog();
			}
		});
		mIvBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		// 修改工程款金额
		mContractMoneyEditTx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text doubles as the mode: "编辑" means view mode, and "保存" means the
				// amount is being edited.
				String event = ((TextView) v).getText().toString();
				switch (event) {
				case "编辑":
					MobclickAgent.onEvent(DecorationContractActivity.this, "122260022");
					// Edit mode starts only after the user confirms this dialog; until then
					// nothing changes.
					NiftyDialog.newInstance(DecorationContractActivity.this).withMessageNoTitle("请与工长协商一致后,再进行工程款金额的调整！").withBtnOKText("去调整").
					withBtnOkClick(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContractMoneyEditTx.setText("保存");
							pendingPayAdapter.changeEvent("编辑");
							pendingPayAdapter.notifyDataSetChanged();
							// Payment and the first-row toggle are blocked while editing, so a
							// half-typed amount cannot be paid or toggled.
							setPaymentEnable(false);
							setItemClickEnable(false);
						}
					}).show();
					break;
				case "保存":
					AndroidUtil.hideSoftInput(DecorationContractActivity.this);
					// Payment is re-enabled first, and updateTotalPay below turns it off again if
					// the total is 0.
					setPaymentEnable(true);
					mContractMoneyEditTx.setText("编辑");
					pendingPayAdapter.changeEvent("保存");
					// The input is read from the first visible row of the list, which is taken as
					// the first pending stage.
					EditText moneyEt = ((EditText) mContractPendingPayLv.getChildAt(0).findViewById(R.id.pending_pay_money_edit_et));
					String editMoney = moneyEt.getText().toString();
					// Empty or unparsable input keeps the previous amount. For example, "1500"
					// sets the first stage to 1500.0, while "abc" leaves it as it was.
					if (!TextUtils.isEmpty(editMoney)) {
						try {
							contract.contract_money_stage.get(0).pay_amount = Double.parseDouble(editMoney);
						} catch (NumberFormatException e) {
							// keep the previous amount
						}
					}
					// Refreshing with the current flag keeps the row's selected state, and the
					// total then picks up the new amount if the stage is selected.
					pendingPayAdapter.refresh(contract.contract_money_stage, latestWorkMoney);
					updateTotalPay();
					setItemClickEnable(true);
					break;
				}
			}
		});
		contractStatusLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DecorationContractActivity.this, "122260021");
				// Contract data is read at click time, so these rows work only once a load has
				// filled contract.
				SignRecordActivity.showActivity(DecorationContractActivity.this, contract.reach_list);
			}
		});

		mContractDetailRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DecorationContractActivity.this, "122260023");
				WebActivity.start(DecorationContractActivity.this, "合同详情", contract.contract_detail_link);
			}
		});

		mContractPayFinishLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaymentHistoryActivity.showActivity(DecorationContractActivity.this, contract.contract_pay_history);
			}
		});

		// Its refresh callback reloads the contract; the 50 is passed to LoadingView as it stands.
		loadingView = new LoadingView(this, 50, new LoadingView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}

	private void setPaymentEnable(boolean isEnable) {
		if (isEnable) {
			// Enabled state: a selector background and a listener that starts goPay.
			mContractGoPayLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_nff9000_pff7200_selector));
			mContractGoPayLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goPay();
				}
			});
		} else {
			// Disabled state: a flat color and no listener, so taps do nothing.
			mContractGoPayLl.setBackgroundColor(getResources().getColor(R.color.lib_color_1));
			mContractGoPayLl.setOnClickListener(null);
		}
	}

	/** true: 设置跳转， false: 去掉跳转 */
	private void setItemClickEnable(boolean isClick) {
		// Clearing the listener also turns off the first-row toggle while the amount is being
		// edited.
		if (!isClick)
			mContractPendingPayLv.setOnItemClickListener(null);
		else {
			mContractPendingPayLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 点击第一项时切换是否支付最近节点的工程款
					if (position == 0) {
						if (latestWorkMoney)
							latestWorkMoney = false;
						else
							latestWorkMoney = true;
						pendingPayAdapter.refresh(contract.contract_money_stage, latestWorkMoney);
						updateTotalPay();
					}
				}
			});
		}
	}

	private void goPay() {
		// Each selected fee becomes one ServiceParams entry, in selection order.
		List<ServiceParams> tempList = new ArrayList<ServiceParams>();
		if (multCharges.size() > 0) {
			for (int i = 0; i < multCharges.size(); i++) {
				tempList.add(multCharges.get(i).getServiceParams());
			}
		}

		// The stage amount is sent as text. It is "0" when the stage is not selected or none
		// exists; otherwise it is the first stage with two decimals, so 1000 becomes "1000.00".
		String money = "0";
		if (contract.contract_money_stage != null && contract.contract_money_stage.size() > 0 && latestWorkMoney)
			money = AndroidUtil.formatToString(contract.contract_money_stage.get(0).pay_amount, "#0.00");
		// The event attribute records whether any extra fee is included.
		MobclickAgent.onEvent(this, "122260024", tempList.size() > 0 ? "有" : "无");
		// onFinish does nothing here, and only errors are surfaced as toasts.
		PayManager.getInstance().payByLink(this, contract.pay_link_params, tempList, money, new Callback<Boolean>() {

			@Override
			public void onFinish(Boolean result) {

			}

			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(msg);
			}

			@Override
			public void onNetworkError(boolean isNetworkErr) {
				ToastUtil.showError(isNetworkErr);
			}
		});
	}

	private void loadData() {
		// The user code and all five ids come from fields set in initData.
		API.me().contractDetailV2(CC.getUCode(), contractId, order_id, measure_id, chiefId, address_id).go(new Callback<ContractDetailV2>() {

			@Override
			public void onFinish(ContractDetailV2 result) {
				// A null result shows the empty state and keeps any previously loaded contract.
				if (result == null) {
					loadingView.showEmpty();
					return;
				}
				loadingView.dismiss();
				dismissBar();
				// contract is replaced before fillData, since fillData and every later handler
				// read this field.
				contract = result;
				fillData();
			}

			@Override
			public void onError(int code, String msg) {
				loadingView.showLoadError();
				dismissBar();
				ToastUtil.show(msg);
			}

			@Override
			public void onNetworkError(boolean isNetworkErr) {
				loadingView.showLoadError();
				dismissBar();
				ToastUtil.showError(isNetworkErr);
			}
		});
	}

	/**
	 * 对页面的数据设置初始化加载展示(刷新与加载结束之后)
	 */
	private void fillData() {
		// 合同号
		mContractIdNumTx.setText("合同号:" + contract.contract_sn);
		// 当前合同状态
		if (getIntent().getIntExtra("latestSchedule", 0) == 4) {
			// The status text depends only on the latestSchedule extra, not on the loaded
			// contract.
			mContractPayStatusTx.setText("工程已竣工");
		} else
			mContractPayStatusTx.setText("合同已支付");
		if (contract.contract_money_stage != null && contract.contract_money_stage.size() != 0) {
			mPendingPayLl.setVisibility(View.VISIBLE);
			// A new adapter is built on each load and item clicks are switched back on, so a
			// refresh lifts the click lock set during amount editing.
			pendingPayAdapter = new ContractPendingPayAdapter(this);
			mContractPendingPayLv.setAdapter(pendingPayAdapter);
			pendingPayAdapter.refresh(contract.contract_money_stage, latestWorkMoney);
			setItemClickEnable(true);
		} else
			mPendingPayLl.setVisibility(View.GONE);

		// 加载服务费(杂费)
		multCharges.clear();
		// Clearing first keeps a refresh from counting the same fee twice. The list is then
		// reseeded only from fees whose checked value is 1.
		if (contract.service_fee != null && contract.service_fee.size() != 0) {
			mServiceFeeLy.setVisibility(View.VISIBLE);
			optionalAdapter = new ContractOptionalV2Adapter(this, mHandler);
			mContractServiceChargeLv.setAdapter(optionalAdapter);
			optionalAdapter.setList(contract.service_fee);
			// 根据 服务绑定 将杂费中默认勾选的加到multCharges中
			if (contract.service_fee != null && contract.service_fee.size() > 0) {
				for (int i = 0; i < contract.service_fee.size(); i++) {
					if (contract.service_fee.get(i).checked == 1) {
						multCharges.add(contract.service_fee.get(i));
					}
				}
			}
		} else
			mServiceFeeLy.setVisibility(View.GONE);
		// 加载支付完成的列表
		if (contract.contract_pay_history != null && contract.contract_pay_history.size() != 0) {
			mContractPayFinishLl.setVisibility(View.VISIBLE);
			paidAdapter = new ContractPaidAdapter(this);
			mContractPayFinishLv.setAdapter(paidAdapter);
			paidAdapter.setList(contract.contract_pay_history);
			// Sum of all past payments; for example, payments of 2000 and 500.5 show as
			// "￥2500.50".
			BigDecimal payHistoryTotal = new BigDecimal(0.0);
			for (int i = 0; i < contract.contract_pay_history.size(); i++) {
				payHistoryTotal = payHistoryTotal.add(new BigDecimal(contract.contract_pay_history.get(i).pay_amount));
			}
			mContractPayFinishMoneyTx.setText("￥" + AndroidUtil.formatToString(payHistoryTotal.doubleValue(), "#0.00"));
		} else
			mContractPayFinishLl.setVisibility(View.GONE);
		// The pay bar is hidden when there are neither pending stages nor fees. The total is
		// computed only in the other branch, so updateTotalPay is not reached when there is
		// nothing to pay.
		if (mPendingPayLl.getVisibility() == View.GONE && mServiceFeeLy.getVisibility() == View.GONE)
			mContractGoPayLl.setVisibility(View.GONE);
		else {
			mContractGoPayLl.setVisibility(View.VISIBLE);
			updateTotalPay();
		}
	}

	@Override
	public void initData() {
		contractId = getIntent().getIntExtra("contract_id", 0);
		order_id = getIntent().getIntExtra("order_id", 0);
		measure_id = getIntent().getIntExtra("measure_id", 0);
		chiefId = getIntent().getIntExtra("chief_id", 0);
		address_id = getIntent().getIntExtra("address_id", 0);
		// This only shows the loading state. loadData is called only from loadingView's refresh
		// callback and from onRefresh.
		loadingView.showLoading();
	}

	/**
	 * Gives at least one integer digit and exactly two decimals: 0.5 becomes "0.50", and 1234.5
	 * becomes "1234.50".
	 */
	public static String formatToString(double format) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(format);
	}

	private void showMoreOperateDialog() {
		// Does nothing until a contract has loaded.
		if (contract == null)
			return;
		final List<String> clickList = new ArrayList<String>();
		// The quote item appears only when a quote id exists, so the list holds two or three items
		// and the positions of the other items shift.
		if (contract.chief_list.quota_id > 0 || !TextUtils.isEmpty(contract.chief_list.afw_quota_id))
			clickList.add("查看报价单");
		clickList.add("查看设计图");
		clickList.add("查看测量图");
		ListDialog.newInstance(this).withItemClick(new ListDialog.OnItemClickListener() {
			@Override
			public void onItemClickListener(int position) {
				handleJump(position, clickList);
			}
		}).fillData(clickList).show();

	}

	private void handleJump(int position, List<String> clickList) {
		// Switching on the label rather than the position keeps each action correct whichever
		// items were added.
		switch (clickList.get(position)) {
		case "查看报价单":
			MobclickAgent.onEvent(DecorationContractActivity.this, "122260018");
			QuotePreviewActivity.start(DecorationContractActivity.this, contract.chief_list.quota_id + "", contract.chief_list.chief_name, contract.chief_list.afw_quota_id);
			break;
		case "查看设计图":
			MobclickAgent.onEvent(DecorationContractActivity.this, "122260020");
			// Both a positive design_id and a non-empty link are needed; otherwise a toast says no
			// design has been provided yet.
			if (contract.chief_list.design_id > 0 && !TextUtils.isEmpty(contract.chief_list.view_afw_plan)) {
				WebActivity.start(DecorationContractActivity.this, contract.chief_list.chief_name + "设计图", contract.chief_list.view_afw_plan);
			} else
				ToastUtil.showLongToast(DecorationContractActivity.this, "工长还未提供设计图哦");
			break;
		case "查看测量图":
			MobclickAgent.onEvent(DecorationContractActivity.this, "122260019");
			// Order of preference: the in-app drawing when gauge_status is 1 and house_num is
			// present, then a web page for view_plan when gauge_id is positive, then a toast.
			if (contract.chief_list.gauge_status == 1 && !TextUtils.isEmpty(contract.chief_list.house_num)) {
				AifuwoManager.getInstance().startDraw(DecorationContractActivity.this, String.valueOf(contract.chief_list.house_num), contract.chief_list.measure_id);
			} else if (contract.chief_list.gauge_id > 0 && !TextUtils.isEmpty(contract.chief_list.view_plan)) {
				WebActivity.start(DecorationContractActivity.this, (contract.chief_list.name + "的测量图"), contract.chief_list.view_plan);
			} else
				ToastUtil.showLongToast(DecorationContractActivity.this, "工长还未提供测量图哦");
			break;
		}
	}

	/**
	 * Pull-down reload: shows the bar, and the loadData outcomes that deliver a contract or an
	 * error dismiss it.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		showBar();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-time tracking starts here and ends in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
