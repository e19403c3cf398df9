/*
 * Part of the server stand-in (see AppServer): the state it keeps in memory, and the in-process
 * calls through which a test arranges what a real deployment would (a funded bank card, a new app
 * version, revoked access).
 */
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> signUpCodes = new HashMap<>();
    final Map<String, Integer> wrongCodes = new HashMap<>();
    final Map<String, BankCard> bankCards = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();

    /** The package catalogue (packages.json): per operator MCI, MTN, RTL. */
    final JsonObject catalogue;

    /** What VersioningConfig answers. */
    String appVersion = "2.7.5";
    int catalogueVersion = 1;
    boolean accessRevoked;
    boolean down;

    Store() {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("packages.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("packages.json", e);
        }
    }

    /** The package of this operator (1 MCI, 2 MTN, 3 RTL) whose id (or postpaid id) is given. */
    JsonObject findPackage(int operator, String id, boolean postpaid) {
        String[] names = {"MCI", "MTN", "RTL"};
        if (operator < 1 || operator > 3) {
            return null;
        }
        for (JsonElement element : catalogue.getAsJsonArray(names[operator - 1])) {
            JsonObject p = element.getAsJsonObject();
            String key = p.get(postpaid ? "id2" : "id").getAsString();
            if (key.equals(id) && !key.equals("0")) {
                return p;
            }
        }
        return null;
    }

    /** One registered user, found by the number in its canonical "09…" form. */
    static final class User {
        final String number;
        final String password;
        String fcmToken;
        String name = "";
        String famil = "";
        boolean isMan = true;
        String birthDay = "1/1/1900";
        long wallet;
        /** Rials of points spent (negative); pointBalance adds the points earned. */
        long points;

        User(String number, String password) {
            this.number = number;
            this.password = password;
        }
    }

    /** One purchase the server handled, paid or not. */
    static final class Purchase {
        String number;
        String receiver;
        long amount;
        int type;
        int operator;
        String packageNo;
        String channel;
        boolean paid;
        long transactionId;
        long reference;
        long time;
    }

    /** A card at the bank stand-in: only a test's own call opens one (fundCard). */
    static final class BankCard {
        final String pin;
        long balance;

        BankCard(String pin, long balance) {
            this.pin = pin;
            this.balance = balance;
        }
    }

    /**
     * The bank stand-in: takes the amount from the card when the card exists, the PIN is right and
     * the balance covers it; declines otherwise (every card a test did not fund).
     */
    boolean payByCard(String pan, String pin, long amount) {
        BankCard card = pan == null ? null : bankCards.get(pan.replace("-", ""));
        if (card == null || !card.pin.equals(pin) || card.balance < amount || amount <= 0) {
            return false;
        }
        card.balance -= amount;
        return true;
    }

    /** "09121234567", "9121234567" and 9121234567 all name the same user. */
    static String canonical(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.trim().replaceFirst("^0+", "");
        return digits.matches("9\\d{9}") ? "0" + digits : null;
    }

    /**
     * The purchase score: a point for each whole thousand rials of each of the user's purchases
     * (at least one), as the app counts it locally; of the paid ones, or of those not paid.
     */
    long purchaseScore(String number, boolean paid) {
        long score = 0;
        for (Purchase purchase : purchases) {
            if (purchase.number.equals(number) && purchase.paid == paid) {
                score += Math.max(1, purchase.amount / 1000);
            }
        }
        return score;
    }

    /** The rials a prediction point is worth when spent. */
    static final long RIALS_PER_POINT = 1000;

    /**
     * The points a user can spend, in rials as the app spends them: RIALS_PER_POINT for each point
     * earned by predictions, less those spent (User.points).
     */
    long pointBalance(User user) {
        return FootballEndpoints.of(this).predictionPoints(user.number) * RIALS_PER_POINT + user.points;
    }

    /** The user with this number whose password is pass, or null. */
    User user(String number, String pass) {
        User user = users.get(canonical(number));
        return user != null && user.password.equals(pass) ? user : null;
    }

    String newCode() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    String newPassword() {
        return String.valueOf(100000000 + random.nextInt(900000000));
    }

    long newId() {
        return 1_000_000L + random.nextInt(9_000_000);
    }

    /** The code sent by SMS for this number (the stand-in writes it to its output). */
    public synchronized String signUpCode(String number) {
        return signUpCodes.get(canonical(number));
    }

    /** The push token the app last registered for this number. */
    public synchronized String pushToken(String number) {
        User user = users.get(canonical(number));
        return user == null ? null : user.fcmToken;
    }

    /** A test's own call: a bank card with this number, PIN and balance exists at the bank. */
    public synchronized void fundCard(String pan, String pin, long balance) {
        bankCards.put(pan, new BankCard(pin, balance));
    }

    /** What is left on a card at the bank. */
    public synchronized long cardBalance(String pan) {
        BankCard card = bankCards.get(pan);
        return card == null ? 0 : card.balance;
    }

    /** A test's own call: the version and catalogue version VersioningConfig answers. */
    public synchronized void release(String appVersion, int catalogueVersion) {
        this.appVersion = appVersion;
        this.catalogueVersion = catalogueVersion;
    }

    /** A test's own call: the service refuses this app (VersioningConfig answers 401). */
    public synchronized void revokeAccess(boolean revoked) {
        this.accessRevoked = revoked;
    }

    /** A test's own call: the server drops every connection unanswered, as when the network is down. */
    public synchronized void outage(boolean down) {
        this.down = down;
    }

    // In-process calls of the later areas go above their own marker line, one area each.
    /** The reference of the last purchase for this receiver, paid or not; 0 when there is none. */
    public synchronized long lastPurchaseReference(String receiver) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).receiver.equals(canonical(receiver))) {
                return purchases.get(i).reference;
            }
        }
        return 0;
    }

    // -- charge --
    /**
     * The packages bought for this receiver, oldest first, each as "packageNo paid reference" or
     * "packageNo declined reference".
     */
    public synchronized List<String> packagePurchases(String receiver) {
        List<String> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.receiver.equals(canonical(receiver)) && !purchase.packageNo.equals("-1")) {
                bought.add(purchase.packageNo + (purchase.paid ? " paid " : " declined ") + purchase.reference);
            }
        }
        return bought;
    }

    // -- packages --
    /**
     * A test's own call: dinars paid into this user's Iraqi-dinar wallet outside the app (the app
     * has no dinar deposit).
     */
    public synchronized void fundDinarWallet(String number, long dinars) {
        WalletEndpoints.fundDinars(this, number, dinars);
    }

    // -- wallet --
    /**
     * A test's own call: the football calendar (games, voting windows, results, campaigns) moves on
     * by this much, or back for a negative time.
     */
    public synchronized void footballTimePasses(java.time.Duration time) {
        FootballEndpoints.of(this).timePasses(time);
    }

    // -- football --
    // -- reports --
    // -- shell --
}
