/*
 * Loads an app-open ad through the PAG SDK and shows it as soon as it arrives. startRequestAd
 * takes the placement id from the config and posts loadSplash to the UI thread, which passes
 * reqOutTime to the SDK as its timeout. After the host's timeout has fired (isTimeOut), load and
 * show callbacks are dropped, so a late ad is neither reported nor shown. Otherwise onAdLoaded
 * stores the ad, attaches the interaction listener and calls startShowAd directly. The context
 * must be an Activity.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdSplashAdapter extends DAUSplashAdapter {

    private static String TAG = "------TTAd Splash ";
    private PAGAppOpenAd mPAGAppOpenAd;
    public static final int ADPLAT_ID = 635;

    public TTAdSplashAdapter(ViewGroup viewGroup, Context context, DAUSplashConfig splashConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener coreListener) {
        super(viewGroup, context, splashConfig, adPlatConfig, coreListener);
    }

    /**
     * The request timeout comes from reqOutTime in the base adapter, so the SDK and the host use
     * the same limit.
     */
    private void loadSplash(String pid) {
        log("loadSplash : ");
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        log("reqOutTime: " + reqOutTime);
        request.setTimeout(reqOutTime);
        PAGAppOpenAd.loadAd(pid, request, appOpenAdListener);
    }

    PAGAppOpenAdLoadListener appOpenAdListener = new PAGAppOpenAdLoadListener() {
        @Override
        public void onError(int errCode, String errMsg) {
            // Ignored after timeout or once the Activity is finishing, so the host gets no failure
            // for a request it has already abandoned.
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    log("onError errCode: " + errCode + " errMsg: " + errMsg);
                    notifyRequestAdFail(errMsg);
                }
            }
        }

        // Loading leads straight to showing: the listener is attached before
        // notifyRequestAdSuccess and startShowAd, so the show event is not missed.
        @Override
        public void onAdLoaded(final PAGAppOpenAd ad) {
            if (!isTimeOut) {
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    log("onAdLoaded ");
                    mPAGAppOpenAd = ad;
                    mPAGAppOpenAd.setAdInteractionListener(pagAppOpenAdInteractionListener);
                    notifyRequestAdSuccess();
                    startShowAd();
                }
            }
        }
    };




    PAGAppOpenAdInteractionListener pagAppOpenAdInteractionListener = new PAGAppOpenAdInteractionListener() {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdShowed() {

            // A show after timeout is not reported, matching the dropped load callbacks.
            if (isTimeOut) {
                return;
            }
            log("onAdShow");
            notifyShowAd();
        }
    };




    private void log(String msg) {
        DAULogger.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        final String[] separated = adPlatConfig.adIdVals.split(",");
        // "123" gives one element and fails here before any check of the timeout or the Activity.
        if (separated.length < 2) {
            return false;
        }


        if (!isTimeOut) {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                String appid = separated[0];
                String pid = separated[1];
                log("appid : " + appid);
                log("pid : " + pid);
                // appid is only checked for emptiness and logged; the load itself uses only pid.
                if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                    return false;
                }



                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSplash(pid);
                    }
                });
                return true;
            }
        }

        return false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    /**
     * Called from onAdLoaded rather than by the host; it does nothing until an ad has been stored.
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (mPAGAppOpenAd != null) {
            if (ctx != null) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mPAGAppOpenAd.show((Activity) ctx);
                    }
                });


            }

        }
    }

}
