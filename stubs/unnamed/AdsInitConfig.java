// Stand-in for the in-stream ad SDK (an ad service that is not here): the settings it is configured with.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AdsInitConfig {
    public String userId;
    public boolean logging;
    public final Map<String, Boolean> regulations = new HashMap<>();
    public final Map<String, String> consents = new HashMap<>();

    public void s(String userId) {
        this.userId = userId;
    }

    public void m(boolean logging) {
        this.logging = logging;
    }

    public void r(String regulation, boolean applies) {
        regulations.put(regulation, applies);
    }

    public void q(String regulation, String consent) {
        consents.put(regulation, consent);
    }
}
