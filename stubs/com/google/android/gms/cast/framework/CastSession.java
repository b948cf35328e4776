// Stand-in for the Cast framework (the Play services app and a Cast device are not here).
package com.google.android.gms.cast.framework;

public class CastSession extends Session {
    public CastSession(String sessionId) {
        super(sessionId);
    }
}
