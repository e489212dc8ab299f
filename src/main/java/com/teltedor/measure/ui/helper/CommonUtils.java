/*
 * Static helpers for the UI: converting points and offsets to and from JSON, copying geometry,
 * rounding and formatting numbers, checking GL ES and CPU ABI support, signing parameters and
 * unzipping archives. Apart from one shared DecimalFormat they keep no state; sign chains
 * sortedCopy, buildQueryString and md5, and unzip checks each entry with checkInsideDir before
 * writing it.
 */
package com.teltedor.measure.ui.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

  /**
   * optDouble yields NaN for a missing or non-numeric key; text that is not a JSON object leaves
   * the point as its constructor made it and only prints the stack trace.
   */
  public static PointF parsePointF(String pointFStr) {
    PointF newPoint = new PointF();
    try {
      JSONObject jsonObject = new JSONObject(pointFStr);
      double x = jsonObject.optDouble("x");
      double y = jsonObject.optDouble("y");
      newPoint.x = (float) x;
      newPoint.y = (float) y;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return newPoint;
  }

  public static Vector2D parseOffset(String pointFStr) {
    Vector2D outOffset = new Vector2D();
    try {
      JSONObject jsonObject = new JSONObject(pointFStr);
      double x = jsonObject.optDouble("dx");
      double y = jsonObject.optDouble("dy");
      outOffset.x = (float) x;
      outOffset.y = (float) y;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return outOffset;
  }

  /**
   * Null gives null; otherwise a separate point, so changing the copy leaves the source alone.
   */
  public static PointF copyPoint(PointF inPointF) {
    PointF outPointF = null;
    if (inPointF != null) {
      outPointF = new PointF();
      outPointF.x = inPointF.x;
      outPointF.y = inPointF.y;
    }
    return outPointF;
  }

  public static RectF copyRect(RectF inRectF) {
    RectF outRectF = null;
    if (inRectF != null) {
      outRectF = new RectF(inRectF.left, inRectF.top, inRectF.right, inRectF.bottom);
    }
    return outRectF;
  }

  /**
   * The 36-character UUID text minus its four dashes is exactly 32 hex characters.
   */
  public static String generateUuid() {
    String uuid = UUID.randomUUID().toString();
    uuid = uuid.replace("-", "");
    uuid = uuid.toLowerCase().substring(0, 32);
    return uuid.toLowerCase();
  }

  private static DecimalFormat decimalFormat = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.US));

  /**
   * Locale.US keeps '.' as the separator so Float.valueOf can parse the text; e.g. 3.14159 is
   * formatted as 3.1416 and parsed back to that float.
   */
  public static float roundTo4Digits(float num) {
    return Float.valueOf(decimalFormat.format(num));
  }

  /**
   * Uses the default locale, so the separator may be a comma; two fraction digits are always
   * shown, e.g. 3.14159 gives 3.14 and 7 gives 7.00.
   */
  public static String formatTwoDecimals(float inNumber) {
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    nf.setRoundingMode(RoundingMode.HALF_UP);
    nf.setGroupingUsed(false);
    return nf.format(inNumber);
  }

  /** A stored length in mm on the plan's scale: 0.05 a unit, doubled as in ScreenUtil.doubleDimension. */
  public static float toScreenLength(float a) {
    return 2.0f * a * 0.05f;
  }

  public static float divideByTen(float a) {
    return a / 10.0f;
  }

  public static float multiplyByTen(float a) {
    return a * 10f;
  }

  /**
   * Keeps the piece after the last '/', e.g. a/b/c.png gives c.png; split drops trailing empty
   * pieces, so a/b/ gives b and / alone gives an empty string.
   */
  public static String getLastPathSegment(String str) {
    String outStr = "";
    String[] split = str.split("/");
    if (split != null && split.length > 0) {
      outStr = split[split.length - 1];
    }
    return outStr;
  }

  public static boolean supportsGlEs3(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String version = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
    return version != null && version.startsWith("3");
  }

  public static boolean isSupportedAbi(Context context) {
    boolean supported = false;
    if (CommonUtils.supportsGlEs3(context)) {
      final String[] cpuAbis = DeviceInfo.getCpuAbis();
      for (String abi : cpuAbis) {
        // A substring test on this string, so x86 and armeabi-v7a pass while arm64-v8a and x86_64
        // do not.
        if (" armeabi  x86 armeabi-v7a".contains(abi)) {
          supported = true;
          break;
        }
      }
    }
    return supported;
  }

  public static void setViewHeightScaled(View view, float scaleFactor, int baseHeight) {
    if (view != null) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Truncates toward zero, e.g. base 101 at scale 0.5 gives 50.
      int scaledHeight = (int) (baseHeight * scaleFactor);
      layoutParams.height = scaledHeight;
      view.setLayoutParams(layoutParams);
    }
  }

  public static float[] matrixValues(Matrix matrix) {
    float[] matrixValues = new float[9];
    if (matrix != null) {
      matrix.getValues(matrixValues);
    }
    return matrixValues;
  }

  /**
   * Hashes the bytes in the platform default charset and returns 32 lowercase hex characters, or
   * null if anything throws.
   */
  public static String md5(String str) {
    char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    String newStr = null;
    try {
      byte[] strTemp = str.getBytes();
      MessageDigest mdTemp = MessageDigest.getInstance("MD5");
      mdTemp.update(strTemp);
      // MD5
      byte[] md = mdTemp.digest();
      int j = md.length;
      char newResult[] = new char[j * 2];
      int k = 0;
      for (int i = 0; i < j; i++) {
        byte byte0 = md[i];
        // High nibble, then low; the mask after the shift drops the sign bits of a negative byte,
        // so 0xAB gives A then B.
        newResult[k++] = hexDigits[byte0 >>> 4 & 0xf];
        newResult[k++] = hexDigits[byte0 & 0xf];
      }

      newStr = new String(newResult).toLowerCase();

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return newStr;
  }

  /**
   * Puts signBy under the name key into the caller's own map, so that entry stays there
   * afterwards; e.g. {b=2, a=1} with signBy s is hashed as a=1&b=2&key=s.
   */
  public static String sign(Map<String, Object> params, String signBy) {
    params.put("key", signBy);
    Map<String, Object> sortMap = sortedCopy(params);
    String sign = buildQueryString(sortMap).toString();
    return md5(sign);
  }

  /**
   * Returns null, not an empty map, for null or empty input; a TreeMap orders keys by
   * String.compareTo and throws NullPointerException on a null key.
   */
  public static Map<String, Object> sortedCopy(Map<String, Object> map) {
    Map<String, Object> sortedMap = null;
    if (map != null && !map.isEmpty()) {
      sortedMap = new TreeMap<String, Object>();
      sortedMap.putAll(map);
    }
    return sortedMap;
  }

  /**
   * Joins entries as key=value with & in the map's own iteration order; a null value shows as
   * null, and a null or empty map gives an empty string.
   */
  public static String buildQueryString(Map<String, Object> map) {
    String string = "";
    if (map != null) {
      StringBuffer sb = new StringBuffer();
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        sb.append(entry.getKey() + "=" + entry.getValue());
        sb.append("&");
      }
      string = sb.toString();
      if (string.endsWith("&")) {
        string = string.substring(0, string.lastIndexOf("&"));
      }
    }
    return string;
  }

  /**
   * A null point writes zeros; a NaN or infinite coordinate makes put throw, so that key is left
   * out and only the stack trace is printed.
   */
  public static JSONObject pointToJson(PointF point) {
    JSONObject obj = new JSONObject();
    try {
      if (point == null) {
        obj.put("x", 0.0d);
        obj.put("y", 0.0d);
      } else {
        obj.put("x", point.x);
        obj.put("y", point.y);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  public static JSONObject offsetToJson(Vector2D offset) {
    JSONObject obj = new JSONObject();
    try {
      if (offset == null) {
        obj.put("dx", 0.0d);
        obj.put("dy", 0.0d);
      } else {
        obj.put("dx", offset.x);
        obj.put("dy", offset.y);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  /**
   * Copies each file entry in 1024-byte chunks after creating its parent directories; an entry
   * resolving outside the directory stops with an IOException, leaving earlier entries written.
   */
  public static void unzip(String zipFilePath, String unzipDirPath) throws IOException {
    ZipFile zipFile = new ZipFile(zipFilePath);
    Enumeration<? extends ZipEntry> emu = zipFile.entries();

    while (emu.hasMoreElements()) {
      ZipEntry entry = emu.nextElement();
      String entryName = entry.getName();
      String filePath = unzipDirPath + "/" + entryName;
      try {
        checkInsideDir(unzipDirPath, filePath, entryName);
      } catch (IOException e) {
        zipFile.close();
        throw e;
      }

      if (entry.isDirectory()) {
        File dir = new File(filePath);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        continue;
      } else {
        String subPath = filePath.substring(0, filePath.lastIndexOf("/"));
        File subFile = new File(subPath);
        if (!subFile.exists()) {
          subFile.mkdirs();
        }

        BufferedOutputStream writer = null;
        BufferedInputStream reader = null;
        try {
          writer = new BufferedOutputStream(new FileOutputStream(unzipDirPath + "/" + entryName));
          reader = new BufferedInputStream(zipFile.getInputStream(entry));

          byte[] bytes = new byte[1024];

          int length = reader.read(bytes);
          while (length != -1) {
            writer.write(bytes, 0, length);
            length = reader.read(bytes);
          }
        } catch (IOException e) {
          zipFile.close();
          throw e;
        } finally {
          if (reader != null) {
            reader.close();
          }
          if (writer != null) {
            writer.close();
          }
        }
      }
    }
    zipFile.close();
  }

  private static void checkInsideDir(String dirPath, String filePath, String entryName) throws IOException {
    // Canonical paths resolve .. and symbolic links, e.g. with directory /data/out the entry
    // ../x.txt becomes /data/x.txt and is rejected.
    String basePath = new File(dirPath + "/").getCanonicalPath();
    String targetPath = new File(filePath).getCanonicalPath();
    // The trailing separator keeps a sibling such as /data/outer from passing as inside /data/out.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
      throw new IOException("Zip entry is outside the target directory: " + entryName);
    }
  }

}
