/*
 * Robolectric tests for PlayerActivity. They check that it hosts PlayerFragment with the intent's
 * values, turns a pinch on the activity into fragment zoom, registers a cast session listener only
 * while resumed, and posts session events on EventBus. They also check that it shows ads following
 * the stored banner type and handles back. The tests share the Media server and its helpers.
 */
package cast.voirfilmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import cast.voirfilmtv.cast.ExpandedControlsActivity;
import cast.voirfilmtv.ui.activities.PlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import unnamed.PlayerFragment;
import unnamed.SessionEndedEvent;
import unnamed.SessionStartedEvent;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public final Media media = new Media();
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    private PlayerView start() {
        // Fills every extra that PlayerFragment.newInstance takes, so the fragment can be built
        // from the intent.
        Intent intent = new Intent().putExtra("refer", "https://cinenova.example/").putExtra("id", 7)
                .putExtra("url", media.url("film.wav")).putExtra("kind", "movie").putExtra("isLive", false)
                .putExtra("type", "video").putExtra("title", "Film").putExtra("subtitle", "VF").putExtra("image", "poster.jpg");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        // The fragment's view is the PlayerView, because onCreateView returns it directly.
        return (PlayerView) fragment().getView();
    }

    private PlayerFragment fragment() {
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomPlayerFragment");
    }

    @Test
    public void fragmentPlaysTheUrlWithTheReferer() throws Exception {
        PlayerView view = start();
        // The fragment must sit in main_fragment_container.
        assertEquals(R.id.main_fragment_container, ((View) view.getParent()).getId());
        assertEquals("https://cinenova.example/", fragment().requireArguments().getString("refer"));
        Media.waitUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue(media.referers.contains("https://cinenova.example/"));
        // There is no session manager here because this test never installs a Play services
        // package, unlike castSessionHandsPlaybackOver.
        assertNull(activity.getSessionManager());
    }

    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids follow the array index, and every finger is at y 200, so the finger span is
        // just the x distance.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Precision 1 and SOURCE_TOUCHSCREEN make the event
        // look like a finger on the screen to the gesture detector.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchZoomsTheFragment() {
        PlayerView view = start();
        // The touches go through the activity, so this checks that its dispatch reaches the pinch
        // detector.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        // The pointer index is 1, shifted into the action, so this is the second finger going
        // down.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 280));
        // Spans go from 200 to 240 to 280, and each step has a factor above 1, so zoomIn sets
        // ZOOM.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 300));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        // The span falls from 280 to 240, a factor of about 0.86, so zoomOut sets FIT.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 280));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
    }

    public static class Events {
        final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(SessionStartedEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(SessionEndedEvent event) {
            posted.add(event.sessionId);
        }
    }

    @Test
    public void castSessionHandsPlaybackOver() {
        start();
        // Play services arrive after create, as after the prompted update.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 20000000;
        // The package manager used here is the one from Media.context, which is the same
        // application the activity runs in.
        shadowOf(Media.context().getPackageManager()).installPackage(playServices);
        // pause then resume lets the activity pick up the package installed after create.
        controller.pause().resume();
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        // The exact list shows the listener is added just once and is the activity's own field.
        assertEquals(List.of(activity.sessionManagerListener), sessions.listeners);
        controller.pause();
        // pause must remove the listener and resume must add it back.
        assertTrue(sessions.listeners.isEmpty());
        controller.resume();
        Events events = new Events();
        EventBus.getDefault().register(events);
        // The finally block unregisters the subscriber even when an assertion fails, so the
        // default bus does not keep it after this test.
        try {
            sessions.listeners.get(0).onSessionEnding(new CastSession("s1"));
            // onSessionEnding posts the id of the ending session.
            assertEquals(List.of("s1"), events.posted);
            sessions.listeners.get(0).onSessionStarted(new CastSession("s2"), "s2");
            assertTrue(events.posted.get(1) instanceof SessionStartedEvent);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // A started session hands playback to ExpandedControlsActivity and finishes this activity.
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFollowTheBannerType() {
        // LOGGED is never set, so the ad user id comes from UNIQUE_ID.
        Media.config("ADMIN_BANNER_TYPE", "FACEBOOK", "UNIQUE_ID", "d1", "CONSENT", "no");
        start();
        assertEquals("d1", unnamed.AdSdk.config.userId);
        assertEquals("no", unnamed.AdSdk.config.consents.get("GDPR"));
        // Dialog counts add up across both activities in this test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Media.config("ADMIN_BANNER_TYPE", "ADMOB");
        // With the ADMOB type, start shows a dialog but a later pause and resume does not.
        start();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backReleasesTheAdAndFinishes() {
        Media.config("ADMIN_BANNER_TYPE", "ADMOB");
        start();
        // Checks that the window is fullscreen and uses immersive-sticky system UI.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After back, the dialog is dismissed and instream.v() must be true before the activity
        // finishes.
        assertTrue(activity.instream.v());
        assertTrue(activity.isFinishing());
    }
}
