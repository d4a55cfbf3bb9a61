/*
 * Times each stage of a payment flow and sends each stage's duration to PayStatisticUtil. A stage
 * is keyed by its scene string. A start method stores the current time in a shared map, and the
 * matching report method works out the elapsed milliseconds, adds the result and order id, sends
 * the event and drops the start time. Order-bound stages save the order id at start, ignore
 * reports for any other id, and clear the saved id after reporting. startTimers opens the overall,
 * before-pay and create-order-pre stages at once. All state is static, so each stage tracks one
 * order at a time.
 */
package pay.performance;

import android.text.TextUtils;

import com.common.common.ConfigHelper;
import com.common.common.utils.NumberUtils;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayPerformanceTracker {
    // 各支付阶段的耗时统计
    public static String allScene = "all_scene"; // 整体流程
    public static String beforePay = "before_pay"; // 支付前
    public static String createOrderPre = "create_order_pre"; // 下单前
    public static String createOrder = "create_order"; // 发起订单
    public static String callPaySdkApi = "call_pay_sdk_api"; // 调用支付 SDK
    public static String payResult = "pay_result"; // 支付回调
    public static String orderVerify = "order_verify"; // 订单校验
    public static String afterPay = "after_pay"; // 支付回调后续
    public static String sendProperty = "send_property"; // 发货

    private static String perfConfigKey = "enable_pay_performance";

    /**
     * Holds a start time in milliseconds per scene, from startScene until reportScene removes it.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Read once when the class loads, with 1 as the fallback given to parseInt. Only the value 1
     * enables tracking; anything else turns startScene and reportScene into no-ops.
     */
    private static boolean performanceEnabled = NumberUtils.parseInt(ConfigHelper.getOnlineConfigParams(perfConfigKey), 1) == 1;
    /**
     * Set only when order creation succeeds, and cleared by reportAllSceneResult, so the overall
     * stage is reported at most once per created order.
     */
    private static String createOrderId = "";
    private static String payOrderId = "";
    private static String verifyOrderId = "";
    private static String sendPropertyOrderId = "";
    private static String afterPayOrderId = "";

    private static void startScene(String scene) {
        if (!performanceEnabled) return;
        startTimes.put(scene, System.currentTimeMillis());
    }

    /**
     * 上报整体流程耗时，仅当订单号与下单成功的订单号一致时上报
     */
    public static void reportAllSceneResult(boolean success, String orderId, String failReason) {
        // TextUtils.equals is used so that null compares safely. With no successful order yet,
        // createOrderId is "", so a call with "A1" is dropped, while a call with "" still passes.
        if (!TextUtils.equals(orderId, createOrderId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
            params.put("fail_scene", failReason);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("dbt_orderId", orderId);
        }
        reportScene(allScene, params);
        // Clearing the id means a second report for the same order is ignored here as well as by
        // the missing start time.
        createOrderId = "";
    }

    public static void startTimers() {
        startScene(allScene);
        startScene(beforePay);
        startScene(createOrderPre);
    }

    public static void reportBeforePayResult(boolean success, String orderId, String failScene) {
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
            params.put("fail_scene", failScene);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("dbt_orderId", orderId);
        }
        reportScene(beforePay, params);
    }

    public static void finishCreateOrderPre() {
        // Sends no result fields, only the time since startTimers.
        reportScene(createOrderPre, new HashMap<>());
    }

    public static void startCreateOrder() {
        startScene(createOrder);
    }

    public static void reportCreateOrderResult(boolean success, String orderId) {
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
            params.put("dbt_orderId", orderId);
            // A failed creation leaves the previous createOrderId in place.
            createOrderId = orderId;
        } else {
            params.put("result", "failed");
        }
        reportScene(createOrder, params);
    }

    public static void startCallPaySdkApi() {
        startScene(callPaySdkApi);
    }

    public static void reportCallPaySdkResult(boolean success, String orderId) {
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put("dbt_orderId", orderId);
        reportScene(callPaySdkApi, params);
    }

    public static void startPayResult(String orderId) {
        // Overwrites any pending id, so a late callback for an older order will no longer match in
        // reportPayResult.
        payOrderId = orderId;
        startScene(payResult);
    }

    public static void reportPayResult(boolean success, String orderId) {
        // 上报回调, 并非上报回调后续流程
        if (orderId == null || !TextUtils.equals(orderId, payOrderId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put("dbt_orderId", orderId);
        reportScene(payResult, params);
        // Reset so that a repeated callback for the same order is not reported twice.
        payOrderId = "";
    }

    public static void startOrderVerify(String orderId) {
        // Same matching scheme as the pay callback: only the id passed here can be reported by
        // reportOrderVerifyResult.
        verifyOrderId = orderId;
        startScene(orderVerify);
    }

    public static void reportOrderVerifyResult(boolean success, String orderId) {
        if (orderId == null || !TextUtils.equals(orderId, verifyOrderId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put("dbt_orderId", orderId);
        reportScene(orderVerify, params);
        verifyOrderId = "";
    }

    public static void startAfterPay(String orderId) {
        // Same matching scheme for the after-pay stage, checked by reportAfterPayResult.
        afterPayOrderId = orderId;
        startScene(afterPay);
    }

    public static void reportAfterPayResult(boolean success, String orderId) {
        if (orderId == null || !TextUtils.equals(orderId, afterPayOrderId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put("dbt_orderId", orderId);
        reportScene(afterPay, params);
        afterPayOrderId = "";
    }

    public static void startSendProperty(String orderId) {
        // Same matching scheme for the send-property stage, checked by reportSendPropertyResult.
        sendPropertyOrderId = orderId;
        startScene(sendProperty);
    }

    public static void reportSendPropertyResult(boolean success, String orderId) {
        if (orderId == null || !TextUtils.equals(orderId, sendPropertyOrderId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put("dbt_orderId", orderId);
        reportScene(sendProperty, params);
        sendPropertyOrderId = "";
    }

    private static void reportScene(String scene, Map<String, Object> extra) {
        if (!performanceEnabled) return;
        // A report with no matching start, such as a second report or one made before its start,
        // is silently skipped.
        if (!startTimes.containsKey(scene)) return;

        long start = startTimes.get(scene);
        // Uses wall-clock time, so a clock change between start and report can shift or invert the
        // duration.
        long duration = System.currentTimeMillis() - start;
        // If start and end fall in the same millisecond (for example, start 1000 and now 1000),
        // the duration is 0 and no event is sent.
        if (duration > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("action", scene);
            params.put("_duration_ms", duration);
            // Extras are added last, so a key in extra with the same name would replace action or
            // _duration_ms.
            params.putAll(extra);
            PayStatisticUtil.payPerformanceEvent(params);
        }
        // Runs even when nothing was sent, so every report needs a fresh start.
        startTimes.remove(scene);
    }
}
