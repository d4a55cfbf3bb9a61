/*
 * Turns network request outcomes into req_statistic_info analytics events, one per start, success
 * or failure, keyed by the request's uuid. For the remotecfg biz id, a counter stamped at start is
 * remembered per uuid and repeated on the matching end event, and a separate config_net_status
 * event is also sent. It also decides, from online config read once and cached, whether statistics
 * are enabled for this install and which biz ids are allowed; isBizIdAllowed combines both. The
 * single instance is created eagerly.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.HostConstants;
import com.common.common.OnlineConfig;
import com.common.common.utils.Logger;
import com.common.common.utils.NumberParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 埋点上报工具类
 */
public class NetStatisticHelper {

    static String tag = "RequestStatisticHelper";

    // 记录每个请求开始时的计数，结束时按 uuid 取回
    private final ConcurrentHashMap<String, Integer> pendingStartCounts = new ConcurrentHashMap<>();
    /**
     * Wraps back to 0 at Integer.MAX_VALUE, so the next start gets 1 instead of overflowing.
     */
    private AtomicInteger startCounter = new AtomicInteger();


    /**
     * Also applied to error messages; null stays null.
     */
    private String truncateHost(String host) {
        if(host == null) return null;
        // 最多保留前200字符
        return host.substring(0, Math.min(host.length(), 200));
    }

    private void reportRequest(String host, String bizId, String errCode, String errMsg, String uuid,
                               String reqStatus, int jobSpentTime) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("host", truncateHost(host));
        values.put("bizid", bizId);
        // Example: the start of uuid A takes count 1 and stores it. The success or fail for A then
        // reports 1 and drops the entry, while an end report with no stored start reports 0.
        if("remotecfg".equals(bizId)){
            values.put("relation_id", uuid);
            if("start".equals(reqStatus)){
                if (startCounter.get() == Integer.MAX_VALUE){
                    startCounter.set(0);
                }
                int callCount = startCounter.incrementAndGet();
                pendingStartCounts.put(uuid, callCount);
                values.put("count", callCount);
            }else{
                Integer pendingCount = uuid != null ? pendingStartCounts.remove(uuid) : null;
                values.put("count", pendingCount != null ? pendingCount : 0);
            }

        }
        values.put("uuid", uuid);
        values.put("request_status", reqStatus);
        // Start events carry no duration; end events carry the caller's elapsed time.
        if(!"start".equals(reqStatus)){
            values.put("_duration_ms",jobSpentTime);
        }
        // Only failures carry the error code and the message, cut to 200 characters.
        if("fail".equals(reqStatus)){
            values.put("errortype", errCode);
            values.put("errormsg", truncateHost(errMsg));
        }
        AnalyticsTracker.trackEvent("req_statistic_info", values, 1);
    }

    /**
     * Comma-separated list used when the online biz filter is empty.
     */
    public static final String defaultBizIds = HostConstants.REMOTECFG.getBizName() + "," + HostConstants.ATTRIBUTION.getBizName();
    /**
     * Null until isStatisticEnabled first computes it; the result then holds for the rest of the
     * process.
     */
    private Boolean statisticFilter;
    /**
     * Static and filled once by getBizIdWhitelist, so later config changes are not read again.
     */
    private static List<String> bizIdWhitelist;


    private final static NetStatisticHelper instance = new NetStatisticHelper();
    private NetStatisticHelper() {
    }

    public static NetStatisticHelper getInstance() {
        return instance;
    }

    /**
     * The detailed event needs host, bizId and uuid all non-empty; the remotecfg start event is
     * sent even when they are not.
     */
    public void reportStart(String host, String bizId, String uuid) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(uuid)) {
            reportRequest(host, bizId, "", "", uuid, "start", 0);
        }
        if ("remotecfg".equals(bizId)){
            HashMap<String, Object> params = new HashMap<>();
            params.put("att", Boolean.TRUE);
            AnalyticsTracker.trackEvent("config_net_status_start", params, 4);
        }
    }

    public void reportSuccess(String host, String bizId, String uuid, int jobSpentTime) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(uuid)) {
            reportRequest(host, bizId, "", "", uuid, "success", jobSpentTime);
        }
        if ("remotecfg".equals(bizId)){
            HashMap<String, Object> params = new HashMap<>();
            params.put("att", Boolean.TRUE);
            AnalyticsTracker.trackEvent("config_net_status_success", params, 4);
        }
    }

    public void reportFailStatusCode(String host, String bizId, String code, String msg, String uuid, int jobSpentTime) {
        // Example: code 404 is reported as errCode status_code_404.
        reportFail(host, bizId, "status_code_" + code, msg, uuid, jobSpentTime);
    }

    public void reportFail(String host, String bizId, String errCode, String errMsg, String uuid, int jobSpentTime) {
        // uuid is not checked here, unlike in start and success.
        if (!TextUtils.isEmpty(host)
                && !TextUtils.isEmpty(bizId)
                && !TextUtils.isEmpty(errCode)
                && !TextUtils.isEmpty(errMsg)
        ) {
            reportRequest(host, bizId, errCode, errMsg, uuid, "fail", jobSpentTime);
        }
        if ("remotecfg".equals(bizId)){
            HashMap<String, Object> params = new HashMap<>();
            params.put("att", Boolean.TRUE);
            AnalyticsTracker.trackEvent("config_net_status_fail", params, 4);
        }
    }

    public void reportDefaultFail(String host, String bizId, String errMsg, String uuid, int jobSpentTime) {
        reportFail(host, bizId, "default", errMsg, uuid, jobSpentTime);
    }

    public void reportTimeout(String host, String bizId, String uuid, int jobSpentTime) {
        reportFail(host, bizId, "timeout", "request timeout", uuid, jobSpentTime);
    }

    /**
     * Enabled when the online threshold (20 passed as the parse default) is non-zero and this
     * install's ratio does not exceed it. Ratio 15 with threshold 20 gives true, ratio 35 gives
     * false, and threshold 0 disables it for every install.
     */
    public boolean isStatisticEnabled() {
        if (statisticFilter == null) {
            int mRatio = ConfigManager.getInstance().getRatio();
            String statisticRatioStr = OnlineConfig.getOnlineConfigParams("net_status_statistic_filter");
            int statisticRatio = NumberParser.parseInt(statisticRatioStr, 20);
            Logger.LogD("statisticRatio,mRatio:" + mRatio + ",statisticRatio:" + statisticRatio);
            if(statisticRatio == 0){
                statisticFilter = false;
            }else{
                if (mRatio > statisticRatio) {
                    statisticFilter = false;
                } else {
                    statisticFilter = true;
                }
            }
            if (statisticFilter) {
                Logger.LogD(tag, "statisticFilter = TRUE");
            } else {
                Logger.LogD(tag, "statisticFilter = FALSE");
            }
        }
        return statisticFilter;
    }

    public List<String> getBizIdWhitelist() {
        if (bizIdWhitelist == null) {
            String statisticBizId = OnlineConfig.getOnlineConfigParams("net_status_biz_filter");
            if(TextUtils.isEmpty(statisticBizId)){
                statisticBizId = defaultBizIds;
            }
            Logger.LogD(tag, "Current Fetch statisticBizId = " + statisticBizId);
            if (TextUtils.isEmpty(statisticBizId)) {
                bizIdWhitelist = new ArrayList<>();
            } else {
                // Split on commas without trimming, so a value like "a, b" yields " b", and
                // matching is exact.
                String[] split = statisticBizId.split(",");
                bizIdWhitelist = new ArrayList<>(Arrays.asList(split));
            }
            // The joined list is built only when logging is shown.
            if(Logger.isShowLog() ){
                StringBuilder builder = new StringBuilder();
                for (String str : bizIdWhitelist) {
                    builder.append(str).append(", ");
                }
                Logger.LogD(tag, "Current Fetch bizIdWhiteList = " + builder.toString());
            }

        }
        return bizIdWhitelist;
    }

    /**
     * Sends the caller's map as the event unchanged, with no truncation or status fields added.
     */
    public void reportMap(HashMap<String, Object> paramsMap){
        AnalyticsTracker.trackEvent("req_statistic_info", paramsMap, 1);
    }

    /**
     * True only when statistics are enabled and the non-null bizId exactly matches a whitelist
     * entry.
     */
    public boolean isBizIdAllowed(String bizId) {
        boolean hitFilter = isStatisticEnabled();
        if(hitFilter){
            List<String> whitelist = NetStatisticHelper.getInstance().getBizIdWhitelist();
            return bizId != null && whitelist.contains(bizId);
        }
        return false;

    }

}
