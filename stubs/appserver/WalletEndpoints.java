/*
 * Part of the server stand-in (see AppServer): the wallet ("Jib"): password, balance moves, transfers, withdrawals to an IBAN or card, IBANs and cards, reports.
 *
 * Each user's rial wallet is Store.User.wallet; its moves are kept here: transfers, withdrawals and
 * (from Store.purchases) purchases paid from the wallet, and the card deposits that
 * IncreaseCreditService (PurchaseEndpoints) reports here. The Iraqi-dinar wallet has no deposit in the app; a test's own call
 * (Store.fundDinarWallet) pays dinars in, and its balance is the sum of its moves.
 *
 * IBAN and card inquiries answer from what was registered (AddIBANService, AddCardService), by
 * anyone. A number no one registered is looked up by a plain rule: it must be well formed (IBAN
 * check digits, card Luhn digit) and of a known bank (the IBAN's 3-digit bank code, the card's
 * 6-digit BIN); the bank is named from that code and the owner is unknown ("نامشخص").
 */
package appserver;

import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import appserver.AppServer.Reply;
import appserver.AppServer.Request;
import appserver.Store.Purchase;
import appserver.Store.User;

final class WalletEndpoints {

    /** WalletTypeID: the rial wallet and the Iraqi-dinar wallet. */
    static final int RIAL = 1;
    static final int DINAR = 2;
    /** Currency of the dinar rows: ISO 4217 number of the Iraqi dinar. */
    static final int IQD = 368;
    /** ActionID of a row. */
    static final int DEPOSIT = 1;
    static final int TRANSFER = 2;
    static final int TO_IBAN = 3;
    static final int TO_CARD = 4;
    static final int PURCHASE = 5;
    static final int OTHER = 6;
    /** Channel of a row: the Android app. */
    static final int APP = 1;
    static final long MAX_WITHDRAWAL = 2_000_000;

    static final String UNKNOWN = "نامشخص";
    /** The texts the app looks for to offer registering an IBAN or a card. */
    static final String NO_IBAN = "شماره شبای گیرنده وجود ندارد! لطفا شماره شبای حساب خود را ثبت نمایید.";
    static final String NO_CARD = "کارتی ثبت نشده است. شماره کارت خود را جهت واریز اعتبار جیب 555 به آن وارد نمایید.";

    /** Wallet passwords, by canonical number. */
    private static final Map<String, String> passwords = new HashMap<>();
    /** Each user's recorded wallet moves, oldest first. */
    private static final Map<String, List<Move>> moves = new HashMap<>();
    /** The IBAN and the card each user registered. */
    private static final Map<String, Account> ibans = new HashMap<>();
    private static final Map<String, Account> cards = new HashMap<>();
    /** UserID of the report rows: users numbered as the wallet first sees them. */
    private static final Map<String, Integer> userIds = new HashMap<>();

    private static final Map<String, String> IBAN_BANKS = Map.ofEntries(
            Map.entry("011", "بانک صنعت و معدن"), Map.entry("012", "بانک ملت"),
            Map.entry("013", "بانک رفاه کارگران"), Map.entry("014", "بانک مسکن"),
            Map.entry("015", "بانک سپه"), Map.entry("016", "بانک کشاورزی"),
            Map.entry("017", "بانک ملی"), Map.entry("018", "بانک تجارت"),
            Map.entry("019", "بانک صادرات"), Map.entry("020", "بانک توسعه صادرات"),
            Map.entry("021", "پست بانک ایران"), Map.entry("022", "بانک توسعه تعاون"),
            Map.entry("053", "بانک کارآفرین"), Map.entry("054", "بانک پارسیان"),
            Map.entry("055", "بانک اقتصاد نوین"), Map.entry("056", "بانک سامان"),
            Map.entry("057", "بانک پاسارگاد"), Map.entry("058", "بانک سرمایه"),
            Map.entry("059", "بانک سینا"), Map.entry("060", "بانک قرض‌الحسنه مهر ایران"),
            Map.entry("061", "بانک شهر"), Map.entry("062", "بانک آینده"),
            Map.entry("063", "بانک انصار"), Map.entry("064", "بانک گردشگری"),
            Map.entry("066", "بانک دی"), Map.entry("069", "بانک ایران زمین"));

    private static final Map<String, String> CARD_BANKS = Map.ofEntries(
            Map.entry("603799", "بانک ملی"), Map.entry("589210", "بانک سپه"),
            Map.entry("603769", "بانک صادرات"), Map.entry("610433", "بانک ملت"),
            Map.entry("627353", "بانک تجارت"), Map.entry("589463", "بانک رفاه کارگران"),
            Map.entry("603770", "بانک کشاورزی"), Map.entry("628023", "بانک مسکن"),
            Map.entry("627648", "بانک توسعه صادرات"), Map.entry("627961", "بانک صنعت و معدن"),
            Map.entry("627760", "پست بانک ایران"), Map.entry("502908", "بانک توسعه تعاون"),
            Map.entry("627412", "بانک اقتصاد نوین"), Map.entry("622106", "بانک پارسیان"),
            Map.entry("502229", "بانک پاسارگاد"), Map.entry("627488", "بانک کارآفرین"),
            Map.entry("621986", "بانک سامان"), Map.entry("639346", "بانک سینا"),
            Map.entry("639607", "بانک سرمایه"), Map.entry("502806", "بانک شهر"),
            Map.entry("502938", "بانک دی"), Map.entry("636214", "بانک آینده"),
            Map.entry("505785", "بانک ایران زمین"), Map.entry("505416", "بانک گردشگری"),
            Map.entry("606373", "بانک قرض‌الحسنه مهر ایران"), Map.entry("627381", "بانک انصار"));

    private WalletEndpoints() {
    }

    /** One move of a wallet: signed amount (negative = out), the other phone for a transfer. */
    static final class Move {
        int action;
        int walletType;
        long amount;
        String phone;
        long reference;
        long time;
    }

    /** A registered IBAN or card: its number, owner and bank. */
    static final class Account {
        String number;
        String ownerName;
        String ownerFamily;
        String bankName;
        String bankCode;
    }

    static void register(AppServer server) {
        Store store = server.store();
        server.add("CheckExistsWalletPasswordService", r -> withUser(store, r, u -> Reply.text(Map.of("HasPassword", passwords.containsKey(u.number)))));
        server.add("CheckWalletPasswordService", r -> withUser(store, r, u -> checkPassword(u, r)));
        server.add("AddWalletPasswordService", r -> withUser(store, r, u -> savePassword(u, r)));
        server.add("DeleteWalletPasswordService", r -> withUser(store, r, WalletEndpoints::deletePassword));
        server.add("PhonesToChargeListService", r -> withUser(store, r, u -> recentNumbers(store, u)));
        server.add("SwitchCreditService", r -> withUser(store, r, u -> Reply.object(Map.of("message", transfer(store, u, r, RIAL)))));
        server.add("SwitchCurrencyCreditService", r -> withUser(store, r, u -> Reply.text(Map.of("messageDesc", transfer(store, u, r, DINAR)))));
        server.add("GetWalletOnlineCurrencySum", r -> withUser(store, r, u -> Reply.text(Map.of("creditInDinar", dinars(u.number)))));
        server.add("WalletIBANInfoService", r -> withUser(store, r, WalletEndpoints::ibanInfo));
        server.add("CashOutService", r -> withUser(store, r, u -> Reply.object(Map.of("message", cashOut(store, u, r)))));
        server.add("WalletCardInfoService", r -> withUser(store, r, WalletEndpoints::cardInfo));
        server.add("CardTransferService", r -> withUser(store, r, u -> Reply.object(Map.of("message", cardTransfer(store, u, r)))));
        server.add("IBANInqueryService", r -> withUser(store, r, u -> ibanInquiry(r.field("IBAN"))));
        server.add("AddIBANService", r -> withUser(store, r, u -> addIban(u, r)));
        server.add("CardInqueryService", r -> withUser(store, r, u -> cardInquiry(r.field("PAN"))));
        server.add("AddCardService", r -> withUser(store, r, u -> addCard(u, r)));
        server.add("WalletReportCashInService", r -> withUser(store, r, u -> report(store, u, RIAL, DEPOSIT)));
        server.add("WalletReportCashOutService", r -> withUser(store, r, u -> report(store, u, RIAL, TO_IBAN, TO_CARD, PURCHASE, OTHER)));
        server.add("WalletReportTransferService", r -> withUser(store, r, u -> report(store, u, RIAL, TRANSFER)));
        server.add("WalletReportCurrencyTrsTransfer", r -> withUser(store, r, u -> report(store, u, DINAR, TRANSFER)));
    }

    /** Every wallet call names the user by Dialer and pass, with the app token; 401 otherwise. */
    private static Reply withUser(Store store, Request r, Function<User, Reply> handler) {
        User user = store.user(r.field("Dialer"), r.field("pass"));
        if (user == null || !r.hasAppToken()) {
            return Reply.status(401);
        }
        return handler.apply(user);
    }

    /** A test's own call (Store.fundDinarWallet): dinars paid into the user's dinar wallet. */
    static void fundDinars(Store store, String number, long dinars) {
        User user = store.users.get(Store.canonical(number));
        if (user == null || dinars <= 0) {
            throw new IllegalArgumentException("no such user or amount: " + number + " " + dinars);
        }
        record(user.number, DEPOSIT, DINAR, dinars, null, store.newId());
    }

    private static Reply checkPassword(User user, Request r) {
        String typed = r.field("WalletPassword");
        String stored = passwords.get(user.number);
        return Reply.text(Map.of("IsOkPassword", stored != null && stored.equals(typed)));
    }

    /** Adds the password, or replaces the one there is. */
    private static Reply savePassword(User user, Request r) {
        String password = r.field("WalletPassword");
        if (password == null || password.isEmpty()) {
            return Reply.status(400);
        }
        String old = passwords.put(user.number, password);
        return Reply.text(Map.of("Result", old == null ? "گذرواژه جیب ثبت شد" : "گذرواژه جیب تغییر کرد"));
    }

    private static Reply deletePassword(User user) {
        String old = passwords.remove(user.number);
        return Reply.text(Map.of("Result", old == null ? "گذرواژه ای برای جیب ثبت نشده است" : "گذرواژه جیب حذف شد"));
    }

    /**
     * The numbers the user last charged or sent credit to (paid purchases, transfers), newest
     * first, each once, at most ten, without the leading 0.
     */
    private static Reply recentNumbers(Store store, User user) {
        List<Move> sent = new ArrayList<>();
        for (Purchase purchase : store.purchases) {
            if (purchase.number.equals(user.number) && purchase.paid) {
                sent.add(move(PURCHASE, RIAL, -purchase.amount, purchase.receiver, purchase.reference, purchase.time));
            }
        }
        for (Move move : movesOf(user.number)) {
            if (move.action == TRANSFER && move.amount < 0) {
                sent.add(move);
            }
        }
        sent.sort(Comparator.comparingLong((Move m) -> m.time).reversed());
        Set<String> numbers = new LinkedHashSet<>();
        for (Move move : sent) {
            if (numbers.size() < 10) {
                numbers.add(move.phone.substring(1));
            }
        }
        return Reply.text(new ArrayList<>(numbers));
    }

    /** Credit from one user's wallet (rial or dinar) to another user's; the reply's text. */
    private static String transfer(Store store, User user, Request r, int walletType) {
        User receiver = store.users.get(Store.canonical(r.field("PhoneToCharge")));
        long amount = PurchaseEndpoints.number(r.field("Amount"));
        if (receiver == null) {
            return "شماره گیرنده در 555 ثبت نام نکرده است";
        }
        if (receiver == user) {
            return "انتقال به شماره خودتان ممکن نیست";
        }
        if (amount <= 0) {
            return "مبلغ انتقال معتبر نیست";
        }
        long balance = walletType == RIAL ? user.wallet : dinars(user.number);
        if (balance < amount) {
            return walletType == RIAL ? "موجودی جیب کافی نیست" : "موجودی جیب دینار کافی نیست";
        }
        if (walletType == RIAL) {
            user.wallet -= amount;
            receiver.wallet += amount;
        }
        long reference = store.newId();
        record(user.number, TRANSFER, walletType, -amount, receiver.number, reference);
        record(receiver.number, TRANSFER, walletType, amount, user.number, reference);
        return String.format("مبلغ %,d %s به %s منتقل شد. کد پیگیری: %d",
                amount, walletType == RIAL ? "ریال" : "دینار", receiver.number, reference);
    }

    private static long dinars(String number) {
        long sum = 0;
        for (Move move : movesOf(number)) {
            if (move.walletType == DINAR) {
                sum += move.amount;
            }
        }
        return sum;
    }

    private static Reply ibanInfo(User user) {
        Account iban = ibans.get(user.number);
        Map<String, Object> info = new LinkedHashMap<>();
        if (iban == null) {
            info.put("message", NO_IBAN);
        } else {
            info.put("ownerName", iban.ownerName + " " + iban.ownerFamily);
            info.put("bankName", iban.bankName);
            info.put("iban", iban.number);
            // the account number is the IBAN's last 19 digits, without the leading zeros
            info.put("accountNumber", iban.number.substring(7).replaceFirst("^0+(?=.)", ""));
            info.put("branch", UNKNOWN);
        }
        return Reply.object(info);
    }

    private static Reply cardInfo(User user) {
        Account card = cards.get(user.number);
        Map<String, Object> info = new LinkedHashMap<>();
        if (card == null) {
            info.put("message", NO_CARD);
        } else {
            info.put("ownerName", card.ownerFamily);
            info.put("bankName", card.bankName);
            info.put("cardNumber", card.number);
        }
        return Reply.object(info);
    }

    /** From the wallet to the registered IBAN, 1,000 to 2,000,000 rials. */
    private static String cashOut(Store store, User user, Request r) {
        Account iban = ibans.get(user.number);
        long amount = PurchaseEndpoints.number(r.field("Amount"));
        if (iban == null) {
            return NO_IBAN;
        }
        if (amount < 1000 || amount > MAX_WITHDRAWAL) {
            return "مبلغ درخواستی باید بین هزار تا دو میلیون ریال باشد";
        }
        if (user.wallet < amount) {
            return "موجودی جیب کافی نیست";
        }
        user.wallet -= amount;
        long reference = store.newId();
        record(user.number, TO_IBAN, RIAL, -amount, null, reference);
        return String.format("درخواست واریز %,d ریال به شبای %s ثبت شد. کد پیگیری: %d", amount, iban.number, reference);
    }

    /** From the wallet to the registered card, 5,000 to 2,000,000 rials; the bank stand-in's card grows. */
    private static String cardTransfer(Store store, User user, Request r) {
        Account card = cards.get(user.number);
        long amount = PurchaseEndpoints.number(r.field("Amount"));
        if (card == null) {
            return NO_CARD;
        }
        if (amount < 5000 || amount > MAX_WITHDRAWAL) {
            return "مبلغ درخواستی باید بین پنج هزار تا دو میلیون ریال باشد";
        }
        if (user.wallet < amount) {
            return "موجودی جیب کافی نیست";
        }
        user.wallet -= amount;
        Store.BankCard bankCard = store.bankCards.get(card.number);
        if (bankCard != null) {
            bankCard.balance += amount;
        }
        long reference = store.newId();
        record(user.number, TO_CARD, RIAL, -amount, null, reference);
        return String.format("مبلغ %,d ریال به کارت %s واریز شد. کد پیگیری: %d", amount, card.number, reference);
    }

    /** BankInfo of an IBAN: as registered, or by the rule for one no one registered. */
    private static Reply ibanInquiry(String number) {
        Account iban = lookUpIban(number);
        if (iban == null) {
            return Reply.object(Map.of("errorMessage", "شماره شبا معتبر نیست"));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ownerName", iban.ownerName);
        info.put("ownerFamily", iban.ownerFamily);
        info.put("bankName", iban.bankName);
        info.put("bankCode", iban.bankCode);
        return Reply.object(info);
    }

    private static Account lookUpIban(String number) {
        if (number == null || !number.matches("IR\\d{24}")
                || new BigInteger(number.substring(4) + "1827" + number.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue() != 1) {
            return null;
        }
        for (Account registered : ibans.values()) {
            if (registered.number.equals(number)) {
                return registered;
            }
        }
        String code = number.substring(4, 7);
        if (!IBAN_BANKS.containsKey(code)) {
            return null;
        }
        Account iban = new Account();
        iban.number = number;
        iban.ownerName = UNKNOWN;
        iban.ownerFamily = UNKNOWN;
        iban.bankName = IBAN_BANKS.get(code);
        iban.bankCode = code;
        return iban;
    }

    /**
     * Registers the IBAN for the user with the owner and bank the app sends (AccountNumber, Name,
     * Bank, AccountComment carry owner name, family, bank and bank code), or the inquiry's where it
     * sends none.
     */
    private static Reply addIban(User user, Request r) {
        Account found = lookUpIban(r.field("IBAN"));
        if (found == null) {
            return Reply.status(400);
        }
        Account iban = new Account();
        iban.number = found.number;
        iban.ownerName = orElse(r.field("AccountNumber"), found.ownerName);
        iban.ownerFamily = orElse(r.field("Name"), found.ownerFamily);
        iban.bankName = orElse(r.field("Bank"), found.bankName);
        iban.bankCode = orElse(r.field("AccountComment"), found.bankCode);
        ibans.put(user.number, iban);
        return Reply.object(Map.of("message", "شماره شبا " + iban.number + " ثبت شد"));
    }

    /** BankInfo of a card: the owner (as ownerFamily, which the app shows) and the bank. */
    private static Reply cardInquiry(String pan) {
        Account card = lookUpCard(pan);
        if (card == null) {
            return Reply.object(Map.of("errorMessage", "شماره کارت معتبر نیست"));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ownerFamily", card.ownerFamily);
        info.put("bankName", card.bankName);
        return Reply.object(info);
    }

    private static Account lookUpCard(String pan) {
        if (pan == null || !pan.matches("\\d{16}") || !luhn(pan)) {
            return null;
        }
        for (Account registered : cards.values()) {
            if (registered.number.equals(pan)) {
                return registered;
            }
        }
        String bin = pan.substring(0, 6);
        if (!CARD_BANKS.containsKey(bin)) {
            return null;
        }
        Account card = new Account();
        card.number = pan;
        card.ownerFamily = UNKNOWN;
        card.bankName = CARD_BANKS.get(bin);
        card.bankCode = bin;
        return card;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Registers the card for the user with the owner the app sends (Name). */
    private static Reply addCard(User user, Request r) {
        Account found = lookUpCard(r.field("PAN"));
        if (found == null) {
            return Reply.status(400);
        }
        Account card = new Account();
        card.number = found.number;
        card.ownerFamily = orElse(r.field("Name"), found.ownerFamily);
        card.bankName = found.bankName;
        card.bankCode = found.bankCode;
        cards.put(user.number, card);
        // the app shows errorMessage as the text of a successful registration
        return Reply.object(Map.of("errorMessage", "کارت " + card.number + " ثبت شد"));
    }

    /**
     * The rows of one wallet with these actions, newest first: {"data": [rows]}, or
     * {"messageDesc": text} when there are none.
     */
    private static Reply report(Store store, User user, int walletType, int... actions) {
        List<Move> rows = new ArrayList<>();
        for (Move move : movesOf(user.number)) {
            if (move.walletType == walletType && has(actions, move.action)) {
                rows.add(move);
            }
        }
        if (walletType == RIAL && has(actions, PURCHASE)) {
            rows.addAll(walletPurchases(store, user));
        }
        if (rows.isEmpty()) {
            return Reply.text(Map.of("messageDesc", "تراکنشی یافت نشد"));
        }
        rows.sort(Comparator.comparingLong((Move m) -> m.time).reversed());
        int userId = userIds.computeIfAbsent(user.number, n -> userIds.size() + 1);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Move move : rows) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ActionID", move.action);
            row.put("Amount", move.amount);
            row.put("Channel", APP);
            row.put("DateAdded", LocalDateTime.ofInstant(Instant.ofEpochMilli(move.time), ZoneId.systemDefault()).format(format));
            row.put("RefID", move.reference);
            row.put("WalletTypeID", walletType);
            row.put("UserID", userId);
            row.put("WalletID", userId * 2 - (walletType == RIAL ? 1 : 0));
            if (move.phone != null) {
                row.put("Phone", move.phone);
            }
            if (walletType == DINAR) {
                row.put("Currency", IQD);
            }
            data.add(row);
        }
        return Reply.text(Map.of("data", data));
    }

    private static boolean has(int[] actions, int action) {
        for (int a : actions) {
            if (a == action) {
                return true;
            }
        }
        return false;
    }

    private static List<Move> walletPurchases(Store store, User user) {
        List<Move> paid = new ArrayList<>();
        for (Purchase purchase : store.purchases) {
            if (purchase.number.equals(user.number) && purchase.paid && "wallet".equals(purchase.channel)) {
                paid.add(move(PURCHASE, RIAL, -purchase.amount, null, purchase.reference, purchase.time));
            }
        }
        return paid;
    }

    /** A card deposit paid by IncreaseCreditService (PurchaseEndpoints). */
    static void recordDeposit(String number, long amount, long reference) {
        record(number, DEPOSIT, RIAL, amount, null, reference);
    }

    private static List<Move> movesOf(String number) {
        return moves.computeIfAbsent(number, n -> new ArrayList<>());
    }

    private static void record(String number, int action, int walletType, long amount, String phone, long reference) {
        movesOf(number).add(move(action, walletType, amount, phone, reference, System.currentTimeMillis()));
    }

    private static Move move(int action, int walletType, long amount, String phone, long reference, long time) {
        Move move = new Move();
        move.action = action;
        move.walletType = walletType;
        move.amount = amount;
        move.phone = phone;
        move.reference = reference;
        move.time = time;
        return move;
    }

    private static String orElse(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }
}
