// Stand-in for the in-stream ad SDK (an ad service that is not here): where a request's ad is placed.
package unnamed;

public class AdContainer {
}
