/*
 * Stand-in set-up of the gamebase auth area, not part of the product: Twitter's OAuth endpoints on
 * the shared servers, and the gateway's auth APIs (GatewayAuthApis) added to the gateway stand-in.
 */
package stubs.gbauth;

import stubs.gamebase.GatewayStandIn;

public final class GbAuthStandIns {
    private static final GatewayStandIn.Api AUTH_APIS = GatewayAuthApis::answer;

    private GbAuthStandIns() {
    }

    public static void install() {
        TwitterStandIn.install();
        GatewayStandIn.addApis(AUTH_APIS);
    }
}
