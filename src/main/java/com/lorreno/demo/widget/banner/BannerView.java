/*
 * Carousel that builds one image page per URL, serves them through a PagerAdapter and turns pages
 * on a main-thread timer. setImages rebuilds the pages, the adapter and the dots and restarts the
 * timer, so style must be set before it to take effect, while links and the listener are read at
 * click time. The page-change listener keeps the dots in step with swipes and timed turns alike.
 * Leaving the window stops the timer.
 */
package com.lorreno.demo.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image URL, turning every delay time; a click hands on the page's
 * position and the link set for it (null when it has none). Style 1 shows a dot per page, 0 none.
 */
public class BannerView extends FrameLayout {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Bound to the main looper so each turn changes the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> pages = new ArrayList<>();
    private List<String> links = new ArrayList<>();
    private int bannerStyle = NOT_INDICATOR;
    /**
     * Milliseconds between turns; read each time a turn is posted, so a change takes effect from
     * the next turn.
     */
    private int delayTime = 2000;
    private OnBannerClickListener listener;

    /**
     * Advances one page and wraps: with 3 pages, page 2 goes to (2+1)%3 = 0. With one page or none
     * it does not repost, so the timer ends.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        // Added after the pager, so the FrameLayout draws the dots on top of the images, at bottom
        // centre.
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires on swipes as well as timed turns, so the dots always show the current
                // page.
                markDot(position);
            }
        });
    }

    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position, String path);
    }

    public void setImages(List<String> urls) {
        // Cancels the running timer so repeated calls never leave two turn loops posting.
        handler.removeCallbacks(turn);
        pages.clear();
        for (int i = 0; i < urls.size(); i++) {
            SimpleDraweeView page = new SimpleDraweeView(getContext());
            page.setImageURI(urls.get(i));
            // Each click listener captures its own page index.
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Links are matched by index; a page past the end of the link list reports
                        // null.
                        listener.OnBannerClick(v, position, position < links.size() ? links.get(position) : null);
                    }
                }
            });
            pages.add(page);
        }
        // A new adapter each call makes the pager reload from the rebuilt page list.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is the key object, which isViewFromObject then compares by
                // identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Reads bannerStyle now, so setBannerStyle called later changes nothing until the next
        // setImages.
        setupIndicator();
        // The first turn waits a full delay, so the first image stays for delayTime.
        handler.postDelayed(turn, delayTime);
    }

    public void setImageLinks(List<String> links) {
        // Replaces the list reference; clicks read it at that moment, so links can be set before
        // or after the images.
        this.links = links;
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private void setupIndicator() {
        indicator.removeAllViews();
        // Style 0, or fewer than two pages, leaves no dots.
        if (bannerStyle != CIRCLE_INDICATOR || pages.size() < 2) {
            return;
        }
        // Dots are 8 dp: at density 2 that is 16 px, with 8 px on each side and 16 px above and
        // below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            indicator.addView(new View(getContext()), lp);
        }
        // Colours the dots at once rather than waiting for the next page change.
        markDot(viewPager.getCurrentItem());
    }

    private void markDot(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected dot is white, the rest half-transparent grey.
            dot.setColor(i == selected ? Color.WHITE : Color.argb(0x80, 0x80, 0x80, 0x80));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the view leaves the window; only a new setImages starts it again.
        handler.removeCallbacks(turn);
    }
}
