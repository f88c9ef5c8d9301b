/*
 * Static helpers shared by the SDK. The JSON readers log any failure and return null, false, 0 or
 * an empty list instead of throwing. Display conversions use the system display metrics. There are
 * also time helpers, text masking and formatting, and a helper that hides the navigation bar. The
 * methods keep no state, and only formatPoint reads shared configuration, through AdConfig.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns null when the key is missing or is not an array, while toStringList gives an empty
     * list for a null array, so callers must handle both.
     */
    public static ArrayList<String> getStringList(JSONObject object, String listName){
        ArrayList<String> strList = null;
        try{
            JSONArray jsonStrList = object.getJSONArray(listName);
            strList = Utils.toStringList(jsonStrList);
        }catch (Exception e){
            e.printStackTrace();
        }
        return strList;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px. It reads the system metrics, so no Context is needed.
     */
    public static int dpToPx(float dp){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5f);
        return px;
    }

    public static Point getScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Point size = new Point();
        size.x = dm.widthPixels;
        size.y = dm.heightPixels;
        return size;
    }

    /**
     * The shorter side whatever the orientation, e.g. 1080 for a 1080 by 2340 screen; ViewFactory
     * sizes images from it.
     */
    public static int getMinScreenDimension() {
        Point size = getScreenSize();
        return Math.min(size.x, size.y);
    }

    public static Rect getTextBounds(String text, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);

        return r;
    }

    /**
     * Adds the default zone's offset at this instant, daylight saving included, so the result is
     * wall-clock time expressed as if it were UTC millis.
     */
    public static long getLocalTimeMillis() {
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();

        return now + tz.getOffset(now);
    }

    /**
     * Current thread CPU time narrowed to int; ViewFactory uses it as view ids.
     */
    public static int getThreadTimeMillisInt() {
        return (int)SystemClock.currentThreadTimeMillis();
    }

    /**
     * Like the other getters below, catches every exception, whether the key is missing, the type
     * is wrong or the item is null, and returns the default; PointWindow relies on the null-item
     * case when a reply is not valid JSON.
     */
    public static Boolean getBooleanOrFalse(JSONObject item, String key) {
        try {
            return item.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getIntOrZero(JSONObject item, String key) {
        try {
            return item.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static JSONObject getJSONObjectOrNull(JSONObject item, String key) {
        try {
            return item.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getStringOrNull(JSONObject item, String key) {
        try {
            return item.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null when the key, the array or the index is absent.
     */
    public static String getStringFromArray(JSONObject item, String key, int index) {
        try {
            return item.getJSONArray(key).getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Treats null, "" and the literal "0" alike.
     */
    public static boolean isEmptyOrZero(String value) {
        return TextUtils.isEmpty(value) || "0".equals(value);
    }

    public static Boolean isPointInRect(float x, float y, Rect rect) {
        return rect.left < x + rect.left && rect.right > x + rect.left && rect.top < y + rect.top && rect.bottom > y + rect.top;
    }

    /**
     * Each element goes through getString, so numbers come back as their text form.
     */
    public static ArrayList<String> toStringList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> arrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getString(i));
            }
        }

        return arrayList;
    }

    /**
     * Cuts off the time of day using UTC day lengths, e.g. 90,000,000 ms gives 86,400,000 ms.
     */
    public static long truncateToDay(long millis) {
        long mod = millis % (1000 * 60 * 60 * 24);

        return millis - mod;
    }

    /**
     * The "integer" coordinate accuracy drops fractions; otherwise each value keeps one decimal,
     * e.g. 12.345 becomes 12.3.
     */
    public static String formatPoint(float x, float y) {
        StringBuilder sb = new StringBuilder();
        if ("integer".equals(AdConfig.getCoordAccuracy())) {
            sb.append((int)x).append(",").append((int)y);
        } else {
            sb.append((float) Math.round(x * 10) / 10f).append(",").append((float) Math.round(y * 10) / 10f);
        }

        return sb.toString();
    }

    /**
     * On API 30 and above, only the navigation bar is hidden, through the insets controller, and a
     * swipe shows it briefly. Older releases use the legacy visibility flags instead. The early
     * return keeps the flags from also being applied.
     */
    public static void hideSystemBars(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            return;
        }

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;   // 네비게이션 바 숨김
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;  // 스와이프로 잠시 표시되는 몰입 모드
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * org.json accumulate stores the first value as is and turns a repeated name into an array of
     * values.
     */
    public static void accumulateValue(JSONObject jsonObject, String name, String value) {
        try {
            jsonObject.accumulate(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces count characters at the head or tail with asterisks, e.g. ("abcd1234", 4, false)
     * gives "abcd****". count must not exceed the string length, or substring throws.
     */
    public static String maskString(String str, int count, boolean toHead) {
        String maskStr = "*";
        for (int i = 1; i < count; i++) {
            maskStr += "*";
        }

        return (toHead) ? maskStr + str.substring(count, str.length()) : str.substring(0, str.length() - count) + maskStr;
    }

    /**
     * Null for null or malformed text, so callers must check before reading.
     */
    public static JSONObject parseJsonOrNull(String response) {
        JSONObject result = null;
        try {
            result = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
