package unnamed;

/** Posted on the EventBus when a cast session starts. */
public class SessionStartedEvent {
}
