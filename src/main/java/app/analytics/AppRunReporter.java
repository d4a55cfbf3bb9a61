/*
 * Listens to OnlineTimeAgent once init has run. Every accumulated interval is sent as an app_run
 * event with its seconds. The rules from LiveTimeRuleStore are then checked for a minute threshold
 * crossed during that interval. Each match reports the rule's id and persists how many rules have
 * been reported, so the count survives restarts.
 */
package app.analytics;

import android.content.Context;

import app.onlinetime.OnlineTimeAgent;

import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppRunReporter
{

    private int uploadedCount = 0;
    private ArrayList<LiveTimeRule> rules;

    /**
     * @param totalTime 当前总时长，单位秒
     * @param interval 间隔时长，单位秒
     */
    private void onTimeTick(Long totalTime, int interval)
    {
        reportAppRun(interval);
        reportMatchingRules(totalTime, interval);
    }

    private void reportAppRun(int time)
    {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("_duration", time);
        AnalyticsTracker.trackEvent("app_run", params);
    }

    private void reportMatchingRules(long totalTime, int time)
    {
        if (rules == null)
        {
            rules = LiveTimeRuleStore.getInstance().getRules();
        }
        // Once the stored count reaches the rule count, the list is emptied, and every later tick
        // returns here.
        if (rules.size() <= uploadedCount)
        {
            rules.clear();
            Logger.LogD("COM-OnLineTimeHelper", "数据已上报完成");
            return;
        }
        for (LiveTimeRule item : rules)
        {
            // Example: 5 minutes is 300 seconds; a tick with total 310 and interval 20 covers
            // (290, 310], so it matches.
            long configSeconds = item.getMinutes() * 60;
            // 配置时长落在本次统计区间 (totalTime - time, totalTime] 内
            boolean matched = configSeconds > (totalTime - time) && configSeconds <= totalTime;
            if (matched)
            {
                Logger.LogD("COM-OnLineTimeHelper", "捕获配置数据与当前在线时长一致开始统计");
                AnalyticsTracker.trackAppRunLevel(item.getReportId());
                uploadedCount++;
                SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", String.valueOf(uploadedCount));
                Logger.LogD("COM-OnLineTimeHelper", "总上报的数量：" + uploadedCount + " 剩余报的数量：" + (rules.size() - uploadedCount));
                // At most one rule is reported per tick: the first match in list order.
                break;
            }
        }
    }

    public void init(Context context)
    {
        String count = SharedPreferencesUtil.getInstance().getString("liveTimeUpedCount", "0");
        uploadedCount = Integer.parseInt(count);
        Logger.LogD("COM-OnLineTimeHelper", "appRunLevel 已上传的数据条数:" + count);
        OnlineTimeAgent.getInstance().addListener(this::onTimeTick);
    }
}
