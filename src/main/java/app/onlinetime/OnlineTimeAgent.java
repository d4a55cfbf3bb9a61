/*
 * Measures foreground run time in whole seconds on its own handler thread, and keeps a running
 * total in shared preferences so it survives restarts. start() creates the thread, seeds the total
 * from the stored value and posts a tick every 20 seconds. Each tick adds the seconds since
 * lastTickTime, saves the total and notifies listeners. onBackground cancels the pending tick and
 * runs one last accumulation, and onForeground restarts ticking only after such a pause.
 */
package app.onlinetime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.common.common.AppLifecycle;
import com.common.common.utils.Logger;
import com.common.common.utils.NumberParser;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnlineTimeAgent {

    private static final String TAG = "COM-OnlineTimeAgent";
    private static final String SHARED_PREFERENCES_NAME = "liveTime";

    private boolean paused = false;
    private Handler handler;
    private long totalSeconds = 0;
    private List<OnlineTimeListener> listeners;

    private long lastTickTime;
    /**
     * Runs on the handler thread. When the app reports itself backgrounded, the elapsed time is
     * skipped, but rescheduling still resets lastTickTime, so those seconds are never counted.
     */
    private final Runnable tickTask = () -> {
        if (!AppLifecycle.isInBackground()){
            accumulateOnlineTime();
        }
        scheduleTick();
    };

    private static volatile OnlineTimeAgent instance;

    private OnlineTimeAgent() {
    }

    public static OnlineTimeAgent getInstance() {
        if (instance == null) {
            synchronized (OnlineTimeAgent.class) {
                if (instance == null) {
                    instance = new OnlineTimeAgent();
                }
            }
        }
        return instance;
    }

    private void accumulateOnlineTime()
    {
        // Whole seconds since lastTickTime, truncated: 20,500 ms gives 20, so a total of 100
        // becomes 120 and listeners get (120, 20). Under one second, nothing is added or saved.
        int interval = (int) (SystemClock.elapsedRealtime() - lastTickTime) / 1000;
        if (interval <= 0)
        {
            return;
        }
        totalSeconds += interval;
        lastTickTime += interval * 1000L;
        Logger.LogD(TAG, "总在线时间：" + totalSeconds + " ,获取时间区间:" + interval);
        SharedPreferencesUtil.getInstance().setString(SHARED_PREFERENCES_NAME, "" + totalSeconds);
        if (listeners == null || listeners.isEmpty())
        {
            return;
        }
        for (OnlineTimeListener item : listeners)
        {
            if (item != null)
            {
                item.onTimeAccumulated(totalSeconds, interval);
            }
        }
    }

    public void onStop()
    {
        Logger.LogD(TAG, "触发结束");
        accumulateOnlineTime();
    }

    public void onForeground()
    {
        if (paused)
        {
            Logger.LogD(TAG, "触发前台");
            // Resets lastTickTime, so time spent in the background is not added.
            scheduleTick();
            paused = false;
        }
    }

    public String getLiveTime() {
        if (totalSeconds > 0) {
            return String.valueOf(totalSeconds);
        }
        return SharedPreferencesUtil.getInstance().getString(SHARED_PREFERENCES_NAME, "0");
    }

    public void start()
    {
        HandlerThread handlerThread = new HandlerThread("cmwm-OnlineTimeAgentThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        String liveTime = getLiveTime();
        totalSeconds = NumberParser.parseLong(liveTime, 0L);
        Logger.LogD(TAG, "第一次运行，获取上次在线时长（秒）：" + totalSeconds);
        scheduleTick();
    }

    private void scheduleTick()
    {
        lastTickTime = SystemClock.elapsedRealtime();
        if (handler != null)
        {
            handler.postDelayed(tickTask, 20 * 1000);
        }
    }

    public void onBackground()
    {
        Logger.LogD(TAG, "触发后台");
        if (handler != null)
        {
            handler.removeCallbacks(tickTask);
            // Counts the interval since the last tick before ticking stops, and before a later
            // onForeground resets lastTickTime.
            accumulateOnlineTime();
        }
        paused = true;
    }

    public void addListener(OnlineTimeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        if (listeners == null)
        {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates are kept, and each copy is notified.
        listeners.add(listener);
    }

}
