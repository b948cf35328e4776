package unnamed;

/** What a pinch asks for: a() zooms in, b() zooms out. */
public interface ScaleCallback {
    void a();

    void b();
}
