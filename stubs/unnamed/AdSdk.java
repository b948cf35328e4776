// Stand-in for the in-stream ad SDK (an ad service that is not here): once configured,
// every request delivers a session at once.
package unnamed;

import android.content.Context;

public final class AdSdk {
    public static AdsInitConfig config;
    private static Context context;

    private AdSdk() {
    }

    public static void h(Context context, AdsInitConfig config, String appId, String zoneId) {
        AdSdk.context = context;
        AdSdk.config = config;
    }

    public static void m(String zoneId, AdSessionListener listener, AdContainer container) {
        if (config == null) {
            listener.j(new AdErrorInfo());
        } else {
            listener.i(new AdSession(context, listener));
        }
    }
}
