/*
 * Runs full-screen playback: onCreate copies the launch extras into fields, builds a
 * PlayerFragment from them and adds it under the tag that the pinch listener later looks up to
 * zoom. Cast follows the lifecycle: onResume fetches the SessionManager and registers
 * CastSessionListener, onPause removes it, and a started session posts an EventBus event, opens
 * ExpandedControlsActivity and finishes this screen. Ads depend on the "ADMIN_BANNER_TYPE" config
 * value: "FACEBOOK" brings an interstitial on every resume, and "ADMOB" lets the in-stream session
 * delivered to instreamListener pass through showInstreamAd, which canShowAd lets act once until
 * back or destroy sets it to true again.
 */
package cast.voirfilmtv.ui.activities;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cast.voirfilmtv.R;
import cast.voirfilmtv.cast.ExpandedControlsActivity;

import com.facebook.ads.Ad;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.AppConfig;
import unnamed.PlayerFragment;
import unnamed.SessionEndedEvent;
import unnamed.SessionStartedEvent;
import unnamed.AdsInitConfig;
import unnamed.AdSession;
import unnamed.AdSessionListener;
import unnamed.AdErrorInfo;
import org.greenrobot.eventbus.EventBus;
import unnamed.AdSdk;
import unnamed.AdContainer;

public class PlayerActivity extends AppCompatActivity {
    /**
     * One fixed instance, so the object removed in onPause is the same one added in onResume.
     */
    public final SessionManagerListener<Session> sessionManagerListener = new CastSessionListener();
    /**
     * Set in onResume from the current cast session and cleared in onPause; null when no session
     * exists or Play Services are unavailable.
     */
    public CastSession castSession;
    /**
     * Stays null while Play Services are unavailable, which is why onPause checks it before use.
     */
    public SessionManager sessionManager;
    public AppConfig appConfig;
    /**
     * Fed every touch by onTouchEvent and reports to PinchZoomListener.
     */
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Only assigned on first creation; after a recreation the fragment manager restores the
     * fragment and this field stays null.
     */
    public PlayerFragment playerFragment;

    public Boolean isLive = false;

    /**
     * Copied from the intent extras in onCreate and handed unchanged to
     * PlayerFragment.newInstance.
     */
    public String
            type,
            title,
            image,
            subtitle,
            refer,
            kind,
            url;
    public int id;
    /**
     * Static, so the value chosen in onCreate is shared by every instance: "USER_ID" when "LOGGED"
     * is "TRUE", otherwise "UNIQUE_ID".
     */
    public static String userId;
    /**
     * Null until instreamListener receives its first session; onResume requests a new one while it
     * is null.
     */
    public AdSession instream;
    /**
     * Starts true; goes false once showInstreamAd acts or the listener's h callback fires, and
     * goes back to true on back press and destroy.
     */
    public boolean canShowAd = true;
    public AdContainer instreamContainer;
    public AdSessionListener instreamListener;
    /**
     * Created lazily on the first showFacebookInterstitial call and reused by later resumes.
     */
    public com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Both checks must pass: a SUCCESS status and an installed APK whose version is at least the
     * version the client library requires.
     */
    public final boolean isPlayServicesAvailable() {
        int statut = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        int versionCode = GoogleApiAvailability.getInstance().getApkVersion(this);
        return statut == ConnectionResult.SUCCESS && versionCode >= GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }

    public CastSession getCastSession() {
        return castSession;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * Follows the cast session; once a session starts, playback moves to ExpandedControlsActivity.
     */
    public class CastSessionListener implements SessionManagerListener<Session> {

        @Override
        public void onSessionSuspended(Session session, int error) {
            Log.d("MYAPP", "onSessionSuspended");
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            Log.d("MYAPP", "onSessionResuming");
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            Log.d("MYAPP", "onSessionEnded");
        }

        /**
         * Posts the event, starts ExpandedControlsActivity, then finishes, so this screen leaves
         * the back stack once casting begins.
         */
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            Log.d("MYAPP", "onSessionStarted");

            // Refresh the menu holding the cast button.
            invalidateOptionsMenu();

            EventBus.getDefault().post(new SessionStartedEvent());
            startActivity(new Intent(PlayerActivity.this, ExpandedControlsActivity.class));
            finish();


        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            Log.d("MYAPP", "onSessionStartFailed");
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            Log.d("MYAPP", "onSessionResumed");

            // Refresh the menu holding the cast button.
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            Log.d("MYAPP", "onSessionResumeFailed");
        }

        @Override
        public void onSessionStarting(Session session) {
            Log.d("MYAPP", "onSessionStarting");
        }

        @Override
        public void onSessionEnding(Session session) {
            Log.d("MYAPP", "onSessionEnding");

            // Posted while the session is ending, so its id can still be read.
            EventBus.getDefault().post(new SessionEndedEvent(session.getSessionId()));

        }
    }



    /**
     * The tag "CustomPlayerFragment" must match the lookup in PinchZoomListener, or that lookup
     * finds nothing.
     */
    public final void addFragment(Fragment fragement) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(
                R.id.main_fragment_container,
                fragement,
                "CustomPlayerFragment");
        ft.commit();
    }

    /**
     * Returning true restarts the scale measurement at each event, so getScaleFactor is the change
     * since the last one; for example 1.04 calls zoomIn, 0.97 calls zoomOut, and exactly 1 calls
     * neither.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            if (detector.getScaleFactor() > 1) {
                PlayerFragment pf = (PlayerFragment) getSupportFragmentManager().findFragmentByTag("CustomPlayerFragment");
                pf.zoomIn();
            }
            if (detector.getScaleFactor() < 1) {

                PlayerFragment pf = (PlayerFragment) getSupportFragmentManager().findFragmentByTag("CustomPlayerFragment");
                pf.zoomOut();
            }
            return true;
        }
    }

    /**
     * If an ad is already loaded it is shown at once; otherwise a load starts and the listener
     * shows the ad when it arrives, while load errors are dropped.
     */
    public final void showFacebookInterstitial() {

        if (interstitialAd == null) {
            AppConfig adminConfig = new AppConfig(this);
            // The placement id comes from the "ADMIN_INTERSTITIAL_FACEBOOK_IDS" config value.
            interstitialAd = new com.facebook.ads.InterstitialAd(this, adminConfig.get("ADMIN_INTERSTITIAL_FACEBOOK_IDS"));
        }

        if (!interstitialAd.isAdLoaded()) {
            com.facebook.ads.InterstitialAdListener fadListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }
            };
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(fadListener)
                            .build());


        } else {
            interstitialAd.show();
        }
    }
    public void checkBannerType() {
        if (new AppConfig(getApplicationContext()).get("ADMIN_BANNER_TYPE").equals("FACEBOOK")) {

        } else {

        }
    }

    /**
     * Acts only under "ADMIN_BANNER_TYPE" "ADMOB" with canShowAd still true; instream must already
     * be set, which holds when called from the listener's i callback after the assignment.
     */
    public final void showInstreamAd() {
        if (appConfig.get("ADMIN_BANNER_TYPE").equals("ADMOB")) {
            if (canShowAd) {
                instream.y();
                canShowAd = false;
            }
        }
    }

    /**
     * Sets canShowAd back to true and releases the held in-stream session before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        canShowAd = true;
        if (instream != null) {
            instream.n();
            instream.p();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the user to install or update Play Services if needed; the result is only logged,
        // and the cast setup below checks availability again itself.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("TAG", "onComplete: Play Services OKAY");
                        } else {
                            Log.d("TAG", " Services OKAY");
                        }
                    }
                });
        // When Play Services are missing or outdated, sessionManager stays null until a resume
        // finds them present, for instance after the prompted update.
        if (isPlayServicesAvailable()) {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        }
        super.onCreate(savedInstanceState);
        appConfig = new AppConfig(getApplicationContext());
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        checkBannerType();
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Gesture detector
        scaleGestureDetector = new ScaleGestureDetector(this, new PinchZoomListener());


        // Creates the shared CastContext, which onResume and onCreateOptionsMenu rely on.
        if (isPlayServicesAvailable()) {
            CastContext.getSharedInstance(this);

        }
        // The extras must hold the keys read below; getString returns null for any string key left
        // out.
        Bundle extras = getIntent().getExtras();
        refer = extras.getString("refer");
        id = extras.getInt("id");
        url = extras.getString("url");
        kind = extras.getString("kind");
        isLive = extras.getBoolean("isLive");
        type = extras.getString("type");
        title = extras.getString("title");
        subtitle = extras.getString("subtitle");
        image = extras.getString("image");


        /**
         * keep the screen on while playing
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On recreation the fragment manager restores the fragment already added, so adding again
        // here would stack a second player under the same tag.
        if (savedInstanceState == null) {
            playerFragment = PlayerFragment.newInstance(refer, getUrl(), isLive, type, title, subtitle, image, id, kind);

            addFragment(playerFragment);

        }


        // userId must be chosen before the ad config below reads it.
        if (appConfig.get("LOGGED").equals("TRUE")) {
            userId = appConfig.get("USER_ID");
        } else {
            userId = appConfig.get("UNIQUE_ID");
        }
        AdsInitConfig cfg = new AdsInitConfig();
        cfg.s(userId);
        cfg.m(true);
        cfg.r("GDPR", true);
        cfg.r("CCPA", true);
        cfg.q("GDPR", appConfig.get("CONSENT"));
        AdSdk.h(this, cfg, "APP_ID_PLACEHOLDER", "ZONE_ID_PLACEHOLDER");


        // The same container is used for the first request in onResume and for every re-request
        // from the listener's e callback.
        instreamContainer = new AdContainer();

        instreamListener = new AdSessionListener() {
            @Override
            public void i(AdSession session) {

                // Keep the delivered ad and show it if allowed
                instream = session;
                showInstreamAd();
            }

            @Override
            public void e(AdSession session) {

                // Request a fresh ad with the same listener and options
                AdSdk.m("ZONE_ID_PLACEHOLDER", this, instreamContainer);
            }

            @Override
            public void j(AdErrorInfo error) {

            }

            @Override
            public void h(AdSession session) {

                // Blocks showInstreamAd for any later delivery until back press or destroy sets
                // canShowAd to true.
                canShowAd = false;
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cast, menu);
        // Binds the cast button to the menu item; invalidateOptionsMenu in CastSessionListener
        // makes this run again.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the held in-stream session, as onBackPressed does, then sets canShowAd to true.
        if (instream != null) {
            instream.n();
            instream.p();
        }
        canShowAd = true;
    }

    @Override
    public void onPause() {
        // Removing the listener here and adding it in onResume keeps it registered only while the
        // screen is in front.
        if (isPlayServicesAvailable() && sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListener);
            castSession = null;
        }
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen tries for another interstitial.
        if (appConfig.get("ADMIN_BANNER_TYPE").equals("FACEBOOK")) {
            showFacebookInterstitial();

        }

        // Request an in-stream ad when none is held yet or the held one has to be reloaded
        if (instream == null || instream.v())
            AdSdk.m("ZONE_ID_PLACEHOLDER", instreamListener, instreamContainer);


        // Fetched again on each resume, so casting becomes usable once Play Services turn up, for
        // instance after the update prompted in onCreate.
        if (isPlayServicesAvailable()) {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionManagerListener);
        }


        // Set again on each resume because onCreate runs only once per instance.
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch goes to the scale detector and is reported as handled.
        scaleGestureDetector.onTouchEvent(ev);
        return true;
    }

}
