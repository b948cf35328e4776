// Stand-in for the in-stream ad SDK (an ad service that is not here): i delivered, h opened, e closed, j failed.
package unnamed;

public interface AdSessionListener {
    void i(AdSession session);

    void h(AdSession session);

    void e(AdSession session);

    void j(AdErrorInfo error);
}
