/*
 * Robolectric tests for PolicyActivity. They check which page its WebView loads and what title it
 * shows, depending on the intent extras, and that with no network it swaps the WebView for an
 * error layout. They also check that the up arrow finishes the activity. Each test builds a new
 * activity through the whole lifecycle with setup and reads the last URL the shadow WebView was
 * asked to load.
 */
package cast.voirfilmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import cast.voirfilmtv.ui.activities.PolicyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    private PolicyActivity start(Intent intent) {
        return Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
    }

    private static String loaded(PolicyActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void termsPageLoadsWhenOnline() {
        PolicyActivity activity = start(new Intent());
        String title = activity.getString(R.string.policy_privacy);
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // With no extras, the terms page is the site's base address plus the terms_link string.
        assertEquals("https://cinenova.example/" + activity.getString(R.string.terms_link), loaded(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void welcomePageLoadsTheUrlExtra() {
        // Setting "gare" to "1" switches to the welcome title and loads the "url" extra instead of
        // the terms page.
        PolicyActivity activity = start(new Intent().putExtra("gare", "1").putExtra("url", "https://cinenova.example/welcome"));
        assertEquals("Bienvenu sur Ciné Nova", activity.getSupportActionBar().getTitle().toString());
        assertEquals("https://cinenova.example/welcome", loaded(activity));
    }

    @Test
    public void offlineShowsTheErrorLayout() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network counts as offline, which is the same test App.isNetworkAvailable
        // makes.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PolicyActivity activity = start(new Intent());
        // With no network, the WebView is GONE and the error layout is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void upArrowActsAsBack() {
        PolicyActivity activity = start(new Intent());
        // The home item must be reported as handled and must finish the activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
