/*
 * Drives the picture editor's bottom bar and its two slide-in editors: taps become EventBus2
 * codes, and incoming codes become layout changes. A tap on a mark button highlights that button,
 * sends a code and slides the bar away. The matching editor opens only when code 34 or 39 comes
 * back through onEvent. Committing or deleting in an editor slides the bar back in, clears both
 * highlights and sends either the result or a cancel code. onAttach must be paired with onDetach,
 * and setBlueIv must be called before codes 36, 41 or 42 arrive, because onEvent uses bluetoothIv
 * without a null check.
 */
package com.teltedor.measure.view.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.teltedor.measure.R;
import com.teltedor.measure.util.DurationEvent;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.IntBoolEvent;
import com.teltedor.measure.util.LongEvent;
import com.teltedor.measure.util.PathEvent;
import com.teltedor.measure.util.TitleEvent;
import com.teltedor.measure.util.TokenEvent;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.ui.helper.ViewAnimations;

/**
 * Controls the picture editor's bottom bar. The two mark buttons share one parent bar, and the
 * line-length and text editors slide in over it. All contact with the drawing side goes through
 * EventBus2 codes.
 */
public class PicEditBottomDelegate implements EventListener, View.OnClickListener {

    /**
     * Set only through setBlueIv; codes 36, 41 and 42 change its visibility.
     */
    private ImageView bluetoothIv;

    private Context mContext;
    private LinearLayout mTexTEditLayout;
    private LinearLayout mLineEditLayout;
    private LinearLayout mMarkLengthLayout;
    private LinearLayout mMarkTextLayout;

    private ImageView mlineDeleteView;
    private ImageView mlineCommitView;
    private ImageView mtextDeleteView;
    private ImageView mtextCommitView;
    private EditText mtextEditView;
    /**
     * Package-private, unlike the other views; code 17 fills it through a handler post.
     */
    EditText mlineEditView;
    /**
     * Bound to the Looper of the thread that runs the constructor, so posts from onEvent run on
     * that thread.
     */
    private Handler mHandler;

    public PicEditBottomDelegate(LinearLayout markLengthLayout, LinearLayout markTextLayout, LinearLayout texTEditLayout, LinearLayout lineEditLayout) {
        mHandler = new Handler();
        mTexTEditLayout = texTEditLayout;
        mLineEditLayout = lineEditLayout;
        mMarkLengthLayout = markLengthLayout;
        mMarkTextLayout = markTextLayout;
        // The context comes from the text editor layout, and the hideKeyboard calls cast it to
        // Activity, so the layouts must be inflated with an Activity context.
        mContext = mTexTEditLayout.getContext();
        initViews();
    }


    private void initViews() {
        // Each button and input is looked up inside its own editor layout, so every id must exist
        // there, or the setOnClickListener calls below throw NullPointerException.
        mtextDeleteView = (ImageView) mTexTEditLayout.findViewById(R.id.img_pic_text_delete);
        mtextCommitView = (ImageView) mTexTEditLayout.findViewById(R.id.img_pic_text_commit);
        mlineDeleteView = (ImageView) mLineEditLayout.findViewById(R.id.img_pic_line_delete);
        mlineCommitView = (ImageView) mLineEditLayout.findViewById(R.id.img_pic_line_commit);

        mtextEditView = (EditText) mTexTEditLayout.findViewById(R.id.et_pic_text_input);
        mlineEditView = (EditText) mLineEditLayout.findViewById(R.id.et_pic_line_input);


        mtextDeleteView.setOnClickListener(this);
        mtextCommitView.setOnClickListener(this);
        mlineCommitView.setOnClickListener(this);
        mlineDeleteView.setOnClickListener(this);


        // The mark layouts themselves act as buttons; onClick matches them by the ids
        // ll_mark_length and ll_mark_text.
        mMarkLengthLayout.setOnClickListener(this);
        mMarkTextLayout.setOnClickListener(this);

        // Both editors start hidden, and only codes 34, 39 and 43 make them visible again.
        mTexTEditLayout.setVisibility(View.GONE);
        mLineEditLayout.setVisibility(View.GONE);

    }

    /**
     * true gives VISIBLE and false gives GONE, never INVISIBLE, so a hidden editor takes no layout
     * space.
     */
    private void showOrHideLayout(View layout, boolean showOrHide) {
        if (showOrHide) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on child 0 being an ImageView and child 1 a TextView; any other child order throws
     * ClassCastException. true switches to the pressed icon and a fixed highlight color, while
     * false restores the plain icon and white text.
     */
    public void changeLengthLayoutChildColor(boolean showSelected) {
        if (showSelected) {
            ((ImageView) ((mMarkLengthLayout).getChildAt(0))).setImageResource(R.drawable.btn_mark_length_pre);
            ((TextView) ((mMarkLengthLayout).getChildAt(1))).setTextColor(Color.parseColor("#03c77b"));
        } else {
            ((ImageView) ((mMarkLengthLayout).getChildAt(0))).setImageResource(R.drawable.btn_mark_length);
            ((TextView) ((mMarkLengthLayout).getChildAt(1))).setTextColor(Color.WHITE);
        }
    }

    /**
     * Same child layout and colors as changeLengthLayoutChildColor, applied to the text mark
     * button.
     */
    public void changeTextLayoutChildColor(boolean showSelected) {
        if (showSelected) {
            ((ImageView) (mMarkTextLayout).getChildAt(0)).setImageResource(R.drawable.btn_mark_text_pre);
            ((TextView) (mMarkTextLayout).getChildAt(1)).setTextColor(Color.parseColor("#03c77b"));
        } else {
            ((ImageView) (mMarkTextLayout).getChildAt(0)).setImageResource(R.drawable.btn_mark_text);
            ((TextView) (mMarkTextLayout).getChildAt(1)).setTextColor(Color.WHITE);
        }
    }

    // registers for the event codes handled in onEvent
    public void onAttach() {
        // Every code registered here must be removed in onDetach, or EventBus2 keeps calling
        // this delegate.
        EventBus2.addListener(34, this);
        EventBus2.addListener(36, this);
        EventBus2.addListener(39, this);
        EventBus2.addListener(17, this);
        EventBus2.addListener(42, this);
        EventBus2.addListener(41, this);
        EventBus2.addListener(43, this);

    }

    @Override
    public void onClick(View v) {

        // Clicks from views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.img_pic_text_commit) {
            doTextCommit();
        } else if (id == R.id.img_pic_text_delete) {
            doTextDelete();
        } else if (id == R.id.img_pic_line_commit) {
            doLineCommit();
        } else if (id == R.id.img_pic_line_delete) {
            doLineDelete();
        } else if (id == R.id.ll_mark_length) {
            doMarkLength();
        } else if (id == R.id.ll_mark_text) {
            doMarkText();
        }
    }

    private void doLineCommit() {
        // Only whole numbers pass: "120" sends 120, while "12.5" or a value beyond Long.MAX_VALUE
        // throws NumberFormatException into the catch, which clears the field.
        String line_number = mlineEditView.getText().toString();


        if (TextUtils.isEmpty(line_number)) {
            showToast("请输入距离");
            return;
        }

        long dur;
        try {
            dur = Long.parseLong(line_number);
            // Zero and negative input such as "0" or "-5" stops here with a toast and leaves the
            // text in the field.
            if (dur <= 0) {
                showToast("输入值不可以小于0");
                return;
            }

            ((View) (mMarkLengthLayout.getParent())).setVisibility(View.VISIBLE);
            DensityUtil.hideKeyboard((Activity) mlineEditView.getContext());
            // The bar's parent was made VISIBLE just above, so the slide-in runs on a shown view
            // while the editor slides out at the same time.
            ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(mLineEditLayout), ViewAnimations.slideIn(((View) mMarkLengthLayout.getParent())));
            changeLengthLayoutChildColor(false);
            changeTextLayoutChildColor(false);

            // The entered length travels in the timestamp field of a LongEvent under code 35.
            LongEvent event = new LongEvent();
            event.timestamp = dur;
            EventBus2.dispatchEvent(35, event);
        } catch (Exception ex) {
            showToast("输入数据有误,重新输入");
            mlineEditView.setText("");
        }
    }

    private void doLineDelete() {

        // Unlike commit, cancel hides the line editor at once and then also runs its slide-out.
        DensityUtil.hideKeyboard((Activity) mlineEditView.getContext());
        showOrHideLayout(mLineEditLayout, false);

        ((View) (mMarkLengthLayout.getParent())).setVisibility(View.VISIBLE);
        ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(mLineEditLayout), ViewAnimations.slideIn(((View) mMarkLengthLayout.getParent())));
        changeLengthLayoutChildColor(false);
        changeTextLayoutChildColor(false);

        // Code 37 carries no data and tells listeners the length entry was dropped.
        EventBus2.sendEvent(37);
    }

    private void doMarkLength() {
        changeLengthLayoutChildColor(true);
        changeTextLayoutChildColor(false);
        // Only asks the drawing side to start length marking; the line editor opens later, when
        // code 34 arrives.
        EventBus2.sendEvent(33);
        ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(((View) mMarkLengthLayout.getParent())));
    }

    private void doMarkText() {
        changeLengthLayoutChildColor(false);
        changeTextLayoutChildColor(true);
        // Same as doMarkLength but with code 38; the text editor opens when code 39 arrives.
        EventBus2.sendEvent(38);
        ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(((View) mMarkLengthLayout.getParent())));
    }

    private void doTextCommit() {
        // Any non-empty text is accepted, including text made only of spaces, since it is not
        // trimmed.
        String comment_content = mtextEditView.getText().toString();

        if (TextUtils.isEmpty(comment_content)) {
            showToast("请输入说明");
            return;
        }

        DensityUtil.hideKeyboard((Activity) mtextEditView.getContext());
        showOrHideLayout(mLineEditLayout, false);

        ((View) (mMarkLengthLayout.getParent())).setVisibility(View.VISIBLE);

        ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(mTexTEditLayout), ViewAnimations.slideIn(((View) mMarkLengthLayout.getParent())));
        changeLengthLayoutChildColor(false);
        changeTextLayoutChildColor(false);

        // The text travels in a TokenEvent under code 40.
        TokenEvent t = new TokenEvent(comment_content);
        EventBus2.dispatchEvent(40, t);
    }

    private void doTextDelete() {
        DensityUtil.hideKeyboard((Activity) mtextEditView.getContext());
        ((View) (mMarkLengthLayout.getParent())).setVisibility(View.VISIBLE);

        ViewAnimations.playTogetherAndGet(ViewAnimations.slideOut(mTexTEditLayout), ViewAnimations.slideIn(((View) mMarkLengthLayout.getParent())));
        changeLengthLayoutChildColor(false);
        changeTextLayoutChildColor(false);
        // Text delete signals with EventBus2.DEFAULT_EVENT_TYPE rather than its own code.
        EventBus2.sendEvent(EventBus2.DEFAULT_EVENT_TYPE);

    }

    /**
     * Removes exactly the seven codes added in onAttach.
     */
    public void onDetach() {
        EventBus2.removeListener(34, this);
        EventBus2.removeListener(36, this);
        EventBus2.removeListener(39, this);
        EventBus2.removeListener(17, this);
        EventBus2.removeListener(42, this);
        EventBus2.removeListener(41, this);
        EventBus2.removeListener(43, this);

    }


    @Override
    public void onEvent(int code, Event item) {

        // Each branch casts item to the event type its code is sent with; a different Event
        // subclass throws ClassCastException.
        if (code == 34) {
            // open the line length editor
            showOrHideLayout(mLineEditLayout, true);
            ViewAnimations.playTogetherAndGet(ViewAnimations.slideIn(mLineEditLayout));
            // A null item opens the editor with its previous text; a duration of 0 or less clears
            // the input.
            if (null != item) {

                long duration = ((DurationEvent) item).duration;

                if (duration > 0) {

                    mlineEditView.setText(String.valueOf(duration));
                } else {
                    mlineEditView.setText("");
                }

            }
            ((View) (mMarkLengthLayout.getParent())).setVisibility(View.GONE);

        } else if (code == 41) {
            // Code 41 hides the Bluetooth icon and code 42 shows it; both need setBlueIv to have
            // been called.
            bluetoothIv.setVisibility(View.INVISIBLE);
        } else if (code == 42) {
            bluetoothIv.setVisibility(View.VISIBLE);
        } else if (code == 36) {
            // reset the bottom bar and toggle it, closing any open editor

            changeTextLayoutChildColor(false);
            changeLengthLayoutChildColor(false);

            bluetoothIv.setVisibility(View.VISIBLE);

            ((View) (mMarkLengthLayout.getParent())).setVisibility(View.VISIBLE);
            Animator anim1 =null;
            Animator anim2=null;
            // An editor counts as open only when it is VISIBLE and not translated. The line editor
            // is checked first, so if both are open, only the line editor slides out.
            if (mLineEditLayout.getVisibility() == View.VISIBLE&&mLineEditLayout.getTranslationY()==0) {
             anim2=    ViewAnimations.slideOut(mLineEditLayout);
            } else if (mTexTEditLayout.getVisibility() == View.VISIBLE&&mTexTEditLayout.getTranslationY()==0) {
            anim2= ViewAnimations.slideOut(mTexTEditLayout);
            }


            // translationY 0 means the bar is on screen, so this branch toggles it: a shown bar
            // slides out, and a moved-away bar slides in.
            if (((View) (mMarkLengthLayout.getParent())).getTranslationY() == 0) {
              anim1=  ViewAnimations.slideOut(((View) (mMarkLengthLayout.getParent())));
            } else {
              anim1=  ViewAnimations.slideIn(((View) (mMarkLengthLayout.getParent())));

            }

            // playTogetherAndGet receives only non-null animators.
            if(null!=anim2){
                ViewAnimations.playTogetherAndGet(anim2,anim1);
            }else{
                ViewAnimations.playTogetherAndGet(anim1);
            }

        } else if (code == 39) {
            // open the text editor

            showOrHideLayout(mTexTEditLayout, true);
            // Opening the text editor also hides the line editor, so only one editor shows at a
            // time.
            showOrHideLayout(mLineEditLayout, false);

            ViewAnimations.playTogetherAndGet(ViewAnimations.slideIn(mTexTEditLayout));

            if (null != item) {
                // The comment text arrives in the path field of a PathEvent; empty or null text
                // clears the input.
                String comment = ((PathEvent) item).path;

                if (!TextUtils.isEmpty(comment)) {
                    mtextEditView.setText(comment);
                } else {
                    mtextEditView.setText("");
                }

            }
            ((View) (mMarkLengthLayout.getParent())).setVisibility(View.GONE);

        } else if (code == 17) {
            // measured length, converted to millimetres

            if (null != item) {
                String length = ((TitleEvent) item).title;

                if (!TextUtils.isEmpty(length) && null != mlineEditView) {

                    // The metre string is scaled and rounded to millimetres, e.g. "2.5" gives 2500 and
                    // "0.251" gives 251 (the float product is 250.99998). Non-numeric text throws
                    // NumberFormatException out of onEvent.
                    final String len = String.valueOf(Math.round(Float.parseFloat(length) * 1000));

                    // setText runs later on the thread that built this delegate, not inside the
                    // dispatch call.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mlineEditView.setText(len);
                        }
                    });

                }
            }
        }else if(code==43){
            if (null != item) {
                // position 3 targets the text editor and 2 the line editor, and other values are
                // ignored; these visibility changes are instant, with no animation.
                boolean show = ((IntBoolEvent) item).visible;
                int type=((IntBoolEvent) item).position;
                if(type==3){
                    mTexTEditLayout.setVisibility(show?View.VISIBLE:View.GONE);
                }else if(type==2){
                    mLineEditLayout.setVisibility(show?View.VISIBLE:View.GONE);
                }

            }

        }
    }


    /**
     * Must be called before the bar receives codes 36, 41 or 42.
     */
    public void setBlueIv(ImageView mBlueIv) {
        this.bluetoothIv = mBlueIv;
    }
}
