/*
 * Stand-in for the BLE laser rangefinder ("bde spp dev" / " Myhome3D"), a device that can't be had
 * here. It sends what BLEManager sends when the meter links, measures and unlinks: event 15
 * (FlagEvent enabled), event 17 (TitleEvent with the length in metres, "#.###") and event 14
 * (ToggleEvent unchecked), so KeyboardDialogFragment and the photo editor take its lengths.
 */
package com.teltedor.measure.view.bluetooth;

import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.FlagEvent;
import com.teltedor.measure.util.TitleEvent;
import com.teltedor.measure.util.ToggleEvent;

import java.text.DecimalFormat;

public final class LaserMeterStandIn {

    private LaserMeterStandIn() {
    }

    public static void connect() {
        FlagEvent event = new FlagEvent();
        event.enabled = true;
        EventBus2.dispatchEvent(15, event);
    }

    /** One reading, as the meter's frame gives it: tenths of a millimetre, shown in metres. */
    public static void measure(int tenthsOfMillimetre) {
        TitleEvent event = new TitleEvent();
        event.title = new DecimalFormat("#.###").format(tenthsOfMillimetre * 0.0001);
        EventBus2.dispatchEvent(17, event);
    }

    public static void disconnect() {
        ToggleEvent event = new ToggleEvent();
        event.checked = false;
        EventBus2.dispatchEvent(14, event);
    }
}
