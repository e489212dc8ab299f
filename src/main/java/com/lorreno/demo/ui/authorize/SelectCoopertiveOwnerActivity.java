/*
 * Lists candidate cooperative owners for the device given in the "id" extra and authorizes one of
 * them on tap. initAdapter runs before initData, so the adapter exists by the time the GET
 * response fills it. A tapped row's phone is sent with the device id in an authorize request,
 * rate-limited to one per 1.5 s. After the request completes, the screen reopens
 * AuthorizeWatchList for the device and finishes itself, on success and on request failure alike.
 */
package com.lorreno.demo.ui.authorize;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.authorize.adpter.SelectCooperativeOwnerListAdapter;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;

import java.util.List;

public class SelectCoopertiveOwnerActivity extends BaseActivity{

    private ListView list;
    private LinearLayout noticeLl;
    private List<AuthorizeUserBean.UserInfoBean> lists;
    private SelectCooperativeOwnerListAdapter adapter;
    private String deviceId;
    /**
     * Starting at 0 means the first click is always far outside the 1.5 s window and always goes
     * through.
     */
    private long clickTime = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_coopertive_owner;
    }

    @Override
    protected void initView() {
        deviceId = getIntent().getStringExtra("id");
        findIds();
        initTitle();
        initAdapter();
        initData();
    }

    private void findIds() {
        list = (ListView) findViewById(R.id.list);
        noticeLl = (LinearLayout) findViewById(R.id.notice_ll);
    }

    private void initData(){
        // The device id is passed as the "id" query parameter on the GET URL.
        HttpUtil.sendGet(context, Constant.GET_COOPERTIVE_OWNER_LIST + "?id="+deviceId,new BaseObjectHttpCallback<AuthorizeUserBean>(AuthorizeUserBean.class) {
            @Override
            protected void onSuccessCallback(AuthorizeUserBean object) {
                // Only a non-null response with a non-empty list fills the adapter; every other
                // outcome shows the notice layout and hides the list.
                if (object != null && !object.list.isEmpty()){
                    lists = object.list;
                    if (lists.size() != 0){
                        noticeLl.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);

                    }else{
                        noticeLl.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);

                    }
                    // Rows are passed to the adapter's addDatas, and the list shows only what the
                    // adapter then holds.
                    adapter.addDatas(lists);

                }else{
                    list.setVisibility(View.GONE);
                    noticeLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFailureCallback(String toast) {
                showLog(toast);
                // A failed request is treated like an empty result: the notice is shown in place
                // of the list.
                list.setVisibility(View.GONE);
                noticeLl.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initAdapter(){
        adapter = new SelectCooperativeOwnerListAdapter(this, new SelectCooperativeOwnerListAdapter.AuthorizeClickListener() {
            @Override
            public void authorizeClick(String phone) {
                // ignore clicks that come within 1.5 s of the previous one
                if (System.currentTimeMillis() - clickTime < 1500) {
                    clickTime = System.currentTimeMillis();
                } else {
                    clickTime = System.currentTimeMillis();
                    requestAuth(phone);
                }
            }
        });
        list.setAdapter(adapter);
    }

    private void requestAuth(String phone){
        AuthorizeHttpManage.requestAuth(context, phone,deviceId, new IAuthorizeHttpCallBack<String>() {
            @Override
            public void onSuccessCallback(String result) {
                // The server result "1" counts as success. Any other string shows the failure
                // message and leaves the user on this screen to try again.
                if ("1".equals(result)){
                    showLog(getString(R.string.add_success));
                    // Success opens a fresh AuthorizeWatchList for the same device and closes this
                    // screen, so its onResume load picks up the new user.
                    Intent intent = new Intent(SelectCoopertiveOwnerActivity.this, AuthorizeWatchList.class);
                    intent.putExtra("id", deviceId);
                    startActivity(intent);
                    finish();
                }else{
                    showLog(getString(R.string.add_faild));
                }
            }

            @Override
            public void onFailureCallback(String toast) {
                // A request failure also returns to the list screen and finishes this one; the
                // message is shown after finish is called.
                Intent intent = new Intent(SelectCoopertiveOwnerActivity.this, AuthorizeWatchList.class);
                intent.putExtra("id", deviceId);
                startActivity(intent);
                finish();
                showLog(toast);

            }
        });
    }

    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.select_coopertive_title);
    }

}
