/*
 * Lists system messages using two view types: a normal message row and a single placeholder row
 * installed by setEmpty. Tapping a message passes its custom action to UniverseManager and then
 * marks it read through MessageManager. Long-pressing with a non-empty user code opens a confirm
 * dialog. Confirming calls the delete API, removes the message from the list when the call
 * finishes, and resets the refresh time of the homepage fragment chosen by the stored owner flag.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;

import java.util.ArrayList;
import java.util.List;

public class RemindAdapter extends NiftyListAdapter<SysMessage> {

    /**
     * View types must lie between 0 and getViewTypeCount() - 1, which is why these are 0 and 1 and
     * the count is 2.
     */
    private static final int MESSAGE = 0, EMPTY = 1;

    public RemindAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The identity check against emptyItem means a list set later, whose first element is a
        // real message, renders as MESSAGE even while isEmpty is still true.
        return isEmpty && position == 0 && getList().get(position) == emptyItem ? EMPTY : MESSAGE;
    }

    private boolean isEmpty = false;

    private SysMessage emptyItem;

    /**
     * Replaces the contents with one blank SysMessage that getItemViewType recognises by identity
     * and draws as the empty layout.
     */
    public void setEmpty() {
        List<SysMessage> list = new ArrayList<>();
        emptyItem = new SysMessage();
        list.add(emptyItem);
        setList(list);
        isEmpty = true;
    }

    static class ViewHolder {
        TextView nameTv, textTv, timeTv;
        ImageView stateImg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        switch (type) {
            case MESSAGE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = getInflater().inflate(R.layout.item_remind_list, null);
                    holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                    holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
                    holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                    holder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final SysMessage sysMessage = getList().get(position);
                // A null entry gets no listeners or text, so the row keeps whatever it was
                // inflated or recycled with.
                if (sysMessage != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UniverseManager.getInstance().handleMessageAction(getContext(), sysMessage.custom, sysMessage);
                            MessageManager.INSTANCE.setRead(sysMessage);
                        }
                    });
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //长按删除
                            if(!TextUtils.isEmpty(CC.getUCode())){
                                NiftyDialog.newInstance(getContext())
                                        .withMessage(getContext().getString(R.string.msg))
                                        .withBtnCancelText(getContext().getString(R.string.cancel_btn))
                                        .withBtnOKText(getContext().getString(R.string.del_btn))
                                        .withBtnOkClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //删除消息
                                                API.me().delSysMsg(CC.getUCode(), sysMessage.id).go(new Callback<String>() {
                                                    @Override
                                                    public void onFinish(String result) {
                                                        if(result != null){
                                                            ToastUtil.showLongToast(getContext(), result);
                                                        }
                                                        // Looks the message up by identity instead of using
                                                        // the captured position, because earlier removals
                                                        // may have shifted the list since this row was
                                                        // bound. If the message is already gone, indexOf
                                                        // returns -1 and nothing is removed.
                                                        int index = getList().indexOf(sysMessage);
                                                        if (index >= 0) {
                                                            remove(index);
                                                        }
                                                        // Reads "is_owner" from the "AccountInfo"
                                                        // preferences, defaulting to false, to pick whether
                                                        // HomepageHasOwnerFragment or
                                                        // HomepageNoOwnerFragment gets its refresh time
                                                        // reset.
                                                        SharedPreferences preferences = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
                                                        boolean isOwner = preferences.getBoolean("is_owner",false);
                                                        if(isOwner){
                                                            CC.resetRefreshTime(HomepageHasOwnerFragment.class);
                                                        }else{
                                                            CC.resetRefreshTime(HomepageNoOwnerFragment.class);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int code, String msg) {
                                                        // A null or empty server message falls back to the
                                                        // R.string.msg_del_error text.
                                                        String s = TextUtils.isEmpty(msg) ? getContext().getString(R.string.msg_del_error) : msg;
                                                        ToastUtil.showLongToast(getContext(), s);
                                                    }

                                                    @Override
                                                    public void onNetworkError(boolean isNetworkError) {
                                                        ToastUtil.showError(isNetworkError);
                                                    }
                                                });
                                            }
                                        })
                                        .show();
                            }
                            // Returning true consumes the long press even when no dialog was
                            // shown, so the click listener does not also fire.
                            return true;
                        }
                    });
                    // Visibility is set in both branches so a recycled row does not keep a
                    // previous message's icon.
                    if(!TextUtils.isEmpty(sysMessage.icon)){
                        holder.stateImg.setVisibility(View.VISIBLE);
                        ImageLoader.load(sysMessage.icon, holder.stateImg);
                    }else{
                        holder.stateImg.setVisibility(View.GONE);
                    }
                    holder.nameTv.setText(sysMessage.title);
                    holder.textTv.setText(sysMessage.content);
                    holder.timeTv.setText(sysMessage.add_time);
                }
                break;
            case EMPTY:
                // The placeholder is inflated fresh on each call and ignores convertView.
                convertView = getInflater().inflate(R.layout.empty_remind, null);
                break;

        }
        return convertView;
    }


	/**
	 * The position must be a valid index into the current list. The list is refreshed afterwards
	 * so the row disappears.
	 */
	public void remove(int position) {
		getList().remove(position);
		notifyDataSetChanged();
	}
}
