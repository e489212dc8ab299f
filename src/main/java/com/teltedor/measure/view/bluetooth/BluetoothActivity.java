/*
 * Runs the Bluetooth screen: it lists nearby devices held by the shared BLEManager and lets the
 * user scan, connect to a device and disconnect from one. The Bluetooth work itself is requested
 * through numbered EventBus2 events: 11 and 12 start and stop a scan, 13 asks for a connection to
 * an address and 16 asks for a disconnect. Replies arrive through onEvent on codes 10, 14, 15 and
 * 21, which refresh the list and switch the status icon between its animated and static states.
 * Two flags, isBleScaning and isConnectFlag, carry state between the click handlers, the
 * ten-second scan timer and the incoming events. Every UI change made in reply to an event is
 * posted to myHandler.
 */
package com.teltedor.measure.view.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.BluetoothMode;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.FlagEvent;
import com.teltedor.measure.util.IntStringEvent;
import com.teltedor.measure.util.IntTextEvent;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.ToggleEvent;
import com.teltedor.measure.util.ViewScaler;

/**
 * Receives the bus codes 10, 14, 15 and 21 from addListener in onCreate until onDestroy removes
 * them.
 */
public class BluetoothActivity extends BaseActivity implements EventListener{

    /**
     * Assigned only once, in the first onWindowFocusChanged after init.
     */
    private RelativeLayout title_bar_rl = null;

    ListView deviceList; //存储当前周围存在的蓝牙设备列表
    /**
     * Built from mBLE.getBlueDatas(); the event handlers only call notifyDataSetChanged and never
     * hand it a new list.
     */
    BLEAdapter adapter;
    BLEManager mBLE;
    /**
     * Created in init during onCreate on the main thread, so it uses the main looper and its
     * runnables run on the UI thread.
     */
    Handler myHandler;//multi-thread to communicate
    /**
     * Set by startScanBleDevice and cleared by a connect click or by the scan timeout. It decides
     * whether a connect click sends stop-scan event 12 and whether the timeout ends the scan
     * animation.
     */
    boolean isBleScaning=false;
    /**
     * Kept so that a new scan can cancel the timeout still pending from the previous one.
     */
    private Runnable scanStopRunnable;
    /**
     * Holds the last value carried by event 15 or 14; connectDialog reads it to decide whether to
     * disconnect before connecting.
     */
    boolean isConnectFlag = false;
    private ImageView btn_bluetooth_back;
    private ImageView scanIcon;
    private TextView scann;//扫描中/连接中的提示文字
    private AnimationDrawable animationDrawable;
    private Animation first;
    ImageView imageView1;
    ImageView imageView2;
    private float scale;
    /**
     * Set true by init and cleared by the first onWindowFocusChanged, so the title bar is laid out
     * once per creation.
     */
    private boolean isCreate = false;
    //////////////////////////////////////////初始化函数
    private void init() {
        isCreate=true;
        ScreenUtil.enableTranslucentStatus(this);
        scale = ScreenUtil.getScaleFactor(this);
        // Scales the whole layout tree by the factor for this screen before any view sizes are set
        // below.
        ViewScaler.scaleView(findViewById(R.id.root_ll), scale, 0);
        btn_bluetooth_back = (ImageView) findViewById(R.id.btn_bluetooth_back);
        // The back button is a square of 96 scaled pixels on each side, centred vertically in the
        // title bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtil.scalePixels(96,this),
                ScreenUtil.scalePixels(96,this));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        btn_bluetooth_back.setLayoutParams(params);

        // The application context is passed in, so the singleton does not hold on to this
        // activity.
        mBLE = BLEManager.getInstance(MeasureApi.mContext);
        myHandler = new Handler(){};
        deviceList = (ListView)findViewById(R.id.device_list);
        /////////////////适配器/////////////////////////////////
        adapter = new BLEAdapter(mBLE.getBlueDatas(),this);
        deviceList.setAdapter(adapter);
        /////////////////返回按钮/////////////////////
        btn_bluetooth_back = (ImageView) findViewById(R.id.btn_bluetooth_back);
        btn_bluetooth_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        /////////////////搜索界面/////////////////////
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        scanIcon = (ImageView) findViewById(R.id.iv);
        scann = (TextView) findViewById(R.id.scann);
        imageView1.setBackgroundResource(R.drawable.anim_list_bluetoothstate);
        // The cast needs anim_list_bluetoothstate to be a frame-animation resource;
        // animationDrawable is started and stopped later by the animation methods.
        animationDrawable = (AnimationDrawable) imageView1.getBackground();
        //加载动画
        first  = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_bluetoothstate);
        // A linear interpolator makes the rotation run at constant speed, without slowing at each
        // end of the cycle.
        LinearInterpolator lin  =  new LinearInterpolator();
        first .setInterpolator(lin);

        // The same test as in the click handler below, so the icon matches the manager's state
        // when the screen opens.
        if(mBLE.getConnectFlag() == BluetoothGatt.STATE_CONNECTED){
            setSuccConnDrawable(imageView1, imageView2);
        }
        else{
            setFailConnDrawable(imageView1, imageView2);
        }
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while connected do nothing; the disconnect path goes through the device
                // list instead.
                if(mBLE.getConnectFlag() != BluetoothGatt.STATE_CONNECTED){
                    //判断蓝牙是否开启,如果打开则扫描，如果未开启则请求打开
                    if(mBLE.isOpen()){
                        Log.e("a","开始播放扫描动画了");
                        startScannAnimation();
                        //开始动画
                        Log.e("a","开始搜索蓝牙设备");
                        startScanBleDevice();
                    }else{
                        Log.e("a","蓝牙未开启，执行打开蓝牙");
                        // Only asks the system to turn Bluetooth on. No scan starts here, so the
                        // user must tap the icon again once it is enabled.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableBtIntent);
                    }
                }
            }
        });
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // The tapped row indexes straight into the adapter's list. A state of 0 opens the
                // connect dialog, and any other value opens the disconnect dialog.
                final BluetoothMode mode = adapter.getDataList().get(postion);
                final int position = postion;
                if(mode.getState() == 0){
                    Log.e("a","蓝牙未连接,则弹出连接dialog");
                    connectDialog(mode,position);
                }else{
                    Log.e("a","蓝牙若已连接,则弹出断开dialog");
                    breakDialog(mode,position);
                }
            }
        });
    }
    /**
     * 设置初次扫描前的起始图标
     * @param imageView1
     * @param imageView2
     */
    private void setPreScaneDrawable(ImageView imageView1, ImageView imageView2) {
        // Same three steps as setAfterScanDrawable and setFailConnDrawable. Each hides the
        // animated view and shows the static bluetooth_2 image.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setImageResource(R.mipmap.bluetooth_2);
    }
    /**
     * 设置扫描结束后的动画图标
     * @param imageView1
     * @param imageView2
     */
    private void setAfterScanDrawable(ImageView imageView1, ImageView imageView2) {
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setImageResource(R.mipmap.bluetooth_2);
    }
    /**
     * 设置断开连接后的动画图标
     * @param imageView1
     * @param imageView2
     */
    final void setFailConnDrawable(ImageView imageView1, ImageView imageView2){
        Log.e("a","断开连接后的动画图标设置");
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setImageResource(R.mipmap.bluetooth_2);
    }
    /**
     * 设置蓝牙成功连接后的动画图标
     * @param imageView1
     * @param imageView2
     */
    private void setSuccConnDrawable(ImageView imageView1, ImageView imageView2){
        Log.e("a","连接后的动画图标设置");
        // Differs from the three setters above only in showing bluetooth_5 instead of bluetooth_2.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setImageResource(R.mipmap.bluetooth_5);
    }

    /**
     * 连接蓝牙的播放动画
     */
    final void startConnectAnimation(){
        // Same sequence as startScannAnimation apart from the status text.
        imageView2.setVisibility(View.GONE);
        Log.e("a","开始播放连接动画");
        imageView1.setVisibility(View.VISIBLE);
        animationDrawable.start();
        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.startAnimation(first);
        scann.setVisibility(View.VISIBLE);
        scann.setText("连接中...");
    }

    /**
     * 扫描蓝牙的播放动画
     */
    final void startScannAnimation(){
        imageView2.setVisibility(View.GONE);
        imageView1.setVisibility(View.VISIBLE);
        animationDrawable.start();
        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.startAnimation(first);
        scann.setVisibility(View.VISIBLE);
        scann.setText("扫描中...");
    }


    /**
     * 停止蓝牙成功连接后的动画播放
     */
    final void stopAnimationConnected() {
        // The frame animation is stopped only if it is running, but the connected icon is set
        // either way.
        if(animationDrawable.isRunning()) {
            animationDrawable.stop();
            imageView1.clearAnimation();
        }
        setSuccConnDrawable(imageView1, imageView2);
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        scann.setVisibility(View.GONE);
    }

    /**
     * 停止蓝牙扫描结束后的动画播放
     */
    final void stopAnimationScanned() {
        // Unlike stopAnimationConnected, the after-scan icon is set only when the frame animation
        // was still running; otherwise the icon views are left as they are.
        if(animationDrawable.isRunning()) {
            animationDrawable.stop();
            imageView1.clearAnimation();
            setAfterScanDrawable(imageView1, imageView2);
        }
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        scann.setVisibility(View.GONE);
    }

    /**
     * 连接蓝牙的dialog
     */
    final void connectDialog(BluetoothMode mode,int position){
        // The dialog is shown before its child views are looked up; the buttons are wired straight
        // after, on the same thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view  = LayoutInflater.from(this).inflate(R.layout.item_bluetooth_connect, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Final copies so the anonymous click listeners can capture them.
        final int position2 = position;
        final BluetoothMode mode2 = mode;
        TextView name_dialog = (TextView) view.findViewById(R.id.name_dialog);
        name_dialog.setText(mode2.getName());
        Button cancel_dialog = (Button) view.findViewById(R.id.cancel_dialog);
        Button connect_dialog = (Button) view.findViewById(R.id.connect_dialog);
        connect_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connect animation starts at once, before any stop-scan or disconnect request
                // is sent.
                startConnectAnimation();
                dialog.dismiss();
                Log.e("a","点击连接时，若正在扫描，则停止扫描");
                // Clearing the flag here also makes the pending scan timeout skip
                // stopAnimationScanned, so it cannot hide the connect animation. The timeout still
                // sends event 12 when it fires.
                if(isBleScaning){
                    Log.e("a","蓝牙正在扫描");
                    //通知停止扫描
                    EventBus2.sendEvent(12);
                    isBleScaning = false;
                }
                // Example: with a device already connected, a tap at t=0 sends 16. At t=200 ms the
                // runnable restarts the connect animation and dispatches 13 with this row's
                // position and address.
                if(isConnectFlag){
                    Log.e("a","点击连接时，已经有蓝牙连接，则通知先断开后200ms后再连接");
                    EventBus2.sendEvent(16);
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnectAnimation();
                            IntStringEvent e = new IntStringEvent();
                            e.code = position;
                            e.name=mode2.getAddress();
                            EventBus2.dispatchEvent(13,e);
                        }
                    },200);
                }else{
                    Log.e("a","暂无连接的蓝牙");
                    IntStringEvent e = new IntStringEvent();
                    e.code = position2;
                    e.name = mode2.getAddress();
                    //通知开始连接
                    EventBus2.dispatchEvent(13, e);
                }
            }
        });
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 断开连接dialog
     */
    final void breakDialog(BluetoothMode mode,int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view  = LayoutInflater.from(this).inflate(R.layout.item_bluetooth_break, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final int position2 = position;
        final BluetoothMode mode2 = mode;
        String name1 = mode2.getName();
        TextView name_dialog = (TextView) view.findViewById(R.id.name_dialog);
        name_dialog.setText(name1);
        Button cancel1_dialog = (Button) view.findViewById(R.id.cancel1_dialog);
        Button break_dialog = (Button) view.findViewById(R.id.break_dialog);
        break_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The disconnect request carries the row index and address in an IntTextEvent,
                // where a connect request uses an IntStringEvent.
                IntTextEvent e = new IntTextEvent();
                e.index=position2;
                e.label = mode2.getAddress();
                EventBus2.dispatchEvent(16,e);
               // The dialog closes right after dispatch. The icon changes only when event 14
               // arrives later.
               dialog.dismiss();
            }
        });
        cancel1_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    ///////////////////////////////生命周期/////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_bluetooth);
        init();
        // Listeners are added after init, so any event that arrives finds myHandler, the adapter
        // and the views already assigned.
        addListener();
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in addListener, code for code.
        EventBus2.removeListener(10,this);
        EventBus2.removeListener(15,this);
        EventBus2.removeListener(14,this);
        EventBus2.removeListener(21,this);
        super.onDestroy();
    }
    //////////////////////////////////////////添加监听///////////////
    private void addListener(){
        EventBus2.addListener(10,this);
        EventBus2.addListener(15,this);
        EventBus2.addListener(14,this);
        EventBus2.addListener(21,this);
    }

    @Override
    public void onEvent(int event, Event d) {
        // Each branch does its UI work through myHandler, so the views are touched on the main
        // thread whatever thread dispatched the event.
        switch (event) {
            case 21:
                // After 50 ms the list is refreshed; if the manager's list is then empty, the
                // static icon is shown.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (mBLE.getBlueDatas().size() <= 0) {
                            setFailConnDrawable(imageView1, imageView2);

                        }
                    }
                }, 50);

                break;
            case 10:
                // Refreshes the list on the next pass of the main loop, with no delay.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
                //收听蓝牙连接成功的事件
            case 15:
                // Event 15 must carry a FlagEvent. The flag is stored at once on the dispatching
                // thread, while the animation stops 50 ms later on the UI thread.
                isConnectFlag = ((FlagEvent)d).enabled;
                Log.e("a","蓝牙已经连接的标志接收后："+isConnectFlag);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimationConnected();
                        Log.e("a","连接成功后动画已停止");
                        adapter.notifyDataSetChanged();
                    }
                },50);
                break;
                //蓝牙断开连接的监听事件
            case 14:
                // Event 14 must carry a ToggleEvent, whose checked value replaces the connection
                // flag.
                isConnectFlag = ((ToggleEvent)d).checked;
                Log.e("a","蓝牙已经断开连接的标志："+isConnectFlag);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFailConnDrawable(imageView1, imageView2);
                        adapter.notifyDataSetChanged();
                    }
                },50);

                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain after init. The title bar's top margin equals the status
        // bar height, because init made the status bar translucent so content draws beneath it.
        if(isCreate){
            title_bar_rl = (RelativeLayout) findViewById(R.id.titlebar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.scalePixels(96, this));
            params.topMargin = ScreenUtil.getStatusBarHeight(this);
            title_bar_rl.setLayoutParams(params);
            isCreate=false;
        }

    }
    ////////////////////myclass custom/////////////////////////////
    public void startScanBleDevice(){
        //通知开始扫描
        EventBus2.sendEvent(11);
        // Set right after scan request 11 is sent; a connect click or the timeout below clears it.
        isBleScaning = true;
        Log.e("a","开始扫描蓝牙设备isBleScaning:"+isBleScaning);
        // Cancelling the old timeout means repeated taps restart the ten-second window instead of
        // stacking several stop timers.
        if(scanStopRunnable != null){
            myHandler.removeCallbacks(scanStopRunnable);
        }
        scanStopRunnable = new Runnable() {
            @Override
            public void run() {
                // Stop-scan event 12 is sent whenever the timer fires, even if a connect click has
                // already stopped the scan.
                EventBus2.sendEvent(12);
                Log.e("a","通知停止扫描后是否要执行动画isBleScaning:"
                        +isBleScaning);
                if(isBleScaning){
                    //仍在扫描时才结束扫描动画，已开始连接时不打断连接动画
                    stopAnimationScanned();
                    isBleScaning = false;
                    Log.e("a","蓝牙扫描结束");
                }

            }
        };
        // The scan ends 10000 ms, that is ten seconds, after the most recent call unless a later
        // call cancels this runnable first.
        myHandler.postDelayed(scanStopRunnable, 10000);
    }

}
