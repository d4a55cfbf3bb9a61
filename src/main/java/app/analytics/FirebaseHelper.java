/*
 * Static facade over a FirebaseProvider obtained from ServiceLocator, covering messaging, event
 * logging, remote config, user properties and consent. Every method quietly does nothing, or
 * returns an empty string, when no provider is registered. Most methods use the cached lookup in
 * getProvider. The message handlers and initFcm instead look the provider up afresh on each call,
 * into a local that shadows the field.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.Map;

import locator.ServiceLocator;

public class FirebaseHelper {
    private static FirebaseProvider provider;

    public static void receiveBundleMessage(Bundle bundle) {
        FirebaseProvider provider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        // Only bundles the provider judges to be FCM messages are passed on.
        if (provider != null && provider.isValidFCMBundle(bundle)) {
            provider.receiveMessageFromBundle(bundle);
        }
    }

    public static void receiveRemoteMessage(Object o) {
        FirebaseProvider provider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        if (provider != null) {
            provider.receiveMessageFromRemoteMessage(o);
        }
    }

    public static void logEventName(String event) {
        // Sends the event with an empty Bundle rather than null.
        logEvent(event, new Bundle());
    }

    public static void logEventMap(String eventName, Map<String, Object> attrMap) {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.onEventMap(eventName, attrMap);
    }

    /**
     * Builds the ad_revenue bundle: revenue widened to a double, the source number sent as a
     * string, and currency always USD.
     */
    public static void logAdRevenue(float revenue, int source, String adFormat, String network, int precision) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("ad_platform", String.valueOf(source));
        bundle.putString("ad_source", network);
        bundle.putString("ad_format", adFormat);
        bundle.putInt("precision_type", precision);
        bundle.putString("currency", "USD");
        logEvent("ad_revenue", bundle);
    }

    public static String getConfigValue(String name) {
        FirebaseProvider provider = getProvider();
        if (provider != null) {
            return provider.getFireConfigValue(name);
        }
        // Empty string, not null, when no provider is available.
        return "";
    }

    public static void logEvent(String event, Bundle bundle) {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.onEventBundle(event, bundle);
    }

    private static FirebaseProvider getProvider() {
        if (provider == null) {
            // A null lookup is not cached, so it is retried on the next call.
            provider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        }
        return provider;
    }

    public static void setConsent() {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.setDMAConsent();
    }


    public static void initFireConfig() {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.fireConfigInit();
    }

    public static void setUserProperty(String key, String value) {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.setUserProperty(key, value);
    }

    public static void initFirebase(Context app) {
        FirebaseProvider provider = getProvider();
        if (provider == null) {
            return;
        }
        provider.firebaseInit(app);
    }

    public static void initFcm() {
        FirebaseProvider provider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        if (provider != null) {
            provider.fcmInit();
        }
    }
}
