/*
 * Lets a bottom tab bar refuse tab changes and swap the fragment class behind a tab without
 * rebuilding the tab. The optional Allow filter guards every setCurrentTab call. replaceTab edits
 * FragmentTabHost's private tab records through reflection and queues its fragment changes on one
 * shared transaction in mReplace. commitReplace then applies that transaction. setup must run
 * before replaceTab, because replaceTab needs the manager, context and container id kept here.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 底部TAB按钮栏
 */
public class TabHostV2 extends FragmentTabHost {

	public TabHostV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabHostV2(Context context) {
		super(context);
	}

	public interface Allow {
		boolean allow(int position);
	}

	Allow allow;

	/**
	 * When an Allow is set, a tab changes only if allow(index) returns true; a refused index is
	 * dropped silently and the current tab stays.
	 */
	@Override
	public void setCurrentTab(int index) {
		if (allow == null) {
			super.setCurrentTab(index);
		} else if (allow.allow(index)) {
			super.setCurrentTab(index);
		}
	}

	public void setAllow(Allow allow) {
		this.allow = allow;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// stop tab switching when the touch mode changes
		getViewTreeObserver().removeOnTouchModeChangeListener(this);
	}

	/**
	 * Copies of the setup arguments, which FragmentTabHost keeps private. mReplace is the pending
	 * transaction, and it is null while nothing is queued.
	 */
	private Context mContext;
	private FragmentManager mManager;
	private int mContainerId;
	private FragmentTransaction mReplace;

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		mContext = context;
		mManager = manager;
		mContainerId = containerId;
	}

	/**
	 * Puts another fragment class under the tab of this spec; the tab keeps its place and
	 * indicator. The change takes effect at commitReplace.
	 */
	public void replaceTab(TabSpec spec, Class<?> clss) {
		String tag = spec.getTag();
		try {
			// The tab records live in FragmentTabHost's private mTabs list. Each record's tag,
			// clss, fragment and args fields are read by name. A missing field raises the
			// IllegalStateException below.
			Field tabsField = FragmentTabHost.class.getDeclaredField("mTabs");
			tabsField.setAccessible(true);
			for (Object info : (List<?>) tabsField.get(this)) {
				Class<?> infoClass = info.getClass();
				// An unknown tag matches no record. The loop then ends with nothing changed or
				// queued.
				if (!tag.equals(field(infoClass, "tag").get(info))) {
					continue;
				}
				Field clssField = field(infoClass, "clss");
				// The tab already uses this class, so nothing is queued.
				if (clss.equals(clssField.get(info))) {
					return;
				}
				clssField.set(info, clss);
				Field fragmentField = field(infoClass, "fragment");
				Fragment old = (Fragment) fragmentField.get(info);
				// The cached fragment is cleared. A tab that is not current is then left without
				// one, so the host builds it from the new class when that tab is next chosen.
				fragmentField.set(info, null);
				// Several replaceTab calls share one transaction until commitReplace.
				if (mReplace == null) {
					mReplace = mManager.beginTransaction();
				}
				if (old != null) {
					mReplace.remove(old);
				}
				// The visible tab gets its new fragment at once, under the same tag and with the
				// tab's args, so it shows right after the commit.
				if (tag.equals(getCurrentTabTag())) {
					Fragment fragment = Fragment.instantiate(mContext, clss.getName(), (android.os.Bundle) field(infoClass, "args").get(info));
					mReplace.add(mContainerId, fragment, tag);
					fragmentField.set(info, fragment);
				}
				return;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void commitReplace() {
		if (mReplace != null) {
			// Committing allowing state loss means the swap is not refused after the state is
			// saved. mReplace is reset so the next replaceTab starts a new transaction.
			mReplace.commitAllowingStateLoss();
			mReplace = null;
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
