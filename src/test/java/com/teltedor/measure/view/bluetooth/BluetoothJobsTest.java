/*
 * Drives laser-meter pairing through Robolectric's Bluetooth shadows. BluetoothActivity starts an
 * LE scan, and the test feeds results to the captured callback, picks the listed meter and
 * confirms in the dialog. It then plays the meter's side through BLEManager's GATT callback.
 * freshManager clears BLEManager's static instance before each test, so every test gets a manager
 * built on its own application and enabled adapter. meterReads is public and static so other tests
 * can make a linked meter send a reading. The last two tests check a reading's text under a German
 * locale and that a destroyed screen ignores link events.
 */
package com.teltedor.measure.view.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.AppTest;
import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.BluetoothMode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing the laser meter: scan, pick the meter, connect.
 */
public class BluetoothJobsTest extends AppTest {

    /**
     * This is the current application's shadowed adapter; the scan test takes the LE scan callback
     * from it.
     */
    private BluetoothAdapter adapter;

    @Before
    public void freshManager() throws Exception {
        // BLEManager is one per process; each test's application gets its own.
        Field instance = BLEManager.class.getDeclaredField("instance");
        // The private static field is cleared through reflection, so the next getInstance call
        // builds a new manager for this test.
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        MeasureApi.measureInit(app);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The scan test reads the single LE scan callback from this adapter, so the adapter is
        // switched on before any activity starts.
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * The linked meter sends one reading, tenths of a millimetre in bytes 3-6 of its frame, to
     * BLEManager's GATT callback, as the device would.
     */
    public static void meterReads(int tenths) {
        BLEManager ble = BLEManager.getInstance(MeasureApi.mContext);
        // The test connects only when no link exists, so repeated readings reuse one GATT object;
        // the address matches the meter in the scan test.
        if (ble.myBluetoothGatt == null) {
            ble.connect("00:11:22:33:44:55");
        }
        android.bluetooth.BluetoothGatt gatt = ble.myBluetoothGatt;
        // The link is reported as up before the reading arrives; status 0 is
        // BluetoothGatt.GATT_SUCCESS.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic frame = new BluetoothGattCharacteristic(BLEManager.UUID_READ, 0, 0);
        // The value is written high byte first. For example, 40030 is 0x9C5E, so bytes 3 to 6 are
        // 0x00, 0x00, 0x9C, 0x5E, and bytes 0 to 2 stay 0.
        frame.setValue(new byte[]{0, 0, 0, (byte) (tenths >> 24), (byte) (tenths >> 16), (byte) (tenths >> 8), (byte) tenths});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, frame);
    }

    private static BluetoothDevice meter(String name, String address) {
        // The device gets the given address and advertised name; the name decides whether the list
        // takes it, as the scan test shows.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void meterFoundByTheScanIsConnected() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        activity.findViewById(R.id.imageView2).performClick();
        idle();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice device = meter("bde spp dev", "00:11:22:33:44:55");
        // The meter is reported twice with different signal strengths and a phone once. One row is
        // expected, so a repeated address must not add a row and the phone must not be listed.
        scan.onLeScan(device, -50, new byte[0]);
        scan.onLeScan(meter("phone", "00:11:22:33:44:66"), -50, new byte[0]);
        scan.onLeScan(device, -48, new byte[0]);
        idle();
        ListView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking row 0 opens the device dialog, which is then read as the latest AlertDialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("bde spp dev", ((TextView) dialog.findViewById(R.id.name_dialog)).getText().toString());
        dialog.findViewById(R.id.connect_dialog).performClick();
        idle();
        // the meter accepts the link
        android.bluetooth.BluetoothGatt gatt = BLEManager.getInstance(null).myBluetoothGatt;
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        idle();
        // The expected state 2 equals BluetoothProfile.STATE_CONNECTED.
        assertEquals(2, ((BluetoothMode) list.getAdapter().getItem(0)).getState());
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.bluetooth_state);
        assertEquals("已连接", state.getText().toString());
    }

    // Mend BLEManager.java: the reading's text under a comma-decimal locale
    @Test
    public void readingUnderACommaLocaleStillParsesAsMetres() {
        // The default locale is saved so finally can restore it; otherwise later tests in the
        // process would run under German formatting.
        java.util.Locale old = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        String[] title = new String[1];
        // The listener captures the title of the TitleEvent dispatched on EventBus2 channel 17.
        com.teltedor.measure.util.EventListener reading = (type, e) -> title[0] = ((com.teltedor.measure.util.TitleEvent) e).title;
        com.teltedor.measure.util.EventBus2.addListener(17, reading);
        try {
            // 40030 tenths of a millimetre is 4003 mm, or 4.003 m. German formatting would write
            // 4,003, which Float.parseFloat rejects.
            meterReads(40030);
            // KeyboardDialogFragment and PicEditBottomDelegate parse it with Float.parseFloat
            assertEquals(4.003f, Float.parseFloat(title[0]), 0.0001f);
        } finally {
            // Removing the listener stops later readings from writing into this test's array.
            com.teltedor.measure.util.EventBus2.removeListener(17, reading);
            java.util.Locale.setDefault(old);
        }
    }

    // Mend BluetoothActivity.java: a closed screen no longer hears the meter's link events
    @Test
    public void closedScreenNoLongerHearsTheMeterLink() {
        // The activity goes through its whole lifecycle to destroyed before the event is sent.
        BluetoothActivity closed = Robolectric.buildActivity(BluetoothActivity.class).setup().pause().stop().destroy().get();
        com.teltedor.measure.util.FlagEvent linked = new com.teltedor.measure.util.FlagEvent();
        linked.enabled = true;
        // A FlagEvent with enabled true goes out on channel 15; the destroyed activity must leave
        // isConnectFlag false.
        com.teltedor.measure.util.EventBus2.dispatchEvent(15, linked);
        assertFalse(closed.isConnectFlag);
    }
}
