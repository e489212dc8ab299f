/*
 * Lists the comments left for a foreman under a header of rating scores, with buttons to call, to
 * book and to open the order list. showActivity passes the foreman ID and phone as extras.
 * onCreate reads them and runs initWidget first, because initData and initListener use the views
 * it finds. Each successful CaseManager.getComments answer builds a new CommentListAdapter and
 * fills the header through showHeaderData. The order badge reads the booking count held in
 * MyApplication, not a server value, and is redrawn on resume, after a successful booking and on
 * every load.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.view.activity.OrderListActivity;
import com.jalnolio.c.cases.model.CommentResult;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.ToastUtil;

public class CommentListActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvRanks;
    private RatingBar rbRatingBar;
    private TextView tvSatisfaction;
    private TextView tvQuality;
    private TextView tvService;
    private TextView tvProgress;
    private TextView tvPrice;
    private TextView tvManagement;
    private TextView tvCommentNum;
    private ListView lvComment;
    private CommentListAdapter mCommentListAdapter;
    private FrameLayout btnConsult;
    private FrameLayout btnOrder;
    private RelativeLayout btnOrderDoor;
    private TextView tvOrderDoorNum;
    private View viewLoading;
    private View viewLoadError;
    private String foremanID;
    private View headerView;
    private String phone;

    public static void showActivity(Context context, String foremanID, String phone) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("foremanID", foremanID);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        foremanID = getIntent().getStringExtra("foremanID");
        phone = getIntent().getStringExtra("phone");
        initWidget();
        initData();
        initListener();

        refreshData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the app-wide count again on each resume, so a change made while this screen was
        // paused shows when the user comes back.
        showOrder(((MyApplication) getApplication()).getOrderSize());
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
        lvComment = (ListView) findViewById(R.id.lvComment);
        btnConsult = (FrameLayout) findViewById(R.id.btn_consult);
        btnOrder = (FrameLayout) findViewById(R.id.btn_order);
        btnOrderDoor = (RelativeLayout) findViewById(R.id.rl_order_door);
        // Starts as GONE, so the badge takes no space until showOrder runs; showOrder uses
        // INVISIBLE for zero, which keeps the space.
        btnOrderDoor.setVisibility(View.GONE);
        tvOrderDoorNum = (TextView) findViewById(R.id.order_door_num);
        viewLoading = findViewById(R.id.llLoading);
        viewLoadError = findViewById(R.id.llLoadError);

        viewLoading.setVisibility(View.VISIBLE);
        viewLoadError.setVisibility(View.GONE);

        headerView = getLayoutInflater().inflate(R.layout.item_comment_list_header, null);
        tvRanks = (TextView) headerView.findViewById(R.id.ranks);
        rbRatingBar = (RatingBar) headerView.findViewById(R.id.ratingBar);
        tvSatisfaction = (TextView) headerView.findViewById(R.id.satisfaction);
        tvQuality = (TextView) headerView.findViewById(R.id.quality);
        tvService = (TextView) headerView.findViewById(R.id.service);
        tvProgress = (TextView) headerView.findViewById(R.id.progress);
        tvManagement = (TextView) headerView.findViewById(R.id.management);
        tvPrice = (TextView) headerView.findViewById(R.id.price);

        // The header is added before any adapter is set in the load callback, because older
        // ListView versions reject addHeaderView after setAdapter.
        lvComment.addHeaderView(headerView);

    }

    @Override
    public void initData() {
        CaseManager.getInstance().getComments(foremanID, new SimpleListener<CommentResult>() {
            @Override
            public void onFinish(CommentResult commentResult) {
                // Each successful load replaces any earlier adapter with a fresh one instead of
                // updating it.
                mCommentListAdapter = new CommentListAdapter(CommentListActivity.this);
                lvComment.setAdapter(mCommentListAdapter);
                mCommentListAdapter.setList(commentResult.comments);
                showHeaderData(commentResult);

                viewLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showLongToast(getApplicationContext(), message);

                // The error view becomes visible, and tapping it retries through refreshData, as
                // set up in initListener.
                viewLoadError.setVisibility(View.VISIBLE);
            }
        });

        showOrder(((MyApplication) getApplication()).getOrderSize());
    }

    private void showHeaderData(CommentResult commentResult) {

        // String.valueOf keeps setText from reading the int count as a string resource ID.
        tvCommentNum.setText(String.valueOf(commentResult.commentCount));

        // Any value with a fraction maps to half a star below the next whole number: "4.2" and
        // "4.7" both have ceil 5, which is larger, so 4.5. "4.0" has ceil 4, which is equal, so it
        // stays 4.0. A null or non-numeric ranks makes parseDouble throw inside the success
        // callback.
        float f = (float) Math.ceil(Double.parseDouble(commentResult.ranks)) > Double.parseDouble(commentResult.ranks) ? (float) Math.ceil(Double.parseDouble(commentResult.ranks)) - 0.5F :  (float) Double.parseDouble(commentResult.ranks);
        // The text shows the raw string, while the bar shows the adjusted value.
        tvRanks.setText(commentResult.ranks);
        rbRatingBar.setRating(f);
        tvSatisfaction.setText(commentResult.satisfaction);
        tvQuality.setText(commentResult.quality);
        tvService.setText(commentResult.service);
        tvProgress.setText(commentResult.progress);
        tvManagement.setText(commentResult.management);
        tvPrice.setText(commentResult.price);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in; the catch turns a
                // missing dialer app into a toast.
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    ToastUtil.showLongToast(CommentListActivity.this, "电话功能异常");
                }
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //加入预订
                CaseManager.getInstance().addOrder(foremanID, new SimpleListener<Object>() {
                    @Override
                    public void onFinish(Object o) {
                        // The count is not fetched from the server: MyApplication's counter is
                        // increased locally and the badge is redrawn from it.
                        ToastUtil.showLongToast(getApplicationContext(), "添加预订成功");
                        ((MyApplication) getApplication()).addOrder();
                        showOrder(((MyApplication) getApplication()).getOrderSize());
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.showLongToast(getApplicationContext(), message);
                    }
                });
            }
        });

        btnOrderDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListActivity.showActivity(CommentListActivity.this);
            }
        });

        viewLoadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                refreshData();

            }
        });
    }

    private void refreshData() {

        // Puts the screen back into its loading state before each request, so a retry started from
        // the error view hides that view again.
        viewLoading.setVisibility(View.VISIBLE);
        viewLoadError.setVisibility(View.GONE);
        // The badge is hidden here and redrawn by showOrder below from the stored count, so it
        // ends either VISIBLE or INVISIBLE.
        btnOrderDoor.setVisibility(View.GONE);

        CaseManager.getInstance().getComments(foremanID, new SimpleListener<CommentResult>() {
            @Override
            public void onFinish(CommentResult commentResult) {
                mCommentListAdapter = new CommentListAdapter(CommentListActivity.this);
                lvComment.setAdapter(mCommentListAdapter);
                mCommentListAdapter.setList(commentResult.comments);
                showHeaderData(commentResult);

                viewLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showLongToast(getApplicationContext(), message);
                viewLoadError.setVisibility(View.VISIBLE);
            }
        });

        showOrder(((MyApplication) getApplication()).getOrderSize());
    }

    /**
     * A count above 0 shows the badge with the number; 0 or less hides it with INVISIBLE. cartNum
     * + "" turns the number into text, so setText does not read it as a resource ID.
     */
    private void showOrder(int cartNum) {
        if (cartNum > 0) {
            btnOrderDoor.setVisibility(View.VISIBLE);
            tvOrderDoorNum.setText(cartNum + "");
        } else {
            btnOrderDoor.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds each comment's nickname, time and content into a list row, using the list handed to
     * setList from the load result.
     */
    public class CommentListAdapter extends NiftyListAdapter<CommentResult.Comment> {

        public CommentListAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // Holder reuse: a new row is inflated and its views are looked up once, and recycled
            // rows get them back from the tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_comment_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position indexes getList directly, because the ListView's wrapping adapter has
            // already taken off the header offset.
            CommentResult.Comment mComments = getList().get(position);
            holder.nickname.setText(mComments.nickname);
            holder.add_time.setText(mComments.time);
            holder.content.setText(mComments.content);
            return convertView;

        }

        class ViewHolder {
            TextView nickname;
            TextView add_time;
            TextView content;
            View root;

            public ViewHolder(View root) {
                nickname = (TextView) root.findViewById(R.id.nickname);
                add_time = (TextView) root.findViewById(R.id.add_time);
                content = (TextView) root.findViewById(R.id.content);
                this.root = root;
            }

        }

    }
}
