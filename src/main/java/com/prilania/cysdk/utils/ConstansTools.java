/*
 * Holds the current and previous fragment names as shared mutable statics, both empty until set.
 */
package com.prilania.cysdk.utils;

public class ConstansTools {
    public static String currentFragmentName = "";
    public static String lastFragmentName = "";
}
