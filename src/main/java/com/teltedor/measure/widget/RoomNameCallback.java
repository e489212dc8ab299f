/*
 * Receives a tapped room name, and cancel whenever RoomNameDialog is destroyed.
 */
package com.teltedor.measure.widget;

public interface RoomNameCallback {
    void cancel();

    void changeName(String name);
}
