/*
 * Keeps a single BLE link to a measuring device and turns its notifications into text readings for
 * the rest of the app. Numbered EventBus2 events drive it: 11 rescans, 12 stops the scan, 13
 * connects and 16 disconnects. Scan results go into deviceDataList, and event 10 tells listeners
 * to refresh it. After a connection, onServicesDiscovered finds the read characteristic and turns
 * on its notifications. onCharacteristicChanged then decodes each packet and sends it as event 17,
 * while events 15 and 14 report link up and link down.
 */
package com.teltedor.measure.view.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.teltedor.measure.bean.BluetoothMode;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.FlagEvent;
import com.teltedor.measure.util.IntStringEvent;
import com.teltedor.measure.util.TitleEvent;
import com.teltedor.measure.util.ToggleEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/***
 * 蓝牙操作类，封装蓝牙的相关操作
 */
@TargetApi(18)
public class BLEManager implements EventListener{
    /**
     * Created by the first getInstance call, so it keeps the Context from that first call for its
     * whole life.
     */
    private static BLEManager instance;

    private Context mContext;

    private BluetoothManager  myBluetoothManager;
    private BluetoothAdapter   myBluetoothAdapter;
    BluetoothGatt myBluetoothGatt;//建立GATT的包
    BluetoothGattService myGattService;//蓝牙服务
    BluetoothGattCharacteristic readGattCharacteristic;
    private String myBluetoothDeviceAddress;
    /**
     * Replaced by the list from getServices each time services are discovered.
     */
    List<BluetoothGattService> listService = null;
    /**
     * Filled by the scan callback. It is emptied on rescan and when the adapter turns off; each
     * entry's state is set to 0 when idle or disconnected and 2 when connected.
     */
    ArrayList<BluetoothMode> deviceDataList = null;
    /**
     * Row index taken from event 13 and used to mark that row's state. It is set to -1 when the
     * adapter turns off, so the callbacks range-check it before use.
     */
    int currentConnblePosition;
    /**
     * Holds the last value received from the read characteristic.
     */
    byte[] data;
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
    private static final UUID UUID_SERVICE = UUID.fromString(SampleGattAttributes.MYCJ_BLE);
    private static final UUID UUID_WRITE = UUID.fromString(SampleGattAttributes.MYCJ_BLE_WRITE);
    static final UUID UUID_READ = UUID.fromString(SampleGattAttributes.MYCJ_BLE_READ);
    private static final UUID uuid = UUID.fromString(SampleGattAttributes.MYCJ_BLE);

    //connectFlag为当前的连接状态；isConnectFlag为true表示蓝牙连接上，false表示蓝牙没有连接
    int connectFlag=BluetoothProfile.STATE_DISCONNECTED;
    /**
     * True only between a STATE_CONNECTED callback and the next disconnect callback, reset or
     * adapter-off broadcast. connectFlag holds the finer BluetoothProfile state.
     */
    boolean isConnectFlag=false;


    private BLEManager(Context context){
        mContext=context;
        // Registers the event listeners and the adapter-state receiver once, because the
        // constructor runs only once per instance.
        initBluebooth();
    }

    /**
     * The check and the assignment are not synchronized, so the first call should come from one
     * thread.
     */
    public static BLEManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new BLEManager(mContext);
        }
        return instance;
    }

    //停止蓝牙扫描
    private void stopLeScan() {
        Log.e("a","命令停止搜索蓝牙设备");
        // Must be the same callback object that startLeScan was given, or the stack will not stop
        // that scan.
        myBluetoothAdapter.stopLeScan(myReLeScanCallback);
    }
    //注册蓝牙相关的事件监听
    public void addEventListener(){
        // Each id calls back into onEvent, which turns it into a scan, connect or disconnect call.
        EventBus2.addListener(11,this);//重新搜索蓝牙设备
        EventBus2.addListener(12,this);//停止搜索蓝牙设备
        EventBus2.addListener(13,this);//连接蓝牙搜索到的设备
        EventBus2.addListener(16,this);//断开连接已经连接的的设备
    }

    //尝试连接蓝牙设备
    public boolean connect(String address) {
        Log.e("a","开始连接蓝牙设备");
        if (myBluetoothAdapter == null || address == null) {
            return false;
        }

        //如果上次连接过同一个设备，直接重新连接
        if (myBluetoothDeviceAddress != null && address.equals(myBluetoothDeviceAddress)
                && myBluetoothGatt != null) {
            if(myBluetoothGatt.connect()){
                Log.e("a","若上次连接过的设备，和这次是同一个设备，则这次直接连接");
                return true;
            }else{
                return false;
            }
        }

        //直接查找要连接的蓝牙设备
        final BluetoothDevice device = myBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        /*获取到蓝牙GATT实例对象，
        参数1：当前的Context ;
        参数2是否自动连接:true  表示只要设备有效，就自动连接 ;
        参数3:GATT的回调方法,主要是用来接收读取GATT的数据
        */
        if (myBluetoothGatt != null) {
            // The old client is closed before a new one is made, so the stack holds only one gatt.
            // Since close sends no callback, notifyDisconnected publishes the drop itself.
            myBluetoothGatt.close();
            notifyDisconnected();
        }
        // With autoConnect true, the stack keeps retrying in the background while the device is
        // out of range, instead of failing after one attempt.
        myBluetoothGatt =device.connectGatt(mContext, true,myGattCallback);
        // Saved so that a later connect to the same address takes the reuse path.
        myBluetoothDeviceAddress = address;
        return true;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {
        if (myBluetoothAdapter == null || myBluetoothGatt == null) {
            return;
        }
        // This only routes notifications locally. The device sends them only after the client
        // configuration descriptor is written below.
        myBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.e("a","已经开启监听设置");
        // Each of the three known UUIDs gets notifications enabled in its descriptor. Any other
        // characteristic is enabled locally only.
        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            myBluetoothGatt.writeDescriptor(descriptor);
        }
        else if (UUID_READ.equals(characteristic.getUuid())) {

            BluetoothGattDescriptor descriptor1 = characteristic
                    .getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            myBluetoothGatt.writeDescriptor(descriptor1);
        }
        else if (UUID_WRITE.equals(characteristic.getUuid())) {

            BluetoothGattDescriptor descriptor1 = characteristic
                    .getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            myBluetoothGatt.writeDescriptor(descriptor1);
        }
    }
    // A closed gatt gives no disconnect callback: the flags are reset here, and event 14 is sent
    // when a link was up.
    private void notifyDisconnected() {
        // Even when no link was up, the state goes back to disconnected, because connect or rescan
        // has just closed the client.
        connectFlag=BluetoothProfile.STATE_DISCONNECTED;
        if (isConnectFlag) {
            isConnectFlag=false;
            ToggleEvent event=new ToggleEvent();
            event.checked=isConnectFlag;
            EventBus2.dispatchEvent(14,event);//通知已经断开蓝牙设备的连接
        }
    }

    //重新开始搜索蓝牙
    public void reScanLeDevice(boolean enable) {
        // The list is cleared and event 10 is sent only when the list had entries, so an empty
        // list causes no extra refresh.
        if(deviceDataList.size()>0){
            deviceDataList.clear();
            Log.e("a","4:"+deviceDataList.size());
            EventBus2.sendEvent(10);
        }
        if (myBluetoothGatt != null) {
            myBluetoothGatt.close();
            // Setting the client to null stops connect from taking the reuse path, so the next
            // connect opens a new client.
            myBluetoothGatt=null;
            notifyDisconnected();
        }
        // The scan keeps running until event 12 calls stopLeScan.
        myBluetoothAdapter.startLeScan(myReLeScanCallback);
        Log.e("a","开始搜索蓝牙设备了");
    }


    //掉用相应的代码断开蓝牙连接
    public void disconnect() {
        if (myBluetoothAdapter == null || myBluetoothGatt == null) {
            return;
        }
        Log.e("a","命令断开连接的蓝牙设备");
        // Only asks the stack to drop the link. The STATE_DISCONNECTED callback then resets the
        // flags and sends event 14. The gatt stays open, so a reconnect to the same address can
        // reuse it.
        myBluetoothGatt.disconnect();
    }

    //得到搜索到的蓝牙设备列表
    public ArrayList<BluetoothMode> getBlueDatas(){
        return deviceDataList;
    }
    //返回当前连接蓝牙的状态
    public int getConnectFlag(){
        Log.e("a","得到蓝牙是否连接的标志");
        return connectFlag;
    }
    //初始化蓝牙
    public void initBluebooth() {
        myBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can be null on hardware without Bluetooth. Here that is only logged and
        // setup carries on.
        myBluetoothAdapter = myBluetoothManager.getAdapter();
        if (myBluetoothAdapter != null){
            Log.e("a","手机有蓝牙模块");
        }
        listService=new ArrayList<BluetoothGattService>();
        deviceDataList=new ArrayList<BluetoothMode>();
        Log.e("a","初始化蓝牙设备");
        addEventListener();
        // Adapter on/off changes arrive in stateChangeReceiver, which clears the scan state when
        // Bluetooth goes off.
        mContext.registerReceiver(stateChangeReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));//蓝牙的断开状态变化监听
    }

    //创建搜索蓝牙的回调
    private BluetoothAdapter.LeScanCallback myReLeScanCallback =// scanRecord蓝牙设备广播包的内容
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
                    // Devices that advertise no name are skipped before the name match.
                    if ( TextUtils.isEmpty(device.getName())){
                        return;
                    }

                    // Only these two exact names are accepted, and the second one includes its
                    // leading space.
                    if("bde spp dev".equals( device.getName()) || " Myhome3D".equals( device.getName())){
                        // A device advertises many times during a scan, so an address that is
                        // already listed ends the callback. This keeps one entry per address.
                        for(int i=0;i<deviceDataList.size();i++){
                            if(deviceDataList.get(i).getAddress().equals(device.getAddress())){
                                return;
                            }
                        }
                        Log.e("a","又查到一个蓝牙设备");

                        BluetoothMode dataModel=new BluetoothMode();
                        dataModel.setName(device.getName());
                        dataModel.setAddress(device.getAddress());

                        // State 0 marks a row that is found but not connected.
                        dataModel.setState(0);
                        deviceDataList.add(dataModel);
                        Log.e("a","通知蓝牙集合中的数据已发生改变");
                        EventBus2.sendEvent(10);//有新的蓝牙搜索到，界面发送改变
                    }
                }
            };
    //监听接收到蓝牙失败或是断开的广播
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            // Any adapter state change triggers the check, but only the not-enabled case resets
            // anything. Turning on or turning off both count as not enabled.
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                Log.e("a","ACTION_STATE_CHANGED");
                if(!isOpen()){
                    deviceDataList.clear();
                    currentConnblePosition=-1;
                    isConnectFlag=false;
                    Log.e("a","3");
                    // Event 21 tells listeners that the device list was cleared because Bluetooth
                    // went off.
                    EventBus2.sendEvent(21);
                }
            }
        }
    };

    //蓝牙数据接收
    protected BluetoothGattCallback myGattCallback=// 回调函数，BLE异步操作基本在它这里进行
            new BluetoothGattCallback() {
                //设备连接状态改变(GATT连接状态改变)
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt,
                                                    int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.e("a","已经连接上蓝牙设备,开始查找服务");
                        // currentConnblePosition is the index event 13 gave; the list is cleared on
                        // rescan and when the adapter turns off (position -1), so it is checked.
                        boolean listed = currentConnblePosition >= 0 && currentConnblePosition < deviceDataList.size();
                        // State 2 marks the row as connected. It is set both before and after
                        // service discovery starts.
                        if (listed) deviceDataList.get(currentConnblePosition).setState(2);
                        myBluetoothGatt.getServices();
                        // Discovery is asynchronous. Its result arrives in onServicesDiscovered,
                        // which enables notifications.
                        myBluetoothGatt.discoverServices();
                        if (listed) deviceDataList.get(currentConnblePosition).setState(2);
                        connectFlag=BluetoothProfile.STATE_CONNECTED;
                        isConnectFlag=true;
                        FlagEvent event=new FlagEvent();
                        event.enabled=isConnectFlag;
                        Log.e("a","蓝牙已经连接的标志发送前:"+event.enabled);
                        Log.e("a","通知已经连接上蓝牙设备");
                        // The connected event is sent as soon as the link is up, before the read
                        // characteristic is found.
                        EventBus2.dispatchEvent(15,event);//提示已经连接上蓝牙设备
                    }
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.e("a","已断开蓝牙设备");
                        if (currentConnblePosition >= 0 && currentConnblePosition < deviceDataList.size())
                            deviceDataList.get(currentConnblePosition).setState(0);
                        connectFlag=BluetoothProfile.STATE_DISCONNECTED;
                        isConnectFlag=false;
                        ToggleEvent event=new ToggleEvent();
                        event.checked=isConnectFlag;
                        Log.e("a","蓝牙设备已断开的标志发送前:"+event.checked);
                        Log.e("a","通知已经断开蓝牙设备的连接");
                        // Event 14 is also sent from notifyDisconnected, so listeners can receive
                        // it from either path.
                        EventBus2.dispatchEvent(14,event);//通知已经断开蓝牙设备的连接
                    }
                    else if(newState == BluetoothProfile.STATE_DISCONNECTING){
                        connectFlag=BluetoothProfile.STATE_DISCONNECTING;
                        Log.e("a","蓝牙设备正在断开连接");
                    }
                    else if(newState == BluetoothProfile.STATE_CONNECTING){
                        connectFlag=BluetoothProfile.STATE_CONNECTING;
                        Log.e("a","蓝牙设备正在连接");
                    }
                }
                //发现新服务，连接蓝牙成功后调用此方法
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    //得到Gatt服务列表
                    super.onServicesDiscovered(gatt, status);
                    // Guards against discovery finishing after reScanLeDevice has set the client
                    // to null.
                    if(myBluetoothGatt==null) return;
                    Log.e("a","开始查找服务");
                    listService=myBluetoothGatt.getServices();
                    // The first service that offers UUID_READ wins, and the loop stops there. If
                    // no service offers it, notifications stay off and no readings arrive.
                    for (int i = 0; i < listService.size(); i++) {
                        //获取服务前先去掉UUID字符串两端多余的空白
                        myGattService = myBluetoothGatt.getService(UUID.fromString(listService.get(i).getUuid().toString().trim()));
                        //查找特征值
                        if (myGattService != null) {
                            Log.e("a","已经找到服务，开始查找readGattCharacteristic");
                            readGattCharacteristic=myGattService.getCharacteristic(UUID_READ);//获取readGattCharacteristic
                        }
                        if (readGattCharacteristic != null) {
                            Log.e("a","已经找到readGattCharacteristic，开始设置readGattCharacteristic监听");
                            setCharacteristicNotification(readGattCharacteristic, true);
                            break;
                        }
                    }

                }

                //蓝牙数据接收。接收到数据自动会触发
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    data=characteristic.getValue();
                    // The decode reads data[6], so packets shorter than seven bytes are dropped.
                    if (data == null || data.length < 7) {
                        return;
                    }
                    //第3到第6个字节按大端拼成整数
                    double dis =(char)(data[3]&0xFF)<<24|
                            ((char)(data[4]&0xFF))<<16|
                            ((char)(data[5]&0xFF))<<8|
                            (char)(data[6]&0xFF)
                            ;
                    // Locale.US makes the decimal separator a dot whatever the phone's locale is,
                    // and the pattern drops trailing zeros.
                    DecimalFormat decimalFormat=new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));//最多保留3位小数
                    // Example: bytes 3 to 6 of 00 01 86 A0 give 100000, and 100000 × 0.0001
                    // formats as "10".
                    String p = decimalFormat.format(dis*0.0001);//format 返回的是字符串
                    TitleEvent event1=new TitleEvent();
                    event1.title=p;
                    // Event 17 carries the formatted reading as the event's title text.
                    EventBus2.dispatchEvent(17,event1);
                    Log.e("a","解析后接收到的蓝牙设备发送的数据为"+ p);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }
                //特征值写入完成的回调
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                }
            };

    /**
     * 蓝牙模块是否打开
     */
    public boolean isOpen() {
        Log.e("a","判断蓝牙是否开启");
        // Returns false while the adapter is off or turning on or off.
        return myBluetoothAdapter.isEnabled();
    }

    //蓝牙连接的状态
    public boolean isConnected(){
        return isConnectFlag;
    }

    @Override
    //数据事件
    public void onEvent(int type, Event event) {
        switch (type){

            case 11:
                //重新搜索设备
                Log.e("a","监听接收到指令：命令搜索蓝牙设备");
                reScanLeDevice(true);
                break;

            case 12:
                //停止搜索设备
                Log.e("a","监听接收到指令：命令停止搜索蓝牙设备");
                stopLeScan();
                break;

            case 13:
                if (event!=null){
                    // Event 13 must be an IntStringEvent: name holds the MAC address and code
                    // holds the row index in deviceDataList.
                    String address=((IntStringEvent) event).name;
                    // The index is stored before connecting, so the connection callback can mark
                    // the right row.
                    currentConnblePosition=((IntStringEvent) event).code;
                    //连接设备
                    Log.e("a","监听接收到指令：命令连接蓝牙设备");
                    connect(address);
                }
                break;

            case 16:
                //断开设备
                Log.e("a","监听接收到指令：命令断开已连接的蓝牙设备");
                // Does nothing when no client has been opened yet.
                disconnect();
                break;
            default:
                break;
        }
    }
}
