/*
 * Sends the anti-addiction check and heartbeat requests to the server address read from the app's
 * meta-data. Both public calls share request. It builds a form body from the stored GlobalData and
 * the logged-in openId, posts it, parses the JSON reply and reports the outcome. Every path ends
 * in exactly one callback call. A status other than 200, a non-zero code, or an I/O or JSON
 * failure goes to onError. A parsed data object goes to onSuccess.
 */
package cn.mibetia.supersdk.api;

import android.content.Context;

import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.bean.HeartbeatResponse;
import cn.mibetia.supersdk.fcm.DataManager;
import cn.mibetia.supersdk.open.ExError;
import cn.mibetia.supersdk.util.Logger;
import cn.mibetia.supersdk.util.MetaDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SDK 服务端接口. Requests run on the calling thread, and the callback has run before a call
 * returns.
 */
public class ApiClient {

    private static final String TAG = Logger.makeLogTag("ApiClient");
    /**
     * meta-data key of the server's address, such as http://127.0.0.1:8765
     */
    private static final String KEY_SERVER_URL = "EWAN_SUPERSDK_SERVER_URL";
    private static final String PATH_CHECK_FCM = "/fcm/check";
    private static final String PATH_FCM_HEARTBEAT = "/fcm/heartbeat";
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * 防沉迷检测
     * @param type  1: 登录; 2: 支付
     * @param price 支付金额
     */
    public static void checkFcm(Context context, int type, float price, ApiCallback<HeartbeatResponse> callback) {
        // type and price pass through unchanged and become the form's last two fields.
        request(context, PATH_CHECK_FCM, type, price, callback);
    }

    /**
     * 防沉迷心跳
     */
    public static void checkFcmHeartbeat(Context context, ApiCallback<HeartbeatResponse> callback) {
        // A heartbeat always sends type 0 and price 0.0, so its body ends in "&type=0&price=0.0".
        request(context, PATH_FCM_HEARTBEAT, 0, 0f, callback);
    }

    private static void request(Context context, String path, int type, float price,
                                ApiCallback<HeartbeatResponse> callback) {
        HeartbeatResponse response;
        HttpURLConnection connection = null;
        try {
            // The ids come from whatever DataManager last loaded or was given; a null id is sent
            // as an empty value by encode.
            GlobalData globalData = DataManager.getInstance().getGlobalData(context);
            // price is appended in float's text form: 6 becomes "6.0" and 0.5 becomes "0.5".
            String body = "appId=" + encode(globalData.getAppId()) +
                    "&packetId=" + encode(globalData.getPacketId()) +
                    "&openId=" + encode(DataManager.getInstance().getOpenId(context)) +
                    "&type=" + type +
                    "&price=" + price;
            URL url = new URL(MetaDataUtils.getString(context, KEY_SERVER_URL) + path);
            Logger.d(TAG, "request: " + url + "?" + body);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            // Closing the stream here finishes the request body before getResponseCode sends it
            // and waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onError(new ExError("HTTP " + status + " from " + url));
                return;
            }

            // read closes the input stream itself, so nothing else has to close it.
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            // getInt throws JSONException when code is missing or not a number, which lands in the
            // invalid-response branch.
            if (json.getInt("code") != 0) {
                callback.onError(new ExError(json.optString("msg")));
                return;
            }
            // A data object is required here; the fields inside it are all optional, as
            // HeartbeatResponse reads them.
            response = new HeartbeatResponse(json.getJSONObject("data"));
        } catch (IOException e) {
            callback.onError(new ExError("network error: " + e));
            return;
        } catch (JSONException e) {
            callback.onError(new ExError("invalid response: " + e.getMessage()));
            return;
        } finally {
            // Runs on every path, including the early returns inside the try, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // onSuccess runs only after the finally block has disconnected.
        callback.onSuccess(response);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // null becomes empty, so a missing appId is sent as "appId=".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The loop copies 4096 bytes at a time until read returns -1. The whole body is
            // decoded as UTF-8 only at the end, so a character split across two chunks still
            // decodes whole.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
