/*
 * Answers whether picture-in-picture can be used, from the OS level and the device's declared
 * features.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether this device can show an activity in picture-in-picture. */
public final class PipSupport {
    private PipSupport() {
    }

    public static boolean isSupported(Context context) {
        // The SDK test runs first, so the feature lookup only happens on API 24 (N) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}
