/*
 * Part of the server stand-in (see AppServer): the top-up history (TransactionReport).
 */
package appserver;

final class ReportEndpoints {

    private ReportEndpoints() {
    }

    static void register(AppServer server) {
    }
}
