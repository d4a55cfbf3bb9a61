/*
 * Handles the dismissal of the consent form shown after a successful info update. It reads all
 * state through the parent ConsentInfoUpdateListener and saves consent as the launcher case (type
 * 1). It then triggers region-based setup through UserGameHelper and completes the delegate unless
 * the timeout already did.
 */
package app.gdpr.ump;

import androidx.annotation.Nullable;

import com.common.game.UserGameHelper;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoUpdateListener parent;

    ConsentFormDismissListener(
            final ConsentInfoUpdateListener parent
    ) {
            this.parent = parent;
        }

                        @Override
                        public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                            // The consent form has been dismissed.
                            parent.helper.log("onConsentFormDismissed ");
                            // UMP invokes this callback even when no form was required or loading
                            // failed, so consent is saved and the flow completes in those cases
                            // too.
                            parent.helper.saveConsent(parent.information.isConsentFormAvailable(), parent.context, 1);
                            //触发广告初始化，根据回调结果初始化不同广告平台
                            UserGameHelper.isRequestLocationInEeaOrUnknownCallback(parent.helper.isEuUser(parent.context));
                            if (!parent.helper.requestTimedOut) {
                                parent.delegate.onComplete(0, 0, "onConsentFormDismissed");
                            }
                        }
                    }
