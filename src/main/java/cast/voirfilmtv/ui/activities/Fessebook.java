/*
 * Plays one video full screen with ExoPlayer, taking its address, title, referer and stream flag
 * from the launching intent, and shows banner, interstitial and AdSdk ads around playback.
 * onCreate reads the intent and finds the views, then setMediaUrl and initControls lead to
 * preparePlayer, which picks a DASH, SmoothStreaming, HLS or progressive source and links the
 * controller to the action bar. A lock flag, read by the lock button, the zoom button, key
 * handling and the controller listener, hides the controls and swallows the back, menu and home
 * keys. Lifecycle callbacks pause, resume or release the player. Leaving the app enters
 * picture-in-picture, where a broadcast receiver toggles playback from a remote action.
 */
package cast.voirfilmtv.ui.activities;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.agrawalsuneet.dotsloader.loaders.TrailingCircularDotsLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import cast.voirfilmtv.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import unnamed.AppConfig;
import unnamed.AdsInitConfig;
import androidx.core.content.ContextCompat;
import unnamed.AdSession;
import unnamed.AdSessionListener;
import unnamed.HttpFactoryProvider;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import unnamed.AdErrorInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import unnamed.ScaleListenerAdapter;
import com.google.android.exoplayer2.util.Util;
import unnamed.ScaleCallback;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import unnamed.PipSupport;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import unnamed.AdSdk;
import unnamed.AdContainer;
import androidx.appcompat.app.ActionBar;

public class  Fessebook extends AppCompatActivity {
    private SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    private FessebookView playerView;
    /**
     * Set just before prepare and cleared on the first STATE_READY; only the player listener reads
     * it.
     */
    private Boolean preparing = false;
    private TextView loadingText;
    ScaleGestureDetector gestureDetector;
    /**
     * Position in the zoom button's cycle, from 0 to 5; at 0 the next tap changes nothing visible
     * and only moves the index to 1.
     */
    int mResizeMode = 0;
    InterstitialAd interstitialAd;
    private AppConfig config;

    private ImageView zoomButton;
    private ActionBar actionBar;
    private String mediaUrl;
    private String mediaTitle;
    private String referer;
    private Toolbar toolbar;
    private TrailingCircularDotsLoader loadIndicator;
    /**
     * True for network playback through HTTP sources and false for content: or file: addresses,
     * which go through DefaultDataSourceFactory; readIntentExtras sets it.
     */
    private boolean streamMode = true;

    private static final String TAG = "voirfo";
    /**
     * While true, the controls, the ad layout and the action bar are hidden, zoom taps are ignored
     * and the back, menu and home keys are swallowed.
     */
    private boolean locked = false;

    private ImageView lockButton;

    private Context context;

    private static final String ACTION_PIP_PLAY_PAUSE = "cast.voirfilmtv.PLAY_PAUSE";
    /**
     * Static, so the value is shared by every instance of the activity;
     * onPictureInPictureModeChanged sets and clears it, and onPause and onStop read it.
     */
    private static boolean inPipMode = false;

    private BroadcastReceiver pipReceiver;
    private LinearLayout controlsLayout;
    private LinearLayout durationLayout;
    private LinearLayout progressLayout;
    /**
     * Also static; onCreate takes it from USER_ID when LOGGED is TRUE and from UNIQUE_ID
     * otherwise, then passes it to initConfig.s.
     */
    private static String userId;
    private AdContainer adLoader;
    private AdSessionListener adSessionListener;
    /**
     * Starts true and is cleared after adSession.y() runs in onAdReady or when the listener's h
     * callback fires, so y() runs at most once per activity instance.
     */
    private boolean adPending = true;
    private AdSession adSession;
    private RelativeLayout adLayout;

    /**
     * INVISIBLE rather than GONE keeps the banner's space in the layout, so the video area does
     * not move when the screen is locked.
     */
    public void setAdLayoutHidden(boolean isHidden) {
        adLayout.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Must run after the views, the gesture detector and the support action bar exist, because
     * initControls builds the player from mediaUrl.
     */
    private void setMediaUrl(String url) {
        mediaUrl = url;
        initControls();
    }

    private void initControls() {
        // Fast-forward and rewind each jump 10,000 ms, for example from 1:20 to 1:30.
        playerView.setFastForwardIncrementMs(10000);
        playerView.setRewindIncrementMs(10000);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets locked and shows ic_lock_open_outline, and the next tap
                // clears it and shows ic_lock_closed_outline; updateControls then hides or
                // restores the controls.
                locked = !locked;
                lockButton.setImageDrawable(ContextCompat.getDrawable(context, locked ? R.drawable.ic_lock_open_outline : R.drawable.ic_lock_closed_outline));
                updateControls(locked);
            }
        });
        setupActionBar();
        // Errors while building the title view are swallowed so that preparePlayer still runs;
        // createLoadingText dereferences actionBar, so a missing action bar ends up in this catch.
        try {
            createLoadingText();
        } catch (Exception e) {
        }
        preparePlayer(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fessebook);
        config = new AppConfig(getApplicationContext());
        context = this;


        // Landscape only, with the sensor choosing which way round.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs before readIntentExtras, so the zoom resize mode and the cutout settings apply even
        // when the intent is rejected.
        configureWindow();


        // On unreadable intent data readIntentExtras shows a toast and calls finish(), and the
        // isFinishing check below then stops view setup, so nothing runs without a url. context is
        // assigned above because that toast needs it.
        readIntentExtras();
        if (isFinishing()) {
            return;
        }


        adLayout = findViewById(R.id.fan_advie_layout);
        zoomButton = findViewById(R.id.image_view_zoom);
        AdView adView;
        // The banner placement id comes from the ADMIN_BANNER_FACEBOOK_IDS config entry; the
        // banner is 50 dp high and is loaded only here, not again on resume.
        adView =
                new AdView(
                        this, config.get("ADMIN_BANNER_FACEBOOK_IDS"), AdSize.BANNER_HEIGHT_50);

        adLayout.addView(adView);

        adView.loadAd();
        adLayout.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);

        loadIndicator = findViewById(R.id.loadIndicator);

        playerView = findViewById(R.id.playerView);
        ImageView fastForwardButton = findViewById(R.id.exo_ffwd);
        ImageView rewindButton = findViewById(R.id.exo_rew);
        lockButton = findViewById(R.id.exo_lock);
        controlsLayout = findViewById(R.id.exo_controls1);
        durationLayout = findViewById(R.id.dura_els);
        progressLayout = findViewById(R.id.prog_els);


        // Both zoom callbacks are empty, so pinch gestures reach the detector but change nothing;
        // preparePlayer attaches this detector, so it must exist before setMediaUrl.
        gestureDetector = new ScaleGestureDetector(context, new ScaleListenerAdapter(new ScaleCallback() {
            @Override
            public void zoomIn() {
            }

            @Override
            public void zoomOut() {
            }

        }));
        // Installs the toolbar before setMediaUrl, because setupActionBar and createLoadingText
        // read getSupportActionBar().
        setSupportActionBar(toolbar);
        setMediaUrl(mediaUrl);
        if (config.get("LOGGED").equals("TRUE")) {
            userId = config.get("USER_ID");
        } else {
            userId = config.get("UNIQUE_ID");
        }

        AdsInitConfig initConfig = new AdsInitConfig();

        initConfig.s(userId);
        initConfig.m(true);
        initConfig.r("GDPR", true);
        initConfig.r("CCPA", true);
        initConfig.q("GDPR", config.get("CONSENT"));
        // Receives the initConfig built above, so every setter call on it must come first.
        AdSdk.h(
                this,
                initConfig,
                "YOUR_APP_ID",
                "YOUR_ZONE_ID");

        adLoader = new AdContainer();
        // Used by onResume and by its own e callback, which passes the listener itself to AdSdk.m
        // again.
        adSessionListener =
                new AdSessionListener() {
                    @Override
                    public void i(AdSession session) {

                        // Keeps the session for onAdReady, onBackPressed and onDestroy, and for
                        // the v() check in onResume.
                        adSession = session;
                        onAdReady();
                    }

                    @Override
                    public void h(AdSession session) {

                        adPending = false;
                    }

                    @Override
                    public void e(AdSession session) {
                        AdSdk.m(
                                "YOUR_ZONE_ID",
                                this,
                                adLoader);
                    }

                    @Override
                    public void j(AdErrorInfo error) {
                    }
                };


        // Taps are ignored while locked. Each tap moves mResizeMode one step. Going from 0 to 1
        // changes nothing, since configureWindow already set zoom. The next taps show zoom, fixed
        // width, fixed height and fill, then zoom again, which resets the index to 0. For example,
        // six taps from 0 end on zoom with mResizeMode back at 0.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!locked) {
                    if (playerView != null) {
                        if (mResizeMode == 0) {
                            mResizeMode++;
                        } else if (mResizeMode == 1) {


                            showSnackbar("RESIZE_MODE_ZOOM");

                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            mResizeMode++;

                        } else if (mResizeMode == 2) {

                            showSnackbar("RESIZE_MODE_FIXED_WIDTH");

                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                            mResizeMode++;


                        } else if (mResizeMode == 3) {
                            showSnackbar("RESIZE_MODE_FIXED_HEIGHT");
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                            mResizeMode++;


                        } else if (mResizeMode == 4) {
                            showSnackbar("RESIZE_MODE_FILL");
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                            mResizeMode++;

                        } else if (mResizeMode == 5) {
                            showSnackbar("RESIZE_MODE_ZOOM");

                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            mResizeMode = 0;
                        }
                    }
                }
            }
        });
    }

    /**
     * Configure the zoom resize mode, a translucent status bar and display cutout behaviour.
     */
    private void configureWindow() {
        // playerView is looked up here because configureWindow runs before onCreate assigns it; a
        // failure only prints the stack trace.
        try {
            // zoom
            playerView = findViewById(R.id.playerView);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only on API 28 and above, where layoutInDisplayCutoutMode exists; SHORT_EDGES lets the
        // window extend into a display cutout on the short edges, which are the sides in
        // landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;


        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While locked these three keys are consumed: returning false without calling super keeps
        // the activity from handling them, and a toast tells the user to tap the padlock.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME)) {
            if (locked) {
                Toast.makeText(context, "Cliquer sur le cadena pour déverrouiller !", Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Create the loading label shown as the action bar's custom view.
     */
    private void createLoadingText() {
        // Starts with the chargement string, which preparePlayer later replaces with mediaTitle.
        loadingText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingText.setLayoutParams(layoutParams);
        loadingText.setText(getString(R.string.chargement));
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        loadingText.setMaxLines(1);
        loadingText.setEllipsize(TextUtils.TruncateAt.END);
        // DISPLAY_SHOW_CUSTOM replaces the other display options, which is why the up arrow is
        // enabled again two lines below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(loadingText);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Rebuilds the single PiP remote action from the current playWhenReady value; it is called
     * when PiP starts and from pipReceiver after each toggle.
     */
    private void updatePipActions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // 1. Préparer la liste des actions
            final ArrayList<RemoteAction> actions = new ArrayList<>();

            // 2. Action Play/Pause
            Intent playPauseIntent = new Intent(ACTION_PIP_PLAY_PAUSE);
            // Request code 101 and the ACTION_PIP_PLAY_PAUSE action make up the broadcast that
            // pipReceiver listens for.
            PendingIntent ppIntent = PendingIntent.getBroadcast(context, 101, playPauseIntent, 0);


            // The pause icon shows while getPlayWhenReady() is true and the play icon otherwise. This
            // runs again after every toggle, so the PiP button follows the state.
            Icon icon = Icon.createWithResource(context, player != null && player.getPlayWhenReady() ? R.drawable.ic_pause_outline : R.drawable.ic_play_outline);

            icon.setTint(
                    ContextCompat.getColor(
                            this.context, R.color.white));
            actions.add(new RemoteAction(icon, "Player", "Play", ppIntent));


            PictureInPictureParams pipParams = new PictureInPictureParams.Builder()
                    .setActions(actions) // <-- On injecte les actions ici
                    .build();

            // An IllegalStateException here is only logged, and the previous PiP actions stay in
            // place.
            try {
                setPictureInPictureParams(pipParams);
            } catch (IllegalStateException e) {
                Log.d(TAG, "pip error");
            }
        }

    }


    @Override
    public void onBackPressed() {
        // Releases the player and finishes before calling super, then runs n() and p() on any
        // session that is held.
        releaseAndFinish(true);
        super.onBackPressed();
        if (adSession != null) {
            adSession.n();
            adSession.p();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast, menu);
        // Connects media_route_menu_item to the Cast framework so that the user can pick a
        // receiver device.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the player and finishes, then releases the media session created in
        // preparePlayer.
        releaseAndFinish(true);
        if (mediaSession != null) {
            mediaSession.release();
        }
        super.onDestroy();
        if (adSession != null) {
            adSession.n();
            adSession.p();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() leads to onDestroy, which releases the player.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Shows the action bar whenever the activity pauses.
        updateActionBar(true);
        // On API 24 and above there are three cases. In PiP with inPipMode set,
        // releaseAndFinish(false) pauses the player, or finishes if none exists. Outside PiP,
        // playback pauses. In PiP with inPipMode not yet set, as while PiP is being entered,
        // playback continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode() && inPipMode) {
                releaseAndFinish(false);
            } else if (!isInPictureInPictureMode()) {
                pausePlayback();
            }
        } else {
            pausePlayback();
        }
        super.onPause();

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {

            // Resumes playback if it was paused in the ready state, so the small window keeps
            // playing.
            resumePlayback();

            // Turns the on-screen controller off in PiP; the remote action toggles playback
            // instead.
            playerView.setUseController(false);


            inPipMode = true;
            updateActionBar(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_PIP_PLAY_PAUSE);
                // Flips playback through setPlayWhenReady(!getPlayWhenReady()), then rebuilds the
                // actions so the icon is chosen from the new value.
                pipReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (player != null) {

                            boolean newState = !player.getPlayWhenReady();

                            player.setPlayWhenReady(newState);

                            updatePipActions();
                        }

                    }
                };
                // Registered only while in PiP on API 26 and above, where RemoteAction exists; the
                // else branch below unregisters it when PiP ends.
                registerReceiver(pipReceiver, filter);
                updatePipActions();
            }

        } else {
            playerView.setUseController(true);
            inPipMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (pipReceiver != null) {
                    unregisterReceiver(pipReceiver);
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // A fresh AppConfig is read on every resume, and this local hides the field of the same
        // name.
        AppConfig config = new AppConfig(getApplicationContext());
        // With banner type FACEBOOK, every resume loads or shows an interstitial.
        if (config.get("ADMIN_BANNER_TYPE").equals("FACEBOOK")) {
            loadInterstitialAd();
        }
        resumePlayback();

        // AdSdk.m runs when no session is held yet or when adSession.v() returns true; the
        // listener's i callback then stores the new session and calls onAdReady.
        if (adSession == null || adSession.v()) {
            AdSdk.m(
                    "YOUR_ZONE_ID",
                    adSessionListener,
                    adLoader);
        }

    }

    private void showSnackbar(String text) {

        // The cast to CoordinatorLayout.LayoutParams below works only because the snackbar is made
        // on the cordinator view, which is a CoordinatorLayout.
        CoordinatorLayout coordinatorLayout = findViewById(R.id.cordinator);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.parseColor("#65000000"));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // Pins the snackbar to the top centre at its content size, instead of the default
        // full-width bar at the bottom.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        params.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);

        snackbar.show();
    }

    /**
     * Show the loaded ad once, only for stream playback and only when the banner type is ADMOB.
     */
    private void onAdReady() {
        // All three conditions must hold: banner type ADMOB, streamMode true and adPending true.
        // Local file playback, or a second session that arrives ready, leads to nothing.
        if (config.get("ADMIN_BANNER_TYPE").equals("ADMOB") && streamMode && adPending) {
            adSession.y();
            adPending = false;
        }
    }

    @Override
    public void onStop() {
        // While inPipMode is set, onStop releases the player and finishes the activity, and the
        // same pause checks as in onPause then run.
        if (inPipMode) {
            releaseAndFinish(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (isInPictureInPictureMode() && inPipMode) {
                releaseAndFinish(false);
            } else if (!isInPictureInPictureMode()) {
                pausePlayback();
            }

        } else {
            pausePlayback();
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // enterPip can throw, for example for an aspect ratio that PiP rejects; the exception is
        // ignored and the activity just goes to the background.
        try {
            enterPip();
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain so the bars hide again when focus comes back, for
            // example from a dialog or the notification shade; IMMERSIVE_STICKY lets a swipe
            // reveal them for a moment.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void enterPip() {
        // Nothing happens unless PipSupport.isSupported(context) is true.
        if (PipSupport.isSupported(context)) {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {


                // Uses the view's current size, so 2160 x 1080 gives 2:1; a zero size, as before
                // layout, gives a ratio that PiP rejects, and onUserLeaveHint ignores the
                // exception.
                Rational aspectRatio = new Rational(playerView.getWidth(), playerView.getHeight());
                PictureInPictureParams.Builder pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
                pictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();
                enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
            } else {

                // Below API 26 the no-argument form is used, with no aspect ratio or actions.
                enterPictureInPictureMode();
            }


        }
    }


    /**
     * Builds a new SimpleExoPlayer for mediaUrl, attaches it to playerView and to a media session,
     * and starts playback; initControls calls it once.
     */
    private void preparePlayer(Boolean firstPlay) {
        setLoaderVisible(true);
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();


        // Keeps at least 3.5 s and at most 150 s buffered ahead; playback starts once 2.5 s are
        // buffered and resumes after a stall once 3 s are buffered.
        loadControlBuilder.setBufferDurationsMs(3500, 150000,
                2500, 3000);

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context));
        playerBuilder.setLoadControl(loadControlBuilder.build());
        player = playerBuilder.build();
        // The decoder scales the video to fill the surface and crops the overflow, instead of
        // leaving bars.
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        playerView.setPlayer(player);
        playerView.setGestureDetector(gestureDetector);
        playerView.setKeepScreenOn(true);
        playerView.requestFocus();

        // Shows the action bar together with the controller unless locked, and hides it whenever
        // the controller hides, so the two stay in step.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {


                    if (!locked) {
                        updateActionBar(true);
                    }
                } else {
                    updateActionBar(false);
                }

            }


        });
        MediaSource mediaSource;
        if (streamMode) {

            HashMap<String, String> data = new HashMap<String, String>();
            // Every HTTP request carries the referer as a Referer header; when the url came from
            // the intent's data uri, the referer is empty.
            data.put("Referer", referer);
            try {
                // Connect and read timeouts are 60,000 ms each, and redirects between http and
                // https are followed.
                HttpDataSource.Factory httpFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, getPackageName()), 60000, 60000, true);
                SQLiteOpenHelper sqLiteOpenHelper = new SQLiteOpenHelper(context, "ExoPlayer", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {

                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                };
                httpFactory.getDefaultRequestProperties().set(data);
                // Reads and writes the cache that HttpFactoryProvider.getCache returns;
                // FLAG_IGNORE_CACHE_ON_ERROR falls back to the network when a cache read fails.
                CacheDataSourceFactory dfactory = new CacheDataSourceFactory(HttpFactoryProvider.getCache(context), httpFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);


                // inferContentType decides from the address: a path ending in .mpd gives DASH,
                // .m3u8 gives HLS, .ism or .isml gives SmoothStreaming, and anything else, such as
                // .mp4, gives a progressive source.
                switch (Util.inferContentType(Uri.parse(mediaUrl))) {
                    case C.TYPE_DASH:
                        mediaSource = new DashMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    case C.TYPE_SS:
                        mediaSource = new SsMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    case C.TYPE_HLS:

                        mediaSource = new HlsMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    default:

                        mediaSource = new ProgressiveMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                }
            } catch (Exception e) {
                // If building the cached path throws, the same type choice is made again with a
                // plain HTTP factory and no cache.
                HttpDataSource.Factory dfactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, getPackageName()), 60000, 60000, true);
                dfactory.getDefaultRequestProperties().set(data);


                switch (Util.inferContentType(Uri.parse(mediaUrl))) {
                    case C.TYPE_DASH:
                        mediaSource = new DashMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    case C.TYPE_SS:
                        mediaSource = new SsMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    case C.TYPE_HLS:

                        mediaSource = new HlsMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                    default:

                        mediaSource = new ProgressiveMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));
                        break;
                }

            }


        } else {
            // Local content: and file: addresses are read as one progressive file, with no extra
            // headers.
            DefaultDataSourceFactory dfactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            mediaSource = new ProgressiveMediaSource.Factory(dfactory).createMediaSource(Uri.parse(mediaUrl));

        }


        preparing = true;
        player.prepare(mediaSource);
        // The listener is added after prepare. IDLE and BUFFERING show the loader, while READY,
        // ENDED and any other state hide it.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        setLoaderVisible(true);
                        break;
                    case Player.STATE_BUFFERING:
                        setLoaderVisible(true);
                        break;
                    case Player.STATE_READY:
                        setLoaderVisible(false);
                        if (preparing) {
                            setLoaderVisible(false);
                            preparing = false;

                        }

                        break;

                    case Player.STATE_ENDED:
                        setLoaderVisible(false);
                        break;

                    default:
                        setLoaderVisible(false);
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {


            }
        });


        player.setPlayWhenReady(true);
        // A new media session is created on each prepare, bound to this player and released in
        // onDestroy.
        mediaSession = new MediaSessionCompat(context, this.getPackageName());
        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(player);
        mediaSession.setActive(true);


        // Replaces the chargement text with the title; a title that could not be read leaves the
        // label empty.
        loadingText.setText(mediaTitle);


        // Turns the controller back on if PiP had turned it off.
        if (!playerView.getUseController()) {

            playerView.setUseController(true);

        }


    }


    /**
     * Locking hides the ad layout, the three control rows and the action bar, and unlocking shows
     * them again, so all of these views must be found before the lock button is used.
     */
    private void updateControls(boolean locked) {
        setAdLayoutHidden(locked);


        controlsLayout.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        durationLayout.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        progressLayout.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        updateActionBar(!locked);
    }

    /**
     * The null check matters after releaseAndFinish(true) clears loadIndicator, so later player
     * callbacks leave the views alone.
     */
    private void setLoaderVisible(boolean isLoading) {
        if (loadIndicator != null) {

            if (isLoading) {
                if (loadIndicator.getVisibility() != View.VISIBLE) {
                    loadIndicator.setVisibility(View.VISIBLE);
                }


            } else {


                loadIndicator.setVisibility(View.GONE);


            }
        }
    }

    /**
     * Called from onPause, onStop and releaseAndFinish(false).
     */
    private void pausePlayback() {
        if (player != null) {
            // Acts only when getPlaybackState() is 3 and getPlayWhenReady() is true. In any other
            // state nothing changes, and any exception is ignored.
            try {
                if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {

                    player.setPlayWhenReady(false);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Called from onResume and when PiP starts.
     */
    private void resumePlayback() {
        if (player != null) {
            // Acts only when getPlaybackState() is 3 and getPlayWhenReady() is false. In any other
            // state nothing changes, and any exception is ignored.
            try {
                if (player.getPlaybackState() == Player.STATE_READY && !player.getPlayWhenReady()) {

                    player.setPlayWhenReady(true);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * With true it releases the player, detaches it from playerView and finishes; with false it
     * only pauses. If no player was ever built, it finishes in both cases.
     */
    private void releaseAndFinish(Boolean release) {
        if (player != null) {

            if (release) {

                // Cleared first so that state callbacks fired during release cannot touch the
                // indicator.
                loadIndicator = null;
                player.release();
                playerView.setPlayer(null);


                finish();
            } else {

                pausePlayback();

            }

        } else {
            finish();
        }
    }


    /**
     * Load a Facebook interstitial and show it once loaded, or show it right away if it is already loaded.
     */
    private void loadInterstitialAd() {
        // Created once per activity and reused on later resumes; the placement id comes from
        // ADMIN_INTERSTITIAL_FACEBOOK_IDS.
        if (interstitialAd == null) {
            AppConfig config = new AppConfig(this);
            interstitialAd = new InterstitialAd(this, config.get("ADMIN_INTERSTITIAL_FACEBOOK_IDS"));
        }
        if (!interstitialAd.isAdLoaded()) {
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                // Load errors are ignored, so the ad is just not shown.
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Shown as soon as it loads, over the video.
                    interstitialAd.show();


                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Interstitial ad is clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Interstitial ad impression is logged
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback


                }
            };


            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();

            interstitialAd.loadAd(loadAdConfig);
        } else {

            // Already loaded, for example on an earlier resume, so it is shown without a new
            // request.
            interstitialAd.show();
        }
    }


    /**
     * Read the url, referer, title and stream flag from the intent, falling back to its data uri.
     */
    private void readIntentExtras() {
        try {
            mediaUrl = getIntent().getStringExtra("url");
            referer = getIntent().getStringExtra("refer");
            mediaTitle = getIntent().getStringExtra("title");
            streamMode = getIntent().getBooleanExtra("stream", false);


            // If either value is missing, the url comes from the intent's data uri instead, as
            // when the activity is opened to view a file or a link.
            if (mediaUrl == null || mediaTitle == null) {

                referer = "";

                mediaUrl = getIntent().getDataString();
                streamMode = !mediaUrl.startsWith("content:") && (!mediaUrl.startsWith("file:"));
                try {
                    // An unreadable name only prints the stack trace and leaves mediaTitle null.
                    mediaTitle = getDisplayName(getApplicationContext(), getIntent().getData());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


            }

        } catch (Exception e) {

            // Any other failure shows error_ocurr and finishes, and onCreate checks isFinishing
            // right after this call.
            Toast.makeText(context, getString(R.string.error_ocurr), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns the DISPLAY_NAME column of the first row; a null cursor or an empty result throws
     * FileNotFoundException, and the finally block closes the cursor in every case.
     */
    public static String getDisplayName(Context context, Uri uri) throws FileNotFoundException {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {


                return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } else throw new FileNotFoundException("Impossible de lire le fichier " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void setupActionBar() {
        // Reads the toolbar that onCreate installed with setSupportActionBar; when it is null,
        // this method and updateActionBar do nothing, and createLoadingText throws into the catch
        // in initControls.
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
    }

    /**
     * Show or hide the action bar.
     */
    private void updateActionBar(boolean show) {

        // Does nothing when actionBar is null, and calls show or hide only when the state would
        // change.
        if (actionBar != null) {
            if (show) {

                if (!actionBar.isShowing()) {
                    actionBar.show();
                }


            } else {


                if (actionBar.isShowing()) {

                    actionBar.hide();

                }


            }
        }
    }
}
