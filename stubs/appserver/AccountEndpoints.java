/*
 * Part of the server stand-in (see AppServer): sign-up, the home screen's numbers, the profile,
 * the push token, the version check and the package catalogue.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.User;

final class AccountEndpoints {

    private static final int MAX_WRONG_CODES = 3;

    private AccountEndpoints() {
    }

    static void register(AppServer server) {
        Store store = server.store();
        JsonObject catalogue = store.catalogue;
        server.add("signUpUser", r -> signUp(store, r));
        server.add("validateUser", r -> validate(store, r));
        server.add("VersioningConfig", r -> versioning(store));
        server.add("internetPackagesMCI", r -> mciPackages(catalogue.getAsJsonArray("MCI")));
        server.add("internetPackagesMTN", r -> otherPackages(catalogue.getAsJsonArray("MTN"), "rowInPeriod", "period"));
        server.add("internetPackagesRTL", r -> otherPackages(catalogue.getAsJsonArray("RTL"), "RowInPeriod", "PackageDurationDays"));
        server.add("scores", r -> scores(store, store.user(r.field("number"), r.field("code"))));
        server.add("GetJibBalance", r -> balance(store.user(r.field("number"), r.field("code"))));
        server.add("getSumPoints", r -> points(store, store.user(r.field("UssdDialer"), r.field("code"))));
        server.add("GetProfile", r -> profile(store.user(r.field("ussddialer"), r.field("code"))));
        server.add("AddProfile", r -> saveProfile(store.user(r.field("ussddialer"), r.field("code")), r));
        server.add("setUserFcmToken", r -> pushToken(store, r));
    }

    private static Reply signUp(Store store, Request r) {
        if (!r.hasAppToken()) {
            return Reply.status(401);
        }
        String number = r.field("number");
        if (number == null || !number.matches("09\\d{9}")) {
            return Reply.text(Arrays.asList("false", "شماره موبایل معتبر نیست"));
        }
        String code = store.newCode();
        store.signUpCodes.put(number, code);
        store.wrongCodes.remove(number);
        System.out.println("[server] SMS to " + number + ": sign-up code " + code);
        return Reply.text(Arrays.asList("true", "کد فعال‌سازی پیامک شد"));
    }

    private static Reply validate(Store store, Request r) {
        if (!r.hasAppToken()) {
            return Reply.status(401);
        }
        String number = r.field("number");
        String expected = store.signUpCodes.get(number);
        if (expected == null) {
            return Reply.status(400);
        }
        if (!expected.equals(r.field("code"))) {
            int wrong = store.wrongCodes.merge(number, 1, Integer::sum);
            if (wrong >= MAX_WRONG_CODES) {
                // too many tries: the code is spent, and a new one must be asked for
                store.signUpCodes.remove(number);
                return Reply.status(429);
            }
            return Reply.status(400);
        }
        store.signUpCodes.remove(number);
        store.wrongCodes.remove(number);
        User user = store.users.computeIfAbsent(number, n -> new User(n, store.newPassword()));
        return Reply.text(Map.of("password", user.password));
    }

    private static Reply versioning(Store store) {
        if (store.accessRevoked) {
            return Reply.status(401);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("app_version", store.appVersion);
        config.put("supported_cards", String.valueOf(store.catalogueVersion));
        return Reply.text(config);
    }

    /** MCI's list: an outer array whose element 1 holds the packages, under MCI's own keys. */
    private static Reply mciPackages(JsonArray packages) {
        JsonArray list = new JsonArray();
        for (JsonElement element : packages) {
            JsonObject p = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("RowInPeriod", p.get("row"));
            row.add("PackageType", p.get("id"));
            row.add("PackageCost", p.get("fare"));
            row.add("PackageCostWithVat", p.get("total"));
            row.add("Systems", p.get("sim"));
            row.add("PackageDurationDays", p.get("period"));
            row.add("TitleToShow", p.get("title"));
            row.add("TypeOfPackage", p.get("type"));
            row.add("MainPackageDesc", p.get("description"));
            list.add(row);
        }
        JsonArray outer = new JsonArray();
        outer.add("packages");
        outer.add(list);
        return Reply.text(outer.toString());
    }

    /** Irancell's and Rightel's lists: {"result": [...]}, with the row and period keys each names. */
    private static Reply otherPackages(JsonArray packages, String rowKey, String periodKey) {
        JsonArray list = new JsonArray();
        for (JsonElement element : packages) {
            JsonObject p = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("packageId", p.get("id"));
            row.add("packageId2", p.get("id2"));
            row.add(rowKey, p.get("row"));
            row.add("packageType", p.get("type"));
            row.add("title", p.get("title"));
            row.add("description", p.get("description"));
            row.add("fare", p.get("fare"));
            row.add("total", p.get("total"));
            row.add(periodKey, p.get("period"));
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("result", list);
        return Reply.text(result.toString());
    }

    /** Valid score: the score of the user's paid purchases; invalid: of those not paid. */
    private static Reply scores(Store store, User user) {
        if (user == null) {
            return Reply.status(401);
        }
        Map<String, Object> scores = new LinkedHashMap<>();
        scores.put("valid_score", store.purchaseScore(user.number, true));
        scores.put("invalid_score", store.purchaseScore(user.number, false));
        return Reply.text(Map.of("scores", scores));
    }

    private static Reply balance(User user) {
        return user == null ? Reply.status(401) : Reply.text(Map.of("balance", user.wallet));
    }

    private static Reply points(Store store, User user) {
        return user == null ? Reply.status(401) : Reply.text(Map.of("point", store.pointBalance(user)));
    }

    private static Reply profile(User user) {
        if (user == null) {
            return Reply.status(401);
        }
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("name", user.name);
        profile.put("famil", user.famil);
        profile.put("isMan", user.isMan);
        profile.put("BirthDay", user.birthDay);
        return Reply.text(profile);
    }

    /** BirthDay comes as Gregorian "Y-M-D" and is kept as the "M/D/YYYY" GetProfile answers. */
    private static Reply saveProfile(User user, Request r) {
        if (user == null) {
            return Reply.status(401);
        }
        String[] date = r.field("BirthDay") == null ? new String[0] : r.field("BirthDay").split("-");
        if (date.length != 3 || r.field("name") == null || r.field("famil") == null) {
            return Reply.text(Map.of("res", List.of(0)));
        }
        user.name = r.field("name");
        user.famil = r.field("famil");
        user.isMan = Boolean.parseBoolean(r.field("isMan"));
        user.birthDay = Integer.parseInt(date[1]) + "/" + Integer.parseInt(date[2]) + "/" + Integer.parseInt(date[0]);
        return Reply.text(Map.of("res", List.of(1)));
    }

    private static Reply pushToken(Store store, Request r) {
        User user = store.users.get(Store.canonical(r.field("number")));
        if (user == null || r.field("token") == null) {
            return Reply.status(400);
        }
        user.fcmToken = r.field("token");
        return Reply.text("\"saved\"");
    }
}
