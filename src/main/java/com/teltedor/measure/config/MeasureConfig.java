package com.teltedor.measure.config;

import java.util.Arrays;
import java.util.List;

/**
 * Drawing defaults in mm, and the units the quotation counts in whole numbers or by area.
 */
public class MeasureConfig {

    /** Base of the measuring API; the host app points it at its server + "measure/". */
    public static String host = "https://api.measure.example/measure/";

    /** 墙厚 */
    public static int wallThickness = 240;
    /** 层高, changed by the wall dialog until {@link #resetDefaults()} */
    public static int ceilingHeight = 2800;
    /** default height of the window openings (types 1001, 1002) */
    public static int windowHeight = 1500;
    /** default height of the door opening (type 1003) */
    public static int doorHeight = 2000;
    /** how far an opening may run past its wall end and still be trimmed to it */
    public static int minWallLength = 100;

    public static final List<String> quantityUnits = Arrays.asList("个", "项", "套", "樘", "扇", "组", "台", "把");
    public static final List<String> areaUnit = Arrays.asList("平米", "㎡", "m2");

    public static void resetDefaults() {
        wallThickness = 240;
        ceilingHeight = 2800;
        windowHeight = 1500;
        doorHeight = 2000;
        minWallLength = 100;
    }
}
