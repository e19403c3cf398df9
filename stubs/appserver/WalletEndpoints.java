/*
 * Part of the server stand-in (see AppServer): the wallet ("Jib"): password, balance moves, transfers, withdrawals to an IBAN or card, IBANs and cards, reports.
 */
package appserver;

final class WalletEndpoints {

    private WalletEndpoints() {
    }

    static void register(AppServer server) {
    }
}
