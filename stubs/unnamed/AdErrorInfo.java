// Stand-in for the in-stream ad SDK (an ad service that is not here): why a request failed.
package unnamed;

public class AdErrorInfo {
}
