/*
 * Part of the server stand-in (see AppServer): the top-up history (TransactionReport), computed
 * from the purchases the stand-in recorded.
 */
package appserver;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.Purchase;
import appserver.Store.User;

final class ReportEndpoints {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .withZone(ZoneId.of("Asia/Tehran"));
    private static final String[] OPERATORS = {"همراه اول", "ایرانسل", "رایتل"};

    private ReportEndpoints() {
    }

    static void register(AppServer server) {
        Store store = server.store();
        server.add("TransactionReport", r -> transactions(store, r));
    }

    /**
     * The user's purchases, newest first. 400: no user with this number and password; 404: the
     * user has made no purchase.
     */
    private static Reply transactions(Store store, Request r) {
        if (!r.hasAppToken()) {
            return Reply.status(401);
        }
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null) {
            return Reply.status(400);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Purchase purchase : store.purchases) {
            if (!purchase.number.equals(user.number)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Amount", purchase.amount);
            row.put("transactionID", purchase.transactionId);
            row.put("channelType", channel(purchase.channel));
            row.put("PhoneNumber", purchase.receiver);
            row.put("RequestedDate", DATE.format(Instant.ofEpochMilli(purchase.time)));
            row.put("status", purchase.paid ? "successful" : "unsuccessful");
            row.put("topupName", name(store, purchase));
            row.put("ussdDialer", purchase.number);
            row.put("operator", purchase.operator);
            rows.add(0, row);
        }
        if (rows.isEmpty()) {
            return Reply.status(404);
        }
        return Reply.text(rows);
    }

    /** 1 bank card, 2 wallet, 3 points (0 when nothing paid). */
    private static int channel(String channel) {
        if ("card".equals(channel)) {
            return 1;
        }
        if ("wallet".equals(channel)) {
            return 2;
        }
        return "points".equals(channel) ? 3 : 0;
    }

    /**
     * A package's catalogue title ("null" once the package is no longer in the catalogue), a
     * bill's or a charge's kind and operator.
     */
    private static String name(Store store, Purchase purchase) {
        String operator = OPERATORS[purchase.operator - 1];
        if (!"-1".equals(purchase.packageNo)) {
            JsonObject pack = store.findPackage(purchase.operator, purchase.packageNo, false);
            if (pack == null) {
                pack = store.findPackage(purchase.operator, purchase.packageNo, true);
            }
            return pack == null ? "null" : pack.get("title").getAsString();
        }
        return (purchase.type == 55 ? "قبض " : "شارژ ") + operator;
    }
}
