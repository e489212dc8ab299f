/*
 * Lists the foremen recommended for the int id in the launching intent, together with a reason
 * text and a cart count. initData attaches the list adapter, which also receives the cart view and
 * its red-dot image. It then calls onRefresh, which shows the loading state and calls populateData
 * to request by id, city code and session. A non-empty response fills the reason, the cart count
 * and the list; failures switch to the load-error state and can show a toast. onResume reloads
 * when CartManager's cart count differs from the one shown in the cart view.
 */
package com.jalnolio.c.view.foreman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefBox;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.c.view.foreman.adapter.RecommendForemanListAdapter;
import com.jalnolio.common.view.NetworkActivity;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class RecommendForemanActivity extends NetworkActivity {

    private ListView lvForemanList;
    private TextView tvReason;
    private CartView cvCart;
    private ImageView ivBack;
    private ImageView ivCartRedBall;
    private RecommendForemanListAdapter adapter;
    private static final String TAG = RecommendForemanActivity.class.getSimpleName();

    /**
     * 启动当前activity的方法
     */
    public static void start(Context context, int id) {
        Intent starter = new Intent(context, RecommendForemanActivity.class);
        // Stored as an int; populateData reads it back with a default of 0 and sends it as a
        // string.
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_foreman_list);
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // onResume also runs right after onCreate, so a mismatch at that point sends a second
        // request alongside the one from initData. This reload skips showLoading.
        if (CartManager.getInstance().getCartNum() != cvCart.getTvCartNum())
            populateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        lvForemanList = (ListView) findViewById(R.id.lv_recommend_foreman_list);
        tvReason = (TextView) findViewById(R.id.tvReason);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        cvCart = (CartView) findViewById(R.id.cvCart);
        ivCartRedBall = (ImageView) findViewById(R.id.ivCartRedBall);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendForemanActivity.this.finish();
            }
        });
        cvCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.showActivity(RecommendForemanActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        // The adapter must exist before onRefresh, since the response handler calls
        // adapter.setList.
        adapter = new RecommendForemanListAdapter(this, cvCart, ivCartRedBall);
        lvForemanList.setAdapter(adapter);
        onRefresh();
    }

    private void populateData() {
        // A launch without the extra requests id "0".
        String id = String.valueOf(getIntent().getIntExtra("id", 0));
        String cityCode = LBSManager.getSelectedCity().cityCode;
        // Falls back to city code "010" when the selected city has none.
        if (TextUtils.isEmpty(cityCode))
            cityCode = "010";
        API.me().getRecommendChief(id, cityCode, App.getSession()).go(new com.talmevan.engine.Callback<ChiefBox>() {
            @Override
            public void onFinish(ChiefBox chiefBox) {
                // removeAll runs for every successful response, but the views are updated only
                // when the list is non-empty. An empty list leaves the previous reason, cart count
                // and rows in place.
                removeAll();
                if (chiefBox != null && !chiefBox.chief_list.isEmpty()) {
                    // The reason row is shown only when there is text, and shown again if an
                    // earlier response hid it.
                    if (TextUtils.isEmpty(chiefBox.reason))
                        tvReason.setVisibility(View.GONE);
                    else {
                        tvReason.setVisibility(View.VISIBLE);
                        tvReason.setText(chiefBox.reason);
                    }
                    cvCart.initCartNum(chiefBox.cart_num);
                    adapter.setList(chiefBox.chief_list);
                }
            }

            @Override
            public void onError(int code, String message) {
                showLoadError();
                // The server message is toasted only when present; the error view is shown either
                // way.
                if (!TextUtils.isEmpty(message))
                    ToastUtil.showLongToast(RecommendForemanActivity.this, message);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                showLoadError();
                ToastUtil.showError(timeout);
            }
        });
    }

    @Override
    public int getContainerId() {
        return R.id.flContent;
    }

    @Override
    public void onRefresh() {
        // Shows the loading state before requesting, unlike the cart-count reload in onResume.
        showLoading();
        populateData();
    }
}
