/*
 * Loads and shows a full-screen interstitial video from the PAG SDK for the mediation layer.
 * startRequestAd reads an "appId,placementId" pair from adIdVals and initialises the SDK through
 * the shared TTInitManager. Once init succeeds, it loads an ad whose result lands in loadListener.
 * A successful load stores the ad in mTTFullVideoAd and sets isloaded, which isLoaded reports
 * until onFinishClearCache or a new request clears it. startShowAd attaches interactionListener
 * and shows the stored ad on the UI thread, and click, close and show events go to the base class
 * notify methods.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdFSVideoAdapter extends DAUVideoIntersAdapter {

	/**
	 * TAG is static, so all instances share it. log rewrites it with the current platId on every
	 * call, so this literal prefix is replaced from the first log onward.
	 */
	private static String TAG = "649------TTAd Full Screen Video Inters ";
	public static final int ADPLAT_ID = 649;
	public static final int ADPLAT_ID2 = 673;
	private boolean isloaded = false;
	public static final boolean IS_VIDEO_INTERS = true; //判断插屏or插屏视频


	private PAGInterstitialAd mTTFullVideoAd;


	public TTAdFSVideoAdapter(Context context, DAUInterstitialConfig intersConfig,
							  DAUAdPlatDistribConfig platConfig, DAUInterstitialCoreListener coreListener) {
		super(context, intersConfig, platConfig, coreListener);
	}

	private void log(String msg) {
		TAG = adPlatConfig.platId + "------TTAd Full Screen Video Inters ";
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
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		// Clears the flag first, so isLoaded reports false while the new request is pending.
		isloaded = false;
		String mAppId = "";
		String mPId = "";
		// For example, "123,456" gives ids ["123","456"]. "123" or "123," gives one element,
		// because split drops trailing empty strings, so the request is refused.
		String[] ids = adPlatConfig.adIdVals.split(",");
		log("ids.length : " + ids.length);
		if (ids.length < 2) {
			return false;
		}
		mAppId = ids[0];
		mPId = ids[1];
		log("appid : " + mAppId);
		log("pid : " + mPId);
		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPId)) {
			return false;
		}
		// mPId is assigned twice, so it is not effectively final and cannot be captured by the
		// callback; this final copy can.
		final String pid = mPId;
		TTInitManager.getInstance().initSDK(ctx, mAppId, new AppBaseInitManager.OnInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				PAGInterstitialAd.loadAd(pid, new PAGInterstitialRequest(), loadListener);
			}

			@Override
			public void onInitFail(Object o) {
			}
		});

		// true only means the request was started; whether an ad loaded is reported later through
		// loadListener.
		return true;
	}

	PAGInterstitialAdLoadListener loadListener = new PAGInterstitialAdLoadListener() {
		@Override
		public void onError(int paramInt, String paramString) {
			// Results that arrive after a timeout or while the host activity is finishing are
			// dropped, so nothing is reported for a screen that is going away. The cast requires
			// ctx to be an Activity.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			String msg = "paramInt : " + paramInt + " paramString : " + paramString;
			log(" 请求失败 msg : " + msg);
			notifyRequestAdFail(msg);
		}

		@Override
		public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			// A null ad is reported as a failure rather than stored, so mTTFullVideoAd never holds
			// null after a success.
			if (pagInterstitialAd == null) {
				log(" ad is null request failed");
				notifyRequestAdFail(" request failed");
				return;
			}
			log(" ==onAdLoaded==  ");
			mTTFullVideoAd = pagInterstitialAd;
			notifyRequestAdSuccess();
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
				// If no ad has loaded yet, showing does nothing.
				if (mTTFullVideoAd != null) {
					mTTFullVideoAd.setAdInteractionListener(interactionListener);
					mTTFullVideoAd.show((Activity) ctx);
				}
			}
		});

	}


	PAGInterstitialAdInteractionListener interactionListener = new PAGInterstitialAdInteractionListener() {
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

		@Override
		public void onAdShowed() {
			log(" onAdShowed 展示广告");
			notifyShowAd();
		}

	};

}
