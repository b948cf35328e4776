/*
 * Takes the zoom requests that ScaleListenerAdapter gets from a pinch.
 */
package unnamed;

/** What a pinch asks for: zoomIn() zooms in, zoomOut() zooms out. */
public interface ScaleCallback {
    void zoomIn();

    void zoomOut();
}
