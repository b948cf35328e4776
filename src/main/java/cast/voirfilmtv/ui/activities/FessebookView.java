/*
 * A PlayerView that copies every touch event to an optional ScaleGestureDetector before handling
 * the event itself. This lets a pinch and the view's own tap handling work from the same stream of
 * events.
 */
package cast.voirfilmtv.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player's view: every touch also goes to the pinch detector given by setGestureDetector.
 */
public class FessebookView extends PlayerView {
    private ScaleGestureDetector gestureDetector;

    public FessebookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(ScaleGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector's return value is ignored, so the result of the view's normal handling
            // alone decides whether the touch is consumed.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
