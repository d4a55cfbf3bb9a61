/*
 * Provides a PAG banner through server-to-server bidding. preLoadBid checks the ids, SDK init and
 * bidding token, then builds a Bidder describing this placement. The bidding layer's answer comes
 * back in onBidResult, which keeps the adm string and reports the price. startRequestAd loads a
 * 320x50 banner for that adm, and pagBannerAdLoadListener stores bannerAd and forwards its events.
 * startShowAd wraps the banner view in a centred RelativeLayout and hands it to addAdView.
 * onFinishClearCache removes that view and destroys the ad. The methods share state through
 * fields: pid and adm link the bid to the load, and bannerAd and bannerView link the load to
 * display and cleanup.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.common.common.utils.AGtP;
import com.common.common.utils.Y;
import com.jh.biddingkit.bidder.Bidder;
import com.jh.biddingkit.bidder.ResultBidder;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

@Keep
public class TTAdS2SBannerAdapter extends DAUBannerAdapter {

	public static final int ADPLAT_S2S_ID = 348;
	/**
	 * Set by preLoadBid and read by startRequestAd, so a bid must be prepared before a load can
	 * use the placement id.
	 */
	private String pid = "";
	private PAGBannerAd bannerAd = null;
	/**
	 * Stays empty until onBidResult stores a bid response. While it is empty, startRequestAd
	 * refuses to load.
	 */
	private String adm = "";
	private View bannerView = null;

	/**
	 * AdPlatAdapter的构造函数
	 *
	 * @param ctx          上下文Activity
	 * @param parentRlayout      加载广告的容器父布局
	 * @param bannerConfig       Adapter配置类
	 * @param adPlatConfig 平台管理类
	 */
	public TTAdS2SBannerAdapter(ViewGroup parentRlayout, Context ctx, DAUBannerConfig bannerConfig,
								DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener coreListener) {
		super(parentRlayout, ctx, bannerConfig, adPlatConfig, coreListener);

	}

	private void log(String msg) {
		DAULogger.LogDByDebug(adPlatConfig.platId + "------TTAd S2S Banner " + msg);
	}


	@Override
	public void onBidResult(ResultBidder rBidder) {
		log(" onBidResult rBidder " + rBidder);

		// rBidder is dereferenced without a check, so the caller must supply a result object.
		adm = rBidder.getAdm();
		notifyBidPrice(rBidder.getPrice());

	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache ");
		// The view is removed only when both it and rootView exist, so clearing before any show is
		// harmless.
		if (bannerView != null) {
			if (rootView != null) {
				rootView.removeView(bannerView);
			}
		}

		if (bannerAd != null) {
			bannerAd.destroy();
			// Nulling the ad after destroy means a later startShowBanner finds no view and
			// returns.
			bannerAd = null;
		}
	}

	protected Bidder preLoadBid() {
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			log("preLoadBid null ids");
			return null;
		}

		String appid = ids[0];
		// pid is stored before the emptiness check, so a failed check can still leave pid updated.
		pid = ids[1];
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
			log("preLoadBid null id");
			return null;
		}

		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return null;
		}

		boolean isInit = TTInitManager.getInstance().isInit();
		// When the SDK is not yet initialised, init is started with no listener and no bid is
		// offered. A later preLoadBid call can succeed once init has finished.
		if (!isInit) {
			log("preLoadBid no init");
			TTInitManager.getInstance().initSDK(ctx, appid, null);
			return null;
		}

		// Without a bidding token no Bidder can be built, so an empty token also skips this bid
		// round.
		String biddingToken = TTInitManager.getInstance().getBiddingToken();
		if (TextUtils.isEmpty(biddingToken)) {
			log("preLoadBid token null");
			return null;
		}

		log(" preLoadBid appid  sdkVer "+ PAGSdk.getSDKVersion() + appid + " pid " + pid);

		// The Bidder carries the app and placement ids, the token, the adz code and type, the full
		// adIdVals string, setInstl(0) and the SDK version. The values passed to setPlatId and
		// setAdzTag come from Y.B.
		return new Bidder().setAppId(appid).setPlacementId(pid).
				setPlatId(Y.B(5)
				).setAdzTag(Y.B(adPlatConfig.platId)
				).setToken(biddingToken
				).setzKey(adzConfig.adzCode
				).setAdzType(adzConfig.adzType
				).setIdVal(adPlatConfig.adIdVals
				).setInstl(0
				).setSdkVer(PAGSdk.getSDKVersion());

	}


	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		// An empty adm means no bid response has been stored, so there is nothing to load.
		if (TextUtils.isEmpty(adm)) {
			return false;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The size is fixed at 320x50, and the adm from onBidResult is set on the request
				// as its ad string.
				final PAGBannerRequest bannerRequest = new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50);
				bannerRequest.setAdString(adm);
				PAGBannerAd.loadAd(pid, bannerRequest, pagBannerAdLoadListener);
			}
		});


		return true;
	}

	private final PAGBannerAdLoadListener pagBannerAdLoadListener = new PAGBannerAdLoadListener() {

		@Override
		public void onError(int code, String message) {
			log("load error code " + code + " message " + message);
			notifyRequestAdFail(message);

		}

		@Override
		public void onAdLoaded(PAGBannerAd pagBannerAd) {
			if (pagBannerAd == null) {
				notifyRequestAdFail("pagBannerAd null");
				return;
			}
			log(" onAdLoaded pagBannerAd " +pagBannerAd);

			//设置广告互动监听回调
			bannerAd = pagBannerAd;
			bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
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
			});

			// Success is reported only after the interaction listener is in place, so show and
			// click events are not missed.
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
				startShowBanner();
			}
		});
	}

	private void startShowBanner() {

		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		// The width wraps the content, the height comes from AGtP.RbXjE(ctx, 50.0F), and the
		// banner is centred in its wrapper.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AGtP.RbXjE(ctx, 50.0F));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// bannerView is kept in a field so onFinishClearCache can later remove it from rootView.
		bannerView = bannerAd == null ? null : bannerAd.getBannerView();
		log(" startShowAd startShowBanner bannerView "+ bannerView);

		if (bannerView == null) {
			return;
		}
		// An Android view can have only one parent. Detaching it from a previous wrapper lets a
		// repeated show re-add the same view without an IllegalStateException.
		ViewGroup parent = (ViewGroup)bannerView.getParent();
		if (parent != null) {
			parent.removeView(bannerView);
		}
		relativeLayout.addView(bannerView, layoutParams);
		addAdView(relativeLayout);

	}

}
