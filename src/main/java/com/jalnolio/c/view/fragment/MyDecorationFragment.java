/*
 * Shows the logged-in user's page: a list header with name, phone, avatar and a preview of the
 * newest chat message, above a pull-to-refresh list of decoration entries. The root view is
 * inflated once and reused on later onCreateView calls, and account data is loaded at creation
 * only when an account is logged in. onResume reloads the avatar and message preview and registers
 * msgListener, so incoming messages update the preview; onStop unregisters it. The first load and
 * every pull on the list call populateData, whose callback fills the adapter and ends the refresh
 * indicator.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.DecorationInfoManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.model.DecorationInfo;
import com.jalnolio.c.model.Friend;
import com.jalnolio.c.view.activity.MessagesActivity;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.adapter.MyDecorationAdapter;
import com.jalnolio.c.view.personal.activity.AccountManagementActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.activity.SystemSettingActivity;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;

import java.util.ArrayList;

public class MyDecorationFragment extends BaseFragment {
    private View rootView;
    private View mHeadView;
    private View messageLayout;
    private RoundedImageView mAvatarImg;
    private ImageView mSettingImage;

    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private MyDecorationAdapter mAdapter;

    private TextView accountName;
    private TextView accountTel;
    /**
     * Refreshed from the account on each onResume; an empty value skips the avatar load.
     */
    private String mAvatarUrl;

    private TextView messageContent;
    private View messageRedPoint;

    private LayoutInflater mInflater;
    /**
     * Created in initListener; when fired, it clears rootView so the next onCreateView builds a
     * fresh tree.
     */
    private TabActivity.RefreshFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // The tree is kept between calls, so on reuse it is detached from its old parent first;
        // adding a view that still has a parent throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_decoration, null);
            // Must be set before initWidget, which inflates the header through mInflater.
            mInflater = inflater;
            initWidget(rootView);
            // Account fields and the adapter are set only for a logged-in user, but initListener
            // runs either way so clicks and pulls are wired.
            if (AccountManager.hasLogin()) {
                initData();
            }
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration depends on the host being a TabActivity; listener already exists here
        // because onCreateView ran initListener first.
        if (TabActivity.class.isInstance(getActivity())) {
            ((TabActivity) getActivity()).addListener(listener);
        }
    }

    private void initWidget(View view) {
        mSettingImage = (ImageView) view.findViewById(R.id.iv_setting);
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mHeadView = mInflater.inflate(R.layout.item_my_decoration_account, null);
        messageLayout = mHeadView.findViewById(R.id.rl_message);
        messageRedPoint = mHeadView.findViewById(R.id.iv_red_point);
        messageContent = (TextView) mHeadView.findViewById(R.id.tv_msg);
        accountName = (TextView) mHeadView.findViewById(R.id.tv_name);
        accountTel = (TextView) mHeadView.findViewById(R.id.tv_phone_num);
        mAvatarImg = (RoundedImageView) mHeadView.findViewById(R.id.iv_avatar);
        mListView = mRefreshListView.getRefreshableView();
        // The header is added here, before initData sets the adapter; on older Android versions,
        // calling addHeaderView after setAdapter throws.
        mListView.addHeaderView(mHeadView);
    }

    private void initData() {
        accountName.setText(AccountManager.getInstance().getAccount().name);
        accountTel.setText(
            getActivity().getString(R.string.account_tel_text, AccountManager.getInstance().getAccount().tel));
        mAdapter = new MyDecorationAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Shows the indicator for the first load; populateData's callbacks call onRefreshComplete
        // to clear it.
        mRefreshListView.setRefreshing();
        SMessage message = IMEngine.getLatestMessage(true);
        setLatestMessage(message);
        populateData();
    }

    /**
     * Looks up the chat partner by case-insensitive match of targetID against each friend's
     * userId; the loop has no break, so the last match in the list wins.
     */
    private void setLatestMessage(SMessage message) {
        Friend friend = null;
        if (message != null) {
            ArrayList<Friend> friends = MessageManager.INSTANCE.getFriends();
            if (friends != null) {
                for(Friend f : friends){
                    if(message.targetID.equalsIgnoreCase(f.userId)){
                        friend = f;
                    }
                }
            }
        }
        // No message, no friends list or no matching friend all fall to the placeholder branch,
        // which hides the red dot but leaves messageLayout's visibility as it was.
        if (friend != null) {
            messageLayout.setVisibility(View.VISIBLE);
            // The prefix is the self label for outgoing messages, else the friend's name; types
            // other than text, audio and picture get only the prefix and colon.
            StringBuilder builder = new StringBuilder(message.isOutgoing ? "我":friend.name);
            builder.append(" ：");
            if (message.type == SMessage.Type.TEXT) {
                builder.append(message.content);
            } else if (message.type == SMessage.Type.AUDIO) {
                builder.append("语音信息");
            } else if (message.type == SMessage.Type.PICTURE) {
                builder.append("图片信息");
            }
            messageContent.setText(builder.toString());
            // The red dot shows only when read is 0.
            messageRedPoint.setVisibility(message.read == 0 ? View.VISIBLE : View.INVISIBLE);
        }else {
            messageContent.setText("暂无消息");
            messageRedPoint.setVisibility(View.INVISIBLE);
        }
    }


    private void initListener() {
        listener = new TabActivity.RefreshFragmentListener() {
            @Override
            public void refresh() {
                rootView = null;
            }
        };
        mSettingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingActivity.start(getActivity());
            }
        });
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManagementActivity.start(getActivity());
            }
        });
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                populateData();
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MessagesActivity.showActivity(getActivity());
            }
        });
    }

    /**
     * On success, the adapter gets psList, or null when the result is null; on error, the server
     * message is toasted, or a default string when it is empty.
     */
    private void populateData() {
        DecorationInfoManager.getInstance().requestDecorationList(new SimpleListener<DecorationInfo>() {
            @Override
            public void onFinish(DecorationInfo decorationInfo) {
                if (decorationInfo != null) {
                    mAdapter.setList(decorationInfo.psList);
                }else{
                    mAdapter.setList(null);
                }
                // Both callbacks end the refresh, so the indicator stops whichever one runs.
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError(String message) {
                if(!TextUtils.isEmpty(message)){
                    ToastUtil.showLongToast(getActivity(), message);
                }else{
                    ToastUtil.showLongToast(getActivity(), R.string.get_data_failure);
                }
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        if (!AccountManager.hasLogin()) {
            // A logged-out user is sent to login on every resume; the avatar and message preview
            // are left unchanged.
            LoginActivity.start(getActivity(), -1, "");
        } else {
            mAvatarUrl = AccountManager.getInstance().getAccount().picurl;
            if (!TextUtils.isEmpty(mAvatarUrl)) {
                loadAvatar(mAvatarUrl, mAvatarImg);
            }
            SMessage message = IMEngine.getLatestMessage(true);
            setLatestMessage(message);
            // Paired with the unregister in onStop, so messages update the preview only while the
            // page is between those two calls.
            CC.registerIMListener(msgListener);
        }
    }

    @Override
    public void onStop() {
        CC.unregisterIMListener(msgListener);
        super.onStop();
    }

    private void loadAvatar(String url, ImageView image) {
        ImageLoader.load(url, image);
    }

    /**
     * Picks the message with the largest time; a tie keeps the earlier one, so times 5, 9, 9 pick
     * the first 9. An empty batch leaves latest null, and the preview shows the placeholder.
     */
    IMEngine.IMListener msgListener = new IMEngine.IMListener() {
        @Override
        public void onReceiveMessage(ArrayList<SMessage> messages, boolean formCache, boolean isLoadmore) {
            SMessage latest = null;
            for(SMessage m : messages){
                if (latest == null) {
                    latest = m;
                }else{
                    if(latest.time < m.time){
                        latest = m;
                    }
                }
            }
            setLatestMessage(latest);
        }
    };
}
