/*
 * Loads and shows a Pangle rewarded video for the mediation layer, without bidding. startRequestAd
 * checks the configured ids and, through TTInitManager, loads via loadListener once the SDK
 * reports init success. The listener stores the ad and sets isloaded before reporting success.
 * startShowAd needs both a stored ad and isloaded, then attaches interactionListener and shows the
 * ad on the UI thread. interactionListener maps show, click, close, reward and reward-failure
 * callbacks onto the base class notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdExpressVideoAdapter extends DAUVideoAdapter {

    /**
     * An instance field, unlike the static TAG in the other adapters; log rebuilds it from
     * adPlatConfig.platId on every call.
     */
    private String TAG = ADPLAT_ID + "------TTAd Express Video ";
    private PAGRewardedAd mTTRewardVideoAd;
    public static final int ADPLAT_ID = 681;
    private long mTime;
    /**
     * Gates startShowAd, which shows the stored ad only while this is true.
     */
    private boolean isloaded = false;
    private boolean isRewardVerify = false;

    public TTAdExpressVideoAdapter(Context context, DAUVideoConfig adconfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(context, adconfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------TTAd Express Video ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始 adPlatConfig.platId : " + adPlatConfig.platId);
        // Cleared before validation, so a request that fails early also leaves isLoaded false.
        isloaded = false;
        // adIdVals is read as "appid,pid"; fewer than two fields, or an empty one, fails the
        // request immediately.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appid = ids[0];
        String pid = ids[1];

        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // The load is issued only from the init success callback, and a failed init loads nothing.
        TTInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                PAGRewardedAd.loadAd(pid, new PAGRewardedRequest(), loadListener);
            }

            @Override
            public void onInitFail(Object result) {

            }
        });
        return true;
    }

    PAGRewardedAdLoadListener loadListener = new PAGRewardedAdLoadListener() {
        @Override
        public void onError(int paramInt, String paramString) {
            // Results are dropped without notification when ctx is null or the Activity is
            // finishing; ctx must be an Activity or the cast throws.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + paramInt + " paramString : " + paramString;
            log(" 请求失败 msg : " + msg);

            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGRewardedAd ad) {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" ==onAdLoaded==  ");
            // The ad is stored before the null check, so a null result also replaces the previous
            // ad reference.
            mTTRewardVideoAd = ad;
            if (mTTRewardVideoAd == null) {
                log(" mTTRewardVideoAd is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            // Set before notifyRequestAdSuccess, so isLoaded already reads true inside that
            // notification.
            isloaded = true;
            notifyRequestAdSuccess();
        }
    };

    @Override
    public void startShowAd() {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onFinishClearCache clears isloaded but keeps the ad reference, so this check
                // stops a cleared ad from being shown.
                if (mTTRewardVideoAd != null && isloaded) {
                    mTTRewardVideoAd.setAdInteractionListener(interactionListener);
                    mTTRewardVideoAd.show((Activity) ctx);
                }
            }
        });

    }

    PAGRewardedAdInteractionListener interactionListener = new PAGRewardedAdInteractionListener() {
        @Override
        public void onUserEarnedRewardFail(int errCode, String errMsg) {
            log(" onUserEarnedRewardFail 视频播放错误");
            notifyShowAdError(errCode,errMsg);
        }
        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            // Show and click events are dropped while the Activity is finishing; onAdDismissed has
            // no such check and always notifies.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked 点击广告");
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed 关闭广告");
            notifyCloseVideoAd();
        }

        @Override
        public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
            log(" onUserEarnedReward 视频奖励");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
    }
}
