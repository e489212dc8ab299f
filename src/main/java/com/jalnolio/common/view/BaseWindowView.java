/*
 * Shows a full-screen layout, inset by top and bottom margins given in dp, by adding it to the
 * Activity's content view instead of using a dialog or popup. The constructor inflates the
 * subclass layout once. show attaches it, and dismissView removes it on a later pass of the main
 * loop. isShowing requires both the showing flag and a view with R.id.flContainer to be found in
 * the content view.
 */
package com.jalnolio.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.R;

/**
 * 底部上拉菜单的父类
 */
public abstract class BaseWindowView {
    protected ViewGroup rootView;
    public Context context;
    private boolean dismissing;

    private float density;
    private int marginTop;
    private int marginBottom;
    private boolean showing;
    private ViewGroup decorView;

    public BaseWindowView(Context context, int marginTop, int marginBottom) {
        this.context = context;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        // initViews runs inside the constructor and calls the abstract obtainRootView. A
        // subclass's own fields are therefore still unassigned when it is asked for its layout.
        initViews();
    }

    protected void initViews() {
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // context must be an Activity; any other Context fails this cast with ClassCastException.
        decorView = (ViewGroup) (((Activity) context).getWindow().getDecorView()).findViewById(android.R.id.content);
        rootView = (ViewGroup) layoutInflater.inflate(obtainRootView(), decorView, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Margins are converted from dp to pixels: marginTop 48 at density 2.0 gives 96 px, and
        // the int cast drops any fraction.
        params.topMargin = (int) (marginTop * density);
        params.bottomMargin = (int) (marginBottom * density);
        rootView.setLayoutParams(params);
    }

    public void show() {
        if (isShowing() == false) {
            showing = true;
            onAttached(rootView);
        }
    }

    public boolean isShowing() {
        View view = decorView.findViewById(R.id.flContainer);
        return view != null && showing == true;
    }

    private void onAttached(View view) {
        decorView.addView(view);
    }

    public abstract int obtainRootView();

    protected void dismissView() {
        if (dismissing == false) {
            decorView.post(new Runnable() {

                @Override
                public void run() {
                    decorView.removeView(rootView);
                    showing = false;
                    dismissing = false;
                }
            });
            // Set after posting, so further calls are ignored until the posted removal runs.
            // showing also stays true until then, so show() does nothing during that time.
            dismissing = true;
        }
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
