/*
 * Collects device and network details into request parameters and encodes parameter maps for
 * sending. Device fields are built once and cached in commonParams, then each buildCommonParams
 * call copies them into a fresh IdentityHashMap and adds the current network label and last known
 * location. That map can hold the same key text under several distinct String instances;
 * toJsonString groups such duplicates into lists with toMultiValueMap, and buildJsonObject turns
 * lists into JSON arrays. buildQuery produces a URL-encoded query string instead, and the gzip
 * helpers compress and expand byte payloads.
 */
package com.elvevik.fenvolin.http;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.LocationHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络相关工具类
 * 
 */
public final class NetUtils {

    private static final Logger log = LoggerFactory.getLogger("http");
    /**
     * Device info cached after the first buildCommonParams call; the Context of that first call
     * supplies it, and later calls reuse it unchanged.
     */
    private static Map commonParams = null;

    /**
     * subkdtoken shopType pushTypes 的值总是按JSON数组输出
     */
    private static final List reservedKeys = new ArrayList();

    static {
        reservedKeys.add("subkdtoken");
        reservedKeys.add("shopType");
        reservedKeys.add("pushTypes");
    }

    /**
     * Delegates with isRefresh set to false.
     */
    public static Map getCommonParams(Context context) {
        return buildCommonParams(context, false);
    }

    /**
     * Returns a new map on every call, so callers may add entries without touching the cached
     * device info.
     */
    public static Map buildCommonParams(Context context, boolean isRefresh) {
        if (commonParams == null) {
            commonParams = buildDeviceInfo(context);
        }
        // IdentityHashMap compares keys by reference, so a caller can later put the same key text
        // again with a new String instance and keep both values, which toMultiValueMap merges into
        // one list. The literal "network" below is the same interned instance as the cached key,
        // so it replaces the cached value rather than adding a second one.
        Map result = new IdentityHashMap();
        result.putAll(commonParams);
        result.put("network", getNetworkType());
        // lng and lat are added only when a last known location exists; otherwise both keys are
        // absent.
        Location location = LocationHelper.getLastLocation(context);
        if (location != null) {
            result.put("lng", String.valueOf(location.getLongitude()));
            result.put("lat", String.valueOf(location.getLatitude()));
        }
        return result;
    }

    private static Map buildDeviceInfo(Context context) {
        // Spaces in brand and model become underscores, e.g. a model "Foo Bar 2" is sent as
        // "Foo_Bar_2".
        String brand = Build.BRAND.replaceAll(" ", "_");
        String mid = Build.MODEL.replaceAll(" ", "_");
        // Build.VERSION.SDK is the API level as text; parseInt turns it into a number before it is
        // stored back as text under os.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        String mac = AppContext.getMacAddress(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map deviceInfo = new HashMap();
        deviceInfo.put("w", "" + AppContext.getScreenWidth(context));
        deviceInfo.put("h", "" + AppContext.getScreenHeight(context));
        deviceInfo.put("imei", AppContext.getImei(context));
        deviceInfo.put("imsi", AppContext.getImsi(context));
        deviceInfo.put("brand", brand);
        deviceInfo.put("mid", mid);
        deviceInfo.put("os", String.valueOf(sdkVersion));
        deviceInfo.put("mac", mac);
        deviceInfo.put("platform", "android");
        deviceInfo.put("build", AppContext.getBuildNumber());
        deviceInfo.put("channel", AppContext.getChannel());
        // This network value is a snapshot taken when the cache is built; buildCommonParams
        // overwrites it with the current value on every call.
        deviceInfo.put("network", getNetworkType());
        deviceInfo.put("version", AppContext.getVersionName(context));
        deviceInfo.put("apiv", "23");
        deviceInfo.put("androidid", androidId);
        deviceInfo.put("appid", getAppId());
        return deviceInfo;
    }

    private static String getAppId() {
        return AppContext.getContext().getPackageName();
    }

    /**
     * Joins key=value pairs in the map's iteration order, skipping null or empty values; i counts
     * emitted pairs, so an & is added only between pairs that are actually written. For {a="1",
     * b="", c="x y"} the result is "a=1&c=x+y". Values are URL-encoded, keys are written as they
     * are.
     */
    public static String buildQuery(Map params) {
        String result = "";

        int i = 0;
        String value = null;

        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            value = (String) params.get(key);

            if (TextUtils.isEmpty(value)) {
                continue;
            }

            if (i > 0) {
                result = result + "&";
            }
            result = result + key + "=" + URLEncoder.encode(value);

            i++;
        }

        return result;
    }

    /**
     * Maps the code from getNetworkTypeCode to a label: 0 WIFI, 1 2G, 2 3G, and anything else,
     * including 3 for no usable network, UNKNOWN.
     */
    public static String getNetworkType() {
        String result = "UNKNOWN";

        int code = getNetworkTypeCode();
        switch (code) {
        case 0:
            result = "WIFI";
            break;
        case 1:
            result = "2G";
            break;
        case 2:
            result = "3G";
            break;
        }
        return result;
    }

    /**
     * Writes the active network's type and availability to the log, all at error level; a null
     * active network is logged as none found.
     */
    public static void logNetworkState(Context context) {
        ConnectivityManager conn_manager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_info = conn_manager.getActiveNetworkInfo();
        if (net_info==null) {
            log.errorMessage("can't find available network，maybe in plane mode");
        } else {
            boolean avaliable = net_info.isAvailable();
            // Type labels carry the raw ConnectivityManager type number, e.g. mobile(0) or
            // wi-fi(1).
            String nettype = "other(" + net_info.getType() + ")";
            if (net_info.getType() == ConnectivityManager.TYPE_MOBILE) {
                nettype = "mobile(" + net_info.getType() + ")";
            } else if (net_info.getType() == ConnectivityManager.TYPE_WIFI) {
                nettype = "wi-fi(" + net_info.getType() + ")";
            }

            if (avaliable) {
                log.errorMessage("current network is available[" + nettype + "]："
                    + net_info.toString());
            } else {
                log.errorMessage("current network is unavailable[" + nettype + "]："
                    + net_info.toString());
            }
        }
    }

    /**
     * Returns 0 for Wi-Fi, 1 for a GPRS, EDGE or CDMA mobile link, 2 for any other mobile subtype,
     * and 3 when there is no active network or it is neither Wi-Fi nor mobile. It reads from the
     * application context, so it needs no Context argument.
     */
    public static int getNetworkTypeCode() {
        int result = 3;
        ConnectivityManager conn_manager = (ConnectivityManager)AppContext.getContext().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_info = conn_manager.getActiveNetworkInfo();
        if (net_info != null) {

            if (net_info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = 0;
            } else if (net_info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = net_info.getSubtype();

                switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS网络类型
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA，2G
                    result = 1; // 2g network
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                // default shares the 3G branch, so mobile subtypes not listed here are also
                // reported as 2.
                default:
                    result = 2; // 3g network
                    break;
                }

                log.debug("network type：" + subType);
            }

        }
        return result;
    }

    /**
     * Returns null for null or empty input and when an IOException occurs, so callers must check
     * for null instead of catching an exception.
     */
    public static byte[] gzipCompress(byte[] content) {
        if (null == content || content.length == 0) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(content));
        GZIPOutputStream gzip = null;
        byte[] buf = new byte[512];
        int num = 0;
        try {
            gzip = new GZIPOutputStream(output);
            // Copies the input through the gzip stream in 512-byte chunks.
            while ((num = bis.read(buf)) != -1) {
                gzip.write(buf, 0, num);
                gzip.flush();
            }

            bis.close();
            // Closing the gzip stream writes the gzip trailer into output; reading output before
            // this would give an incomplete stream.
            gzip.close();

            return output.toByteArray();
        } catch (IOException e) {
            log.error("compress error", e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                    output = null;
                }
            } catch (Exception ee) {
            }
        }

        return null;
    }

    /**
     * Null or empty input gives null; a malformed stream is logged with its bytes as text, and the
     * IOException is rethrown to the caller.
     */
    public static byte[] gzipUncompress(byte[] content) throws IOException {
        if (null == content || content.length == 0) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream byteInput = new ByteArrayInputStream(content);
        GZIPInputStream gunzip = null;
        try {
            gunzip = new GZIPInputStream(byteInput);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at the end of the compressed data; a read of 0 bytes is accepted and
            // the loop continues.
            while ((n = gunzip.read(buffer)) >= 0) {
                output.write(buffer, 0, n);
            }

            return output.toByteArray();
        } catch (IOException e) {
            try {
                log.error("uncompress error" + new String(content), e);
            } catch (Exception ee) {
            }
            throw e;
        } finally {
            try {
                if (output != null) {
                    output.close();
                    output = null;
                }
                // All three streams are closed in finally on both success and failure, and close
                // errors are ignored so they cannot replace the result or the rethrown exception.
                if (gunzip != null) {
                    gunzip.close();
                    gunzip = null;
                }
                if (byteInput != null) {
                    byteInput.close();
                    byteInput = null;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Expects the output of toMultiValueMap, where every value is an ArrayList of strings. The
     * optional entry under jsonarray__jsonarray lists extra keys that must become arrays; it is
     * merged with reservedKeys and left out of the output. A key with one value that is not forced
     * to an array becomes a nested object, a parsed array or a plain string; other keys go through
     * toJsonArray.
     */
    private static String buildJsonObject(Map params) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // Example: if the caller put jsonarray__jsonarray -> "tags" and tags -> "a", this list is
        // ["tags"], so tags is written as ["a"] instead of "a".
        List<String> reservedJsonArrayKey = (List<String>) params.get("jsonarray__jsonarray");
        if (reservedJsonArrayKey == null) {
            reservedJsonArrayKey = new ArrayList<String>();
        }
        reservedJsonArrayKey.addAll(reservedKeys);

        if (params != null && params.size() > 0) {
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                ArrayList values = (ArrayList) params.get(key);
                if (key.equals("jsonarray__jsonarray")) {
                    continue;
                }

                if (values.size() == 1 && !isReservedKey(key, reservedJsonArrayKey)) {
                    String value = (String) values.get(0);
                    // A value starting with { is parsed as an object; if parsing fails, the raw
                    // text is kept as a string instead of failing the whole encoding.
                    if (value.startsWith("{")) {
                        try {
                            JSONObject object = new JSONObject(value);
                            jsonObject.put(key, object);
                        } catch (Exception e) {
                            jsonObject.put(key, value);
                        }
                    } else if (value.startsWith("format:array:")) {
                        try {
                            jsonObject.put(key, new JSONArray(value.substring("format:array:".length())));
                        } catch (Exception e) {
                            jsonObject.put(key, value);
                        }
                    } else {
                        jsonObject.put(key, value);
                    }

                } else {
                    jsonObject.put(key, toJsonArray(key, values));
                }

            }
        }

        return jsonObject.toString();
    }

    /**
     * Builds an array from the values in list order, dropping empty ones. A value starting with {
     * or [ is parsed as an object or array, and anything else stays a string; unlike the
     * single-value path, a parse failure here throws JSONException. Example: ["a", "",
     * "{\"x\":1}"] gives ["a",{"x":1}].
     */
    private static JSONArray toJsonArray(String key, ArrayList objectList) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < objectList.size(); i++) {
            if (TextUtils.isEmpty((String) objectList.get(i))) {
                // ignore empty object
                continue;
            }

            String value = (String) objectList.get(i);
            if (value.startsWith("{")) {
                result.put(new JSONObject((String) objectList.get(i)));
            } else if (value.startsWith("[")) {
                result.put(new JSONArray((String) objectList.get(i)));
            } else {
                result.put(value);
            }
        }

        return result;
    }

    /**
     * 是否保留字
     */
    private static boolean isReservedKey(String key, List<String> reservedJsonArrayKey) {
        // A null list means no key is reserved.
        boolean result = false;
        if (reservedJsonArrayKey != null) {
            result = reservedJsonArrayKey.contains(key);
        }

        return result;
    }

    /**
     * Groups values by key equality into ArrayLists and turns null or empty values into "". With
     * an IdentityHashMap input holding two distinct String instances of "id" mapped to "1" and
     * "2", the result has id -> ["1","2"] in iteration order. A null input returns null.
     */
    private static Map toMultiValueMap(Map params) {
        Map result = null;
        if (params == null) {
            return result;
        }

        result = new HashMap();
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = (String) params.get(key);

            if (TextUtils.isEmpty(value)) {
                value = "";
            }

            if (result.keySet().contains(key)) {
                ArrayList objList = (ArrayList) result.get(key);
                objList.add(value);
            } else {
                ArrayList objList = new ArrayList();
                objList.add(value);
                result.put(key, objList);
            }

        }

        return result;
    }

    /**
     * A key with a single value is written as a scalar or parsed value, and a repeated or reserved
     * key is written as an array.
     */
    public static String toJsonString(Map params) throws JSONException {
        Map convert2Map = toMultiValueMap(params);
        return buildJsonObject(convert2Map);
    }

}
