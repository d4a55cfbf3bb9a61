/*
 * Static entry points for registering pick launchers and for picking a photo from the album or
 * camera. Each call is forwarded to a PhotoPickProvider found through ServiceLocator, and every
 * call silently does nothing when no provider is registered.
 */
package app.analytics;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import locator.ServiceLocator;

public class PhotoPickHelper {
    private static PhotoPickProvider provider;


    public static void register(Activity activity) {
        if (getProvider() != null) {
            getProvider().registerPickLauncher(activity);
        }
    }

    public static void unregister(Activity activity) {
        if (getProvider() != null) {
            getProvider().unregisterPickLauncher(activity);
        }
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack result) {
        if (getProvider() != null) {
            getProvider().pickPicFromAlbum(activity, true, result);
        }
    }

    public static void pickFromCamera(Activity activity, PhotoPickCallBack result) {
        if (getProvider() != null) {
            getProvider().pickPicFromCamera(activity, true, result);
        }
    }

    /**
     * Looks the provider up once and caches it; a null result is not cached, so the lookup repeats
     * on the next call.
     */
    private static PhotoPickProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(PhotoPickProvider.class);
        }
        return provider;
    }
}
