/*
 * Success callback for UMP's consent info update, holding the helper, timeout Handler, start time,
 * ConsentInformation, context and delegate captured by requestConsent. It cancels the timeout,
 * logs the request duration, caches the result and reports a form show when one is expected. It
 * then asks UMP to load and show the form, handing itself to ConsentFormDismissListener, which
 * finishes the flow.
 */
package app.gdpr.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

      final      UmpConsentHelper helper;
      final Handler             handler;
      final         long                 startTime;
      final  ConsentInformation information;
      final       Context           context;
      final  NewGDPRDelegate
              delegate;

    ConsentInfoUpdateListener(
            UmpConsentHelper helper,
            final Handler handler,
            final long startTime,
            final ConsentInformation information,
            final Context context,
            final NewGDPRDelegate delegate
    ) {
            this.helper = helper;
            this.handler = handler;
            this.startTime = startTime;
            this.information = information;
            this.context = context;
            this.delegate = delegate;
        }

                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // The consent information state was updated.
                            // You are now ready to check if a form is available.
                            helper.log("onConsentInfoUpdateSuccess ");
                            // Cancels the background timeout so it cannot complete the delegate
                            // after this point.
                            handler.removeCallbacksAndMessages(null);
                            double duration = System.currentTimeMillis() - startTime;
                            helper.reportRequestDuration(duration, true);
                            helper.saveConsent(information.isConsentFormAvailable(), context, 0);
                            // consentString is read after saveConsent refreshed it, so a show is
                            // reported only when no TCF string exists yet and a form is available.
                            // The cast relies on requestConsent registering this listener only for
                            // Activity contexts.
                            if (TextUtils.isEmpty(helper.consentString) && information.isConsentFormAvailable() && context != null && !((Activity) context).isFinishing()) {
                                helper.reportUmpShow(1);
                            }
                            // The delegate is not completed here; only the dismiss listener does
                            // that.
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    ((Activity) context),
                                    new ConsentFormDismissListener(this));
                        }

                    }
