/*
 * Sets or clears the drawable on the right of a nickname TextView according to the user's identity
 * code, but only when VIP display is on.
 */
package com.jalnolio.c.util;

import android.widget.TextView;

import com.jalnolio.c.R;

public class VIPIconUtil {
    public static void showVIPIcon(TextView nick_name, String user_identity, boolean hasVIP, boolean isDetail) {
        if (hasVIP) {
            // "0" clears all compound drawables, "1" picks one of two VIP icons depending on
            // isDetail, and "2" shows the hot icon. Other codes, or hasVIP false, leave the view
            // unchanged.
            switch (user_identity) {
                case "0":
                    nick_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case "1":
                    if (isDetail) {
                        nick_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip, 0);
                    } else {
                        nick_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip, 0);
                    }
                    break;
                case "2":
                    nick_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_hot, 0);
                    break;
            }
        }
    }
}
