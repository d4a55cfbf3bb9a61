/*
 * Runs the Google UMP consent flow and caches two results, EEA location and ad consent, both in
 * memory and under the "module_gdpr_ump" tag in SharedPreferencesUtil. requestConsent starts an
 * info update: success goes to ConsentInfoUpdateListener, which may show a form via
 * ConsentFormDismissListener, and failure is handled inline. Each UMP callback calls saveConsent
 * and then completes the NewGDPRDelegate, unless the background timeout already did. isEuUser and
 * hasUserConsent read the memory values and fall back to the persisted ones.
 */
package app.gdpr.ump;

import app.analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.act.v2.AppStateHelper;
import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.UserGameHelper;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;

/**
 * Requests GDPR consent through Google UMP and caches the result.
 */
public class UmpConsentHelper {

    private static UmpConsentHelper instance;
    private UmpResultListener resultListener;
    /**
     * Holds the last IABTCF_PurposeConsents string stored by saveConsent. Null or empty means none
     * yet, which both the launcher report and ConsentInfoUpdateListener's show report test for.
     */
    String consentString;
    /**
     * Cleared by each requestConsent and set when its timeout fires; later callbacks check it so
     * the delegate is not completed a second time.
     */
    boolean requestTimedOut;
    /**
     * Null means not determined in this process, and the getters then fall back to the persisted
     * values.
     */
    private Boolean locationInEea = null;
    private Boolean userConsent = null;

    private UmpConsentHelper() {

    }

    final void log(String log) {
        Logger.LogD("UmpHelper",  log);
    }

    /**
     * Callers pass 1 just before a first consent form loads and 2 after the privacy-options form
     * closes without error.
     */
    final void reportUmpShow(int ump_show) {
        HashMap<String, Object> properties = new HashMap<>(2);
        properties.put("ump_show", ump_show);
        log("properties: " + properties);
        AnalyticsTracker.logEvent("gdpr_ump_result", properties, 1);
    }

    /**
     * Duration is in milliseconds: a request started at 1000 and answered at 1450 logs 450.0.
     */
    final void reportRequestDuration(double duration, boolean success) {
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("result", success ? "success" : "fail");
        properties.put("_duration", duration);
        log("properties: " + properties);
        AnalyticsTracker.logEvent("gdpr_ump_request_duration", properties, 1);
    }

    /**
     * @param mLocationInEea 是否为地区
     * @param context        上下文
     * @param analyticsType  来源分类
     */
    final void saveConsent(Boolean mLocationInEea, Context context, int analyticsType) {
        // analyticsType 1 means the launcher form, 2 the privacy-options form, and 0 a plain info
        // update that caches the result without reporting it.
        String IABTCF_PurposeConsents = "";
        // With a null context nothing is read, reported or cached.
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                IABTCF_PurposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            } catch (Exception ignored) {
            }
            //launcher
            if (analyticsType == 1 && TextUtils.isEmpty(consentString)) {
                // This is tested before consentString is overwritten below, so the launcher result
                // is reported only while no string was cached. Type-1 callers must pass a non-null
                // region because it is unboxed next.
                reportResult(analyticsType, IABTCF_PurposeConsents);
                if (resultListener != null && mLocationInEea) {
                    resultListener.onResult();
                }
            } else if (analyticsType == 2) {//game
                reportResult(analyticsType, IABTCF_PurposeConsents);
            }
            consentString = IABTCF_PurposeConsents;
            // Anything except exactly "0" counts as consent, including the empty default: "0"
            // gives false, "10" gives true.
            userConsent = !"0".equals(consentString) ;//是否同意广告
            // A null region, from the privacy-options path, keeps the previous value instead of
            // clearing it. Only known values are persisted.
            if (mLocationInEea != null) {
                locationInEea = mLocationInEea;
            }
            log("mLocationInEUR: " + locationInEea + " mUserConsent: " + userConsent);
            if(locationInEea != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_is_eur", locationInEea);
            }
            if(userConsent != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_user_consent", userConsent);
            }
        }
    }

    private void reportResult(int analyticsType, String IABTCF_PurposeConsents) {
        HashMap<String, Object> properties = new HashMap<>(4);
        if (analyticsType == 1) {
            properties.put("name", "launcher");
        } else {
            properties.put("name", "game");
        }
        properties.put("result", IABTCF_PurposeConsents);
        log("properties: " + properties);
        AnalyticsTracker.logEvent("gdpr_ump_result", properties, 1);
    }

    /**
     * 返回是否是欧洲地区
     */
    public boolean isEuUser(Context context) {
        // A null context gives false. Otherwise the in-memory region wins, then the persisted one,
        // with false as the default.
        if (context != null) {
            if (locationInEea == null) {
                return SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false);
            }
            return locationInEea;
        }
        return false;
    }


    /**
     * 是否同意广告
     *
     * @param context 上下文
     * @return 是否同意广告
     */
    public boolean hasUserConsent(Context context) {
        // Consent defaults to true for a null context and when nothing was ever saved.
        if (context != null) {
            if (userConsent == null) {
                return SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true);
            }
            return userConsent;
        }
        return true;
    }


    public void showPrivacyOptions(Context context) {
        // Non-Activity contexts are ignored. Only an error-free dismissal is reported and saved,
        // with a null region so the cached region survives.
        if (context instanceof Activity) {
            UserMessagingPlatform.showPrivacyOptionsForm(((Activity) context), new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(@Nullable FormError formError) {
                    if (formError == null) {
                        reportUmpShow(2);
                        saveConsent(null, context, 2);
                    }
                }
            });
        }
    }
    public void requestConsent(Context context, NewGDPRDelegate delegate) {
        requestTimedOut = false;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // The timeout runs on the main thread. removeCallbacksAndMessages(null) later clears only
        // this Handler's queue, which holds just this request's timeout.
        Handler handler = new Handler(Looper.getMainLooper());

        // The 3-second timeout is armed only while the app is in the background. If UMP has not
        // answered by then, it completes the delegate with "Timeout".
        if (!AppStateHelper.getInstance().isForeground()) {
            //如果3秒没消息回传,直接回调
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("requestTimeOut ");
                    requestTimedOut = true;
                    delegate.onComplete(0,0,"Timeout");
                }
            }, 3000);
        }

        if (context instanceof Activity) {
            final long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate(
                    ((Activity) context),
                    params,
                    new ConsentInfoUpdateListener(this, handler, startTime, consentInformation, context, delegate),
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(@NonNull FormError requestConsentError) {
                            // Handle the error.
                            log("onConsentInfoUpdateFailure " );
                            handler.removeCallbacksAndMessages(null);
                            double duration = System.currentTimeMillis() - startTime;
                            reportRequestDuration(duration, false);
                            // Failure still caches state as type 0 and triggers region-based setup
                            // from the cached or persisted region before completing.
                            saveConsent(consentInformation.isConsentFormAvailable(), context, 0);
                            UserGameHelper.isRequestLocationInEeaOrUnknownCallback(isEuUser(context));
                            if (!requestTimedOut) {
                                delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
                            }
                        }
                    });
        } else {
            // Without an Activity, UMP is never asked and the delegate completes at once.
            handler.removeCallbacksAndMessages(null);
            delegate.onComplete(0, 0, "Activity 为空");
        }
    }

    /**
     * The listener is invoked only from saveConsent's launcher path, and only for EEA users.
     */
    public void setResultListener(UmpResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public static synchronized UmpConsentHelper getInstance() {
        if (instance == null) {
            synchronized (UmpConsentHelper.class) {
                if (instance == null) {
                    instance = new UmpConsentHelper();
                }
            }
        }
        return instance;
    }
}
