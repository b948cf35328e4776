package cast.voirfilmtv.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The remote control screen shown while a cast session plays.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
