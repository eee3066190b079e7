/*
 * Runnable that looks up the device's advertising id through Google Play services and stores it on
 * the shared DeviceInfo; any exception is logged and leaves the field unchanged.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id into the device info.
 */
final class AdvertisingIdFetcher implements Runnable {

    private Context appContext;
    private DeviceInfo deviceInfo;

    AdvertisingIdFetcher(Context appContext, DeviceInfo deviceInfo) {
        this.appContext = appContext;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void run() {
        try {
            // This lookup blocks, so the task belongs on a background thread, not the UI thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            deviceInfo.advertisingId = adInfo.getId();
        } catch (Exception e) {
            Log2.error("RiskComponent.Util", e.getLocalizedMessage(), e);
        }
        return;
    }
}
