/*
 * Full-screen, swipeable viewer for a list of remote images passed in as URL strings, starting at
 * a given page. `initData` feeds the URLs to an inner pager adapter, which builds one zoomable
 * view per page and loads its image off the UI thread. Load results are posted back through a
 * shared `Handler`. A page indicator is kept in step with the selected page. Tapping an image
 * slides the title bar and counter out, or brings them back if hidden.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.HackyViewPager;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowReportActivity extends BaseActivity {
    private static final String TAG = ShowReportActivity.class.getSimpleName();
    private HackyViewPager mViewPager;
    private ImageView ivBack;
    private TextView tvNum, tvCount, mTextViewTitle;
    private RelativeLayout rlTitle;
    private LinearLayout llCount;
    /**
     * Read once from the intent in `initData` and then shared with the adapter and the page
     * listener.
     */
    private ArrayList<String> urls;
    private int position;
    /**
     * Created in `initData` on the thread running `onCreate`, so image callbacks posted through it
     * update views on that thread.
     */
    private Handler handler;

    public static void start(Context context, int position, ArrayList<String> urls, String mTitle) {
        Intent starter = new Intent(context, ShowReportActivity.class);
        starter.putExtra("urls", urls);
        starter.putExtra("position", position);
        starter.putExtra("title", mTitle);
        context.startActivity(starter);
    }

    /**
     * Flattens each `ImageInfo` to its `url`. A null or empty list returns without starting
     * anything, and the `ArrayList` cast holds because the list is built as one.
     */
    public static void startV2(Context context, int position, ArrayList<ImageInfo> infos, String mTitle) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < infos.size(); i++) {
            urls.add(infos.get(i).url);
        }

        start(context, position, (ArrayList<String>) urls, mTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_report);
        // Views must be found before `initData` fills them and `initListener` attaches to them.
        initWidget();
        initData();
        initListener();
        ImageLoader2.init(this);
    }

    @Override
    public void initWidget() {
        mViewPager = (HackyViewPager) findViewById(R.id.viewer);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvCount = (TextView) findViewById(R.id.tvCount);
        mTextViewTitle = (TextView) findViewById(R.id.tvTitle);

        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        llCount = (LinearLayout) findViewById(R.id.ll_count);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowReportActivity.this.finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so selecting page 0 of 5 shows "1" and "/5".
                tvNum.setText(position + 1 + "");
                tvCount.setText("/" + urls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Both bars move out over 500 ms: the title up by its own height and the counter down by its
     * own height. They are set to `GONE` only when each animation ends, because a
     * `TranslateAnimation` moves the drawing, not the layout.
     */
    private void doClose() {
        int tHeight = rlTitle.getHeight();

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -tHeight);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlTitle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rlTitle.startAnimation(animation);


        int bHeight = llCount.getHeight();

        TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, bHeight);
        animation2.setDuration(500);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llCount.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        llCount.startAnimation(animation2);


    }

    /**
     * Restores both bars at once with no animation.
     */
    private void doShow() {

        rlTitle.setVisibility(View.VISIBLE);
        llCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        handler = new Handler();

        urls = getIntent().getStringArrayListExtra("urls");
        position = getIntent().getIntExtra("position", 0);
        mTextViewTitle.setText(getIntent().getStringExtra("title"));
        mViewPager.setAdapter(new SamplePagerAdapter());
        // `position` defaults to 0 when the extra is absent. The indicator is set directly because
        // `onPageSelected` is not relied on for the initial page.
        mViewPager.setCurrentItem(position);
        tvNum.setText(position + 1 + "");
        tvCount.setText("/" + urls.size());
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A missing URL list yields an empty pager instead of a crash here.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            final PhotoView iv = new PhotoView(container.getContext());
            // `CENTER_INSIDE` keeps the loading placeholder at its natural size. It is swapped for
            // `FIT_CENTER` once the real image arrives, and restored on error for the error
            // drawable.
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoader2.loadRemote(urls.get(position), iv, new CacheWorker.Builder(iv.getWidth(), iv.getHeight()).setLoadingImage(R.drawable.load_pic), new BaseLoadListener() {
                @Override
                public void onFinish(ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
                    // The listener may be called off the UI thread, so view changes are posted
                    // through `handler`.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            iv.setImageDrawable(drawable);
                        }
                    });
                }

                @Override
                public void onError() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            iv.setImageResource(R.drawable.load_error);
                        }
                    });
                }
            });

            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    // The title bar's visibility is the single toggle state: visible hides both
                    // bars, and anything else shows them.
                    if (rlTitle.getVisibility() == View.VISIBLE) {
                        doClose();
                    } else {
                        doShow();
                    }
                }
            });
            // The page view itself is the key object, which `isViewFromObject` compares by
            // identity and `destroyItem` removes.
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
