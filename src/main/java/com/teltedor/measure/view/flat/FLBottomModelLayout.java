/*
 * Bottom panel of model choices: a ViewPager with three pages of TextViews, titled furniture,
 * kitchen and bath, and other. Every touch dispatched to the layout is hit-tested by raw screen
 * position against the cells of the current page. A hit shows the fragment's model view and passes
 * the cell and the number parsed from its resource name to the HandleAddModelListener. setFragment
 * must be called before a cell can be touched.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;

import java.util.ArrayList;
import java.util.List;

public class FLBottomModelLayout extends LinearLayout {

	private TabLayout tabHead;
	public ViewPager contentVP;
	private FLModelFragment fragment;
	private HandleAddModelListener handleAddModelListener;
	private Context	mContext;

	public FLBottomModelLayout(Context context) {
		super(context);

	}

	/**
	 * Only this constructor stores the context and builds the pager, and it is the constructor
	 * used when the layout is inflated from XML.
	 */
	public FLBottomModelLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FLBottomModelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	private void chooseModel(MotionEvent ev) {
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();

		PointF pointF = new PointF(rawX, rawY);
		View view = getContainView(pointF);
		if (view != null) {
			fragment.showOrHideModelView(true);
			TextView tv_model = (TextView) view;
			String mesidString = tv_model.getResources().getResourceName(tv_model.getId());
			// A name ending in "id/model_12" gives "model_12", then "12", then 12. If the text
			// left after removing "model_" is not a number, Integer.valueOf throws.
			String id = mesidString.substring(mesidString.indexOf("/") + 1);
			id = id.replaceAll("model_", "");
			if (handleAddModelListener != null) {
				handleAddModelListener.onViewSelected(tv_model, Integer.valueOf(id));
			}
		}
	}

	private TextView getContainView(PointF pointF) {
		// Each page must hold ViewGroup rows whose children are all TextViews, or the casts fail.
		ViewGroup container = (ViewGroup) contentVP.getChildAt(contentVP.getCurrentItem());
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				ViewGroup container_item = (ViewGroup) container.getChildAt(i);
				if (container_item != null) {
					for (int j = 0; j < container_item.getChildCount(); j++) {
						TextView view = (TextView) container_item.getChildAt(j);
						if (isContainsPoint(view, pointF)) {
							return view;
						}
					}
				}
			}
		}
		return null;
	}

	private void initView() {
		setOrientation(VERTICAL);
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.flat_layout_model, this, false);

		addView(rootView);

		contentVP = (ViewPager) rootView.findViewById(R.id.vp_content);

		View furniture = LayoutInflater.from(mContext).inflate(R.layout.flat_layout_model_furniture, contentVP, false);
		View kitchenandbath = LayoutInflater.from(mContext).inflate(R.layout.flat_layout_model_kitchenandbath, contentVP, false);
		View other = LayoutInflater.from(mContext).inflate(R.layout.flat_layout_model_other, contentVP, false);
		final List<View> pageViews = new ArrayList<>();

		pageViews.add(furniture);
		pageViews.add(kitchenandbath);
		pageViews.add(other);

		contentVP.setAdapter(new FlatLayoutModelAdapter(pageViews));
		// The limit is above the three pages, so every page is kept once created.
		contentVP.setOffscreenPageLimit(5);

	}

	private boolean isContainsPoint(View view, PointF point) {
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// A drawing rect of 0,0,120,60 at screen position 300,900 becomes 300,900,420,960, so a
		// raw touch at 350,930 hits the cell.
		rect.left = location[0];
		rect.top = location[1];
		rect.right += location[0];
		rect.bottom += location[1];
		return rect.contains((int) point.x, (int) point.y);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is never called, so the pager and its cells get no touches from here. Returning
		// false on a down event means that, under normal ViewGroup dispatch, the rest of that
		// gesture is not sent to this layout.
		chooseModel(ev);
		return false;
	}

	public void setFragment(FLModelFragment f) {
		fragment = f;
	}

	public void setHandleAddModelListener(HandleAddModelListener listener) {
		handleAddModelListener = listener;
	}

	class FlatLayoutModelAdapter extends PagerAdapter {
		private List<View> views = null;
		private List<String> titles = new ArrayList<>();

		FlatLayoutModelAdapter(List<View> views) {
			this.views = views;
			titles.add("家具");
			titles.add("厨卫");
			titles.add("其他");
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// There are only three titles, matching the three pages that initView adds.
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is its own key and is matched by identity in isViewFromObject.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

	}

	interface HandleAddModelListener {
		void onViewSelected(TextView view, int modelId);
	}

}
