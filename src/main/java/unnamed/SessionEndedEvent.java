/*
 * Carries the ending session's id to EventBus subscribers.
 */
package unnamed;

/** Posted on the EventBus when a cast session is ending. */
public class SessionEndedEvent {
    public final String sessionId;

    public SessionEndedEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
