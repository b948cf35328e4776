// Stand-in for the Cast framework (the Play services app and a Cast device are not here):
// the full-screen remote control screen, plain here.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows nothing here; the real activity has playback controls.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
