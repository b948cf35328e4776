// Stand-in for Google Play services (the Play services app is not here): Play services count as
// present when the device has the package com.google.android.gms installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    private static PackageInfo playServices(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Only package presence is checked; the real method also returns codes for an outdated,
        // disabled or invalid Play services app.
        return playServices(context) == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }

    public int getApkVersion(Context context) {
        PackageInfo info = playServices(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Nothing can be installed here: the task succeeds only when Play services are already present. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return new Task<>(isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS);
    }
}
