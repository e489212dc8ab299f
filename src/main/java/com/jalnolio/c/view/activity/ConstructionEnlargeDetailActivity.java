/*
 * Shows a construction update's photos full screen in a pager. The title is built from the
 * update's date fields, and the screen can play an optional voice note and has buttons to dial or
 * chat with the worker. showActivity flattens a ConstructionDetail into intent extras, adding the
 * audio extras only when audioURL is non-empty. initData reads them back and sets up ImageAdapter,
 * the CircleIndicator and the voice area. Voice playback goes through the PlayerEngine singleton:
 * initListener registers a PlayCallback that swaps the voice label, progress bar and drawables as
 * playback moves on. onStop stops playback and onDestroy removes that callback.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ConstructionDetail;
import com.jalnolio.common.util.PlayerEngine;
import com.jalnolio.common.util.PlayerEngine.PlayCallback;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleIndicator;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.TimeUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;

public class ConstructionEnlargeDetailActivity extends BaseActivity {

    /**
     * position is the photo to open first. detail.worker is read without a check, so it must be
     * set.
     */
    public static void showActivity(Context context, ConstructionDetail detail, int position){
        Intent intent = new Intent(context, ConstructionEnlargeDetailActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("pics", detail.pictures);
        if(!TextUtils.isEmpty(detail.audioURL)){
            intent.putExtra("audioLength", detail.audioLength);
            intent.putExtra("audioURL", detail.audioURL);
        }
        intent.putExtra("dateS", detail.dateS);
        intent.putExtra("dateB", detail.dateB);
        intent.putExtra("publishTime", detail.publishTime);
        // Progress and description are joined by a newline; for example "Tiling" and "Kitchen
        // done" become "Tiling\nKitchen done".
        intent.putExtra("description",detail.progress+"\n"+detail.description);
        intent.putExtra("tel", detail.worker.tel);
        intent.putExtra("id", detail.worker.id);
        intent.putExtra("name", detail.worker.name);
        intent.putExtra("iconURL", detail.worker.iconURL);
        context.startActivity(intent);
    }

    private ImageView ivBack;
    private ViewPager viewpager;
    private TextView tvTitle;
    private TextView tvVoice;
    private ProgressBar pbDownloadVoice;
    private TextView tvWorkStatus;
    private LinearLayout layoutCall;
    private LinearLayout layoutMessage;
    private FrameLayout flVoiceBg;

    private CircleIndicator indicator;

    /**
     * Read from the "pics" extra and used without a null check by the adapter and the indicator,
     * so the caller must supply a list.
     */
    private ArrayList<String> picUrls;
    private int position;

    /**
     * audioLength and audioURL stay null when showActivity skipped them for an update with no
     * audio.
     */
    private String audioLength;
    private String audioURL;
    private String dateB;
    private String dateS;
    private String publishTime;
    private String description;
    private String tel;
    private String id;
    private String name;
    private String iconURL;

    /**
     * Kept as a field so onDestroy can remove the same instance it registered with the shared
     * PlayerEngine.
     */
    private PlayCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction_enlarge_detail);
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the screen leaves view, so audio does not keep playing behind
        // another screen.
        PlayerEngine.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before the activity goes away, since its methods touch this
        // activity's views.
        PlayerEngine.getInstance().removeCallback(callback);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvVoice = (TextView) findViewById(R.id.tv_voice);
        pbDownloadVoice = (ProgressBar) findViewById(R.id.pbDownloadVoice);
        tvWorkStatus = (TextView) findViewById(R.id.tv_work_status);
        layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        layoutMessage = (LinearLayout) findViewById(R.id.layout_message);
        indicator=(CircleIndicator) findViewById(R.id.indicator);
        flVoiceBg=(FrameLayout) findViewById(R.id.flVoiceBg);
    }

    @Override
    public void initData() {
        picUrls = getIntent().getStringArrayListExtra("pics");
        // Defaults to the first photo when no position extra is present.
        position=getIntent().getIntExtra("position", 0);
        audioLength = getIntent().getStringExtra("audioLength");
        audioURL = getIntent().getStringExtra("audioURL");
        dateB = getIntent().getStringExtra("dateB");
        dateS = getIntent().getStringExtra("dateS");
        publishTime = getIntent().getStringExtra("publishTime");
        description = getIntent().getStringExtra("description");
        tel = getIntent().getStringExtra("tel");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        iconURL = getIntent().getStringExtra("iconURL");
        // The adapter is set before setCurrentItem, so the pager has pages to move to; the
        // indicator is sized from the same list.
        viewpager.setAdapter(new ImageAdapter());
        indicator.setCount(picUrls.size());
        viewpager.setCurrentItem(position);
        indicator.setCurrent(position);
        // With no audio URL the whole voice area is hidden, which also hides the tvVoice click
        // target.
        if(TextUtils.isEmpty(audioURL)){
            flVoiceBg.setVisibility(View.GONE);
        }else{
            flVoiceBg.setVisibility(View.VISIBLE);
            // Shows the length followed by a double quote, for example "15" becomes 15".
            tvVoice.setText(audioLength+"\"");
        }
        tvWorkStatus.setText(description);
        setTitleString(position);
    }

    /**
     * The title is built only from dateB, dateS and publishTime, so the position argument does not
     * change the result.
     */
    private void setTitleString(int position){
        StringBuilder sbTitle = new StringBuilder();
        // dateB is compared with equals and so must be non-null. When it is "今天" the title is that
        // word plus the time. Otherwise it is month, "月", day, "日", then the time; for example
        // month "5", dateB "12" and publishTime "10:30" give "5月12日 10:30".
        if(dateB.equals("今天")){
            sbTitle.append(dateB);
        }else{
            sbTitle.append(TimeUtil.Hanzi2Num(dateS))
                    .append("月")
                    .append(dateB)
                    .append("日");
        }
        sbTitle.append(" ")
                .append(publishTime);
        tvTitle.setText(sbTitle.toString());

    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutCall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dial intent is only sent if some activity can handle ACTION_DIAL; otherwise
                // a toast is shown instead.
                if (CameraUtil.isIntentAvailable(
                        ConstructionEnlargeDetailActivity.this,
                        Intent.ACTION_DIAL)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + tel));
                    // The call screen is started in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtil.showLongToast(ConstructionEnlargeDetailActivity.this,
                            "此设备不支持");
                }
            }
        });
        layoutMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a chat with the worker from the worker fields carried in the intent
                // extras.
                ChatActivity.showActivity(ConstructionEnlargeDetailActivity.this, id,  iconURL, name, tel);
            }
        });
        viewpager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the title and the indicator together, so the two stay in step
                // with the visible page.
                setTitleString(position);
                indicator.setCurrent(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        // The flow is onDownload, which hides the label and shows the progress bar, then onPlay,
        // which brings back the label with an animated drawable. onError or onCompletion then put
        // back the static icon; pause and resume change nothing.
        callback = new PlayCallback() {

            @Override
            public void onPlay() {
                tvVoice.setVisibility(View.VISIBLE);
                pbDownloadVoice.setVisibility(View.INVISIBLE);
                tvVoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_voice_right, 0);
                // Index 2 of getCompoundDrawables is the right-hand drawable just set, which must
                // be an AnimationDrawable for this cast to work.
                AnimationDrawable animationDrawable = (AnimationDrawable) tvVoice.getCompoundDrawables()[2];
                animationDrawable.start();
            }

            @Override
            public void onError() {
                tvVoice.setVisibility(View.VISIBLE);
                pbDownloadVoice.setVisibility(View.INVISIBLE);
                tvVoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right_3, 0);
            }

            @Override
            public void onDownload() {
                tvVoice.setVisibility(View.INVISIBLE);
                pbDownloadVoice.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion() {
                tvVoice.setVisibility(View.VISIBLE);
                pbDownloadVoice.setVisibility(View.INVISIBLE);
                tvVoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right_3, 0);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        };
        // Registered once per screen; onDestroy removes it again with the same reference.
        PlayerEngine.getInstance().setPlayCallback(callback);
        tvVoice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Play is only asked for when a URL exists, so a tap with no audio does nothing.
                if (!TextUtils.isEmpty(audioURL)) {
                    PlayerEngine.getInstance().play(audioURL);
                }
            }
        });
    }

    /**
     * Builds one ImageView per page and records it in viewCache by position, so destroyItem
     * removes the view it created.
     */
    public class ImageAdapter extends PagerAdapter {

        private SparseArray<View> viewCache = new SparseArray<View>();

        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a plain identity check
            // matches them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The view is looked up by position rather than taken from object, then dropped from
            // the cache so the map holds only pages still attached.
            container.removeView(viewCache.get(position));
            viewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(ConstructionEnlargeDetailActivity.this);
            // Each page loads its remote picture with the pic_loading drawable shown until the
            // load completes.
            ImageLoader2.loadRemote(picUrls.get(position), iv,
                    new CacheWorker.Builder(iv.getWidth(), iv.getHeight())
                            .setLoadingImage(R.drawable.pic_loading));
            container.addView(iv);
            viewCache.put(position, iv);
            return iv;
        }
    }
}
