/*
 * Lazily created singleton of helpers for the decoration order screens. It builds the "more" menu
 * for an OrderChief, asks fragments to refresh through CC and activities through EventBus events,
 * splits delimited strings, and routes to the right evaluation activity. It can also save a child
 * tab index and address id per user in the default SharedPreferences before restarting
 * TabActivity. The action strings are the menu labels themselves, so callers compare them against
 * the constants.
 */
package com.jalnolio.c.view.decoration.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.decoration.activity.CompleteCommentActivity;
import com.jalnolio.c.view.decoration.activity.NodeAmountActivity;
import com.jalnolio.common.util.RefreshEvent;
import com.jalnolio.hive.util.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DecorationManager {

	private static DecorationManager instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized DecorationManager getInstance() {
		if (instance == null) {
			instance = new DecorationManager();
		}
		return instance;
	}

	/**
	 * Opened once, when the instance is built, from the application context.
	 */
	private SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(App.getContext());

	/**
	 * 查看报价单
	 */
	public static final String DM_CHCK_QUOTATION = "查看报价单";
	/**
	 * 查看测量图
	 */
	public static final String DM_CHCK_MEASURE = "查看测量图";
	/**
	 * 查看设计图
	 */
	public static final String DM_CHCK_DESIGN = "查看设计图";
	/**
	 * 取消选中
	 */
	public static final String DM_CANCEL_SELECTED = "取消选中";
	/**
	 * 量房评价
	 */
	public static final String DM_GO_EVALUTE = "量房评价";
	/**
	 * 查看评价
	 */
	public static final String DM_CHCK_EVALUATE = "查看评价";

	/**
	 * Inner, non-static class, so each instance is tied to the DecorationManager that created it.
	 */
	public class OperationsManager implements Serializable {
		/**
		 * 是否显示
		 */
		public boolean visible;
		public List<String> actions;
	}

	/**
	 * 在更多栏显示的操作
	 */
	public OperationsManager moreActions(OrderChief order) {
		// Adds entries in a fixed order: quotation, measure, design, evaluate or view evaluation,
		// cancel selection.
		OperationsManager options = new OperationsManager();
		options.actions = new ArrayList<String>();
		if (order.quota_id > 0 || !TextUtils.isEmpty(order.afw_quota_id)) {
			options.actions.add(DM_CHCK_QUOTATION);
		}
		if ((order.gauge_status == 1 && !TextUtils.isEmpty(order.house_num))
				|| (order.gauge_id > 0 && !TextUtils.isEmpty(order.view_plan))) {
			options.actions.add(DM_CHCK_MEASURE);
		}
		if (order.design_id > 0 && !TextUtils.isEmpty(order.view_afw_plan)) {
			options.actions.add(DM_CHCK_DESIGN);
		}
		// rating_id 0 offers a new evaluation and a positive id offers viewing it; a negative id
		// adds neither.
		if (order.rating_id == 0) {
			options.actions.add(DM_GO_EVALUTE);
		}
		if (order.rating_id > 0) {
			options.actions.add(DM_CHCK_EVALUATE);
		}
		// Cancel selection needs no contract id, an empty contract copy id and chief_lock equal to
		// 10.
		if (order.contract_id <= 0 && TextUtils.isEmpty(order.contract_copy_id)
				&& (10 == order.chief_lock)) {
			options.actions.add(DM_CANCEL_SELECTED);
		}
		// A non-empty list always gets the measure and design entries, placed after the quotation
		// if there is one. Example: [quotation, evaluate] gives view_quota 1, then measure is
		// inserted at 1 and design at 2, giving [quotation, measure, design, evaluate].
		if (options.actions.size() > 0) {
			options.visible = true;
			int view_quota = options.actions.contains(DM_CHCK_QUOTATION) ? 1
					: 0;
			if (!options.actions.contains(DM_CHCK_MEASURE)) {
				options.actions.add(view_quota, DM_CHCK_MEASURE);
			}
			if (!options.actions.contains(DM_CHCK_DESIGN)) {
				options.actions.add(view_quota + 1, DM_CHCK_DESIGN);
			}
		} else {
			options.visible = false;
		}
		return options;
	}

	/**
	 * 刷新fragment
	 */
	public void syncRefreshFrgm(Class... refreshFrgms) {
		// Varargs with no arguments arrive as an empty array; null only comes from an explicit
		// null.
		if (refreshFrgms == null)
			return;
		for (int i = 0; i < refreshFrgms.length; i++) {
			// Each class is passed to CC.resetRefreshNoTime in turn.
			CC.resetRefreshNoTime(refreshFrgms[i]);
		}
	}

	/**
	 * 刷新acticity
	 */
	public void syncRefreshAct(String... refreshClss) {
		if (refreshClss == null)
			return;
		for (int i = 0; i < refreshClss.length; i++) {
			// Posts one RefreshEvent per name on the default EventBus; the subscribers decide
			// whether the name is theirs.
			EventBus.getDefault().post(new RefreshEvent(refreshClss[i]));
		}
	}

	/**
	 * 根据符号转换为数组
	 * 
	 * @param originalData
	 *            被转换的数据
	 * @param splitChar
	 *            转换的标识
	 */
	public String[] convertToArray(String originalData, String splitChar) {
		// Null or empty input returns null, not an empty array.
		String[] result = null;
		if (!TextUtils.isEmpty(originalData)) {
			// String.split treats splitChar as a regular expression and drops trailing empty
			// pieces. For example, "a, b ,c" split on "," gives ["a","b","c"] after trimming.
			result = originalData.split(splitChar);
			for (int i = 0; i < result.length; i++) {
				result[i] = result[i].trim();
			}
		}
		return result;
	}

	/**
	 * 评价
	 */
	public void goEvaluate(Context context, String chiefId, String contractId,
			String dynamicNode, String dynamicName, String id) {
		// Node code 401000 opens the completion comment screen; any other node opens
		// NodeAmountActivity. The two calls take contractId and chiefId in opposite order.
		if (TextUtils.equals(dynamicNode, "401000")) {
			// 竣工评价
			CompleteCommentActivity.showActivity(context, contractId, chiefId,
					dynamicNode, id);
		} else {
			NodeAmountActivity.showActivity(context, chiefId, contractId,
					dynamicNode, dynamicName, id);
		}
	}

	/**
	 * 进入fragment
	 */
	public void goChildFragment(Context context, int index, String addressId){
		// Keys end with the current user's id, so each account keeps its own value. Both commits
		// are synchronous and finish before TabActivity is started, so it can read them.
		sp.edit().putString("sg_manager_address_id_"+AccountManager.getInstance().getAccount().userid,
				 addressId).commit();
		sp.edit().putInt("sg_manager_child_index_"+AccountManager.getInstance().getAccount().userid,
				 index).commit();
		TabActivity.startAtyToClearSingle(context,index);
	}


}
