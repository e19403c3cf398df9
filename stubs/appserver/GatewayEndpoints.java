/*
 * Part of the server stand-in (see AppServer): the bank gateway page a large wallet deposit opens in the browser (SendToBank).
 */
package appserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.User;

final class GatewayEndpoints {

    /** The link the bank sends the browser back to; MainActivity's intent filter takes it. */
    static final String RESULT_LINK = "app555://result";

    private GatewayEndpoints() {
    }

    static void register(AppServer server) {
        Store store = server.store();
        server.add("SendToBank", r -> sendToBank(store, r));
    }

    /**
     * GET SendToBank?ussddialer=N&amount=A, opened in the browser. An unknown number or a bad
     * amount gets no payment page (400). Otherwise the bank asks for a card, which this page can't
     * take: the payment goes to the bank stand-in without one, is declined, and the browser is
     * redirected (302) to the app's result link with "failed".
     */
    private static Reply sendToBank(Store store, Request r) {
        User user = store.users.get(Store.canonical(r.query.get("ussddialer")));
        long amount = PurchaseEndpoints.number(r.query.get("amount"));
        if (user == null || amount <= 0) {
            return Reply.status(400);
        }
        boolean paid = store.payByCard(null, null, amount);
        if (paid) {
            user.wallet += amount;
        }
        String link = RESULT_LINK + "?status=" + (paid ? "success" : "failed")
                + "&ussddialer=" + URLEncoder.encode(user.number, StandardCharsets.UTF_8)
                + "&amount=" + amount;
        return Reply.status(302).header("Location", link);
    }
}
