// Stand-in for the Cast framework (the Play services app and a Cast device are not here):
// keeps the listeners it is given; with no device there is no current session.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    public final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        // Always null; the real one returns any connected Cast session.
        return null;
    }
}
