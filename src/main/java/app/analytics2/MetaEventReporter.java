/*
 * Lazily created singleton that forwards eCPM events and initialization to a MetaProvider fetched
 * from ServiceLocator by the constructor. When the lookup returned null, every call does nothing.
 */
package app.analytics2;

import com.common.route.ads.meta.MetaProvider;

import locator.ServiceLocator;

public class MetaEventReporter {

  private static volatile MetaEventReporter instance;
  private static MetaProvider metaProvider;

  private MetaEventReporter() {
    metaProvider = ServiceLocator.getInstance().getService(MetaProvider.class);
  }

  public static MetaEventReporter getInstance() {
    // Double-checked locking: volatile on instance lets other threads see only a fully constructed
    // object.
    if (instance == null) {
      synchronized (MetaEventReporter.class) {
        if (instance == null) {
          instance = new MetaEventReporter();
        }
      }
    }
    return instance;
  }

  public void logEvent(double eCPM) {
    if (metaProvider != null)
      metaProvider.logEvent(eCPM);
  }

  public void initMeta() {
    if (metaProvider != null)
      metaProvider.meteInit();
  }
}
