/*
 * Part of the server stand-in (see AppServer): the bank gateway page a large wallet deposit opens in the browser (SendToBank).
 */
package appserver;

final class GatewayEndpoints {

    private GatewayEndpoints() {
    }

    static void register(AppServer server) {
    }
}
