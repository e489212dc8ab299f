/*
 * Shows one quotation, fetched by the ids passed in as extras, in one of three forms: a grouped
 * budget list (expList), a list of photos (mListViewPhoto) or a web page (mWebAfwQuote). When none
 * of these applies, it shows a panel inside mLinNoData. onCreate binds the views, sets the title
 * from the chief_name extra and starts the request. The request callback checks old_data, then
 * new_data, then afw_data, and shows the view for the first one that is non-null. In web form, the
 * WebViewClient posts what 0 or 1 to mHandler, which hides or shows mErrorLayout. The share button
 * is shown only in web form and reads mQuotationAfwData.
 */
package com.jalnolio.c.view.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.QuotationAfwData;
import com.jalnolio.c.entity.QuotationNewData;
import com.jalnolio.c.entity.QuotationOldData;
import com.jalnolio.c.entity.QuotationResult;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.util.WebviewUtil;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.jalnolio.c.view.adapter.QuotePreviewAdapter;
import com.jalnolio.c.view.decoration.adapter.PhotoQuoteAdapter;
import com.jalnolio.common.util.UMShare;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.common.view.PinnedHeaderExpandableListView;
import com.jalnolio.hive.util.StringUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class QuotePreviewActivity extends BaseActivity {
    private static final String TAG = QuotePreviewActivity.class.getSimpleName();
    private TextView mTvTitle, mTvShare;
    QuotePreviewAdapter adapter;
    PinnedHeaderExpandableListView expList;
    /** 照片集合 */
    private ArrayList<String> mUrls = new ArrayList<>();
    /** 图片集合 */
    private ListView mListViewPhoto;
    private LinearLayout mLinNoData, mErrorLayout;
    private NiftyProgressBar mProgressbar;
    private ImageView mImageViewBack;
    View editorHeader;
    /** web报价单 */
    private WebView mWebAfwQuote;
    private FrameLayout flWebAfwQuote;
    private boolean isError = false;
    TextView tvMoney;
    String chiefName;
    private QuotationAfwData mQuotationAfwData;

    /**
     * Puts the three ids in the intent under the keys that initData and the network retry read
     * back.
     */
    public static void start (Context context, String quota_id, String chief_name, String afw_quota_id) {
        Intent starter = new Intent(context, QuotePreviewActivity.class);
        starter.putExtra("quota_id", quota_id);
        starter.putExtra("chief_name", chief_name);
        starter.putExtra("afw_quota_id", afw_quota_id);
        context.startActivity(starter);
    }

    /**
     * initWidget must run before initData, because initData writes to mTvTitle and expList and
     * starts the request whose callback uses every bound view.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_preview);
        initWidget();
        initData();
        initListener();
    }

    /**
     * The page start here and the page end in onPause use the same TAG, so the analytics library
     * can pair them into one page visit.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    /**
     * @category 绑定控件id
     */
    @Override
    public void initWidget () {

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvShare = (TextView) findViewById(R.id.tvShare);
        expList = (PinnedHeaderExpandableListView) findViewById(R.id.expList);//预算清单列表
        mWebAfwQuote = (WebView) findViewById(R.id.webAfwQuote);
        // The same header view is added to expList here and to mListViewPhoto below. tvMoney is
        // found inside it, so the price shows above whichever list the callback makes visible.
        editorHeader = getLayoutInflater().inflate(R.layout.c_view_quote_name_header, null);
        expList.addHeaderView(editorHeader);
        tvMoney = (TextView) editorHeader.findViewById(R.id.tvMoney);
        mImageViewBack = (ImageView)findViewById(R.id.ivBack);//返回
        mLinNoData = (LinearLayout)findViewById(R.id.quote_preview_no_data);//有无数据的状态
        mListViewPhoto = (ListView)findViewById(R.id.photo_quote_list);//初始化ListView列表
        // Created once here, shown in getRequestData and dismissed by the callbacks or by
        // mHandler.
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));//加载框
        mListViewPhoto.addHeaderView(editorHeader);
        flWebAfwQuote = (FrameLayout) findViewById(R.id.flWebAfwQuote);
        mErrorLayout = (LinearLayout) findViewById(R.id.ll_load_error);
    }

    /**
     * @category 事件监听初始化
     */
    @Override
    public void initListener () {
        // The no-data panel starts with no click action. Only the network-error path gives it a
        // retry listener.
        mLinNoData.setOnClickListener(null);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {//返回按钮的点击事件
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        mListViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {//预览大图
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is editorHeader, so photo rows are offset by one. Tapping position 2 opens
                // mUrls index 1, and tapping the header does nothing.
                if (position != 0) ShowReportActivity.start(QuotePreviewActivity.this, position - 1, mUrls, "");
            }
        });
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // mQuotationAfwData is filled by the request callback. getRequestData hides this
                // button, and it is shown again only in the afw branch, where that field is
                // non-null. showBar and dismissBar bracket the share.
                ShareManager.shareQuote(QuotePreviewActivity.this, mQuotationAfwData.chief_name, mQuotationAfwData.chief_avatar, mQuotationAfwData.house_area, mQuotationAfwData.house_type, mQuotationAfwData.share_url, new UMShare.OnShareStartListener() {
                    @Override
                    public void onStart () {
                        showBar();
                    }

                    @Override
                    public void onEnd () {
                        dismissBar();
                    }
                });
            }
        });
    }

    /**
     * @category 数据初始化
     */
    @Override
    public void initData() {
        // The chief_name extra is split with both the ASCII and the full-width colon given as
        // separators. Two parts use the second one: "A:B" gives the title "B的报价单". One part uses
        // the whole string. Any other result leaves the title and chiefName unchanged.
        String[] quoteArray = StringUtil.convertToArray(getIntent().getStringExtra("chief_name"), ":", "：");
        if (quoteArray != null && quoteArray.length == 2) {
            mTvTitle.setText(quoteArray[1] + "的报价单");
            chiefName = quoteArray[1];
        } else if (quoteArray != null && quoteArray.length == 1) {
            mTvTitle.setText(quoteArray[0] + "的报价单");
            chiefName = quoteArray[0];
        }

        // Sets the group row layout that the pinned-header list keeps at the top while scrolling.
        expList.setHeaderView(getLayoutInflater().inflate(R.layout.c_item_quote_preview_group, expList, false));
        adapter = new QuotePreviewAdapter(this, expList);
        expList.setAdapter(adapter);
        //获取数据
        getRequestData(getIntent().getStringExtra("quota_id"), getIntent().getStringExtra("afw_quota_id"));
    }

    /**
     * Called from initData and again by the network-error retry. The share button stays hidden
     * until a web-form result arrives.
     */
    private void getRequestData(String quotaId, String afwQuotaId) {
        mProgressbar.show();
        mTvShare.setVisibility(View.GONE);

        API.me().checkquotation(CC.getUCode(), quotaId, afwQuotaId).go(new Callback<QuotationResult>() {
            @Override
            public void onFinish (QuotationResult quotationResult) {
                // The callback can arrive after the activity has begun finishing, so the dismiss
                // is skipped in that case.
                if (!isFinishing() && mProgressbar != null)  mProgressbar.dismiss();
                QuotationOldData mQuotationOldData = quotationResult.old_data;
                QuotationNewData mQuotationNewData = quotationResult.new_data;
                mQuotationAfwData = quotationResult.afw_data;

                // Only one form is ever shown, chosen in the order old_data, new_data, afw_data.
                // The old form calls setData only when quotation_house_list is non-empty.
                if (mQuotationOldData != null) {
                    editorHeader.setVisibility(View.VISIBLE);
                    // Appending "" turns the value into a String before it goes to setText.
                    tvMoney.setText(mQuotationOldData.quote + "");
                    expList.setVisibility(View.VISIBLE);
                    mListViewPhoto.setVisibility(View.GONE);
                    mLinNoData.setVisibility(View.GONE);
                    if (mQuotationOldData.quotation_house_list != null && mQuotationOldData.quotation_house_list.size() > 0)
                        adapter.setData(mQuotationOldData.quotation_house_list);


                } else if (mQuotationNewData != null) {
                    editorHeader.setVisibility(View.VISIBLE);
                    tvMoney.setText(mQuotationNewData.price + "");
                    mListViewPhoto.setVisibility(View.VISIBLE);
                    expList.setVisibility(View.GONE);
                    mLinNoData.setVisibility(View.GONE);
                    // mUrls is the same list that the row click handler passes to
                    // ShowReportActivity, so photo indexes line up with adapter rows.
                    mUrls.addAll(mQuotationNewData.pic_url);
                    PhotoQuoteAdapter mPhotoQuoteAdapter = new PhotoQuoteAdapter(QuotePreviewActivity.this);
                    mListViewPhoto.setAdapter(mPhotoQuoteAdapter);
                    mPhotoQuoteAdapter.setList(mUrls);
                } else if (mQuotationAfwData != null) {
                    mLinNoData.setVisibility(View.GONE);
                    flWebAfwQuote.setVisibility(View.VISIBLE);
                    mTvShare.setVisibility(View.VISIBLE);
                    initWebViewSetting();
                    mWebAfwQuote.loadUrl(mQuotationAfwData.share_url);
                } else {//没有数据判断
                    // removeAllViews runs first so that repeated requests replace the panel
                    // content instead of stacking it.
                    mLinNoData.removeAllViews();
                    mLinNoData.setVisibility(View.VISIBLE);
                    mListViewPhoto.setVisibility(View.GONE);
                    expList.setVisibility(View.GONE);
                    mLinNoData.addView(getLayoutInflater().inflate(R.layout.view_currency_no_quote, null));
                }
                // Clears any retry listener left by an earlier network error.
                mLinNoData.setOnClickListener(null);
            }

            @Override
            public void onError (int code, String message) {
                // Server errors show the same no-quote panel as an empty result and toast the
                // server's message. No retry is offered.
                if (!isFinishing() && mProgressbar != null)  mProgressbar.dismiss();

                mLinNoData.removeAllViews();
                mListViewPhoto.setVisibility(View.GONE);
                mLinNoData.setVisibility(View.VISIBLE);
                expList.setVisibility(View.GONE);
                mLinNoData.addView(getLayoutInflater().inflate(R.layout.view_currency_no_quote, null));
                mLinNoData.setOnClickListener(null);
                ToastUtil.showLongToast(QuotePreviewActivity.this, message);
            }

            @Override
            public void onNetworkError (boolean timeout) {
                if (!isFinishing() && mProgressbar != null)  mProgressbar.dismiss();

                mLinNoData.removeAllViews();
                mListViewPhoto.setVisibility(View.GONE);
                mLinNoData.setVisibility(View.VISIBLE);
                expList.setVisibility(View.GONE);
                mLinNoData.addView(getLayoutInflater().inflate(R.layout.view_currency_no_network, null));
                // Tapping the panel reissues the request with the original extras.
                mLinNoData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        getRequestData(getIntent().getStringExtra("quota_id"), getIntent().getStringExtra("afw_quota_id"));
                    }
                });
                ToastUtil.showLongToast(QuotePreviewActivity.this, "暂无网络，请稍后重试");
            }
        });
    }
    /**
     * @category WebView属性设置
     */
    private void initWebViewSetting () {

        // Runs only for the web form, from the afw branch of the request callback.
        WebSettings webSettings = mWebAfwQuote.getSettings();
        mWebAfwQuote.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            // MIXED_CONTENT_NEVER_ALLOW keeps http resources from loading inside an https page.
            // This call exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Pinch zoom is enabled but the on-screen zoom buttons are hidden. The wide viewport
        // follows the page's viewport setting, and overview mode off means the page is not zoomed
        // out to fit the screen.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        mWebAfwQuote.setHorizontalScrollBarEnabled(false);//滚动条不能水平滑动
        mWebAfwQuote.setVerticalScrollBarEnabled(false);
        webSettings.setLoadWithOverviewMode(false);
        mWebAfwQuote.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                // A page title containing "404" counts as a failed load even when the page itself
                // loaded.
                if (view.getTitle().contains("404")) {
                    isError = true;
                }
                // Reports the outcome to the main thread through mHandler: 0 for success, 1 for
                // error.
                if (!isError) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                // After stopLoading, if onPageFinished still runs, isError is already true, so it
                // also posts 1.
                isError = true;
                view.stopLoading();

                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        });
        // Called before loadUrl in the afw branch, so it runs before the page is requested.
        WebviewUtil.setWebCookie(this);
    }

    /**
     * Runs each message on the main thread. It always dismisses the progress bar, then 0 hides
     * mErrorLayout and 1 shows it. Any other value only dismisses the bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            if (!isFinishing() && mProgressbar != null)  mProgressbar.dismiss();
            switch(msg.what) {
                case 0:
                    if (mErrorLayout.getVisibility() == View.VISIBLE) {
                        mErrorLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (mErrorLayout.getVisibility() == View.GONE) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Passes every activity result on to ShareManager, which handles results returned to the share
     * flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }
}
