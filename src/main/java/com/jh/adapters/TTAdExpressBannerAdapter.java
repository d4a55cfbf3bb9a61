/*
 * Loads a Pangle 320 by 50 banner for the mediation layer and, when it is shown, places the ad's
 * view in a centred container that is handed to addAdView. startRequestAd splits the configured
 * ids, makes sure the SDK is initialised, and starts the load with loadListener. That listener
 * keeps the loaded ad, routes show, click and dismiss callbacks to the base class notifications,
 * and reports success, with a price when bidding. startShowAd depends on a prior successful load,
 * because startShowBanner does nothing while mTtNativeExpressAd is null. onFinishClearCache
 * destroys the ad and drops the listener.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.common.common.utils.AGtP;
import com.common.common.utils.Y;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

import java.util.Arrays;

@Keep
public class TTAdExpressBannerAdapter extends DAUBannerAdapter {

    /**
     * Static, so log rewrites it on every call, and all instances share whichever prefix was
     * written last.
     */
    private static String TAG = "681------TTAd Express Banner ";
    private PAGBannerAd mTtNativeExpressAd;
    /**
     * Neither id constant feeds the log prefix; log builds it from adPlatConfig.platId instead.
     */
    public static final int ADPLAT_ID = 681;
    public static final int ADPLAT_C2S_ID = 818;

    public TTAdExpressBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adconfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener adListener) {
        super(viewGroup, context, adconfig, adPlatConfig, adListener);
    }

    /**
     * Picks the C2S prefix while bidding, so bidding requests and plain requests can be told apart
     * in debug output.
     */
    private void log(String msg) {
        if (isBidding()) {
            TAG = adPlatConfig.platId + "------TTAd Express C2S Banner ";
        } else {
            TAG = adPlatConfig.platId + "------TTAd Express Banner ";
        }
        DAULogger.LogDByDebug(TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals is read as "appid,pid". Further fields are ignored, and fewer than two fields
        // fail the request at once.
        String[] bannerIds = adPlatConfig.adIdVals.split(",");
        log("ids : " + Arrays.toString(bannerIds));
        if (bannerIds.length < 2) {
            return false;
        }

        String appid = bannerIds[0];
        String pid = bannerIds[1];

        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx must be an Activity or the cast throws; a finishing Activity also fails the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not ready, init is started with no callback and false is returned. This
        // attempt therefore counts as failed, and a load happens only on a later call once isInit
        // reports true.
        if (!TTInitManager.getInstance().isInit()) {
            TTInitManager.getInstance().initSDK(ctx, appid, null);
            return false;
        }


        PAGBannerAd.loadAd(pid, new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50), loadListener);

        return true;
    }

    /**
     * Shared by every request this adapter makes; onFinishClearCache sets it to null.
     */
    PAGBannerAdLoadListener loadListener = new PAGBannerAdLoadListener() {
        @Override
        public void onError(int paramInt, String paramString) {

            String msg = "paramInt : " + paramInt + " paramString : " + paramString;
            log(" 请求失败 msg : " + msg);

            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGBannerAd ad) {
            // A null ad is dropped without any notification, so this listener reports nothing for
            // that request.
            if (ad == null) {
                return;
            }
            log(" onAdLoaded ");
            mTtNativeExpressAd = ad;
            // Interaction callbacks are attached at load time, before the view is ever added, so
            // the first impression is already covered.
            mTtNativeExpressAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    log("onAdShowed");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    notifyCloseAd();
                }
            });
            // While bidding, the price read from the ad's extra info under "price" is divided by
            // 1000 before it is reported, so a value of 2500 is passed on as 2.5.
            if (isBidding()) {
                double price = Y.sZiaC(((PangleAd) mTtNativeExpressAd).getMediaExtraInfo().get("price")) / 1000.0;
                notifyRequestAdSuccess(price);
            } else {
                notifyRequestAdSuccess();
            }
        }
    };

    @Override
    public void onFinishClearCache() {
        if (loadListener != null) {
            loadListener = null;
        }
        // destroy releases the SDK ad, and clearing the field keeps startShowBanner from reusing
        // it.
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // The same Activity cast applies here, and view work is posted to the UI thread because
        // views may only be changed there.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowBanner();
            }
        });
    }

    private void startShowBanner() {
        // A fresh RelativeLayout is built on each show, and the banner view is centred in it with
        // wrap-content width.
        ViewGroup mBannerContainer = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AGtP.RbXjE(ctx, 50.0f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (mTtNativeExpressAd != null && mTtNativeExpressAd.getBannerView() != null) {
            // A View can have only one parent. On a repeated show the banner is therefore detached
            // from its previous container first; otherwise addView would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mTtNativeExpressAd.getBannerView().getParent();
            if (parent != null) {
                parent.removeView(mTtNativeExpressAd.getBannerView());
            }
            mBannerContainer.addView(mTtNativeExpressAd.getBannerView(), layoutParams);
            // Only a container that actually holds the banner view is handed to addAdView.
            addAdView(mBannerContainer);
        }
    }
}
