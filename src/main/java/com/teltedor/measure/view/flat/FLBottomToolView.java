/*
 * Bottom toolbar for editing a placed model. One onClick maps each button id to a
 * HandleEditModelListener call and skips the call when no listener is set. Reset and delete first
 * ask in a ConfirmDialog and call the listener only on OK. The tools button opens the fragment's
 * model view, and both confirmed delete and the out text also hide the edit_ll panel.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.widget.ConfirmCallback;
import com.teltedor.measure.widget.ConfirmDialog;

public class FLBottomToolView extends LinearLayout implements View.OnClickListener{

	private View flateBottomView;
	private FLModelFragment fragment;
	HandleEditModelListener handleEditModelListener;
	ConfirmDialog resetFragment;
	ConfirmDialog deleteFragment;
	View editView;

	public FLBottomToolView(Context context) {
		super(context);
	}

	public FLBottomToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout and returns this view itself, so
		// later lookups on flateBottomView search the toolbar. Only this constructor builds the
		// buttons.
		flateBottomView = LayoutInflater.from(context).inflate(R.layout.layout_flat_bottom, this);
		init();

	}

	private void init() {
		flateBottomView.findViewById(R.id.iv_sketch_repeal).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_sketch_retreat).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_sketch_reset).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_sketch_centered).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_tools).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_rotate_anticlockwise).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_rotate_clockwise).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_out).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_in).setOnClickListener(this);
		flateBottomView.findViewById(R.id.iv_delete).setOnClickListener(this);
		flateBottomView.findViewById(R.id.tv_out).setOnClickListener(this);
		editView = findViewById(R.id.edit_ll);

	}

	@Override
	public void onClick(final View view) {
		if(view.getId() == R.id.iv_sketch_repeal){
			if (handleEditModelListener != null) {
				handleEditModelListener.onRepeal();
			}
		} else if(view.getId() == R.id.iv_sketch_retreat){
			if (handleEditModelListener != null) {
				handleEditModelListener.onRetreat();
			}
		} else if(view.getId() == R.id.iv_sketch_reset){
			// The dialog is created on the first reset and then reused, and its callback is
			// replaced on every click. The dialog is shown through the fragment's activity, so
			// setFragment must be called before reset or delete is tapped.
			if (resetFragment == null) {
				resetFragment = ConfirmDialog.newInstance("确认重置平面布局?");
			}
			resetFragment.show(fragment.getActivity().getFragmentManager(), "ResetFragment");
			resetFragment.setCallback(new ConfirmCallback() {
				@Override
				public void onCancel() {

				}

				@Override
				public void onOK() {
					if (handleEditModelListener != null) {
						handleEditModelListener.onReset();
					}
				}
			});
		} else if(view.getId() == R.id.iv_sketch_centered){
			if (handleEditModelListener != null) {
				handleEditModelListener.onCentered();
			}
		} else if(view.getId() == R.id.iv_tools){
			if (fragment != null) {
				fragment.showOrHideModelView(true);
			}
		} else if(view.getId() == R.id.iv_rotate_anticlockwise){
			if (handleEditModelListener != null) {
				handleEditModelListener.onRotateAnti();
			}
		} else if(view.getId() == R.id.iv_rotate_clockwise){
			if (handleEditModelListener != null) {
				handleEditModelListener.onRotate();
			}
		} else if(view.getId() == R.id.iv_out){
			if (handleEditModelListener != null) {
				handleEditModelListener.onZoomOut();
			}
		} else if(view.getId() == R.id.iv_in){
			if (handleEditModelListener != null) {
				handleEditModelListener.onZoomIn();
			}
		} else if(view.getId() == R.id.iv_delete){
			if (deleteFragment == null) {
				deleteFragment = ConfirmDialog.newInstance("确认删除该模型?");
			}
			deleteFragment.show(fragment.getActivity().getFragmentManager(), "DeleteFragment");
			deleteFragment.setCallback(new ConfirmCallback() {
				@Override
				public void onCancel() {

				}

				@Override
				public void onOK() {
					// Only on OK is the edit panel hidden, and this happens before the listener
					// runs.
					editView.setVisibility(View.INVISIBLE);
					if (handleEditModelListener != null) {
						handleEditModelListener.onDelete();
					}
				}
			});
		}else if(view.getId() == R.id.tv_out){
			// Leaving hides the edit panel at once, without asking.
			editView.setVisibility(View.INVISIBLE);
			if (handleEditModelListener != null) {
				handleEditModelListener.onBack();
			}
		}
	}

	public void setFragment(FLModelFragment f) {
		fragment = f;
	}

	public void setHandleEditModelListener(HandleEditModelListener listener) {
		handleEditModelListener = listener;
	}

	/**
	 * Each callback is invoked from onClick on the main thread.
	 */
	interface HandleEditModelListener {
		void onRepeal();

		void onRetreat();

		void onReset();

		void onCentered();

		void onDelete();

		void onRotate();

		void onRotateAnti();

		void onZoomIn();

		void onZoomOut();


		void onBack();
	}
}
