/*
 * Stand-in set-up of the gamebase auth area, not part of the product: Twitter's OAuth endpoints on
 * the shared servers. The gateway's auth APIs (GatewayAuthApis) answer inside the gateway stand-in.
 */
package stubs.gbauth;

public final class GbAuthStandIns {
    private GbAuthStandIns() {
    }

    public static void install() {
        TwitterStandIn.install();
    }
}
