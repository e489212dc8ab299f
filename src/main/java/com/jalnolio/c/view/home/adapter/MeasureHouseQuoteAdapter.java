/*
 * Shows one row per OrderChief and picks the row's buttons from mIndexState, which is either the
 * measure-and-quote stage or the sign-and-pay stage. getView sets each button's visibility and
 * text from the chief's fields. It stores a tag on each button, either the OrderChief itself or a
 * one-entry map from the chief to a Boolean or Integer code, and gives every button the shared
 * listener. The listener switches on the clicked view's id, casts the tag back, and opens the
 * quote preview, the drawings dialog, the contact dialog, payment or signing, or calls
 * OnUrgeOrSelectTaListener. The two dialogs are kept in fields, and their inner rows feed back
 * into the same listener, which closes the dialog after acting.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.aifuwo.AifuwoManager;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.OrderChief;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.PayManager;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.decoration.activity.QuotePreviewActivity;
import com.jalnolio.c.view.decoration.activity.SignActivity;
import com.jalnolio.c.view.decoration.view.CheckDrawingsDialog;
import com.jalnolio.c.view.decoration.view.ContactChiefDialog;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @desc 量房报价对接 和 支付对接
 */
public class MeasureHouseQuoteAdapter extends NiftyListAdapter<OrderChief> {
    /**
     * Chooses which branch of getView builds a row. It is compared with
     * Homepage.INT_USER_STATE_MEASURE and INT_USER_STATE_SIGN_PAY, and any other value only logs.
     */
    private int mIndexState = 2;//默认状态
    /**
     * Gets the urge and select-TA actions; it may be null, and every use checks for that first.
     */
    private OnUrgeOrSelectTaListener mOnUrgeOrSelectListener;
    private Handler mHandler;
    /**
     * showDialog replaces this with a new instance on each call, so the linCall and linMessage
     * cases dismiss the most recently shown contact dialog.
     */
    private ContactChiefDialog mChiefDialog;
    /**
     * A single instance reused for every row; showCheckDrawingsDialog rebinds its inner rows to
     * the clicked chief each time.
     */
    private CheckDrawingsDialog mCheckDrawingsDialog;
    private String mUCode;
    private int orderId;
    private int orderPosition;

    /**
     * Affects only rows bound after the call; the adapter does not refresh itself here.
     */
    public void setIndexState(int status) {
        mIndexState = status;
    }

    public MeasureHouseQuoteAdapter(Activity context, OnUrgeOrSelectTaListener listener) {
        super(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;

        mHandler = new Handler(Looper.myLooper());
        // Both dialogs are built once from the adapter's context; the contact dialog is rebuilt
        // later in showDialog.
        mCheckDrawingsDialog = CheckDrawingsDialog.newInstance(getContext());
        mChiefDialog = ContactChiefDialog.newInstance(getContext());
        mUCode = AccountManager.getInstance().getUcode();
        mOnUrgeOrSelectListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the cached
        // ViewHolder lookups are reused from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(
                    R.layout.item_measure_house_quote, null);
            holder.headImg = (ImageView) convertView
                    .findViewById(R.id.iv_head_img);
            holder.tvForemanName = (TextView) convertView
                    .findViewById(R.id.tvForemanName);
            holder.tvStatusTx = (TextView) convertView
                    .findViewById(R.id.iv_status_tx);
            holder.btnOffer = (Button) convertView
                    .findViewById(R.id.btn_offer);
            holder.btnDesign = (Button) convertView
                    .findViewById(R.id.btn_design);
            holder.btnSelectTaSign = (Button) convertView
                    .findViewById(R.id.btn_select_ta_sign);
            holder.tvAttachTx = (TextView) convertView
                    .findViewById(R.id.tv_attach_tx);
            holder.btnOutsideOperate = (Button) convertView
                    .findViewById(R.id.btn_outside_operate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The chief for this position; every button tag set below refers to this object.
        final OrderChief chief = getList().get(position);
        ImageLoader.load(chief.pic_url).loading(R.drawable.default_head_square).in(holder.headImg);
        // Clicking the head image only records an analytics event, with the row position as its
        // value.
        holder.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getContext(), "200260010", String.valueOf(position));
            }
        });

        holder.tvForemanName.setText(chief.name);
        holder.tvStatusTx.setText(chief.chief_order_status);
        // Measure stage: the text, design and offer views are shown first, then narrowed down by
        // chief_status.
        if (mIndexState == Homepage.INT_USER_STATE_MEASURE) {
            holder.btnOutsideOperate.setVisibility(View.GONE);
            holder.tvAttachTx.setVisibility(View.VISIBLE);//显示
            holder.btnDesign.setVisibility(View.VISIBLE);
            holder.btnOffer.setVisibility(View.VISIBLE);
            //状态10、20只显示量房描述
            if (chief.chief_status == 10 || chief.chief_status == 20) {
                holder.tvAttachTx.setVisibility(View.VISIBLE);//显示
                holder.btnDesign.setVisibility(View.GONE);
                holder.btnOffer.setVisibility(View.GONE);
                holder.btnSelectTaSign.setVisibility(View.GONE);
                holder.tvAttachTx.setText(chief.measure_desc_status);
            } else if (chief.chief_status == 30 || chief.chief_status == 40) {
                holder.tvAttachTx.setVisibility(View.GONE);//隐藏
                //状态30显示查看测量图按钮
                if (chief.chief_status == 30) {
                    holder.btnDesign.setVisibility(View.VISIBLE);
                    // The Boolean is read back in the btn_design case: true opens the drawings
                    // dialog, and false opens the contact dialog so the user can press for the
                    // drawings.
                    Map<OrderChief, Boolean> designTag = new HashMap<>();
                    // Drawings count as available when house_num is set and gauge_status is 1, or
                    // when design_id or gauge_id is positive. For example, an empty house_num with
                    // design_id 5 gives true, while all ids 0 and an empty house_num give false
                    // and the urge text.
                    if ((!TextUtils.isEmpty(chief.house_num) && chief.gauge_status == 1)
                            || chief.design_id > 0 || chief.gauge_id > 0) {
                        holder.btnDesign.setText(getContext().getString(R.string.look_measure_design_image));
                        designTag.put(chief, true);
                    } else {
                        holder.btnDesign.setText(getContext().getString(R.string.urge_measure_image));
                        designTag.put(chief, false);
                    }
                    holder.btnDesign.setTag(designTag);
                    holder.btnDesign.setOnClickListener(listener);
                } else {
                    holder.btnDesign.setVisibility(View.GONE);
                }
                //查看报价单
                if ((chief.quota_type == 3 && TextUtils.isEmpty(chief.afw_quota_id))
                        || (chief.quota_type != 3 && chief.quota_id <= 0)) {
                    holder.btnOffer.setVisibility(View.GONE);
                } else {
                    Map<OrderChief, Boolean> tag = new HashMap<>();
                    holder.btnOffer.setVisibility(View.VISIBLE);
                    holder.btnOffer.setOnClickListener(listener);
                    holder.btnOffer.setText(getContext().getString(R.string.look_offer));
                    // Only true is stored here, so in the btn_offer case a click always takes the
                    // quote-preview branch.
                    tag.put(chief, true);
                    holder.btnOffer.setTag(tag);
                }
                //平台工长显示选择TA签约按钮
                if (chief.is_platform == 1) {
                    holder.btnSelectTaSign.setVisibility(View.VISIBLE);
                    holder.btnSelectTaSign.setOnClickListener(listener);
                    holder.btnSelectTaSign.setTag(chief);
                } else {
                    holder.btnSelectTaSign.setVisibility(View.GONE);
                }
            } else {
                // Any other status only logs; the views keep the visibility set at the top of this
                // branch.
                LogUtil.e("MeasureHouseQuoteAdapter", "chief_order_status value is't exist");
            }
        } else if (mIndexState == Homepage.INT_USER_STATE_SIGN_PAY) {
            holder.btnOutsideOperate.setVisibility(View.VISIBLE);
            holder.tvAttachTx.setVisibility(View.GONE);//隐藏
            holder.btnDesign.setVisibility(View.GONE);
            holder.btnOffer.setVisibility(View.GONE);
            holder.btnSelectTaSign.setVisibility(View.GONE);
            // The code is read back in the btn_outside_operate case: 1 pays online, 2 urges the
            // chief to create the contract, and 3 opens signing.
            Map<OrderChief, Integer> tagMap = new HashMap<>();
            // An existing contract (contract_id > 0) always means payment, whatever the other
            // fields hold.
            if (chief.contract_id > 0) {
                holder.btnOutsideOperate.setText("在线支付");
                tagMap.put(chief, 1);
                holder.btnOutsideOperate.setTag(tagMap);
                holder.btnOutsideOperate.setOnClickListener(listener);
            } else {
                // A platform chief with no contract copy gets the urge action; every other case
                // gets code 3, which passes contract_copy_id to the signing screen.
                if (TextUtils.isEmpty(chief.contract_copy_id) && chief.is_platform == 1) {
                    holder.btnOutsideOperate.setText("催ta建合同");
                    tagMap.put(chief, 2);
                    holder.btnOutsideOperate.setTag(tagMap);
                } else {
                    holder.btnOutsideOperate.setText("去签约");
                    tagMap.put(chief, 3);
                    holder.btnOutsideOperate.setTag(tagMap);
                }
                holder.btnOutsideOperate.setOnClickListener(listener);
            }
        } else {
            LogUtil.e("MeasureHouseQuoteAdapter", "mIndexState value is " + mIndexState);
        }
        return convertView;
    }

    /**
     * Shared by the row buttons and by the views inside both dialogs. Each case casts getTag to
     * the type that the binding code stored for that id, so a tag's type and its id must stay
     * matched.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_select_ta_sign:
                    MobclickAgent.onEvent(getContext(), "200260016");//量房报价选择TA点击数
                    final OrderChief selectChief = (OrderChief) v.getTag();
                    // Only pressing OK in this confirmation calls onSelectTa; dismissing the
                    // dialog does nothing.
                    NiftyDialog dialog = NiftyDialog.newInstance(getContext()).withMessageNoTitle("请确定已与工长签订施工合同。\n点击确定继续签约?");
                    dialog.withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mOnUrgeOrSelectListener) mOnUrgeOrSelectListener.onSelectTa(selectChief);
                        }
                    }).show();
                    break;
                // linCall and linMessage live in the contact dialog, where showDialog tags them
                // with the chief; after acting they close that dialog.
                case R.id.linCall://电话
                    OrderChief mCallChief = (OrderChief) v.getTag();
                    MobclickAgent.onEvent(getContext(), "122220001","打给工长");//点击打电话
                    if (null != mCallChief) AndroidUtil.call(mCallChief.chief_mobile, null);

                    if (null != mChiefDialog && mChiefDialog.isShowing())
                        mChiefDialog.dismiss();
                    break;
                case R.id.linMessage://聊天
                    OrderChief mCallChief1 = (OrderChief) v.getTag();
                    MobclickAgent.onEvent(getContext(), "122220001","在线沟通");//点击聊天
                    if (null != mCallChief1) ChatActivity.showActivity(getContext(), mCallChief1.chat_id, mCallChief1.pic_url, mCallChief1.chief_name,mCallChief1.chief_mobile);

                    if (null != mChiefDialog && mChiefDialog.isShowing())
                        mChiefDialog.dismiss();
                    break;
                // The measure-drawings row of the drawings dialog. With gauge_status 1 and a
                // house_num it opens the in-app drawing; otherwise it falls back to the view_plan
                // web page, or a toast if that is empty.
                case R.id.decoration_construction_check_measure_drawings_rl:
                    OrderChief mCallChief2 = (OrderChief) v.getTag();
                    MobclickAgent.onEvent(getContext(),
                            "122240014", "量房报价");//点击查看量房图
                    if (mCallChief2.gauge_status == 1 && !TextUtils.isEmpty(mCallChief2.house_num)) {
                        AifuwoManager.getInstance().startDraw(getContext(), String.valueOf(mCallChief2.house_num), mCallChief2.measure_id);
                    } else {
                        if (!TextUtils.isEmpty(mCallChief2.view_plan)) {
                            WebActivity.start(getContext(), mCallChief2.name + "测量图", mCallChief2.view_plan);
                        } else {
                            ToastUtil.showLongToast(getContext(), "工长还未提供测量图哦");
                        }
                    }

                    if (mCheckDrawingsDialog.isShowing()) {
                        mCheckDrawingsDialog.dismiss();
                    }
                    break;
                // The design-drawings row opens view_afw_plan in a web page, or shows a toast when
                // it is empty, and then closes the dialog.
                case R.id.decoration_construction_check_design_drawings_rl:
                    OrderChief mCallChief3 = (OrderChief) v.getTag();
                    MobclickAgent.onEvent(getContext(),
                            "122240015", "量房报价");//点击查看设计图
                    if (!TextUtils.isEmpty(mCallChief3.view_afw_plan)) {
                        WebActivity.start(getContext(), mCallChief3.name + "设计图", mCallChief3.view_afw_plan);
                    }  else {
                        ToastUtil.showLongToast(getContext(), "工长还未提供设计图哦");
                    }
                    if (mCheckDrawingsDialog.isShowing()) {
                        mCheckDrawingsDialog.dismiss();
                    }
                    break;
                // The map holds the single entry set in getView, so the loop runs once; true opens
                // the quote preview and false opens the contact dialog.
                case R.id.btn_offer:
                    Map<OrderChief, Boolean> tag = (Map<OrderChief, Boolean>) v.getTag();
                    Iterator<Map.Entry<OrderChief, Boolean>> iter = tag.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<OrderChief, Boolean> entry = iter.next();
                        OrderChief chief = entry.getKey();
                        boolean bln = entry.getValue();
                        if (bln) {
                            MobclickAgent.onEvent(getContext(), "200260012");//查看报价单
                            // quota_id is passed as a string next to afw_quota_id, so a type 3
                            // quote sends "0" or whatever quota_id holds together with its afw id.
                            QuotePreviewActivity.start(getContext(), chief.quota_id + "", chief.chief_name, chief.afw_quota_id);
                        } else {
                            MobclickAgent.onEvent(getContext(), "300240023");//推荐、选定工长
                            showDialog(chief);
                        }
                    }
                    break;
                case R.id.btn_design:
                    MobclickAgent.onEvent(getContext(), "200260011");//查看设计图
                    Map<OrderChief, Boolean> designTag = (Map<OrderChief, Boolean>) v.getTag();
                    Iterator<Map.Entry<OrderChief, Boolean>> iterD = designTag.entrySet().iterator();
                    while (iterD.hasNext()) {
                        Map.Entry<OrderChief, Boolean> entry = iterD.next();
                        OrderChief chief = entry.getKey();
                        boolean bln = entry.getValue();
                        // True means drawings exist, so the drawings dialog is opened for this
                        // chief; false opens the contact dialog instead.
                        if (bln) {
                            StringBuilder chiefName = new StringBuilder();
                            if (StringUtil.convertToArray(chief.chief_name, ":").length == 2) {
                                chiefName.append(StringUtil.convertToArray(chief.chief_name, ":")[1] + "的");
                            }
                            showCheckDrawingsDialog(chief);
                        } else {
                            showDialog(chief);
                        }
                    }
                    break;
                case R.id.btn_outside_operate:
                    Map<OrderChief, Integer> tagMap = (Map<OrderChief, Integer>) v.getTag();
                    // Only rows bound in the sign-and-pay stage set this tag, so a null tag is
                    // skipped.
                    if (tagMap != null) {
                        Iterator<Map.Entry<OrderChief, Integer>> iterator = tagMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<OrderChief, Integer> entry = iterator.next();
                            OrderChief chief = entry.getKey();
                            int num = entry.getValue();
                            if (num == 1) {
                                MobclickAgent.onEvent(getContext(), "200260015");//在线支付
                                // Payment is started from the chief's pay_link_params.
                                PayManager.getInstance().payByLink(getContext(), chief.pay_link_params, null,
                                        "0", null);
                            } else if (num == 2) {
                                MobclickAgent.onEvent(getContext(), "200260013");//催ta建合同
                                if (null != mOnUrgeOrSelectListener) mOnUrgeOrSelectListener.onUrge(chief);
                            } else if (num == 3) {
                                MobclickAgent.onEvent(getContext(), "200260014");//去签约
                                SignActivity.showActivity(getContext(), chief.contract_copy_id);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the row's view lookups so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView headImg;
        TextView tvForemanName;
        TextView tvStatusTx;
        Button btnOffer;
        Button btnDesign;
        Button btnSelectTaSign;
        TextView tvAttachTx;
        Button btnOutsideOperate;
    }

    /**
     * Rebinds both dialog rows to the listener with the given chief on every call, so the dialog
     * acts on the most recently clicked row; it is shown only if not already visible.
     */
    private void showCheckDrawingsDialog(OrderChief chief) {
        View measureDrawingsView = mCheckDrawingsDialog.view.findViewById(R.id.decoration_construction_check_measure_drawings_rl);
        measureDrawingsView.setOnClickListener(listener);
        measureDrawingsView.setTag(chief);

        View designDrawingsView = mCheckDrawingsDialog.view.findViewById(R.id.decoration_construction_check_design_drawings_rl);
        designDrawingsView.setOnClickListener(listener);
        designDrawingsView.setTag(chief);

        if (!mCheckDrawingsDialog.isShowing()) {
            mCheckDrawingsDialog.show();
        }
    }

    private void showDialog(OrderChief chief) {
        // A fresh dialog is built on each call, and its message and call rows are tagged with the
        // chief for the linMessage and linCall cases.
        mChiefDialog = ContactChiefDialog.newInstance(getContext());
        View msg = mChiefDialog.view.findViewById(R.id.linMessage);
        msg.setOnClickListener(listener);
        msg.setTag(chief);
        View call = mChiefDialog.view.findViewById(R.id.linCall);
        call.setOnClickListener(listener);
        call.setTag(chief);
        if (!mChiefDialog.isShowing()) {
            mChiefDialog.show();
        }
    }

    /**
     * Implemented by the host to handle the two actions this adapter does not perform itself.
     */
    public interface OnUrgeOrSelectTaListener {
        void onUrge(OrderChief chief);//催工长建合同
        void onSelectTa(OrderChief chief);//选择TA签约
    }

}
