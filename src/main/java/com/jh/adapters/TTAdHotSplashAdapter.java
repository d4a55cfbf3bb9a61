/*
 * Shows a PAG app-open ad as a hot splash. startRequestAd reads the app id and placement id, then
 * initialises the SDK on the UI thread. On success, loadSplash requests an ad with the base
 * class's reqOutTime as its timeout. mPAGAppOpenAd also serves as the loaded flag: isLoaded is
 * true whenever it is non-null, and loadSplash and onError reset it to null. The interaction
 * listener is attached as soon as the ad loads, so startShowAd only has to call show on the UI
 * thread.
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
import com.jh.listenser.DAUHotSplashCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdHotSplashAdapter extends DAUHotSplashAdapter {

	/**
	 * log prepends adPlatConfig.platId to this prefix on every call, so the constant itself never
	 * holds the id.
	 */
	private static String TAG = "------TTAd HotSplash ";
	public static final int ADPLAT_ID = 635;

    private PAGAppOpenAd mPAGAppOpenAd;

	/**
	 * AdPlatAdapter的构造函数
	 *
	 * @param ctx          上下文Activity
	 * @param parentRlayout      加载广告的容器父布局
	 * @param nSplashConfig      Adapter配置类
	 * @param adPlatConfig 平台管理类
	 */
	public TTAdHotSplashAdapter(ViewGroup parentRlayout, Context ctx, DAUSplashConfig nSplashConfig,
								DAUAdPlatDistribConfig adPlatConfig, DAUHotSplashCoreListener coreListener) {
		super(parentRlayout, ctx, nSplashConfig, adPlatConfig, coreListener);
	}


	private void log(String msg) {
		DAULogger.LogDByDebug(adPlatConfig.platId + TAG + msg);
	}


	@Override
	public boolean isLoaded() {
		return mPAGAppOpenAd != null;
	}

	/**
	 * Only logs. The stored ad is kept, so isLoaded stays true after a cache clear until the next
	 * loadSplash resets it.
	 */
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		String pid = "";
		String appid = "";
		// "appId,placementId" is expected. A value without a comma yields one element and the
		// request is refused before any SDK call.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return false;
		}
		appid = ids[0];
		pid = ids[1];
		log("appid : " + appid);
		log("pid : " + pid);
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
			return false;
		}
		// Final copies let the Runnable and the init callback capture the ids.
		final String finalAppid = appid;
		final String finalPid = pid;
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TTInitManager.getInstance().initSDK(ctx, finalAppid, new AppBaseInitManager.OnInitListener() {
					@Override
					public void onInitSucceed(Object o) {
						loadSplash(finalPid);
					}

					@Override
					public void onInitFail(Object o) {
					}
				});
			}
		});
		// Returns before init or loading finish. The outcome arrives later through
		// appOpenAdListener.
		return true;
	}


	private void loadSplash(String pid) {


		log("loadSplash : " );
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        log("reqOutTime: " + reqOutTime);
        // Passing reqOutTime lets the SDK end its own load within the same time limit the adapter
        // uses.
        request.setTimeout(reqOutTime);
        // Cleared before loading, so isLoaded is false while the request is pending and an older
        // ad cannot be shown.
        mPAGAppOpenAd = null;
        PAGAppOpenAd.loadAd(pid, request, appOpenAdListener);
    }


	PAGAppOpenAdLoadListener appOpenAdListener = new PAGAppOpenAdLoadListener() {
        @Override
        public void onError(int errCode, String errMsg) {
            // Late results after a timeout, or while the activity is finishing, are ignored so the
            // base class is not notified for an abandoned request.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onError errCode: " + errCode + " errMsg: " + errMsg);

            notifyRequestAdFail(errMsg);
            mPAGAppOpenAd = null;
        }

        @Override
        public void onAdLoaded(PAGAppOpenAd ad) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            mPAGAppOpenAd = ad;
            // The listener is set at load time, so show events reach the base class without any
            // setup in startShowAd.
            mPAGAppOpenAd.setAdInteractionListener(pagAppOpenAdInteractionListener);
            notifyRequestAdSuccess();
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
        	// A show that happens after the request timed out is not reported. Click and dismiss
        	// events are still forwarded.
        	if (isTimeOut) {
        		return;
			}
            log("onAdShow");
            notifyShowAd();
        }
    };





	@Override
	public void startShowAd() {
		log("startShowAd ");
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isLoaded guards the null case, so calling this before a successful load does
				// nothing.
				if (isLoaded()) {
                    mPAGAppOpenAd.show((Activity)ctx);
                }
			}
		});

	}



}
