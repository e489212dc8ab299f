/*
 * Shows the user's ordered foremen, lets them pick up to three, and hands the picks to
 * OrderActivity. onStart fetches the list through CaseManager each time the screen becomes
 * visible, and updateData rebuilds one row per foreman with getView and clears the selection in
 * limit. Row taps toggle membership in limit, and refreshSelected mirrors the first three entries
 * into the three thumbnails and shows the bottom bar only while something is picked. A long press
 * deletes the foreman on the server, decrements the app's order count and reloads the list.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.model.Foreman;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;

/**
 * 我要预约<br>
 * <p/>
 * 购物车
 */
public class OrderListActivity extends Activity {

    public static void showActivity(Context aty) {
        final Intent it = new Intent(aty, OrderListActivity.class);
        aty.startActivity(it);
    }

    /**
     * 购物车预约按钮
     */
    View btOrder;

    /**
     * 工长列表
     */
    LinearLayout lvOrders;

    /**
     * 被选中的工长照片
     */
    ImageView ivSelected1;
    /**
     * Second and third picked-foreman thumbnails, filled by refreshSelected from limit positions 1
     * and 2.
     */
    ImageView ivSelected2;
    ImageView ivSelected3;

    /**
     * 创建控件时使用
     */
    LayoutInflater inflater;


    /**
     * 底部提交，选中工长后才显示，否则隐藏
     */
    View commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_order_list);

        // Created in onCreate on the main thread. Image-load callbacks post their view updates
        // through it.
        handler = new Handler();

        // One progress bar is shared by the load and delete flows; each request shows it and every
        // callback dismisses it.
        bar = NiftyProgressBar.newInstance(this).withMessage("正在加载...");

        lvOrders = (LinearLayout) findViewById(R.id.ll_list);
        inflater = LayoutInflater.from(this);

        ivSelected1 = (ImageView) findViewById(R.id.imageView14);
        ivSelected2 = (ImageView) findViewById(R.id.imageView15);
        ivSelected3 = (ImageView) findViewById(R.id.imageView16);

        btOrder = findViewById(R.id.textView37);

        commit = findViewById(R.id.rl_order_goto);
        // Hidden until refreshSelected sees at least one pick.
        commit.setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Builds the ids string and the names list in the same order, from limit, and opens the
        // cart-mode form.
        btOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no foreman chosen there is nothing to order.
                if (limit.isEmpty()) {
                    return;
                }
                final StringBuffer buffer = new StringBuffer();
                final ArrayList<String> names = new ArrayList<String>();

                for (final Foreman foreman : limit) {
                    buffer.append(foreman.id);
                    buffer.append(",");

                    names.add(foreman.name);
                }
                // Drops the trailing comma; for picked ids 12 and 7 the buffer "12,7," becomes
                // "12,7".
                buffer.delete(buffer.length() - 1, buffer.length());

                OrderActivity.showActivity(OrderListActivity.this, buffer.toString(), names);
            }
        });
    }

    Handler handler;

    private NiftyProgressBar bar;

    @Override
    protected void onStart() {
        super.onStart();

        // 我要预约
        bar.show();
        // Runs on every onStart, so coming back from OrderActivity or ForemanDetailActivity
        // reloads the rows and drops any picks.
        CaseManager.getInstance().getOrderList(new SimpleListener<ArrayList<Foreman>>() {
            @Override
            public void onFinish(ArrayList<Foreman> foremen) {
                bar.dismiss();

                // 成功后刷新
                updateData(foremen);
            }

            @Override
            public void onError(String message) {
                // On failure the rows from the previous load stay on screen.
                bar.dismiss();
            }
        });
    }

    /**
     * Replaces every row with a fresh one from getView. The new rows show the unselected mark, so
     * limit is emptied to match before the thumbnails are refreshed.
     */
    private void updateData(ArrayList<Foreman> foremen) {
        lvOrders.removeAllViews();
        limit.clear();

        for (final Foreman foreman : foremen) {
            lvOrders.addView(getView(foreman));
        }

        refreshSelected();
    }

    /**
     * 已选中的工长，最多3个
     */
    ArrayList<Foreman> limit = new ArrayList<Foreman>();

    /**
     * Each thumbnail slot is shown only if limit reaches that index; with two picks, slots one and
     * two load icons and slot three is hidden. The bottom bar follows the first slot.
     */
    private void refreshSelected() {
        int l = limit.size();
        if (l > 0) {
            Foreman foreman = limit.get(0);

            ivSelected1.setVisibility(View.VISIBLE);
            ImageLoader2.loadRemote(foreman.icon, ivSelected1);

            commit.setVisibility(View.VISIBLE);
        } else {
            ivSelected1.setVisibility(View.INVISIBLE);

            commit.setVisibility(View.INVISIBLE);
        }

        if (l > 1) {
            Foreman foreman = limit.get(1);

            ivSelected2.setVisibility(View.VISIBLE);
            ImageLoader2.loadRemote(foreman.icon, ivSelected2);
        } else {
            ivSelected2.setVisibility(View.INVISIBLE);
        }

        if (l > 2) {
            Foreman foreman = limit.get(2);

            ivSelected3.setVisibility(View.VISIBLE);
            ImageLoader2.loadRemote(foreman.icon, ivSelected3);
        } else {
            ivSelected3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates one row for a foreman and wires three gestures to it. A tap on the inner click area
     * toggles the pick, a tap elsewhere opens the foreman detail, and a long press offers
     * deletion.
     */
    public View getView(final Foreman foreman) {
        final View convertView = inflater.inflate(R.layout.case_item_order_list, null, false);

        final ImageView icon = (ImageView) convertView.findViewById(R.id.imageView18);
        final ImageView selector = (ImageView) convertView.findViewById(R.id.imageView17);
        final TextView tvName = (TextView) convertView.findViewById(R.id.textView38);
        final TextView tvArea = (TextView) convertView.findViewById(R.id.textView41);
        final TextView tvFrom = (TextView) convertView.findViewById(R.id.textView42);
        final TextView tvYear = (TextView) convertView.findViewById(R.id.textView43);
        final TextView tvCases = (TextView) convertView.findViewById(R.id.textView46);
        final View vClick = convertView.findViewById(R.id.ll_click);

        ImageLoader2.loadRemote(foreman.icon, icon, new BaseLoadListener() {
            @Override
            public void onFinish(final ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {

                // The fade-in is posted to the handler, so it runs on the main thread that created
                // it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null) {
                            final AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                            animation.setDuration(1000);

                            imageView.setImageDrawable(drawable);
                            imageView.startAnimation(animation);
                        }
                    }
                });
            }
        });
        // Every new row starts with the unselected mark, which matches the emptied limit after
        // updateData.
        selector.setImageResource(R.drawable.case_order_s);
        tvName.setText(foreman.name);
        tvArea.setText(foreman.serviceAt);
        tvFrom.setText(foreman.from);
        tvYear.setText(String.valueOf(foreman.years));
        tvCases.setText(String.valueOf(foreman.works));

        vClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership uses Foreman's equals through contains and remove.
                if (limit.contains(foreman)) {
                    limit.remove(foreman);
                    selector.setImageResource(R.drawable.case_order_s);

                    refreshSelected();
                } else {
                    // A size above 2 means three are already picked, so a fourth pick is refused
                    // with a toast and limit is left unchanged.
                    if (limit.size() > 2) {
                        ToastUtil.showLongToast(OrderListActivity.this, "最多只能选择三名工长");
                        return;
                    }

                    limit.add(foreman);
                    selector.setImageResource(R.drawable.case_order_sp);

                    refreshSelected();
                }
            }
        });

        // Taps on the inner click area are handled by its own listener, so only the rest of the
        // row opens the detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForemanDetailActivity.start(OrderListActivity.this, foreman.id);
            }
        });

        // Returning true consumes the long press, so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NiftyDialog.newInstance(OrderListActivity.this)
                        .withMessage("确认删除工长？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The bar stays up through the delete and the following reload,
                                // and is dismissed only when the reload ends or the delete fails.
                                bar.show();
                                // 取消预约
                                CaseManager.getInstance().deleteOrder(foreman.id, new SimpleListener<Object>() {
                                    @Override
                                    public void onFinish(Object objects) {
                                        // 被订购数量减一
                                        ((MyApplication) getApplication()).subOrder();

                                        Toast.makeText(OrderListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                                        // 重新获取列表
                                        CaseManager.getInstance().getOrderList(new SimpleListener<ArrayList<Foreman>>() {
                                            @Override
                                            public void onFinish(ArrayList<Foreman> foremen) {
                                                bar.dismiss();

                                                // 成功后刷新
                                                updateData(foremen);
                                            }

                                            @Override
                                            public void onError(String message) {
                                                bar.dismiss();
                                            }
                                        });


                                    }

                                    @Override
                                    public void onError(String message) {
                                        // On failure nothing is reloaded, and the row and any
                                        // picks stay as they were.
                                        Toast.makeText(OrderListActivity.this, message, Toast.LENGTH_SHORT).show();
                                        bar.dismiss();
                                    }
                                });
                            }
                        }).show();

                return true;
            }
        });

        return convertView;
    }
}
