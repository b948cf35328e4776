package unnamed;

import android.view.ScaleGestureDetector;

/** Turns a pinch into zoom steps: spreading fingers call a(), closing fingers call b(). */
public class ScaleListenerAdapter extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ScaleCallback callback;

    public ScaleListenerAdapter(ScaleCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.getScaleFactor() > 1) {
            callback.a();
        } else if (detector.getScaleFactor() < 1) {
            callback.b();
        }
        return true;
    }
}
