/*
 * Bottom popup with camera, album and cancel items. create builds the PopupWindow and wires each
 * item to a click listener that calls the matching PhotoTypeListener method and then dismisses the
 * window. showAtBottom dims the activity window to alpha 0.5 before showing, and
 * PopupDismissListener sets alpha back to 1 on every dismissal. The listener may be set before or
 * after showing, since the click listeners read it only when a tap happens.
 */
package com.teltedor.measure.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.measure.R;

public class PhotoTypePopup {

    /**
     * Package-private so that the click listeners can dismiss the window.
     */
    PopupWindow popupWindow;
    private Context context;
    /**
     * Null until setOnItemClickListener is called; each click listener checks for null before use.
     */
    PhotoTypeListener listener;

    private PhotoTypePopup(Context context) {
        this.context = context;
        initPopup();
    }

    public static PhotoTypePopup create(Context context) {
        return new PhotoTypePopup(context);
    }

    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the width and height passed to
        // PopupWindow.
        final View viewFrom = inflater.inflate(
                R.layout.phone_type, null);
        popupWindow = new PopupWindow(viewFrom,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView btnAlbum = (TextView) viewFrom.findViewById(R.id.system_pic);
        TextView btnCamera = (TextView) viewFrom.findViewById(R.id.camera);
        TextView btnCancel = (TextView) viewFrom.findViewById(R.id.cancel);

        // A focusable window with a non-null background lets touches outside it and the back key
        // dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));

        btnAlbum.setOnClickListener(new AlbumClickListener(this));
        btnCamera.setOnClickListener(new CameraClickListener(this));
        btnCancel.setOnClickListener(new CancelClickListener(this));

    }

    public void setWindowAlpha(float value) {
        // context must be an Activity or this cast throws, even though create accepts any Context.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = value;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void showAtBottom(View anchorView) {
        setWindowAlpha(0.5f);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemClickListener(PhotoTypeListener listener) {
        this.listener = listener;
    }
}
