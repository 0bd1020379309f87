/*
 * Stand-in set-up, not part of the product: installs every stand-in server of stubs/ and starts the
 * shared loopback servers (StandInServers). The start command and tests call install().
 */
package stubs;

import java.io.IOException;

public final class AllStandIns {
    private AllStandIns() {
    }

    public static synchronized void install() throws IOException {
        // app layer
        stubs.game.GameServer.install();
        // end app layer

        // SDK foundation and logger
        stubs.foundation.LogCollectorServer.install();
        stubs.foundation.CoreServers.install();
        // end SDK foundation and logger

        // push
        stubs.push.PushServers.install();
        // end push

        // iap
        stubs.iap.MobillServer.install();
        // end iap

        // toastgb

        // end toastgb

        // gamebase
        stubs.gbauth.GbAuthStandIns.install();
        stubs.gamebase.GatewayStandIn.install();

        // end gamebase

        StandInServers.start();
    }
}
