/*
 * Part of the server stand-in (see AppServer): buying charge, packages and bills (Services,
 * ServicesPostpaidPackages), paid from the wallet, from points or by a bank card at the bank
 * stand-in, and the wallet deposit by card (IncreaseCreditService).
 */
package appserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.Purchase;
import appserver.Store.User;

final class PurchaseEndpoints {

    private PurchaseEndpoints() {
    }

    static void register(AppServer server) {
        Store store = server.store();
        server.add("Services", r -> purchase(store, r, false));
        server.add("ServicesPostpaidPackages", r -> purchase(store, r, true));
        server.add("IncreaseCreditService", r -> deposit(store, r));
    }

    /**
     * res = [status, message, reference, transaction id]: "1" paid, "-1" declined, "0" refused
     * before payment (a bad number, amount, operator or package).
     */
    private static Reply purchase(Store store, Request r, boolean postpaid) {
        User user = store.user(r.field("UssdDialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        String receiver = Store.canonical(r.field("PhoneNumber"));
        long amount = number(r.field("Amount"));
        int operator = (int) number(r.field("Oprator"));
        String packageNo = r.field("PackageNo");
        if (receiver == null) {
            return result("0", "شماره گیرنده معتبر نیست", 0, 0);
        }
        if (amount <= 0 || operator < 1 || operator > 3) {
            return result("0", "مبلغ یا اپراتور نامعتبر است", 0, 0);
        }
        boolean isPackage = packageNo != null && !packageNo.equals("-1");
        if (isPackage) {
            JsonObject pack = store.findPackage(operator, packageNo, postpaid);
            if (pack == null || pack.get("total").getAsLong() != amount) {
                return result("0", "بسته انتخاب شده یافت نشد", 0, 0);
            }
        } else if (postpaid) {
            return result("0", "بسته انتخاب شده یافت نشد", 0, 0);
        }

        Purchase purchase = new Purchase();
        purchase.number = user.number;
        purchase.receiver = receiver;
        purchase.amount = amount;
        purchase.type = (int) number(r.field("MehodType"));
        purchase.operator = operator;
        purchase.packageNo = isPackage ? packageNo : "-1";
        purchase.reference = store.newId();
        purchase.transactionId = store.purchases.size() + 1;
        purchase.time = System.currentTimeMillis();
        String pan = r.field("PAN");
        String message;
        if (pan == null || pan.isEmpty()) {
            if (user.wallet >= amount) {
                user.wallet -= amount;
                purchase.channel = "wallet";
                purchase.paid = true;
            } else if (store.pointBalance(user) >= amount) {
                user.points -= amount;
                purchase.channel = "points";
                purchase.paid = true;
            }
            message = purchase.paid ? "خرید با موفقیت انجام شد" : "موجودی جیب یا امتیاز شما کافی نیست";
        } else {
            purchase.channel = "card";
            purchase.paid = store.payByCard(pan, r.field("PIN"), amount);
            message = purchase.paid ? "خرید با موفقیت انجام شد" : "پرداخت توسط بانک پذیرفته نشد";
        }
        store.purchases.add(purchase);
        return result(purchase.paid ? "1" : "-1", message, purchase.reference, purchase.transactionId);
    }

    private static Reply result(String status, String message, long reference, long transactionId) {
        return Reply.text(Map.of("res", Arrays.asList(status, message, String.valueOf(reference), String.valueOf(transactionId))));
    }

    /** A wallet deposit by card: the bank pays, the wallet grows. */
    private static Reply deposit(Store store, Request r) {
        User user = store.user(r.field("Dialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        long amount = number(r.field("Amount"));
        boolean paid = amount > 0 && store.payByCard(r.field("PAN"), r.field("PIN2"), amount);
        if (paid) {
            user.wallet += amount;
            WalletEndpoints.recordDeposit(user.number, amount, store.newId());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("paid", paid);
        result.put("message", paid ? "موجودی جیب شما افزایش یافت" : "پرداخت توسط بانک پذیرفته نشد");
        result.put("balance", user.wallet);
        return Reply.object(result);
    }

    static long number(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
