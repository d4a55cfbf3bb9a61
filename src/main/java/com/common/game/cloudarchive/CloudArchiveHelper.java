/*
 * Stores, reads and deletes game save data on a cloud archive service, keyed by a caller's data
 * key plus the app's dbtId and the device id. Each public call builds a parameter map and wraps it
 * in a Volley StringRequest whose getParams packs the map into one ENCODE_DATA field beside
 * apiVer. It then queues the request on the shared VolleySingleton queue, and results come back
 * only through a callback. Replies are decrypted with CipherUtil and checked for code "0000". A
 * read takes two requests: the service returns a download path, and downloadFile fetches and
 * URL-decodes the stored content.
 */
package com.common.game.cloudarchive;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppInfoHelper;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.utils.CipherUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.EncodeUtil;
import com.common.common.utils.Logger;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudArchiveHelper {

    /**
     * Key passed to CipherUtil.decrypt for every service reply in this class.
     */
    private static final String PASSWORD = "YOUR_AES_KEY_16B";

    private static final String BASE_URL = "https://service.example:8637";

    /**
     * Paths appended to BASE_URL for the read, upload and delete requests.
     */
    private static final String GET_DATA_PATH = "/CloudArchiveServ/device/getData";

    private static final String REPORT_DATA_PATH = "/CloudArchiveServ/device/reportData";

    private static final String DELETE_DATA_PATH = "/CloudArchiveServ/device/delData";


    private static final String TAG = "CloudArchiveHelper";

    /**
     * apiVer name and value sent beside ENCODE_DATA in every service request body.
     */
    private static final String API_VER_KEY = "apiVer";
    private static final String ENCODE_DATA = "ENCODE_DATA";

    private static final String API_VER_VALUE = "1.1";

    /**
     * Service code for a read with nothing stored; getGameSaveInfo hands it to the callback as
     * -10.
     */
    private static final String NETWORK_FILE_EMPTY_CODE = "-10";

    private static final String UPLOAD_CLOUD_ARCHIVE_SUCCESS_MSG = "upload cloud archive success";
    private static final String UPLOAD_CLOUD_ARCHIVE_FAIL_MSG = "upload cloud archive fail";

    private static final String DELETE_CLOUD_ARCHIVE_SUCCESS_MSG = "delete cloud archive success";
    private static final String DELETE_CLOUD_ARCHIVE_FAIL_MSG = "delete cloud archive fail";


    private static final String GET_CLOUD_ARCHIVE_SUCCESS_MSG = "get cloud archive success";
    private static final String GET_CLOUD_ARCHIVE_SUCCESS_DATA_EMPTY_MSG = "get cloud archive success,data empty";

    private static final String GET_CLOUD_ARCHIVE_FAIL_SERVER_INTERFACE_MSG = "get cloud archive fail, reason：server interface fail";

    private static final String GET_CLOUD_ARCHIVE_FAIL_UNKNOW_MSG = "get cloud archive fail, reason：unknow";

    private static final String GET_CLOUD_ARCHIVE_FAIL_DOWNLOAD_FILE_MSG = "get cloud archive fail, reason：download file fail";

    /**
     * Reply code that all three operations treat as success, compared as a string with the reply's
     * code field.
     */
    private static final String NETWORK_SUCCESS_CODE = "0000";

    /**
     * key is the value given to the call, so one callback can tell several requests apart.
     */
    public interface CloudArchiveOperationCallback {
        /**
         * @param code 0：失败、1：成功
         * @param msg  信息
         * @param key  操作的key
         */
        void onResult(int code, String msg, String key);
    }

    /**
     * Uploads jsonValue under key after URL-encoding it as UTF-8; if encoding throws, the raw
     * value is sent. The callback gets 1 only for a decryptable JSON reply whose code is "0000".
     * An empty reply, a reply that fails to decrypt or parse, another code, or a Volley error
     * gives 0 with the fail message.
     */
    public static void saveGameInfo(final String key, final String jsonValue, final CloudArchiveOperationCallback uploadCloudArchiveCallback) {
        Map<String, String> params = new HashMap<>();
        String encodedValue = jsonValue;
        try {
            encodedValue = URLEncoder.encode(jsonValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("dataKey", key);
        params.put("kvmap", encodedValue);
        params.put("dbtId", AppInfoHelper.getDbtId());
        params.put("deviceId", DevicesUtils.getDeviceId());
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, BASE_URL + REPORT_DATA_PATH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String dResponse = CipherUtil.decrypt(response, PASSWORD, "0000000000000000");
                                log("upload cloud archive result ：" + dResponse);
                                JSONObject jsonObject = new JSONObject(dResponse);
                                // has("code") keeps a reply with no code field from counting as
                                // success.
                                if (jsonObject.has("code") && TextUtils.equals(NETWORK_SUCCESS_CODE, jsonObject.optString("code"))) {
                                    uploadCloudArchiveCallback.onResult(1, UPLOAD_CLOUD_ARCHIVE_SUCCESS_MSG, key);
                                } else {
                                    uploadCloudArchiveCallback.onResult(0, UPLOAD_CLOUD_ARCHIVE_FAIL_MSG, key);
                                }
                                // The return skips the fallback failure call below, which is
                                // reached only for an empty reply or when decryption, parsing or
                                // the callback threw.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                        uploadCloudArchiveCallback.onResult(0, UPLOAD_CLOUD_ARCHIVE_FAIL_MSG, key);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("upload cloud archive fail...>" + error.getMessage());
                uploadCloudArchiveCallback.onResult(0, UPLOAD_CLOUD_ARCHIVE_FAIL_MSG, key);
            }
        }) {
            @Override
            public String getBizName() {
                return HostConstants.CLOUDARCHIVE.getBizName();
            }

            // Builds the body when Volley sends it: the captured params map becomes JSON, passes
            // through jniCall("3", ...) and EncodeUtil.encode, and goes out as ENCODE_DATA, so
            // none of the fields are sent as separate form fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> requestParams = new HashMap<>();
                Gson gson = new Gson();
                String encryptionDataStr = gson.toJson(params);
                requestParams.put(API_VER_KEY, API_VER_VALUE);
                requestParams.put(ENCODE_DATA, EncodeUtil.encode(UserAppEnv.getAppEnv().jniCall("3", encryptionDataStr)));
                log("upload cloud archive params = ：" + encryptionDataStr);
                return requestParams;
            }

            // Sets the request class's framework encryption flag for this request.
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }


            // Decodes the body as UTF-8 whatever charset the headers give. On the
            // unsupported-encoding path the body is null, which onResponse treats as empty and
            // reports as failure.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Queued on the app-wide queue; the method returns at once, and the outcome arrives only
        // through the callback.
        RequestQueue requestQueue = VolleySingleton.getInstance(AppInfoHelper.getAppContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Deletes the entry for key, sent as dataKeys. A null or empty key leaves dataKeys out, so
     * only dbtId and deviceId are sent. Replies are handled as in saveGameInfo, with the delete
     * messages.
     */
    public static void deleteGameInfo(final String key, final CloudArchiveOperationCallback uploadCloudArchiveCallback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(key)) {
            params.put("dataKeys", key);
        }
        params.put("dbtId", AppInfoHelper.getDbtId());
        params.put("deviceId", DevicesUtils.getDeviceId());

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, BASE_URL + DELETE_DATA_PATH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String dResponse = CipherUtil.decrypt(response, PASSWORD, "0000000000000000");
                                log("delete cloud archive result ：" + dResponse);
                                JSONObject jsonObject = new JSONObject(dResponse);
                                if (jsonObject.has("code") && TextUtils.equals(NETWORK_SUCCESS_CODE, jsonObject.optString("code"))) {
                                    uploadCloudArchiveCallback.onResult(1, DELETE_CLOUD_ARCHIVE_SUCCESS_MSG, key);
                                } else {
                                    uploadCloudArchiveCallback.onResult(0, DELETE_CLOUD_ARCHIVE_FAIL_MSG, key);
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                        uploadCloudArchiveCallback.onResult(0, DELETE_CLOUD_ARCHIVE_FAIL_MSG, key);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("delete cloud archive fail...>" + error.getMessage());
                uploadCloudArchiveCallback.onResult(0, DELETE_CLOUD_ARCHIVE_FAIL_MSG, key);
            }
        }) {
            @Override
            public String getBizName() {
                return HostConstants.CLOUDARCHIVE.getBizName();
            }

            // Same envelope as the upload request: JSON of params through jniCall and EncodeUtil
            // into ENCODE_DATA.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> requestParams = new HashMap<>();
                Gson gson = new Gson();
                String encryptionDataStr = gson.toJson(params);
                requestParams.put(API_VER_KEY, API_VER_VALUE);
                requestParams.put(ENCODE_DATA, EncodeUtil.encode(UserAppEnv.getAppEnv().jniCall("3", encryptionDataStr)));
                log("delete cloud archive params = ：" + encryptionDataStr);
                return requestParams;
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

            // Same UTF-8 decoding as the upload request; a null body ends as a failure callback.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        RequestQueue requestQueue = VolleySingleton.getInstance(AppInfoHelper.getAppContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    private static void log(String str) {
        Logger.LogD(TAG, str);
    }

    /**
     * code 1 covers both downloaded content and an empty archive with "" as content. -10 and other
     * numeric service codes are passed through unchanged.
     */
    public interface GetCloudArchiveCallback {
        /**
         * @param code    0：get fail 1:get success, otherwise the server code
         * @param msg     信息
         * @param key  操作的key
         * @param content json value
         */
        void onResult(int code, String msg, String key, String content);
    }


    /**
     * Second step of a read. It fetches downloadPath under a fixed host prefix as raw bytes,
     * tagged with the CDN_ARCHIVE biz name, and reports the text or a download failure to the
     * callback.
     */
    private static void downloadFile(final String key, String downloadPath, final GetCloudArchiveCallback getCloudArchiveCallback) {
        RequestQueue requestQueue = VolleySingleton.getInstance(AppInfoHelper.getAppContext()).getRequestQueue();
        // Built with only an error listener; success goes through the deliverResponse override
        // below.
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, "https://cdn.example/" + downloadPath, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 0;
                // The HTTP status is only logged, and it stays 0 when there is no network
                // response; the callback always gets 0.
                if (error != null && error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }

                getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_DOWNLOAD_FILE_MSG, key, "");
                log("download file fail ：status code ：" + code);
            }
        }) {

            @Override
            public String getBizName() {
                return HostConstants.CDN_ARCHIVE.getBizName();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Turns the bytes into UTF-8 text and reports code 1. Only an unsupported-encoding
            // failure reports 0 with empty content.
            @Override
            protected void deliverResponse(byte[] bytes) {
                String str = null;
                try {
                    str = new String(bytes, "utf-8");
                    try {
                        // Reverses the URLEncoder step of saveGameInfo. If decoding throws, the
                        // undecoded text is still delivered with code 1.
                        str = URLDecoder.decode(str, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log("download file content：" + str);
                    getCloudArchiveCallback.onResult(1, GET_CLOUD_ARCHIVE_SUCCESS_MSG, key, str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_DOWNLOAD_FILE_MSG, key, "");
                }
            }
        };
        requestQueue.add(request);
    }

    /**
     * Reads the entry for key. Traced outcomes: code "0000" with a non-empty data.downloadUrl goes
     * on to downloadFile; "0000" with an empty one gives 1 and ""; "-10" gives -10; another
     * numeric code such as "2001" gives 2001 with the unknown-failure message; no code field gives
     * 0.
     */
    public static void getGameSaveInfo(final String key, final GetCloudArchiveCallback getCloudArchiveCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("dataKey", key);
        params.put("dbtId", AppInfoHelper.getDbtId());
        params.put("deviceId", DevicesUtils.getDeviceId());

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, BASE_URL + GET_DATA_PATH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String dResponse = CipherUtil.decrypt(response, PASSWORD, "0000000000000000");
                                log("get cloud archive：" + dResponse);
                                JSONObject jsonObject = new JSONObject(dResponse);
                                if (jsonObject.has("code")) {
                                    if (TextUtils.equals(NETWORK_SUCCESS_CODE, jsonObject.optString("code"))) {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        // An empty downloadUrl means the key has no stored
                                        // content, reported as success with empty content rather
                                        // than as an error.
                                        String downloadPath = dataObj.optString("downloadUrl");
                                        if (TextUtils.isEmpty(downloadPath)) {
                                            getCloudArchiveCallback.onResult(1, GET_CLOUD_ARCHIVE_SUCCESS_DATA_EMPTY_MSG, key, "");
                                            return;
                                        } else {
                                            downloadFile(key, downloadPath, getCloudArchiveCallback);
                                            return;
                                        }
                                    } else if (TextUtils.equals(NETWORK_FILE_EMPTY_CODE, jsonObject.optString("code"))) {
                                        // parseInt of "-10" yields -10, the callback's code for an
                                        // empty archive.
                                        getCloudArchiveCallback.onResult(Integer.parseInt(jsonObject.optString("code")), GET_CLOUD_ARCHIVE_SUCCESS_DATA_EMPTY_MSG, key, "");
                                        return;
                                    } else {
                                        // A non-numeric code makes parseInt throw; the catch below
                                        // then reports 0 with the unknown-failure message.
                                        getCloudArchiveCallback.onResult(Integer.parseInt(jsonObject.optString("code")), GET_CLOUD_ARCHIVE_FAIL_UNKNOW_MSG, key, "");
                                        return;
                                    }

                                }
                                // Reached only when the reply has no code field, because every
                                // branch above returns.
                                getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_UNKNOW_MSG, key, "");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_UNKNOW_MSG, key, "");

                            }
                        } else {
                            // An empty reply, including a null body from parseNetworkResponse,
                            // counts as a server interface failure, not an unknown one.
                            getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_SERVER_INTERFACE_MSG, key, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors such as timeouts or HTTP error statuses also report the server
                // interface failure with code 0.
                getCloudArchiveCallback.onResult(0, GET_CLOUD_ARCHIVE_FAIL_SERVER_INTERFACE_MSG, key, "");
                log("get cloud archive fail ：" + error.getMessage());
            }
        }) {

            @Override
            public String getBizName() {
                return HostConstants.CLOUDARCHIVE.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> requestParams = new HashMap<>();
                Gson gson = new Gson();
                String encryptionDataStr = gson.toJson(params);
                requestParams.put(API_VER_KEY, API_VER_VALUE);
                requestParams.put(ENCODE_DATA, EncodeUtil.encode(UserAppEnv.getAppEnv().jniCall("3", encryptionDataStr)));
                log("get cloud archive params = ：" + encryptionDataStr);
                return requestParams;
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        RequestQueue requestQueue = VolleySingleton.getInstance(AppInfoHelper.getAppContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
