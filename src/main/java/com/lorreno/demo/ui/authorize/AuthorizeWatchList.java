/*
 * Shows the users authorized on one device, whose id comes in as the "id" intent extra, in two
 * sections: cooperative owners and intention clients. Each time the screen resumes it requests the
 * list over HTTP. On success it rebuilds one inflated row per user on the UI thread. Tapping a row
 * copies the device id into that user's bean and opens the matching detail screen. The footer
 * opens the authorize screen for the same device and is hidden when the response sets isHide to 1.
 */
package com.lorreno.demo.ui.authorize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;
import com.lorreno.demo.utils.SharePrefUtil;

import java.util.List;

public class AuthorizeWatchList extends BaseActivity implements View.OnClickListener{

    private LinearLayout cooperativeOwnerLl, cooperativeOwnerItemLl, intentionClientLl, intentionClientItemLl,authorizeListFootLl;
    private RelativeLayout addNewUserRl;
    /**
     * Hold the latest response's lists so row click listeners can look up a user by the index
     * stored in the row's tag.
     */
    private List<AuthorizeUserBean.UserInfoBean> ownerList,intentionalOwnerList;
    private String deviceId;
    private TextView noteTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorize_watch_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, and not only once in initView, refreshes both sections each time the
        // activity returns to the foreground, so changes made in the detail or authorize screens
        // show up.
        initData(deviceId);
    }

    @Override
    protected void initView() {
        // Kept for the list request, for stamping into clicked beans and for the authorize screen;
        // if the extra is missing it stays null.
        deviceId = getIntent().getStringExtra("id");
        findIds();
        initTitle();
        addFooter(this);

    }

    private void findIds() {
        cooperativeOwnerLl = (LinearLayout) findViewById(R.id.cooperative_owner_ll);
        cooperativeOwnerItemLl = (LinearLayout) findViewById(R.id.cooperative_owner_item_ll);
        intentionClientLl = (LinearLayout) findViewById(R.id.intention_client_ll);
        intentionClientItemLl = (LinearLayout) findViewById(R.id.intention_client_item_ll);
        noteTv = (TextView) findViewById(R.id.note_tv);

    }
    /**
     * findIds must run first, because noteTv is assigned there and used here.
     */
    private void addFooter(Context context) {
        authorizeListFootLl = (LinearLayout) findViewById(R.id.authorize_list_foot_ll);
        addNewUserRl = (RelativeLayout) findViewById(R.id.add_new_user_rl);
        // Falls back to -1 when no "personCounts" value is stored.
        int counts = (int) SharePrefUtil.getParam("personCounts", -1, context);
        // Every letter "n" in the string resource is replaced by the count, so with a stored value
        // of 5 each "n" becomes "5".
        noteTv.setText(getString(R.string.max_authorize_num).replace("n", counts + ""));
        addNewUserRl.setOnClickListener(this);
    }

    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.authorize_watch);
    }

    @Override
    public void onClick(View v) {
        if (v == addNewUserRl) {
            AuthorizeActivity.startAuthorizeActivity(this, deviceId);
        }
    }

    private void initData(String id) {
        AuthorizeHttpManage.requestAuthList(context, id, new IAuthorizeHttpCallBack<AuthorizeUserBean>() {
            @Override
            public void onSuccessCallback(final AuthorizeUserBean bean) {
                // The view changes in initShow are posted to the UI thread instead of being run
                // directly inside the HTTP callback.
                AuthorizeWatchList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initShow(bean);
                    }
                });
            }

            @Override
            public void onFailureCallback(String toast) {
                // A failed request only logs the message and leaves the rows from the previous
                // load in place.
                showLog(toast);
            }
        });
    }

    private void initShow(AuthorizeUserBean bean) {
        // A null bean changes nothing on screen.
        if (bean != null) {
            ownerList = bean.ownerList;
            intentionalOwnerList = bean.intentionalOwnerList;

            if (bean.isHide == 1) {
                authorizeListFootLl.setVisibility(View.GONE);
            } else {
                authorizeListFootLl.setVisibility(View.VISIBLE);
            }

            // Each resume reloads the data, so old rows must be removed first or every return to
            // this screen would append a second copy of each row.
            if (cooperativeOwnerItemLl.getChildCount() != 0) {
                cooperativeOwnerItemLl.removeAllViews();
            }
            if (intentionClientItemLl.getChildCount() != 0) {
                intentionClientItemLl.removeAllViews();
            }
            // init owner list
            if (ownerList == null || ownerList.size() == 0) {
                cooperativeOwnerLl.setVisibility(View.GONE);
            } else {
                cooperativeOwnerLl.setVisibility(View.VISIBLE);
                int listSize = ownerList.size();
                for (int i = 0; i < ownerList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_authorize_list_item, null);

                    TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
                    TextView telTv = (TextView) view.findViewById(R.id.tel_tv);
                    TextView addressTv = (TextView) view.findViewById(R.id.address_tv);
                    nameTv.setText(ownerList.get(i).name);
                    telTv.setText(ownerList.get(i).phone);
                    addressTv.setText(ownerList.get(i).address);

                    TextView lineTv = (TextView) view.findViewById(R.id.line_tv);
                    // The divider is made visible on every row except the last; with 3 owners,
                    // rows 0 and 1 show it and row 2 does not.
                    if (i != listSize - 1) {
                        lineTv.setVisibility(View.VISIBLE);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag set just below holds the row index, read at click time.
                            // Writing deviceId into the bean's id lets the detail screen and its
                            // cancel dialog know which device the user belongs to.
                            ownerList.get((Integer) v.getTag()).id = deviceId;

                            CooperativeOwnerActivity.startCooperativeOwnerActivity(AuthorizeWatchList.this, ownerList.get((Integer) v.getTag()));
                        }
                    });
                    // Setting the tag after attaching the listener is fine, because the tag is
                    // only read when the row is clicked.
                    view.setTag(i);
                    cooperativeOwnerItemLl.addView(view);
                }
            }
            // init intention client list
            if (intentionalOwnerList == null || intentionalOwnerList.size() == 0) {
                intentionClientLl.setVisibility(View.GONE);
            } else {
                intentionClientLl.setVisibility(View.VISIBLE);
                int listSize = intentionalOwnerList.size();
                // Same pattern as the owner rows but with a phone-only layout; the tag again holds
                // the index used to find the user on click.
                for (int i = 0; i < listSize; i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_intention_client_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.tel_tv);
                    textView.setText(intentionalOwnerList.get(i).phone);
                    TextView lineTv = (TextView) view.findViewById(R.id.line_tv);
                    if (i != listSize - 1) {
                        lineTv.setVisibility(View.VISIBLE);
                    }
                    view.setTag(i);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mutates the shared list entry before it is serialized into the
                            // intent extra.
                            intentionalOwnerList.get((Integer) v.getTag()).id = deviceId;
                            IntentionClientActivity.startIntentionClientActivity(AuthorizeWatchList.this, intentionalOwnerList.get((Integer) v.getTag()));
                        }
                    });

                    intentionClientItemLl.addView(view);
                }
            }
        }
    }
}
