/*
 * Shows a grid of nine shortcut tiles and a call button. names and icons are parallel arrays read
 * by grid position, and the adapter always reports nine cells, so both arrays must keep nine
 * entries in the same order. A tap goes through switchBox, which switches a tab on the host
 * TabActivity, opens the order screen, or opens a titled web page. Tile height is computed once
 * from the screen height minus the tab bar, title bar, status bar and a small margin, so each tile
 * is at least a third of the space left.
 */
package com.jalnolio.c.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.view.OrderActivity;
import com.jalnolio.c.manager.SystemInfoManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.activity.SystemSettingActivity;
import com.jalnolio.common.view.BaseFragment;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class NineBoxFragment extends BaseFragment {
    private View rootView;
    private GridView gridView;
    private RelativeLayout rlTitle;
    private final String[] names = new String[] {
            "看案例","抢工长","免费预约",
            "专属设计","最新活动","服务保障",
            "我的量房","现场互动","我的合同"};
    private final int[] icons = new int[] {
            R.drawable.ic_view_case, R.drawable.ic_grab_forman,R.drawable.ic_free_order,
            R.drawable.ic_exclusive_design, R.drawable.ic_latest_activity, R.drawable.ic_service_guarantee,
            R.drawable.ic_my_measure, R.drawable.ic_construction, R.drawable.ic_my_contract};
    private NineBoxAdapter mAdapter;
    private ImageView ivCall;
    /**
     * Read again on each click, so a number that arrives after the view is built is still used.
     */
    private String tel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse pattern as other fragments: build once, otherwise detach the kept tree from
        // its old parent before returning it.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_nine_box, null);
            initWidget(rootView);
            initData();
            initListener();
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switchBox(position);
            }
        });
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tel = SystemInfoManager.getInstance().getTel();
                // An empty or null number toasts a notice instead of dialing.
                if(!TextUtils.isEmpty(tel)){
                    SystemSettingActivity.call(tel);
                }else{
                    ToastUtil.showLongToast(App.getContext(), "电话号码暂不可用");
                }
            }
        });
    }

    /**
     * Maps each tile position to an action; positions 6, 7 and 8 all select tab 3, and a position
     * outside 0 to 8 does nothing. The casts require the host to be a TabActivity.
     */
    private void switchBox(int position) {
        switch(position){
            case 0:
                ((TabActivity)getActivity()).getTabHost().setCurrentTab(2);
                break;
            case 1: // 抢工长tab
                ((TabActivity)getActivity()).getTabHost().setCurrentTab(1);
                break;
            case 2:
                OrderActivity.showActivity(getActivity(),
                        getActivity().getResources().getString(R.string.nine_box_free_apply));
                break;
            case 3: // 专属设计
                WebActivity.showActivity(getActivity(),"http://mobile.homedecor.example/Designs", getActivity().getResources().getString(R.string.nine_box_designs));
                break;
            case 4: // 最新活动
                WebActivity.showActivity(getActivity(),"http://mobile.homedecor.example/Activity", getActivity().getResources().getString(R.string.nine_box_activity));
                break;
            case 5: // 服务保障
                WebActivity.showActivity(getActivity(),"http://mobile.homedecor.example/ServiceIntro/index.html", getActivity().getResources().getString(R.string.nine_box_service_intro));
                break;
            case 6: // 我的量房
                ((TabActivity)getActivity()).getTabHost().setCurrentTab(3);
                break;
            case 7: // 现场互动
                ((TabActivity)getActivity()).getTabHost().setCurrentTab(3);
                break;
            case 8: // 我的合同
                ((TabActivity)getActivity()).getTabHost().setCurrentTab(3);
                break;
        }
    }

    /**
     * Must run after initWidget, because the adapter constructor measures rlTitle through
     * getTitleHeight.
     */
    private void initData() {
        mAdapter = new NineBoxAdapter(getActivity(), Arrays.asList(names));
        gridView.setAdapter(mAdapter);
    }

    private void initWidget(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        rlTitle = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        ivCall = (ImageView) rootView.findViewById(R.id.ivCall);
    }

    /**
     * Measures with UNSPECIFIED specs so the title's wanted height is known even before the first
     * layout pass.
     */
    public int getTitleHeight(){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rlTitle.measure(w, h);
        return rlTitle.getMeasuredHeight();
    }

    class NineBoxAdapter extends BaseAdapter{
        private Context mContext;
        private List<String> mData;
        private int height;
        public NineBoxAdapter(Activity context, List<String> data) {
            this.mContext = context;
            this.mData = data;
            // Example: heightPixels 1920, tab bar 150, title 144, density 3 give (int)(1920 - 150
            // - 144 - 6.0) = 1620; minus a 75 px status bar that is 1545, so each new tile gets a
            // minimum height of 1545 / 3 = 515.
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // 屏幕高度 - TabWidget高度 - 标题栏高度 - 2dp - 状态栏高度
            height = (int)(dm.heightPixels - ((TabActivity)getActivity()).getTabHostHeight() - getTitleHeight() - 2*dm.density) - AndroidUtil.getStatusBarHeight(context);
        }

        @Override
        public int getCount() {
            // Fixed at nine instead of mData.size(), so a shorter list would throw in getView.
            return 9;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            if(null == convertView){
                vh = new ViewHolder();
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_nine_box, null);
                vh.tvBox = (TextView) convertView.findViewById(R.id.tvBox);
                vh.ivBox = (ImageView) convertView.findViewById(R.id.ivBox);
                convertView.setTag(vh);
                // Set only when a new cell is inflated; recycled cells keep the height they
                // already have.
                convertView.setMinimumHeight(height/3);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvBox.setText(this.mData.get(position));
            // The icon is applied as the background and is picked by the same position as the
            // label, which keeps names and icons aligned.
            vh.ivBox.setBackgroundResource(NineBoxFragment.this.icons[position]);
            return convertView;
        }
        class ViewHolder{
            public TextView tvBox; // 文字
            public ImageView ivBox; // 图标
        }
    }
}
