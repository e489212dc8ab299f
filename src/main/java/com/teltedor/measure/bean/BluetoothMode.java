package com.teltedor.measure.bean;

/**
 * A laser meter found by the scan. State: 0 not connected, 1 connecting, 2 connected,
 * 3 disconnecting.
 */
public class BluetoothMode {
    private String name;
    private String address;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
