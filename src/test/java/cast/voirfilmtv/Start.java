/*
 * Runs one activity of the app under Robolectric, configured by system properties, then reports on
 * it. The intent's data and extras and all Media.config calls come before the activity is built.
 * Its lifecycle is then driven to a visible, focused state and Media.step() is looped until time
 * runs out. Only then are the action bar, toast, first WebView and PlayerView, next started
 * activity and a PNG of the decor view read.
 */
package cast.voirfilmtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one activity under Robolectric, the app's host here (see README):
 * -Dactivity=NAME, -Dextra.KEY=VALUE, -Ddata=URI, -Dconfig.KEY=VALUE, -Dseconds=N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "PolicyActivity");
        Intent intent = new Intent();
        if (System.getProperty("data") != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
        }
        // Only keys with the prefix extra. or config. are used; other properties are skipped.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = (String) e.getKey(), value = (String) e.getValue();
            if (key.startsWith("extra.")) {
                key = key.substring(6);
                // Type comes from the text: -Dextra.autoplay=true gives a boolean, -Dextra.id=42
                // the int 42, and TRUE or a ten-digit number stays a String; nine digits at most
                // always fit an int.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            } else if (key.startsWith("config.")) {
                Media.config(key.substring(7), value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("cast.voirfilmtv.ui.activities." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate is left there, never started, resumed or shown.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        }
        Activity activity = controller.get();
        // Default 3 seconds; -Dseconds=10 gives 10000 ms, during which Media.step() runs back to
        // back.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 3);
        while (System.currentTimeMillis() < end) {
            Media.step();
        }
        // Every activity run here must extend AppCompatActivity, or this cast throws.
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        if (bar != null) {
            System.out.println("title: " + bar.getTitle() + (bar.getCustomView() instanceof TextView
                    ? " / " + ((TextView) bar.getCustomView()).getText() : "") + (bar.isShowing() ? "" : " (hidden)"));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        // Only the first match in find()'s order is reported.
        WebView web = find(root, WebView.class);
        if (web != null) {
            System.out.println("web view: " + shadowOf(web).getLastLoadedUrl() + (web.isShown() ? "" : " (hidden)"));
        }
        PlayerView playerView = find(root, PlayerView.class);
        Player player = playerView == null ? null : playerView.getPlayer();
        if (player != null) {
            // State is the raw int, e.g. 3 for Player.STATE_READY.
            System.out.println("player: " + player.getCurrentMediaItem().playbackProperties.uri
                    + " state " + player.getPlaybackState() + " error " + player.getPlayerError());
        }
        // Null when the activity started no other activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? null : started.getComponent()));
        // At least 1x1 because createBitmap rejects zero sizes, which a decor view never laid out
        // has, e.g. after finishing in onCreate.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect, as PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first with each parent before its children, in child index order; the view itself
     * counts, subclasses match, and null means none in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
