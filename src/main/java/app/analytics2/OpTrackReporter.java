/*
 * Lazily created singleton that forwards game-info reports and ad-revenue reports (AdMob and MAX,
 * each with a value and ad unit) to an OpTrackProvider. The constructor fetches that provider once
 * from ServiceLocator.
 */
package app.analytics2;

import com.common.route.ads.track.OpTrackProvider;

import locator.ServiceLocator;

public class OpTrackReporter {

  private static volatile OpTrackReporter instance;
  /**
   * This static field is assigned only by the private constructor. If ServiceLocator returned
   * null, every report method silently does nothing.
   */
  private static OpTrackProvider opTrackProvider;

  private OpTrackReporter() {
    opTrackProvider = ServiceLocator.getInstance().getService(OpTrackProvider.class);
  }

  public static OpTrackReporter getInstance() {
    if (instance == null) {
      synchronized (OpTrackReporter.class) {
        if (instance == null) {
          instance = new OpTrackReporter();
        }
      }
    }
    return instance;
  }

  public void reportGameInfo(String extendedGameInfo) {
    if (opTrackProvider != null)
      opTrackProvider.reportGameInfo(extendedGameInfo);
  }

  public void reportAdmobPurchase(double value, String adUnit) {
    if (opTrackProvider != null)
      opTrackProvider.reportAdmobPurchase(value, adUnit);
  }

  public void reportMaxPurchase(double value, String adUnit) {
    if (opTrackProvider != null)
      opTrackProvider.reportMaxPurchase(value, adUnit);
  }

}
