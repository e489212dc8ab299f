/*
 * Collects unrelated helpers: taking a number out of text, checking a mobile-number pattern,
 * styling an edit field by validity, compressing an image into a cache file, and converting dp to
 * pixels.
 */
package com.jalnolio.c.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.jalnolio.c.R;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.ImageUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * 取字符串中第一段数字，没有则返回 -1
     */
    public static int getNumbers(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(str);
        // Only the first run of digits is used, e.g. "ab12cd34" gives 12 and "1.5" gives 1.
        if (matcher.find()) {
            // A run of digits too large for an int makes Integer.valueOf throw
            // NumberFormatException.
            return Integer.valueOf(matcher.group());
        }
        return -1;
    }

    /**
     * 验证是否是手机号
     */
    public static boolean isPhoneCheck(String phone) {
        // Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
        // Spaces, a leading + or any other length fail.
        String regEx = "^1[34578][0-9]{9}$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static void setEditTextType(EditText editText, boolean isSelecte) {
        // True applies the normal background and text colour; false applies the error background
        // with red text.
        if (isSelecte) {
            editText.setBackgroundResource(R.drawable.edtext_bg);
            editText.setTextColor(App.getContext().getResources()
                    .getColor(R.color.lib_color_1));
        } else {
            editText.setBackgroundResource(R.drawable.edtext_bg_error);
            editText.setTextColor(App.getContext().getResources()
                    .getColor(R.color.red));
        }
    }

    /***
     * 通过图片路径变为File 文件
     */
    public static File getCompressFile(String compressFile) {

        File tmpDir = FileUtil.getCacheFolder(App.getContext(), "tmp");
        // The file is named from the current millisecond count plus ".jpg" inside the cache "tmp"
        // folder, and the method returns whatever file ImageUtil gives back.
        File tmpFile = new File(tmpDir, String.valueOf(System
                .currentTimeMillis() + ".jpg"));
        tmpFile = ImageUtil.getCompressBitmap(compressFile, tmpFile);
        return tmpFile;
    }

    /**
     * 将dp转化为像素
     */
    public static float dp2Px(Context context, float dpValue) {
        // A null context yields 0 instead of throwing.
        if (context == null) {
            return 0;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dpValue,
                    metrics);
        }
    }

}
