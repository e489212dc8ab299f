/*
 * Palette of eleven image items that picks one on touch-down. onTouchEvent passes each down event
 * to handleTouchDown, which hit-tests the raw screen point against each item's on-screen rectangle
 * in a fixed order. The item hit becomes the only selected one, and event 6 is dispatched with its
 * type code in a CountEvent. On EventBus2, event 5 clears the selection, hides the palette and
 * sends event 7, and event 8 only clears the selection. The listeners are removed on detach and
 * added again on attach.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.util.CountEvent;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.view.draw.SketchFragment;

public class SketchToolsView extends LinearLayout implements EventListener {

    private View rootView;
    private Context context;
    /**
     * When false, a touch-down selects nothing and sends no event.
     */
    private boolean enabled = true;
    private SketchFragment fragment;

    //门窗
    public ImageView doorsView;
    private ImageView beamsView, straightWindowView, waveWindowView;
    //管道
    private ImageView stinkpotView, specificWayView;
    //盒子
    private ImageView weakBoxView, highBoxView;
    //其它
    private ImageView arcWallView, passView, roomView;
    /**
     * Type code of the last item that findItemAt hit; a miss leaves the previous value in place.
     */
    private int selectedType;

    /**
     * Builds no items, so every item field stays null; only the AttributeSet constructor sets them
     * up.
     */
    public SketchToolsView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the items, so the palette works only when inflated from XML.
     * It registers for events here, and again at each attach, as a detach removes them.
     */
    public SketchToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sketch_tools, this);
        initViews();
    }

    /**
     * Items are tested in this order and the first hit wins, so where rectangles overlap the
     * earlier item is chosen. A hit also stores its code, so a point inside straightWindowView
     * sets 1001. Returns null when no item contains the point.
     */
    private ImageView findItemAt(PointF point) {
        ImageView imageView = null;
        if (isPointInView(beamsView, point)) {
            selectedType = 2003;
            imageView = beamsView;
        } else if (isPointInView(straightWindowView, point)) {
            selectedType = 1001;
            imageView = straightWindowView;
        } else if (isPointInView(waveWindowView, point)) {
            selectedType = 1002;
            imageView = waveWindowView;
        } else if (isPointInView(stinkpotView, point)) {
            selectedType = 2001;
            imageView = stinkpotView;
        } else if (isPointInView(specificWayView, point)) {
            selectedType = 2002;
            imageView = specificWayView;
        } else if (isPointInView(weakBoxView, point)) {
            selectedType = 3001;
            imageView = weakBoxView;
        } else if (isPointInView(highBoxView, point)) {
            selectedType = 1004;
            imageView = highBoxView;
        } else if (isPointInView(doorsView, point)) {
            selectedType = 1003;
            imageView = doorsView;
        } else if (isPointInView(passView, point)) {
            selectedType = 1005;
            imageView = passView;
        } else if (isPointInView(arcWallView, point)) {
            selectedType = 3002;
            imageView = arcWallView;
        } else if (isPointInView(roomView, point)) {
            selectedType = 4001;
            imageView = roomView;
        }
        return imageView;
    }

    private void initViews() {
        doorsView = (ImageView) rootView.findViewById(R.id.tv_doors);
        beamsView = (ImageView) rootView.findViewById(R.id.tv_beams);
        straightWindowView = (ImageView) rootView.findViewById(R.id.tv_straight_window);
        waveWindowView = (ImageView) rootView.findViewById(R.id.tv_wave_window);
        stinkpotView = (ImageView) rootView.findViewById(R.id.tv_stinkpot);
        specificWayView = (ImageView) rootView.findViewById(R.id.tv_specific_way);
        weakBoxView = (ImageView) rootView.findViewById(R.id.tv_weak_box);
        highBoxView = (ImageView) rootView.findViewById(R.id.tv_high_box);
        arcWallView = (ImageView) rootView.findViewById(R.id.tv_arc_wall);
        passView = (ImageView) rootView.findViewById(R.id.tv_pass);
        roomView = (ImageView) rootView.findViewById(R.id.iv_room);
        // Registers for events 5 and 8 at construction; onAttachedToWindow registers for both
        // again.
        EventBus2.addListener(5, this);
        EventBus2.addListener(8, this);
    }

    private void handleTouchDown(MotionEvent ev) {
        if (!enabled) {
            return;
        }

        // Raw coordinates are relative to the screen, which matches the getLocationOnScreen
        // rectangles used in isPointInView.
        float x = ev.getRawX();
        float y = ev.getRawY();
        ImageView downItem = findItemAt(new PointF(x, y));

        // A touch between items changes nothing and sends no event.
        if(downItem!=null){
            // Only the last tool touched is in force, so only it shows as chosen.
            clearSelection();
            downItem.setSelected(true);
            CountEvent countEvent = new CountEvent();
            // The type code is carried in the size field of CountEvent.
            countEvent.size = selectedType;
            EventBus2.dispatchEvent(6, countEvent);

        }
    }

    /**
     * getDrawingRect gives the view's size, offset by its scroll, and adding the screen location
     * moves it into screen coordinates. A 48x48 item at screen (100, 200) with no scroll covers x
     * 100 up to but not including 148, and y 200 up to but not including 248.
     */
    private boolean isPointInView(ImageView imageView, PointF point) {
        Rect rect = new Rect();
        imageView.getDrawingRect(rect);

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);

        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.right + location[0];
        rect.bottom = rect.bottom + location[1];

        // The point is truncated to int before the test.
        return rect.contains((int) point.x, (int) point.y);


    }
    private void clearSelection() {
        doorsView.setSelected(false);
        beamsView.setSelected(false);
        straightWindowView.setSelected(false);
        waveWindowView.setSelected(false);
        stinkpotView.setSelected(false);
        specificWayView.setSelected(false);
        weakBoxView.setSelected(false);
        highBoxView.setSelected(false);
        arcWallView.setSelected(false);
        passView.setSelected(false);
        roomView.setSelected(false);
    }

    @Override
    public void onEvent(int eventType, Event event) {
        // INVISIBLE hides the palette but keeps its space in the layout. Event 7 is sent only
        // after the selection is cleared and the palette is hidden.
        if (eventType == 5) {
            clearSelection();
            this.setVisibility(INVISIBLE);
            EventBus2.sendEvent(7);
        } else if(eventType==8){
            clearSelection();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            default:
                break;
        }

        // The selection was already made on the down event, whatever the superclass returns here.
        return super.onTouchEvent(event);
    }

    public void setFragment(SketchFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus2.addListener(5, this);
        EventBus2.addListener(8, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus2.removeListener(5, this);
        EventBus2.removeListener(8, this);
    }
}
