/*
 * Loads and shows a Pangle full-screen interstitial for the mediation layer, with client-side
 * bidding support. startRequestAd checks the configured ids and asks TTInitManager to initialise
 * the SDK; loading through loadListener starts only in the init success callback. loadListener
 * drops results that arrive after a timeout or while the Activity is finishing. Otherwise it
 * stores the ad, reports success (with a price when bidding) and raises isloaded. startShowAd
 * attaches interactionListener and shows the ad on the UI thread, and receiveBidResult reports the
 * auction outcome to the SDK for the stored ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.common.common.utils.Y;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

import java.util.Map;

@Keep
public class TTAdExpressFSVideoAdapter extends DAUVideoIntersAdapter {

    /**
     * Static, so every log call rewrites it, and the last prefix written is shared by all
     * instances.
     */
    private static String TAG = "716------TTAd Express Full Screen Video Inters ";
    private PAGInterstitialAd mTTFullVideoAd;
    /**
     * Read by isLoaded. It is cleared on each new request and by onFinishClearCache, and set only
     * after a successful load.
     */
    private boolean isloaded = false;
    public static final int ADPLAT_ID = 716;
    public static final int ADPLAT_C2S_ID = 818;

    public TTAdExpressFSVideoAdapter(Context context, DAUInterstitialConfig adconfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener adListener) {
        super(context, adconfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        if (isBidding()) {
            TAG = adPlatConfig.platId + "------TTAd Express C2S Full Screen Video Inters ";
        } else {
            TAG = adPlatConfig.platId + "------TTAd Express Full Screen Video Inters ";
        }
        DAULogger.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (mTTFullVideoAd != null) {
            mTTFullVideoAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Reset first, so isLoaded reports false while a new request is pending, even if that
        // request later fails.
        isloaded = false;
        // adIdVals is read as "appid,pid"; fewer than two fields, or an empty one, fails the
        // request right away.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids.length : " + ids.length);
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

        // The load starts only from onInitSucceed. Returning true therefore means only that init
        // was started, not that an ad has arrived.
        TTInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                PAGInterstitialAd.loadAd(pid, new PAGInterstitialRequest(), loadListener);
            }

            @Override
            public void onInitFail(Object result) {

            }
        });

        return true;
    }

    PAGInterstitialAdLoadListener loadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onError(int paramInt, String paramString) {
            // isTimeOut comes from the base class; once it is set, this callback reports nothing
            // more for the request.
            if (isTimeOut) {
                return;
            }
            // ctx must be an Activity for this cast; results that arrive while it is finishing are
            // dropped silently.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + paramInt + " paramString : " + paramString;
            log(" 请求失败 msg : " + msg);

            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // A null ad is treated as a failed request and reported as one.
            if (ad == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            log(" ==onAdLoaded==  ");
            mTTFullVideoAd = ad;
            // While bidding, the "price" value from the ad's extra info is divided by 1000, so
            // 1800 is reported as 1.8.
            if (isBidding()) {
                double price = Y.sZiaC(((PangleAd) mTTFullVideoAd).getMediaExtraInfo().get("price")) / 1000.0;
                notifyRequestAdSuccess(price);
            } else {
                notifyRequestAdSuccess();
            }
            // Raised after the success notification, so code run inside that notification still
            // sees isLoaded as false.
            isloaded = true;
        }
    };

    @Override
    public void startShowAd() {
        log(" ==startShowAd==");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTTFullVideoAd != null) {
                    // The listener is attached right before show, so show, click and dismiss
                    // events reach the base notifications.
                    mTTFullVideoAd.setAdInteractionListener(interactionListener);
                    mTTFullVideoAd.show((Activity) ctx);
                }
            }
        });

    }

    PAGInterstitialAdInteractionListener interactionListener = new PAGInterstitialAdInteractionListener() {
        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            notifyShowAd();
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed 关闭广告");
            notifyCloseAd();
        }
    };

    @Override
    public void receiveBidResult(boolean isWin, double secondRank, String errorMsg, Map<String, Object> extraDict) {
        // The base class handles the result first. Feedback goes to the SDK only for bidding
        // requests that still hold a loaded ad.
        super.receiveBidResult(isWin, secondRank, errorMsg, extraDict);
        if (isBidding() && mTTFullVideoAd != null) {
            // A win is reported with a price of 0.0.
            if (isWin) {
                // 向穿山甲发送本次参竞价的归因反馈信息，竞价胜利。
                mTTFullVideoAd.win(0.0D);
            } else {
                // 向穿山甲发送本次参竞价的归因反馈信息，竞价失败。
                double lossPrice = secondRank * 1000.0D;
                String winBiddingId = "";
                // lossPrice is secondRank times 1000, the inverse of the division in onAdLoaded,
                // so a second price of 1.2 is sent as 1200, together with a fixed reason text.
                mTTFullVideoAd.loss(lossPrice, "The bid lost the auction because the bid price was not high enough.", winBiddingId);
            }
        }
    }

    @Override
    public void requestTimeOut() {
        // Only logs and calls the inherited finish; the load callbacks themselves check isTimeOut.
        log(" requestTimeOut");
        finish();
    }
}
