/*
 * Maps each scale step of a pinch gesture to one zoom callback, based on its direction.
 */
package unnamed;

import android.view.ScaleGestureDetector;

/** Turns a pinch into zoom steps: spreading fingers call zoomIn(), closing fingers call zoomOut(). */
public class ScaleListenerAdapter extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ScaleCallback callback;

    public ScaleListenerAdapter(ScaleCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A factor of exactly 1 calls neither method. For example, a finger span growing from 240
        // to 280 gives about 1.17, which calls zoomIn.
        if (detector.getScaleFactor() > 1) {
            callback.zoomIn();
        } else if (detector.getScaleFactor() < 1) {
            callback.zoomOut();
        }
        // Returning true makes the detector measure the next factor from this event's span, so
        // each step compares neighbouring events.
        return true;
    }
}
