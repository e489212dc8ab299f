/*
 * Binds ConstructionManagement entries to project cards. Each card has foreman details rendered
 * from HTML string resources, four stage rows taken from c.manage, the latest news with a grid of
 * project pictures, and a publish button. One shared listener serves several views. Each of those
 * views carries its item in its tag, and the listener switches on the view id to open the schedule
 * screen, the contact dialog, the publish screen, or a stage's evaluation or acceptance flow
 * through DecorationManager. Stage status 2 or 3 makes stages two to four clickable. The code
 * indexes c.manage up to 3, so each entry needs at least four stages.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ConstructionManagement;
import com.jalnolio.c.entity.Manage4Construction;
import com.jalnolio.c.entity.RecentSituationProject;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.c.view.adapter.ImageViewAdapter;
import com.jalnolio.c.view.decoration.activity.ForemanScheduleActivity;
import com.jalnolio.c.view.decoration.activity.ReleaseDynamicActivity;
import com.jalnolio.c.view.decoration.view.DecorationManager;
import com.jalnolio.c.view.decoration.view.ListDialog;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyHouseNewStatusAdapter extends NiftyListAdapter<ConstructionManagement> {

    private SharedPreferences sp;
    /**
     * Shared by all rows. It reads the item from the clicked view's tag, so any view given this
     * listener must also have its ConstructionManagement set as its tag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConstructionManagement c = (ConstructionManagement) v.getTag();
            switch (v.getId()) {
                case R.id.rlForemanInfo:
                    // Order, chief and address ids are passed as strings, and this fragment's
                    // class name is passed as the last argument.
                    ForemanScheduleActivity.showActivity(getContext(), String.valueOf(c.chief.order_id), String
                            .valueOf(c.chief.chief_id), String.valueOf(c.chief.address_id), HomepageHasOwnerFragment
                            .class.getName());
                    break;
                case R.id.btnCallPhone:
                    MobclickAgent.onEvent(getContext(), "300260011");
                    // Opens the two-choice contact dialog described in connectionTa.
                    connectionTa(c);
                    break;
                case R.id.btnShow:
                    MobclickAgent.onEvent(getContext(), "300260015");
                    ReleaseDynamicActivity.showActivity(getContext(), String
                            .valueOf(c.chief.contract_id), String.valueOf(c.chief.chief_id));
                    break;
                // The second row maps to manage index 1, the third to index 2 and the fourth to
                // index 3. The first stage has no click handler.
                case R.id.tvSecondStatus:
                    // Status 2 opens DecorationManager child fragment 3 for the address. Status 3
                    // opens goEvaluate with the chief, the contract, and this stage's dynamic
                    // node, name and id. Other statuses never arrive here, because getView removes
                    // the listener for them.
                    if (c.manage.get(1).status == 2) {
                        MobclickAgent.onEvent(getContext(), "300260012", "水电评价");
                        DecorationManager.getInstance().goChildFragment(getContext(), 3, String.valueOf(c
                                .chief.address_id));
                    } else if (c.manage.get(1).status == 3) {
                        MobclickAgent.onEvent(getContext(), "300260013", "水电验收");
                        DecorationManager.getInstance().goEvaluate(getContext(), String.valueOf(c
                                .chief.chief_id), String.valueOf(c.chief.contract_id), c.manage.get(1).dynamic_node, c
                                .manage.get(1).dynamic_name, String
                                .valueOf(c.manage.get(1).dynamic_id));
                    }
                    break;
                case R.id.tvThirdStatus:
                    // Same rule as the second row, applied to manage index 2.
                    if (c.manage.get(2).status == 2) {
                        MobclickAgent.onEvent(getContext(), "300260012", "中期评价");
                        DecorationManager.getInstance().goChildFragment(getContext(), 3, String.valueOf(c
                                .chief
                                .address_id));
                    } else if (c.manage.get(2).status == 3) {
                        MobclickAgent.onEvent(getContext(), "300260013", "中期验收");
                        DecorationManager.getInstance().goEvaluate(getContext(), String
                                .valueOf(c.chief.chief_id), String.valueOf(c.chief.contract_id), c.manage.get(2)
                                .dynamic_node, c
                                .manage.get(2).dynamic_name, String
                                .valueOf(c.manage.get(2).dynamic_id));
                    }
                    break;
                case R.id.tvFourthStatus:
                    // Same rule again, applied to manage index 3.
                    if (c.manage.get(3).status == 2) {
                        MobclickAgent.onEvent(getContext(), "300260012", "竣工评价");
                        DecorationManager.getInstance().goChildFragment(getContext(), 3, String.valueOf(c
                                .chief
                                .address_id));
                    } else if (c.manage.get(3).status == 3) {
                        MobclickAgent.onEvent(getContext(), "300260013", "竣工验收");
                        DecorationManager.getInstance().goEvaluate(getContext(), String
                                .valueOf(c.chief.chief_id), String.valueOf(c.chief.contract_id), c.manage.get(3)
                                .dynamic_node, c
                                .manage.get(3).dynamic_name, String
                                .valueOf(c.manage.get(3).dynamic_id));
                    }
                    break;
            }
        }
    };

    public MyHouseNewStatusAdapter(Activity context) {
        super(context);
        // Preferences are read through the application context rather than the activity passed in.
        this.sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a new row is inflated. Recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_my_house_new_status, null);
            holder.rlForemanInfo = (RelativeLayout) convertView.findViewById(R.id.rlForemanInfo);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.ivHeadImg = (ImageView) convertView.findViewById(R.id.ivHeadImg);
            holder.tvForemanName = (TextView) convertView.findViewById(R.id.tvForemanName);
            holder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tvTotalMoney);
            holder.tvYetDays = (TextView) convertView.findViewById(R.id.tvYetDays);
            holder.btnCallPhone = (Button) convertView.findViewById(R.id.btnCallPhone);
            holder.btnIM = (Button) convertView.findViewById(R.id.btnIM);

            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvFirst = (TextView) convertView.findViewById(R.id.tvFirst);
            holder.tvFirstStatus = (TextView) convertView.findViewById(R.id.tvFirstStatus);
            holder.tvSecond = (TextView) convertView.findViewById(R.id.tvSecond);
            holder.tvSecondStatus = (TextView) convertView.findViewById(R.id.tvSecondStatus);
            holder.tvThird = (TextView) convertView.findViewById(R.id.tvThird);
            holder.tvThirdStatus = (TextView) convertView.findViewById(R.id.tvThirdStatus);
            holder.tvFourth = (TextView) convertView.findViewById(R.id.tvFourth);
            holder.tvFourthStatus = (TextView) convertView.findViewById(R.id.tvFourthStatus);
            holder.llNewStatus = (LinearLayout) convertView.findViewById(R.id.llNewStatus);
            holder.tvNewStatusEmpty = (TextView) convertView.findViewById(R.id.tvNewStatusEmpty);
            holder.gvImages = (GridViewForScrollView) convertView.findViewById(R.id.gvImages);
            holder.btnShow = (Button) convertView.findViewById(R.id.btnShow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the grid's item-click listener can capture it.
        final ConstructionManagement c = getItem(position);

        //工长信息
        holder.rlForemanInfo.setOnClickListener(listener);
        holder.rlForemanInfo.setTag(c);
        holder.tvAddress.setText(c.chief.address);
        ImageLoader.load(c.chief.pic_url).loading(R.drawable.icon_foreman_case).in(holder.ivHeadImg);
        // Tapping the head image only records an analytics event. It uses the same event id as the
        // call button but starts no call.
        holder.ivHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "300260011");
            }
        });
        // The string resource is formatted with the foreman's name and then parsed as HTML, so its
        // markup styles part of the text. The money line and the stage titles use the same
        // approach.
        String nameHtml = getContext().getString(R.string.project_manager_foreman_name, c.chief.chief_name);
        holder.tvForemanName.setText(Html.fromHtml(nameHtml));
        String moneyHtml = getContext().getString(R.string.project_manager_money_time, c.chief
                .contract_amount, c.chief.start_up_time);
        holder.tvTotalMoney.setText(Html.fromHtml(moneyHtml));
        holder.btnCallPhone.setTag(c);
        holder.btnCallPhone.setOnClickListener(listener);

        //四个状态描述
        Manage4Construction manage0 = c.manage.get(0);
        String temp0 = getContext().getString(R.string.project_manager_title_sub, manage0.title, manage0
                .subtitle);
        holder.tvFirst.setText(Html.fromHtml(temp0));
        holder.tvFirstStatus.setText(manage0.getStatusValue());
        // The first stage only changes colour, with lib_color_1 for status 2 or 3 and lib_color_3
        // otherwise. It never gets a background or listener.
        if (manage0.status == 2 || manage0.status == 3) {
            holder.tvFirstStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_1));
        } else {
            holder.tvFirstStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
        }
        Manage4Construction manage1 = c.manage.get(1);
        String temp1 = getContext().getString(R.string.project_manager_title_sub, manage1.title, manage1
                .subtitle);
        holder.tvSecond.setText(Html.fromHtml(temp1));
        holder.tvSecondStatus.setText(manage1.getStatusValue());
        // Both branches set colour, background and listener so a recycled row cannot keep the
        // clickable look or handler from a previous item. In the else branch the tag is left
        // alone, but it is unused once the listener is null.
        if (manage1.status == 2 || manage1.status == 3) {
            holder.tvSecondStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_1));
            holder.tvSecondStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12);
            holder.tvSecondStatus.setTag(c);
            holder.tvSecondStatus.setOnClickListener(listener);
        } else {
            holder.tvSecondStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
            holder.tvSecondStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12_null);
            holder.tvSecondStatus.setOnClickListener(null);
        }
        Manage4Construction manage2 = c.manage.get(2);
        String temp2 = getContext().getString(R.string.project_manager_title_sub, manage2.title, manage2
                .subtitle);
        holder.tvThird.setText(Html.fromHtml(temp2));
        holder.tvThirdStatus.setText(manage2.getStatusValue());
        if (manage2.status == 2 || manage2.status == 3) {
            holder.tvThirdStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_1));
            holder.tvThirdStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12);
            holder.tvThirdStatus.setTag(c);
            holder.tvThirdStatus.setOnClickListener(listener);
        } else {
            holder.tvThirdStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
            holder.tvThirdStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12_null);
            holder.tvThirdStatus.setOnClickListener(null);
        }
        Manage4Construction manage3 = c.manage.get(3);
        String temp3 = getContext().getString(R.string.project_manager_title_sub, manage3.title, manage3
                .subtitle);
        holder.tvFourth.setText(Html.fromHtml(temp3));
        holder.tvFourthStatus.setText(manage3.getStatusValue());
        if (manage3.status == 2 || manage3.status == 3) {
            holder.tvFourthStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_1));
            holder.tvFourthStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12);
            holder.tvFourthStatus.setTag(c);
            holder.tvFourthStatus.setOnClickListener(listener);
        } else {
            holder.tvFourthStatus.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
            holder.tvFourthStatus.setBackgroundResource(R.drawable.bg_w156_h70_r12_null);
            holder.tvFourthStatus.setOnClickListener(null);
        }

        //最新动态
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.fd_my_house_new_status, c.news
                .date, c.news.author_type_name, c.news.stage_name));
        holder.tvStatus.setText(spanned);
        // A new grid adapter is created on each bind. Tapping any picture opens child fragment 3
        // for the address rather than the picture itself.
        final ImageViewAdapter adapter = new ImageViewAdapter(getContext());
        holder.gvImages.setAdapter(adapter);
        holder.gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "300260014");
                DecorationManager.getInstance().goChildFragment(getContext(), 3, String.valueOf(c
                        .chief.address_id));
            }
        });
        // A null or empty project list hides the news block and grid and shows the empty text.
        // Otherwise each project's pic_url is collected in order, so three projects give three
        // URLs in the grid.
        if (c.news.project_list == null || c.news.project_list.size() == 0) {
            holder.llNewStatus.setVisibility(View.GONE);
            holder.gvImages.setVisibility(View.GONE);
            holder.tvNewStatusEmpty.setVisibility(View.VISIBLE);
        } else {
            holder.llNewStatus.setVisibility(View.VISIBLE);
            holder.gvImages.setVisibility(View.VISIBLE);
            holder.tvNewStatusEmpty.setVisibility(View.GONE);
            List<String> urls = new ArrayList<>();
            for (RecentSituationProject project : c.news.project_list) {
                urls.add(project.pic_url);
            }
            adapter.setList(urls);
        }
        //发布动态
        if (manage3.status == 3 || manage3.status == 4) {
            holder.btnShow.setVisibility(View.GONE);
        } else {
            holder.btnShow.setVisibility(View.VISIBLE);
            holder.btnShow.setTag(c);
            holder.btnShow.setOnClickListener(listener);
        }

        return convertView;
    }

    /**
     * The dialog positions follow the list order: position 0 dials the foreman's mobile through
     * AndroidUtil.call, and position 1 opens ChatActivity with the chat id, picture, name and
     * mobile. Reordering the list requires changing these branches to match.
     */
    private void connectionTa(final ConstructionManagement c) {
        List<String> list = new ArrayList<>();
        list.add("电话联系");
        list.add("im联系");
        ListDialog.newInstance(getContext()).withItemClick(new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                if (position == 0) {
                    AndroidUtil.call(c.chief.chief_mobile, c.chief.chief_mobile);
                } else if (position == 1) {
                    ChatActivity.showActivity(getContext(), c.chief.chat_id, c.chief.pic_url, c
                            .chief.chief_name, c.chief.chief_mobile);
                }
            }
        }).fillData(list).show();
    }

    /**
     * Filled field by field in getView when a row is inflated. After that it is stored as the
     * row's tag.
     */
    static class ViewHolder {

        RelativeLayout rlForemanInfo;
        //工长信息
        TextView tvAddress;
        ImageView ivHeadImg;
        TextView tvForemanName;
        TextView tvTotalMoney;
        TextView tvYetDays;
        Button btnCallPhone;
        Button btnIM;

        //四个状态描述
        TextView tvStatus;
        TextView tvFirst;
        TextView tvFirstStatus;
        TextView tvSecond;
        TextView tvSecondStatus;
        TextView tvThird;
        TextView tvThirdStatus;
        TextView tvFourth;
        TextView tvFourthStatus;

        //最新动态
        LinearLayout llNewStatus;
        TextView tvNewStatusEmpty;
        GridViewForScrollView gvImages;
        Button btnShow;
    }
}
