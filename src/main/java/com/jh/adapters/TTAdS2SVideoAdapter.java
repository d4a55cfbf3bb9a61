/*
 * Bids for and plays a server-to-server rewarded video through the PAG SDK, following the same
 * cycle as the interstitial adapter. preLoadBid builds the bid request once the SDK is initialised
 * and a token exists. onBidResult stores the winning markup, startRequestAd loads a rewarded ad
 * from it on the UI thread, and startShowAd plays it if isLoaded holds. During playback the
 * interaction listener turns the SDK's show, click, dismiss and reward events into video
 * notifications for the host. The context must be an Activity.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.common.common.utils.Y;
import com.jh.biddingkit.bidder.Bidder;
import com.jh.biddingkit.bidder.ResultBidder;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdS2SVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_S2S_ID = 348;

    /**
     * Placement id from the second field of adIdVals, set in preLoadBid and needed by the load in
     * startRequestAd.
     */
    private String pid = "";
    private PAGRewardedAd rewardedAd = null;
    /**
     * Markup from the winning bid; an empty value blocks startRequestAd.
     */
    private String adm = "";
    /**
     * Volatile since SDK callbacks set it and other threads read it; preLoadBid,
     * onFinishClearCache and load errors reset it to false.
     */
    private volatile boolean isLoad = false;


    public TTAdS2SVideoAdapter(Context ctx, DAUVideoConfig videoConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener coreListener) {
        super(ctx, videoConfig, adPlatConfig, coreListener);
    }

    private void log(String msg) {
        String logTag = adPlatConfig.platId + "------TTAd S2S Video ";
        DAULogger.LogDByDebug(logTag + msg);
    }

    /**
     * Both the flag and the ad are required; after a reset the stale ad remains but is no longer
     * reported as ready.
     */
    @Override
    public boolean isLoaded() {
        if (isLoad && rewardedAd != null) {
            return true;
        }
        return false;
    }


    /**
     * Runs between preLoadBid and startRequestAd; without it adm stays empty and no load is
     * attempted.
     */
    @Override
    public void onBidResult(ResultBidder rBidder) {
        log( " onBidResult rBidder " + rBidder);
        adm = rBidder.getAdm();
        notifyBidPrice(rBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        isLoad = false;
    }

    /**
     * The true result only means the load was posted to the UI thread; success or failure is
     * reported later by pagRewardedAdLoadListener.
     */
    @Override
    public boolean startRequestAd() {
        log( " 广告开始 adm " + adm);

        if (ctx != null && !((Activity) ctx).isFinishing() && !TextUtils.isEmpty(adm)) {
            ((Activity) ctx).runOnUiThread(
                    new Runnable() {
                        public void run() {
                            PAGRewardedRequest request = new PAGRewardedRequest();
                            request.setAdString(adm);
                            // The bid markup is passed as the ad string so the SDK loads the ad
                            // chosen by the server-side auction.
                            PAGRewardedAd.loadAd(pid, request, pagRewardedAdLoadListener);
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
        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Re-checked inside the runnable because the state may change before the UI
                    // thread runs it.
                    if (isLoaded()) {
                        rewardedAd.setAdInteractionListener(pagRewardedAdInteractionListener);
                        rewardedAd.show((Activity) ctx);
                    }
                }
            });
        }
    }

    /**
     * Returns null on any failure so the adapter takes no part in this bid round; resetting isLoad
     * first invalidates any ad loaded in a previous round.
     */
    protected Bidder preLoadBid() {
        isLoad = false;
        // adIdVals is "appId,placementId"
        String[] separated = adPlatConfig.adIdVals.split(",");
        // With "123,456" appId is 123 and pid 456; "123" or "123," gives a single element, because
        // split drops trailing empty strings.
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
        // An uninitialised SDK triggers init and skips this round, so the first call after startup
        // produces no bid.
        if (!TTInitManager.getInstance().isInit()) {
            log("preLoadBid no init");
            TTInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        String token = TTInitManager.getInstance().getBiddingToken();
        if (TextUtils.isEmpty(token)) {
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
                .setInstl(0)
                .setSdkVer(PAGSdk.getSDKVersion());


        // Only an explicit "0" turns the floor off; an absent param yields null, which is not "0",
        // so the configured price is sent in USD.
        boolean s2s_return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (s2s_return_floor_price) {
            bidder.setS2s_return_floor_price(s2s_return_floor_price);
            bidder.setBidFloor(getConfigAdPrice());
            bidder.setBidFloorCur("USD");
        }
        return bidder;
    }


    private final PAGRewardedAdLoadListener pagRewardedAdLoadListener = new PAGRewardedAdLoadListener() {
        @Override
        public void onAdLoaded(PAGRewardedAd ad) {
            // A null ad is reported as a failure and leaves isLoad false.
            if (ad != null) {
                log(" onAdLoad PAGRewardedAd " + ad);
                rewardedAd = ad;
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

    private final PAGRewardedAdInteractionListener pagRewardedAdInteractionListener = new PAGRewardedAdInteractionListener() {
        @Override
        public void onAdShowed() {
            log(" onAdShowed ");
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed ");
            notifyCloseVideoAd();
        }

        // A reward counts as both completion and reward; the reward is passed on as an empty
        // string, not as the item's data.
        @Override
        public void onUserEarnedReward(final PAGRewardItem pagRewardItem) {
            log(" onUserEarnedReward  pagRewardItem " + pagRewardItem);

            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        // A reward failure during playback is reported as a show error, carrying the SDK's code
        // and message.
        @Override
        public void onUserEarnedRewardFail(int errCode, String errMsg) {
            log(" onUserEarnedRewardFail errCode " + errCode + " errMsg " + errMsg);
            notifyShowAdError(errCode, errMsg);
        }
    };


}
