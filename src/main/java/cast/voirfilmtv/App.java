/*
 * Keeps the running Application in a static field so any code can ask whether the active network
 * is connected without holding a Context; the static method depends on onCreate having already
 * stored the instance.
 */
package cast.voirfilmtv;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application; keeps itself so that screens can ask for the network state without a context.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, instance is null and isNetworkAvailable would fail, so it must only be
        // called after the application has been created.
        instance = this;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, and that counts as offline
        // rather than as an error.
        return info != null && info.isConnected();
    }
}
