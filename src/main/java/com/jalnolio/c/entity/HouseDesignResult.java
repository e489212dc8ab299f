/*
 * Reservation number with lists of DesignFocus banners and DesignSketch pictures.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class HouseDesignResult {
    public String reservation_number;
    public List<DesignFocus> focus;
    public List<DesignSketch> design_sketch;
}
