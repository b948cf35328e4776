/*
 * Robolectric tests for the Fessebook player activity. They cover stream and local playback,
 * choosing the source type, the title, the lock and zoom buttons, syncing the action bar with the
 * controller, the lifecycle, picture-in-picture, and ads picked from stored settings. Each test
 * runs against the Media rule's local HTTP server. start builds a new activity and hands back the
 * player of its PlayerView, and the other helpers act on whichever activity start made last.
 */
package cast.voirfilmtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cast.voirfilmtv.ui.activities.Fessebook;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FessebookTest {
    @Rule
    public final Media media = new Media();
    /**
     * Every start overwrites these two fields, so a test that starts several times checks only the
     * newest activity.
     */
    private ActivityController<Fessebook> controller;
    private Fessebook activity;

    private Player start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the player is already
        // attached when this returns.
        controller = Robolectric.buildActivity(Fessebook.class, intent).setup();
        activity = controller.get();
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private Intent streamIntent(String path) {
        // The "stream" flag, together with a url and a refer, is what these tests use to take the
        // network path instead of the local-file path.
        return new Intent().putExtra("url", media.url(path)).putExtra("refer", "https://cinenova.example/")
                .putExtra("title", "Film").putExtra("stream", true);
    }

    private Player stream(String path) {
        return start(streamIntent(path));
    }

    private static File videoFile() throws IOException {
        // Each call writes a new temporary WAV, so several plays in one test never share a file.
        File file = File.createTempFile("video", ".wav");
        Files.write(file.toPath(), Media.WAV);
        return file;
    }

    private Player local() throws Exception {
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(videoFile())));
    }

    private String title() {
        return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
    }

    private static Player playing(Player player) throws InterruptedException {
        Media.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY);
        return player;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as a Snackbar, before the
        // test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void streamPlaysWithRefererTitleAndLoader() throws Exception {
        // Stops at create to check that the load indicator shows before playback has begun, then
        // drives the rest of the lifecycle by hand.
        controller = Robolectric.buildActivity(Fessebook.class, streamIntent("film.wav")).create();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadIndicator).getVisibility());
        controller.start().postCreate(null).resume().visible();
        playing(((PlayerView) activity.findViewById(R.id.playerView)).getPlayer());
        assertTrue(media.referers.contains("https://cinenova.example/"));
        assertEquals("Film", title());
        // Once the player is ready, the indicator must be GONE and not just INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.loadIndicator).getVisibility());
    }

    @Test
    public void streamTypeChoosesTheSource() throws Exception {
        // Each url's extension decides the source type. For ".ism", the SmoothStreaming loader
        // requests the path with "/Manifest" added, which is the path the server answers.
        Player hls = stream("live.m3u8");
        Media.waitUntil(() -> hls.getCurrentManifest() instanceof HlsManifest);
        Player dash = stream("film.mpd");
        Media.waitUntil(() -> dash.getCurrentManifest() instanceof DashManifest);
        Player smooth = stream("film.ism");
        Media.waitUntil(() -> smooth.getCurrentManifest() instanceof SsManifest);
    }

    /**
     * Provider that is registered under the "videos" authority for the local-content test; it
     * gives every uri the same display name and the same WAV data.
     */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns only a DISPLAY_NAME column, whatever projection is asked for; the activity's
            // title is read from this column.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"Vacances.wav"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opens a new WAV for each request, read-only, because the player only reads from
                // it.
                return ParcelFileDescriptor.open(videoFile(), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // The IOException from writing the file is turned into an unchecked exception,
                // because openFile in this override cannot throw the checked one.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "video/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void localVideoPlaysUnderItsDisplayName() throws Exception {
        Robolectric.setupContentProvider(Videos.class, "videos");
        playing(start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://videos/1"))));
        assertEquals("Vacances.wav", title());
        playing(local());
        // The server records "null" for a request that has no Referer, so an empty list shows that
        // neither local play made any HTTP request.
        assertTrue(media.referers.isEmpty());
    }

    @Test
    public void missingVideoShowsTheErrorAndFinishes() {
        // An intent with no url and no data must show the error toast and finish during create.
        controller = Robolectric.buildActivity(Fessebook.class, new Intent()).create();
        assertEquals(controller.get().getString(R.string.error_ocurr), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // Destroyed here because the activity never got past create.
        controller.destroy();
    }

    private boolean barShowing() {
        return activity.getSupportActionBar().isShowing();
    }

    @Test
    public void padlockLocksTheControls() throws Exception {
        local();
        PlayerView view = activity.findViewById(R.id.playerView);
        // The ad banner, control row, duration row and progress row all hide together under the
        // lock.
        int[] rows = {R.id.fan_advie_layout, R.id.exo_controls1, R.id.dura_els, R.id.prog_els};
        click(R.id.exo_lock);
        for (int row : rows) {
            assertEquals(View.INVISIBLE, activity.findViewById(row).getVisibility());
        }
        assertFalse(barShowing());
        assertEquals(R.drawable.ic_lock_open_outline,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.exo_lock)).getDrawable()).getCreatedFromResId());
        // While locked, dispatchKeyEvent returns false for back, shows the unlock hint toast, and
        // does not finish the activity.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Cliquer sur le cadena pour déverrouiller !", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(R.id.image_view_zoom);
        // Two zoom taps while locked must not bring up a Snackbar, so the zoom button does nothing
        // while the lock is on.
        click(R.id.image_view_zoom);
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
        // Showing the controller while locked must leave the action bar hidden.
        view.showController();
        assertFalse(barShowing());
        // Unlocking makes all four rows visible and shows the bar again.
        click(R.id.exo_lock);
        for (int row : rows) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
        assertTrue(barShowing());
    }

    @Test
    public void zoomButtonCyclesTheResizeModes() throws Exception {
        local();
        PlayerView view = activity.findViewById(R.id.playerView);
        // Expected after taps 1 to 6: mode ZOOM with no Snackbar, then ZOOM, FIXED_WIDTH,
        // FIXED_HEIGHT and FILL, each with its name in a Snackbar, then back to ZOOM. This is a
        // cycle of four modes after the first tap.
        String[] names = {null, "RESIZE_MODE_ZOOM", "RESIZE_MODE_FIXED_WIDTH", "RESIZE_MODE_FIXED_HEIGHT", "RESIZE_MODE_FILL", "RESIZE_MODE_ZOOM"};
        int zoom = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
        int[] modes = {zoom, zoom, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FILL, zoom};
        for (int tap = 0; tap < names.length; tap++) {
            click(R.id.image_view_zoom);
            assertEquals(modes[tap], view.getResizeMode());
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            // A missing snackbar_text view counts as null, which is what the first tap expects.
            assertEquals(names[tap], text == null ? null : text.getText().toString());
        }
    }

    @Test
    public void controllerShowsAndHidesTheActionBar() throws Exception {
        local();
        PlayerView view = activity.findViewById(R.id.playerView);
        view.hideController();
        assertFalse(barShowing());
        view.showController();
        assertTrue(barShowing());
        // The cast route item must be visible in the options menu.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());
        // The home (up) item must finish the activity, as back does.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndBackDriveThePlayer() throws Exception {
        Player player = playing(local());
        controller.pause();
        // pause must stop playback and resume must start it again.
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back must detach the player from the view as well as finish.
        assertNull(((PlayerView) activity.findViewById(R.id.playerView)).getPlayer());
    }

    @Test
    public void leavingTheAppEntersPictureInPicture() throws Exception {
        Player player = playing(local());
        // Without the picture-in-picture feature, leaving the app must not enter that mode; it is
        // the same feature PipSupport checks.
        controller.userLeaving();
        assertFalse(activity.isInPictureInPictureMode());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, new Configuration());
        PlayerView view = activity.findViewById(R.id.playerView);
        // In picture-in-picture the on-screen controller is switched off, so play and pause come
        // from the broadcast.
        assertFalse(view.getUseController());
        activity.sendBroadcast(new Intent("cast.voirfilmtv.PLAY_PAUSE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While in picture-in-picture, the PLAY_PAUSE broadcast toggles the playing player to
        // paused.
        assertFalse(player.getPlayWhenReady());
        activity.onPictureInPictureModeChanged(false, new Configuration());
        assertTrue(view.getUseController());
        activity.sendBroadcast(new Intent("cast.voirfilmtv.PLAY_PAUSE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After leaving picture-in-picture, the same broadcast must not start playback again, so
        // it has no effect outside that mode.
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void adsFollowTheBannerType() throws Exception {
        // The keys and values come in pairs. With LOGGED "TRUE", the ad user id is taken from
        // USER_ID, and CONSENT is stored under "GDPR".
        Media.config("ADMIN_BANNER_TYPE", "FACEBOOK", "LOGGED", "TRUE", "USER_ID", "u1", "UNIQUE_ID", "d1", "CONSENT", "yes");
        stream("film.wav");
        assertTrue(((ViewGroup) activity.findViewById(R.id.fan_advie_layout)).getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals("u1", unnamed.AdSdk.config.userId);
        assertEquals("yes", unnamed.AdSdk.config.consents.get("GDPR"));
        // Dialog counts add up across every activity in the test, so each later number includes
        // the earlier dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        // With the Facebook type, each resume shows one more dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Media.config only overwrites the keys it is given, so UNIQUE_ID "d1" and CONSENT stay
        // from the first call. With LOGGED "FALSE", the user id falls back to "d1".
        Media.config("ADMIN_BANNER_TYPE", "ADMOB", "LOGGED", "FALSE");
        local();
        assertEquals("d1", unnamed.AdSdk.config.userId);
        // Local playback with ADMOB shows no new dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        stream("film.wav");
        // A stream with ADMOB shows one dialog when it starts, but a later pause and resume shows
        // none, unlike the Facebook type.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
