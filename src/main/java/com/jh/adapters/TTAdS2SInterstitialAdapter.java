/*
 * Bids for and shows a server-to-server interstitial through the PAG SDK. The host first calls
 * preLoadBid, which reads the app and placement ids from the config, checks that the SDK is
 * initialised and has a bidding token, and returns a Bidder. The bid outcome then arrives in
 * onBidResult, which keeps the ad markup in adm and reports the price. startRequestAd loads an ad
 * from that markup on the UI thread, the load listener stores it and sets isLoad, and startShowAd
 * shows it only while isLoaded holds. The context is cast to Activity throughout, so it must be
 * one.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.common.common.utils.Y;
import com.jh.biddingkit.bidder.Bidder;
import com.jh.biddingkit.bidder.ResultBidder;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdS2SInterstitialAdapter extends DAUInterstitialAdapter {

    public final static int ADPLAT_S2S_ID = 348;

    /**
     * Placement id, filled from the second field of adIdVals by preLoadBid and reused by
     * startRequestAd; it stays empty until a bid has been built.
     */
    private String pid = "";
    private PAGInterstitialAd interstitialAd = null;
    /**
     * Ad markup from the last bid result; startRequestAd refuses to load while it is empty.
     */
    private String adm = "";
    /**
     * Volatile because SDK callbacks write it while isLoaded may read it from another thread;
     * preLoadBid, onFinishClearCache and load errors all clear it.
     */
    private volatile boolean isLoad = false;

    public TTAdS2SInterstitialAdapter(Context ctx, DAUInterstitialConfig interstitialConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener coreListener) {
        super(ctx, interstitialConfig, adPlatConfig, coreListener);
    }

    private void log(String msg) {
        String logTag = adPlatConfig.platId + "------TTAd S2S Inters ";
        DAULogger.LogDByDebug(logTag + msg);
    }

    /**
     * The ad object is kept after a reset, so the flag decides readiness: a successful load counts
     * only until the next bid round or cache clear.
     */
    @Override
    public boolean isLoaded() {
        if (isLoad && interstitialAd != null) {
            return true;
        }
        return false;
    }

    /**
     * Must run before startRequestAd, because the load uses the markup stored here.
     */
    @Override
    public void onBidResult(ResultBidder rBidder) {
        log( " onBidResult rBidder " + rBidder);
        adm =rBidder.getAdm();
        notifyBidPrice(rBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");

        isLoad = false;
    }

    /**
     * Returns true once the load is posted, not when it finishes; the outcome arrives through
     * pagInterstitialAdLoadListener. It returns false when there is no markup or the Activity is
     * finishing.
     */
    @Override
    public boolean startRequestAd() {
        log( " 广告开始 adm " + adm);

        if (ctx != null && !((Activity) ctx).isFinishing() && !TextUtils.isEmpty(adm)) {
            ((Activity) ctx).runOnUiThread(
                    new Runnable() {
                        public void run() {
                            PAGInterstitialRequest request = new PAGInterstitialRequest();
                            request.setAdString(adm);
                            // Loads by placement id plus the bid's markup, so the SDK renders the
                            // ad that won the server-side auction.
                            PAGInterstitialAd.loadAd(pid, request, pagInterstitialAdLoadListener);
                        }
                    });

            return true;
        }
        return false;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd " );
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because a reset can happen between posting
                    // and running.
                    if (isLoaded()) {
                        // Attached just before showing so show, click and dismiss events reach the
                        // host.
                        interstitialAd.setAdInteractionListener(pagInterstitialAdInteractionListener);
                        interstitialAd.show((Activity) ctx);
                    }
                }
            });
        }
    }

    /**
     * Any failed step returns null, which leaves this adapter out of the round. Clearing isLoad
     * first means an ad from an earlier round can no longer be shown.
     */
    protected Bidder preLoadBid() {
        isLoad = false;
        // adIdVals is "appId,placementId"
        String[] separated = adPlatConfig.adIdVals.split(",");
        // For example "123,456" gives appId 123 and pid 456, while "123" or "123," ends here:
        // split drops trailing empty strings, so both give one element.
        if (separated == null || separated.length < 2) {
            log("preLoadBid null ids");
            return null;
        }
        String appId = separated[0];
        pid = separated[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            log("preLoadBid null id");
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not ready, init is started and this round is skipped; a later call can bid
        // once init completes.
        if(!TTInitManager.getInstance().isInit()){
            log("preLoadBid no init");
            TTInitManager.getInstance().initSDK(ctx , appId , null);
            return null;
        }


        String token = TTInitManager.getInstance().getBiddingToken();
        if (TextUtils.isEmpty(token) ){
            log("preLoadBid token null");
            return null;
        }


        log(" preLoadBid appid  sdkVer " + PAGSdk.getSDKVersion() + appId + " pid " + pid);
        Bidder bidder = new Bidder()
                .setAppId(appId)
                .setPlacementId(pid)
                .setPlatId(Y.B(5))
                .setAdzTag(Y.B(adPlatConfig.platId))
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType)
                .setIdVal(adPlatConfig.adIdVals)
                .setInstl(1)
                .setSdkVer(PAGSdk.getSDKVersion());

        // The floor is sent unless the custom param is exactly "0"; a missing param gives null,
        // which differs from "0", so the floor is sent by default.
        boolean s2s_return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0");
        if (s2s_return_floor_price){
            bidder.setS2s_return_floor_price(s2s_return_floor_price);
            bidder.setBidFloor(getConfigAdPrice());
            bidder.setBidFloorCur("USD");
        }
        return bidder;
    }

    private final PAGInterstitialAdLoadListener pagInterstitialAdLoadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            // A null ad is treated as a failure, so isLoad is never set without an ad to show.
            if (ad != null) {
                log(" onAdLoad PAGInterstitialAd " + ad);
                interstitialAd = ad;
                notifyRequestAdSuccess();
                isLoad = true;
            } else {
                log(" ad is null request failed ");
                notifyRequestAdFail(" request failed ");
            }
        }
        @Override
        public void onError(int paramInt, String paramString) {
            String msg = "paramInt : " + paramInt + " paramString : " + paramString;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
            isLoad = false;
        }
    };

    private final PAGInterstitialAdInteractionListener pagInterstitialAdInteractionListener = new PAGInterstitialAdInteractionListener() {
        @Override
        public void onAdShowed() {
            log(" onAdShowed ");
            notifyShowAd();
        }
        @Override
        public void onAdClicked() {
            log(" onAdClicked ");
            notifyClickAd();
        }
        @Override
        public void onAdDismissed() {
            log(" onAdDismissed ");
            notifyCloseAd();
        }
    };


}
