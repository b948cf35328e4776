/*
 * Builds the media cache lazily on first request and hands the same instance to every later
 * caller.
 */
package unnamed;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/** Holds the one media cache that every stream shares (a folder may hold only one cache). */
public final class HttpFactoryProvider {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; the evictor drops the least recently used cached data
     * once the total goes past this.
     */
    private static final long MAX_BYTES = 100 * 1024 * 1024;
    private static Cache cache;

    private HttpFactoryProvider() {
    }

    /**
     * synchronized so that two threads calling this first at the same time cannot each build a
     * SimpleCache on the same folder.
     */
    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            // Uses the application context so the long-lived cache never keeps an Activity alive.
            Context app = context.getApplicationContext();
            cache = new SimpleCache(new File(app.getCacheDir(), "media"),
                    new LeastRecentlyUsedCacheEvictor(MAX_BYTES), new ExoDatabaseProvider(app));
        }
        return cache;
    }
}
