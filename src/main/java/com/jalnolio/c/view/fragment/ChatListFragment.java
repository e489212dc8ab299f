package com.jalnolio.c.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.c.model.Friend;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.activity.RemindActivity;
import com.jalnolio.c.view.personal.activity.ComplainAndConsultingActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.adapter.ChatListAdapter;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.common.im.SMessage;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the chat list. Unread counts and latest messages from IMEngine are merged into each entry,
 * and tapping an entry opens the screen that matches its type.
 */
public class ChatListFragment extends BaseFragment {

	private PullToRefreshListView lvChatList;
	private ChatListAdapter adapter;
	private ArrayList<Friend> friends;
	protected View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_chat_list, null, false);
		initWidget(rootView);
		rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		initContent();
		// The refresh indicator is shown before loading starts. onFinish and onError call
		// onRefreshComplete to end it.
		lvChatList.setRefreshing();
		if(AccountManager.hasLogin()){
			initData();
		}
		initListener();

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the login screen runs onResume again, which refreshes last messages and
		// unread counts for the current list.
		if (!AccountManager.hasLogin()) {
			LoginActivity.start(getActivity(), -1, "");
		} else {
			getLastMessage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void initWidget(View view) {
		lvChatList = (PullToRefreshListView) view.findViewById(R.id.lvChatList);
	}

	private void initContent() {
		adapter = new ChatListAdapter(getActivity());
		lvChatList.setAdapter(adapter);
	}

	public void initData() {
		// A fresh list is assigned here, before the asynchronous callback. onFinish then refills
		// this same instance.
		friends = new ArrayList<>();
		MessageManager.INSTANCE.getChatList(new SimpleListListener<Friend>() {
			@Override
			public void onFinish(ArrayList<Friend> t) {
				friends.clear();
				friends.addAll(t);
				// MessageManager's list (the notify row, then the foremen) also serves the message
				// centre, which has no service rows; here 客服咨询 and 投诉建议 follow the notify row.
				friends.add(1, serviceRow(Friend.Type.CONSULTING));
				friends.add(2, serviceRow(Friend.Type.COMPLAIN));
				lvChatList.onRefreshComplete();
				getLastMessage();
			}

			@Override
			public void onError(String message) {
				ToastUtil.showLongToast(getActivity(), message);
				lvChatList.onRefreshComplete();
			}
		});
	}

	/** A row with no message: a blank time, which ChatListAdapter shows as it is. */
	private static Friend serviceRow(Friend.Type type) {
		Friend row = new Friend();
		row.type = type;
		row.lastTime = " ";
		return row;
	}

	private void getLastMessage() {
		ArrayList<String> ids = new ArrayList<>();
		for (Friend info : friends) {
			if (info.type == Friend.Type.FRIEND) {
				ids.add(info.userId);
			}
		}
		HashMap<String, SMessage> lastMessage = IMEngine.getLatestMessage(ids);
		HashMap<String, Integer> unreadMap = IMEngine.getUnreadCount(ids);
		for (Friend info : friends) {
			// -1 marks an id with no entry in the unread map. Only FRIEND entries' ids are put in
			// the query.
			info.unRead = unreadMap.get(info.userId) == null ? -1 : unreadMap.get(info.userId);
			SMessage s = lastMessage.get(info.userId);
			if (s != null) {
				info.toFriend(s);
			}
		}
		adapter.setList(friends);
	}

	public void initListener() {
		lvChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PullToRefreshListView adds a header row to its inner ListView, so item positions
				// are one higher than list indexes.
				Friend info = friends.get(position - 1);
				switch (info.type) {
				case FRIEND:
					ChatActivity.showActivity(getActivity(), info.userId, info.headerUrl,info.name, info.tel);
					break;
				case CONSULTING:
					ComplainAndConsultingActivity.showActivity(getActivity(), ComplainAndConsultingActivity.CONSULTING);
					break;
				case COMPLAIN:
					ComplainAndConsultingActivity.showActivity(getActivity(), ComplainAndConsultingActivity.COMPLAIN);
					break;
				case NOTIFY:
					RemindActivity.showActivity(getActivity());
					break;
				}
			}
		});
		lvChatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}
}
