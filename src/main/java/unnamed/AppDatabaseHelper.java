/*
 * Stores the app's local data in one SQLite file: mobile package catalogs for three operator
 * tables, saved bank cards, a score row, favorite internet packs and charges, recent bill
 * payments, notifications and reseller contacts with their payment reports. Each table is
 * described by static column-name strings that are used both in its CREATE statement and in every
 * query and ContentValues key. The methods map cursor rows to plain model objects and back. Card,
 * favorite internet pack, favorite charge checks and recent bill deletions go through the shared
 * singleton and its stored database handle. The other methods use either this helper or a helper
 * passed in. Most of them open a handle, run one query or write, and close the cursor and helper
 * before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQLiteOpenHelper, so the framework decides when onCreate and onUpgrade run by comparing
 * databaseVersion with the version stored in the file. A public constructor and a static singleton
 * exist side by side. Code that calls openDatabase(instance) always works on the singleton,
 * whichever object the method is called on.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to the SQLiteOpenHelper constructor. If it changes, the app opens a new,
     * empty file and runs onCreate there, and the old file keeps its data.
     */
    private static String databaseName = "fenvimex.db";

    /**
     * Catalog table for the first operator. Its column strings feed both createMciPackageSql and
     * the reads in getMciPackages and writes in saveMciPackage, so renaming one changes schema and
     * accessors together.
     */
    private static String mciPackageTableName = "Tbl_mci_package";
    private static String mciPackageId = "_id";
    private static String mciPackageNo = "package_no";
    private static String mciTitle = "title";
    private static String mciDescription = "description";
    private static String mciFare = "fare";
    private static String mciTotal = "total";
    private static String mciPeriod = "period";
    private static String mciPackageType = "package_type";
    private static String mciRowInPeriod = "row_in_period";
    /**
     * Only the mci table has this column. The mtn and rtl tables have a second package number in
     * its place.
     */
    private static String mciSim = "sim";
    /**
     * Every column except _id is NOT NULL, so saveMciPackage fails on a null title, description or
     * type; SQLiteDatabase.insert then logs the error and returns -1 rather than throwing. Because
     * of IF NOT EXISTS, edits to this string only reach installs whose table does not exist yet.
     */
    private String createMciPackageSql = "CREATE TABLE IF NOT EXISTS " + mciPackageTableName + "(" +
            mciPackageId + " INTEGER primary key AUTOINCREMENT," +
            mciPackageNo + " INTEGER not null," +
            mciTitle + " TEXT not null," +
            mciDescription + " TEXT not null," +
            mciFare + " INTEGER not null," +
            mciTotal + " INTEGER not null," +
            mciPeriod + " INTEGER not null," +
            mciPackageType + " TEXT not null," +
            mciSim + " INTEGER not null," +
            mciRowInPeriod + " INTEGER not null);";

    /**
     * Same layout as the mci table, except that package_no_2 replaces the sim column.
     * getMtnPackages and saveMtnPackage use exactly these names.
     */
    private static String mtnPackageTableName = "Tbl_mtn_package";
    private static String mtnPackageId = "_id";
    private static String mtnPackageNo = "package_no";
    private static String mtnPackageNo2 = "package_no_2";
    private static String mtnTitle = "title";
    private static String mtnDescription = "description";
    private static String mtnFare = "fare";
    private static String mtnTotal = "total";
    private static String mtnPeriod = "period";
    private static String mtnPackageType = "package_type";
    private static String mtnRowInPeriod = "row_in_period";
    /**
     * Built as an instance field from the static names when the helper is constructed, then run
     * once from onCreate.
     */
    private String createMtnPackageSql = "CREATE TABLE IF NOT EXISTS " + mtnPackageTableName + "(" +
            mtnPackageId + " INTEGER primary key AUTOINCREMENT," +
            mtnPackageNo + " INTEGER not null," +
            mtnPackageNo2 + " INTEGER not null," +
            mtnTitle + " TEXT not null," +
            mtnDescription + " TEXT not null," +
            mtnFare + " INTEGER not null," +
            mtnTotal + " INTEGER not null," +
            mtnPeriod + " INTEGER not null," +
            mtnPackageType + " TEXT not null," +
            mtnRowInPeriod + " INTEGER not null);";

    /**
     * Third catalog table, column for column identical to the mtn table.
     */
    private static String rtlPackageTableName ="Tbl_rtl_package";
    private static String rtlPackageId = "_id";
    private static String rtlPackageNo = "package_no";
    private static String rtlPackageNo2 = "package_no_2";
    private static String rtlTitle = "title";
    private static String rtlDescription = "description";
    private static String rtlFare = "fare";
    private static String rtlTotal = "total";
    private static String rtlPeriod = "period";
    private static String rtlPackageType = "package_type";
    private static String rtlRowInPeriod = "row_in_period";
    /**
     * Same NOT NULL rules as the mtn statement: a missing title, description or type makes
     * saveRtlPackage's insert return -1.
     */
    private String createRtlPackageSql = "CREATE TABLE IF NOT EXISTS " + rtlPackageTableName + "(" +
            rtlPackageId + " INTEGER primary key AUTOINCREMENT," +
            rtlPackageNo + " INTEGER not null," +
            rtlPackageNo2 + " INTEGER not null," +
            rtlTitle + " TEXT not null," +
            rtlDescription + " TEXT not null," +
            rtlFare + " INTEGER not null," +
            rtlTotal + " INTEGER not null," +
            rtlPeriod + " INTEGER not null," +
            rtlPackageType + " TEXT not null," +
            rtlRowInPeriod + " INTEGER not null);";

    /**
     * Small two-column table holding a required number and an optional name. It is created in
     * onCreate with the others.
     */
    private static String factorTableName = "Tbl_factor_data";
    private static String factorId = "_id";
    private static String factorNo = "factor_no";
    private static String factorName = "factor_name";
    /**
     * factor_name has no NOT NULL, so rows may store only the number.
     */
    private String createFactorSql = "CREATE TABLE IF NOT EXISTS " + factorTableName + "(" +
            factorId + " INTEGER primary key AUTOINCREMENT," +
            factorNo + " INTEGER not null," +
            factorName + " TEXT);";

    /**
     * Every column besides _id is a required integer.
     */
    private static String pinChargeTableName = "Tbl_pin_charge";
    private static String pinChargeId = "_id";
    private static String pinCount = "count";
    private static String pinOperator = "operator";
    private static String pinChargeType = "charge_type";
    private static String pinAmount = "amount";
    private static String pinSum = "sum";
    /**
     * The pin columns are INTEGER NOT NULL, so inserting text that doesn't look numeric would
     * store it as text, and a null would be rejected.
     */
    private String createPinChargeSql = "CREATE TABLE IF NOT EXISTS " + pinChargeTableName + "(" +
            pinChargeId + " INTEGER primary key AUTOINCREMENT," +
            pinCount + " INTEGER not null," +
            pinOperator + " INTEGER not null," +
            pinChargeType + " INTEGER not null," +
            pinAmount + " INTEGER not null," +
            pinSum + " INTEGER not null);";

    /**
     * Notification rows read back by getNotifications. The _id order stands for insertion order.
     */
    private static String notificationTableName = "Tbl_notification_message";
    private static String notificationId = "_id";
    private static String notificationTitle = "title";
    private static String notificationDescription = "description";
    private static String notificationUrl = "url";
    private static String notificationDate = "date";
    /**
     * All four text columns are required, and saveNotification writes each from its own argument,
     * so a null argument makes that insert fail and return -1.
     */
    private String createNotificationSql = "CREATE TABLE IF NOT EXISTS " + notificationTableName + "(" +
            notificationId + " INTEGER primary key AUTOINCREMENT," +
            notificationTitle + " TEXT not null," +
            notificationDescription + " TEXT not null," +
            notificationUrl + " TEXT not null," +
            notificationDate + " TEXT not null);";

    /**
     * Saved cards. Nothing in the schema makes card_number unique. saveCard keeps one row per
     * number by looking the number up before inserting.
     */
    private static String cardTableName = "tbl_card_bank_info";
    private static String cardRowId = "_id";
    private static String cardName = "card_name";
    private static String cardNumber = "card_number";
    private static String cardDate = "date";
    private static String cardIcon = "card_icon";
    /**
     * No column is NOT NULL here. card_icon is declared TEXT, but getLastCard and getAllCards read
     * it with getInt, which converts numeric text such as "3" to 3.
     */
    private String createCardSql = "CREATE TABLE IF NOT EXISTS " + cardTableName + "(" + cardRowId + " INTEGER primary key AUTOINCREMENT," + cardNumber + " TEXT," +
            cardName + " TEXT," +
            cardDate + " TEXT," +
            cardIcon + " TEXT);";

    /**
     * Holds the score counters. saveScore only ever writes the row with _id 1, so the table is
     * meant to hold that single row.
     */
    private static String scoreTableName = "tbl_score";
    private static String scoreId = "_id";
    private static String scoreInvalid = "invalid_score";
    private static String scoreValid = "valid_score";
    private static String scoreSent = "sent";
    /**
     * The score values go into TEXT columns. With TEXT affinity, numbers put through ContentValues
     * are stored as text, for example 5 becomes "5".
     */
    private String createScoreSql = "CREATE TABLE IF NOT EXISTS " + scoreTableName + "(" + scoreId + " integer primary key autoincrement, " + scoreInvalid + " text not null, " + scoreValid + " text not null, " + scoreSent + " text not null);";

    /**
     * Favorite internet packs. _id_fk is the key saveFavoriteInternetPack and
     * deleteFavoriteInternetPack match on, and it is separate from the row's own _id.
     */
    private static String favInternetTableName = "tbl_favorite_internet_pack";
    private static String favInternetId = "_id";
    private static String favInternetIdFk = "_id_fk";
    private static String favInternetPeriod = "period";
    /**
     * This column name is camel case, unlike the row_in_period columns of the catalog tables, so
     * the two can't be swapped in queries.
     */
    private static String favInternetRowInPeriod = "rowInPeriod";
    private static String favInternetAmount = "amount";
    private static String favInternetNumberReceiver = "number_receiver";
    private static String favInternetTitle = "title";
    private static String favInternetOperator = "operator";
    private static String favInternetDate = "date";
    /**
     * date, number_receiver and _id_fk are required. period, rowInPeriod, title, amount and
     * operator may be null, and getInt reads a null as 0 in getFavoriteInternetPacks.
     */
    private String createFavoriteInternetSql = "CREATE TABLE IF NOT EXISTS " + favInternetTableName + "(" + favInternetId + " integer primary key autoincrement, " + favInternetDate + " text not null, " + favInternetPeriod + " integer, " + favInternetRowInPeriod + " integer, " + favInternetTitle + " text, " + favInternetAmount + " integer, " + favInternetOperator + " integer, " + favInternetNumberReceiver + " text not null, " + favInternetIdFk + " integer not null);";

    /**
     * Message table with title, body, date, url and seen columns, all text. It is created in
     * onCreate.
     */
    private static String messageTableName = "tbl_message";
    private static String messageId = "_id";

    private static String messageTitle = "title_message";
    private static String messageDate = "date_message";
    private static String messageBody = "body_message";
    private static String messageUrl = "url_message";
    private static String messageSeen = "seen_message";
    /**
     * The seen flag is a TEXT NOT NULL column rather than an integer, so every insert must supply
     * some text value for it.
     */
    private String createMessageSql = "CREATE TABLE IF NOT EXISTS " + messageTableName + "(" + messageId + " integer primary key autoincrement, " + messageTitle + " text not null, " + messageBody + " text not null, " + messageDate + " text not null, " + messageSeen + " text not null, " + messageUrl + " text not null);";

    /**
     * Favorite charges. A row is identified by the six columns other than _id and date, as
     * saveFavoriteCharge's lookup shows.
     */
    private static String favChargeTableName = "tbl_favorite_charge";
    private static String favChargeId = "_id";
    private static String favChargeSender = "sender_charge";
    private static String favChargeReceiver = "receiver_charge";
    private static String favChargeAmount = "amount_charge";
    private static String favChargeDate = "date";
    private static String favChargeTypePayment = "type_payment";
    private static String favChargeUssdCode = "ussd_code";
    private static String favChargeTypeColumn = "type_charge";
    /**
     * Every column is TEXT NOT NULL. The int type from saveFavoriteCharge is stored as text, for
     * example 2 becomes "2".
     */
    private String createFavoriteChargeSql = "CREATE TABLE IF NOT EXISTS " + favChargeTableName + "(" + favChargeId + " integer primary key autoincrement, " + favChargeSender + " text not null, " + favChargeReceiver + " text not null, " + favChargeAmount + " text not null, " + favChargeDate + " text not null, " + favChargeTypePayment + " text not null, " + favChargeUssdCode + " text not null, " + favChargeTypeColumn + " text not null);";

    /**
     * Recent bill payments, deduplicated in saveRecentBill on every column except _id and date.
     */
    private static String recentBillTableName = "tbl_recent_bill";
    private static String recentBillId = "_id";
    private static String recentBillSender = "sender_bill";
    private static String recentBillReceiver = "receiver_bill";
    private static String recentBillType = "type_bill";
    private static String recentBillAmount = "amount_bill";
    private static String recentBillDate = "date";
    private static String recentBillBillId = "bill_id";
    private static String recentBillPaymentId = "payment_id";
    private static String recentBillReferenceNumber = "reference_number";
    private static String recentBillCardNumber = "card_number";
    /**
     * receiver_bill, bill_id and payment_id may be null. sender, amount, date, reference number,
     * card number and type are required.
     */
    private String createRecentBillSql = "CREATE TABLE IF NOT EXISTS " + recentBillTableName + "(" + recentBillId + " integer primary key autoincrement, " + recentBillSender + " text not null, " + recentBillReceiver + " text, " + recentBillAmount + " text not null, " + recentBillDate + " text not null, " + recentBillReferenceNumber + " text not null, " + recentBillBillId + " text, " + recentBillPaymentId + " text, " + recentBillCardNumber + " text not null, " + recentBillType + " text not null);";

    /**
     * Reseller contacts. _id is the value ItemDetail carries as its index, and the report table's
     * foreign key points to it.
     */
    private static String resellerContactTableName = "tbl_reseller_contact";
    private static String resellerContactId = "_id";
    private static String resellerContactName = "name";
    private static String resellerContactPhone = "phone_number";
    private static String resellerContactOperator="operator";
    private static String resellerContactBalance ="balance";
    /**
     * name may be null. phone_number, operator and balance are required, so saveItemDetail needs a
     * subtitle, a text and a count.
     */
    private String createResellerContactSql = "CREATE TABLE IF NOT EXISTS " + resellerContactTableName + "(" + resellerContactId + " integer primary key autoincrement, " + resellerContactName + " text, " + resellerContactPhone + " text not null, " + resellerContactOperator + " text not null, " + resellerContactBalance + " integer not null);";

    /**
     * Payment reports per reseller contact, linked through fk_contact_id.
     */
    private static String resellerReportTableName = "tbl_reseller_report";
    private static String resellerReportId = "_id";
    private static String resellerReportContactId = "fk_contact_id";
    private static String resellerReportDate = "date";
    private static String resellerReportPaid = "paid";
    /**
     * ON DELETE CASCADE means deleting a contact row also deletes all its report rows, but only on
     * connections where foreign-key enforcement is on, which onOpen arranges.
     */
    private String createResellerReportSql = "CREATE TABLE IF NOT EXISTS " + resellerReportTableName + "(" + resellerReportId + " integer primary key autoincrement, " + resellerReportPaid + " integer not null, " + resellerReportDate + " text not null, " + resellerReportContactId + " integer, FOREIGN KEY (" + resellerReportContactId + ") REFERENCES " + resellerContactTableName + "(" + resellerContactId + ") ON DELETE CASCADE);";

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Deletes and inserts happen only on writable connections, so enabling enforcement there
        // is enough for the cascade and for reference checks on report inserts.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Raising this number makes the framework call onUpgrade on existing installs. onUpgrade drops
     * only the score table, so the score is reset while every other table keeps its rows and its
     * old schema.
     */
    private static int databaseVersion = 66;

    /**
     * Singleton used by getInstance and by every method that calls openDatabase(instance). Those
     * methods need getInstance to have run first, or instance is still null when they use it.
     */
    private static AppDatabaseHelper instance;

    /**
     * synchronized makes two threads calling at once share one creation instead of each building a
     * helper.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            // Only the first call builds the helper. Later calls return it even if they pass a
            // different context.
            instance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so other helpers can be built beside the singleton. The methods that take an
     * AppDatabaseHelper argument use that argument's connection, not necessarily the singleton's.
     */
    public AppDatabaseHelper(Context context) {
        // A null factory selects the default cursor type. The framework compares databaseVersion
        // with the file's stored version on first open.
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Stores a writable handle of the given helper in the shared database field that the card,
     * favorite pack, recent bill and favorite charge methods read. Any failure is printed and
     * swallowed, leaving the field at its previous value.
     */
    private void openDatabase(AppDatabaseHelper databaseHelper) {
        try {
            database = databaseHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper.close closes the helper's open database, so the next getWritableDatabase or
     * getReadableDatabase call opens it again. A null helper is ignored.
     */
    public void closeDatabase(AppDatabaseHelper databaseHelper) {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Shared handle written only by openDatabase. The methods that use it call openDatabase
     * immediately before each query, so they never depend on an earlier method's handle.
     */
    private SQLiteDatabase database;

    /**
     * Called by the framework when the file has no tables yet, and again from onUpgrade. IF NOT
     * EXISTS in every statement is what lets the second path skip tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try block covers all fourteen statements. The first statement that throws stops the
        // rest, and since the exception is only logged, the framework finishes the open as if
        // creation had succeeded.
        try {
            db.execSQL(createMciPackageSql);
            db.execSQL(createMtnPackageSql);
            db.execSQL(createRtlPackageSql);
            db.execSQL(createFactorSql);
            db.execSQL(createPinChargeSql);
            db.execSQL(createNotificationSql);
            db.execSQL(createCardSql);
            db.execSQL(createScoreSql);
            db.execSQL(createFavoriteInternetSql);
            db.execSQL(createFavoriteChargeSql);
            db.execSQL(createRecentBillSql);
            db.execSQL(createMessageSql);
            // The contact table is created before the report table that references it.
            db.execSQL(createResellerContactSql);
            db.execSQL(createResellerReportSql);
        } catch (Exception ex) {
            Log.w("DataBase creation", "Error while creating db: " + ex.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the score table and rerunning onCreate recreates it empty. Every other CREATE
        // is skipped because those tables still exist, so their columns stay as they were even if
        // the statements above have changed.
        db.execSQL(" DROP TABLE IF EXISTS " + scoreTableName);
        // Reuses onCreate so the score table's definition comes from one place.
        onCreate(db);
    }

    public TextRankSummary getLastCard() {
        // An empty table leaves text as "" and name and icon at their defaults. An empty text
        // is how callers can see that no card is stored.
        TextRankSummary textRankSummary = new TextRankSummary();
        textRankSummary.setText("");
        // Works through the singleton's handle, whatever object getLastCard was called on.
        openDatabase(instance);
        // DESC with LIMIT 1 returns at most one row: the card whose date sorts highest. Dates are
        // stored as text, so they compare as strings. With values "20" and "3", "3" comes first.
        Cursor mCursor = database.rawQuery("SELECT * FROM `" + cardTableName + "` ORDER BY `" + cardDate + "` DESC LIMIT 1", null);
        // With LIMIT 1 the do-while body runs at most once, so the summary holds a single card.
        if (mCursor.moveToFirst()) {
            do {
                String tempCardName = mCursor.getString(mCursor.getColumnIndex(cardName));
                String tempCardNum = mCursor.getString(mCursor.getColumnIndex(cardNumber));
                // Non-numeric icon text reads as 0 through getInt.
                int tempCardIcon = mCursor.getInt(mCursor.getColumnIndex(cardIcon));
                textRankSummary.setName(tempCardName);
                textRankSummary.setText(tempCardNum);
                textRankSummary.setIcon(tempCardIcon);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        // Closes the singleton, so the next card call opens a fresh handle.
        closeDatabase(instance);
        return textRankSummary;
    }

    /**
     * Inserts a new card, or only refreshes the date of a stored card with the same number.
     * Example: saving number "1234" with date d1 and then again with date d2 leaves one row dated
     * d2 that keeps the first save's name and icon.
     */
    public void saveCard(TextRankSummary card) {
        String text = card.getText();
        openDatabase(instance);
        // The number is bound as a parameter. String.valueOf turns a null number into the text
        // "null", so the lookup then only matches a row that stores that text.
        Cursor mCursor = database.rawQuery("SELECT * FROM `" + cardTableName + "` WHERE `" + cardNumber + "`= ?", new String[]{String.valueOf(text)});
        if (mCursor.moveToFirst()) {
            // getColumnIndex gives the position of _id in the row, and getString reads the id as
            // text to build the where clause for this row.
            int id = mCursor.getColumnIndex(cardRowId);
            String WhereClause = "_id" + "=" + mCursor.getString(id);
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(cardDate, card.getDate());
            // Only the date is written for an existing card, which moves it to the top of
            // getLastCard and getAllCards.
            database.update(cardTableName, dataToInsert, WhereClause, null);
        } else {
            try {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(cardName, card.getName());
                dataToInsert.put(cardNumber, card.getText());
                dataToInsert.put(cardIcon, card.getIcon());
                dataToInsert.put(cardDate, card.getDate());
                // The insert path is wrapped in try, but SQLiteDatabase.insert already reports
                // most errors by returning -1 instead of throwing.
                database.insert(cardTableName, null, dataToInsert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        closeDatabase(instance);
    }

    /**
     * Lists every saved card, newest date first. The date itself isn't copied into the summaries,
     * only number, name and icon.
     */
    public List<TextRankSummary> getAllCards() {
        List<TextRankSummary> allCards = new ArrayList<>();
        openDatabase(instance);
        // Same textual date ordering as getLastCard, so the first list entry is the card
        // getLastCard would return.
        Cursor mCursor = database.rawQuery("SELECT * FROM `" + cardTableName + "` ORDER BY `" + cardDate + "` DESC ", null);
        if (mCursor.moveToFirst()) {
            do {
                TextRankSummary temp = new TextRankSummary();
                temp.setText(mCursor.getString(mCursor.getColumnIndex(cardNumber)));
                temp.setName(mCursor.getString(mCursor.getColumnIndex(cardName)));
                temp.setIcon(mCursor.getInt(mCursor.getColumnIndex(cardIcon)));
                allCards.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        closeDatabase(instance);
        // An empty table gives an empty list, never null.
        return allCards;
    }

    /**
     * Removes every row with that exact number, including duplicates if any exist.
     */
    public void deleteCard(String num) {
        openDatabase(instance);
        database.delete(cardTableName, cardNumber + "=?", new String[]{num});
        closeDatabase(instance);
    }

    /**
     * True when the score table has at least one row. After a version upgrade the table is
     * recreated empty, so this returns false until insertScore runs again.
     */
    public boolean hasScore(AppDatabaseHelper databaseHelper) {
        // The query below runs on this readable handle of the passed helper. openDatabase
        // additionally stores a writable handle of the same helper in the shared field.
        SQLiteDatabase localDatabase = databaseHelper.getReadableDatabase();
        openDatabase(databaseHelper);
        Cursor localCursor = localDatabase.rawQuery("SELECT * FROM `" + scoreTableName + "`", null);
        // moveToFirst succeeds only when at least one row exists, so no count query is needed.
        if (localCursor.moveToFirst()) {
            localCursor.close();
            closeDatabase(databaseHelper);
            return true;
        }
        localCursor.close();
        closeDatabase(databaseHelper);
        return false;
    }

    /**
     * Overwrites the three counters of the row with _id 1. If no such row exists, update matches
     * zero rows and nothing is stored; insertScore is what creates the row.
     */
    public void saveScore(CounterQuad score, AppDatabaseHelper databaseHelper) {
        SQLiteDatabase localDatabase = databaseHelper.getWritableDatabase();
        openDatabase(databaseHelper);
        try {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(scoreInvalid, score.getInvalidScore());
            dataToInsert.put(scoreValid, score.getValidScore());
            dataToInsert.put(scoreSent, score.getSent());
            // The fixed _id=1 relies on the first insert into a new, empty table receiving id 1.
            localDatabase.update(scoreTableName, dataToInsert, scoreId + "=1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase(databaseHelper);
    }

    /**
     * Adds a new score row on every call. A second call while a row exists leaves two rows, and
     * saveScore still writes only _id 1.
     */
    public void insertScore(CounterQuad score, AppDatabaseHelper databaseHelper) {
        SQLiteDatabase localDatabase = databaseHelper.getWritableDatabase();
        openDatabase(databaseHelper);
        try {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(scoreInvalid, score.getInvalidScore());
            dataToInsert.put(scoreValid, score.getValidScore());
            dataToInsert.put(scoreSent, score.getSent());
            // The score values land in TEXT columns and are stored as their text form.
            localDatabase.insert(scoreTableName, null, dataToInsert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase(databaseHelper);
    }

    /**
     * Returns the counters and id of the first row the query yields, or a new CounterQuad when the
     * table is empty.
     */
    public CounterQuad getScore(AppDatabaseHelper databaseHelper) {
        SQLiteDatabase localDatabase = databaseHelper.getReadableDatabase();
        CounterQuad temp = new CounterQuad();
        openDatabase(databaseHelper);
        // The score columns are TEXT, but getInt converts numeric text such as "12" to 12. An
        // empty table returns a fresh CounterQuad.
        Cursor result = localDatabase.rawQuery("SELECT * FROM `" + scoreTableName + "`", null);
        // Only the first row is read. The query has no ORDER BY, so if several rows exist, which
        // row comes first isn't fixed by the query.
        if (result.moveToFirst()) {
            int id = result.getInt(result.getColumnIndex(scoreId));
            int invalid = result.getInt(result.getColumnIndex(scoreInvalid));
            int valid = result.getInt(result.getColumnIndex(scoreValid));
            int sent = result.getInt(result.getColumnIndex(scoreSent));
            temp.setId(id);
            temp.setInvalidScore(invalid);
            temp.setValidScore(valid);
            temp.setSent(sent);
            result.close();
            closeDatabase(databaseHelper);
            return temp;
        }
        result.close();
        closeDatabase(databaseHelper);
        return temp;
    }

    /**
     * Saves a favorite internet pack keyed by idFk. A pack already saved under that key only gets
     * its date reset to now, and the other arguments are ignored. Otherwise a full row is
     * inserted.
     */
    public void saveFavoriteInternetPack(int idFk, int period, int rowInPeriod, int amount, int operator, String numberReceiver, String title) {
        // The date is epoch milliseconds as text. Text ordering matches numeric ordering here only
        // while the values have the same number of digits.
        String now = String.valueOf(System.currentTimeMillis());
        openDatabase(instance);
        // idFk is an int built into a quoted literal. The column's INTEGER affinity converts a
        // literal such as '5' to 5 before comparing, so the match is numeric.
        Cursor mCursor = database.rawQuery("SELECT * FROM `" + favInternetTableName + "` WHERE `" + favInternetIdFk + "` = '" + idFk + "'", null);
        // Only the first matching row is refreshed if several rows share the key.
        if (mCursor.moveToFirst()) {
            int id = mCursor.getColumnIndex(favInternetId);
            String WhereClause = "_id" + "=" + mCursor.getString(id);
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(favInternetDate, now);
            database.update(favInternetTableName, dataToInsert, WhereClause, null);
        } else {
            try {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(favInternetIdFk, idFk);
                dataToInsert.put(favInternetPeriod, period);
                dataToInsert.put(favInternetTitle, title);
                dataToInsert.put(favInternetRowInPeriod, rowInPeriod);
                dataToInsert.put(favInternetAmount, amount);
                dataToInsert.put(favInternetOperator, operator);
                dataToInsert.put(favInternetNumberReceiver, numberReceiver);
                dataToInsert.put(favInternetDate, now);
                // date, number_receiver and _id_fk are NOT NULL, so a null numberReceiver makes
                // this insert fail.
                database.insert(favInternetTableName, null, dataToInsert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        // Closes the singleton, as the other favorite methods do.
        closeDatabase(instance);
    }

    /**
     * Lists the mci packages of one period and one package type. Example: period 30 and type
     * "daily" return only rows with period 30 and package_type "daily", in table order.
     */
    public List<MciPackage> getMciPackages(int packagePeriod, String pckgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<MciPackage> CodesRecords = new ArrayList<>();
        // The period goes in as a quoted literal and is compared numerically through the column's
        // INTEGER affinity. The type is bound, and String.valueOf makes a null type the text
        // "null".
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + mciPackageTableName+ "` WHERE `"+mciPeriod+"` = '"+packagePeriod+"' AND `"+mciPackageType+"` = ?", new String[]{String.valueOf(pckgType)});
        if (mCursor.moveToFirst()) {
            do {
                MciPackage mciPackage = new MciPackage();
                // The stored package_no becomes the model's package id, not the table's _id.
                int currentpackageNo = mCursor.getInt(mCursor.getColumnIndex(mciPackageNo));
                String currentTitle = mCursor.getString(mCursor.getColumnIndex(mciTitle));
                String currentDescription = mCursor.getString(mCursor.getColumnIndex(mciDescription));
                // Fare and total are read with getInt and widened to long for the model setters.
                long currentFare = mCursor.getInt(mCursor.getColumnIndex(mciFare));
                long currentTotal = mCursor.getInt(mCursor.getColumnIndex(mciTotal));
                int currentPeriod = mCursor.getInt(mCursor.getColumnIndex(mciPeriod));
                int currentRowNumber = mCursor.getInt(mCursor.getColumnIndex(mciRowInPeriod));
                String currentPackageType = mCursor.getString(mCursor.getColumnIndex(mciPackageType));
                int currentSim = mCursor.getInt(mCursor.getColumnIndex(mciSim));
                mciPackage.setPackageId(currentpackageNo);
                mciPackage.setTitle(currentTitle);
                mciPackage.setDescription(currentDescription);
                mciPackage.setFare(currentFare);
                mciPackage.setTotal(currentTotal);
                mciPackage.setPeriod(currentPeriod);
                mciPackage.setRowInPeriod(currentRowNumber);
                mciPackage.setPackageType(currentPackageType);
                mciPackage.setSimType(currentSim);
                CodesRecords.add(mciPackage);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        // Closes this helper's handle directly rather than through closeDatabase, so it does not
        // touch the shared database field.
        db.close();
        return CodesRecords;
    }

    /**
     * Distinct periods present in the mci table. Example: stored periods 1, 1, 7 and 30 give three
     * entries, 1, 7 and 30. With no ORDER BY, the order isn't set by the query.
     */
    public List<Integer> getMciPeriods() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Integer> CodesRecords = new ArrayList<>();
        Cursor mCursor = db.rawQuery("SELECT DISTINCT `" + mciPeriod + "` FROM `" + mciPackageTableName + "`", null);
        if (mCursor.moveToFirst()) {
            do {
                int temp = mCursor.getInt(mCursor.getColumnIndex(mciPeriod));
                CodesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return CodesRecords;
    }

    /**
     * Same filter as getMciPackages, for the mtn table, also reading the second package number.
     */
    public List<MtnPackage> getMtnPackages(int packagePeriod, String pckgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<MtnPackage> CodesRecords = new ArrayList<>();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + mtnPackageTableName+ "` WHERE `"+mtnPeriod+"` = '"+packagePeriod+"' AND `"+mtnPackageType+"` = ?", new String[]{String.valueOf(pckgType)});
        if (mCursor.moveToFirst()) {
            do {
                MtnPackage mtnPackage = new MtnPackage();
                int currentpackageNo = mCursor.getInt(mCursor.getColumnIndex(mtnPackageNo));
                // The second package number is required by the schema, so every row has one.
                int secondPackageNo  = mCursor.getInt(mCursor.getColumnIndex(mtnPackageNo2));
                String currentTitle = mCursor.getString(mCursor.getColumnIndex(mtnTitle));
                String currentDescription = mCursor.getString(mCursor.getColumnIndex(mtnDescription));
                long currentFare = mCursor.getInt(mCursor.getColumnIndex(mtnFare));
                long currentTotal = mCursor.getInt(mCursor.getColumnIndex(mtnTotal));
                int currentPeriod = mCursor.getInt(mCursor.getColumnIndex(mtnPeriod));
                int currentRowNumber = mCursor.getInt(mCursor.getColumnIndex(mtnRowInPeriod));
                String currentPackageType = mCursor.getString(mCursor.getColumnIndex(mtnPackageType));
                mtnPackage.setPackageId(currentpackageNo);
                mtnPackage.setSecondaryPackageId(secondPackageNo);
                mtnPackage.setTitle(currentTitle);
                mtnPackage.setDescription(currentDescription);
                mtnPackage.setFare(currentFare);
                mtnPackage.setTotal(currentTotal);
                mtnPackage.setPeriod(currentPeriod);
                mtnPackage.setRowInPeriod(currentRowNumber);
                mtnPackage.setPackageType(currentPackageType);
                CodesRecords.add(mtnPackage);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return CodesRecords;
    }

    /**
     * Distinct periods of the mtn table, in no order fixed by the query. An empty table gives an
     * empty list.
     */
    public List<Integer> getMtnPeriods() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Integer> CodesRecords = new ArrayList<>();
        Cursor mCursor = db.rawQuery("SELECT DISTINCT `" + mtnPeriod + "` FROM `" + mtnPackageTableName + "`", null);
        if (mCursor.moveToFirst()) {
            do {
                int temp = mCursor.getInt(mCursor.getColumnIndex(mtnPeriod));
                CodesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return CodesRecords;
    }

    /**
     * Same filter and mapping as getMtnPackages, for the rtl table.
     */
    public List<RtlPackage> getRtlPackages(int packagePeriod, String pckgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<RtlPackage> CodesRecords = new ArrayList<>();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + rtlPackageTableName+ "` WHERE `"+rtlPeriod+"` = '"+packagePeriod+"' AND `"+rtlPackageType+"` = ?", new String[]{String.valueOf(pckgType)});
        if (mCursor.moveToFirst()) {
            do {
                RtlPackage rtlPackage = new RtlPackage();
                int currentpackageNo = mCursor.getInt(mCursor.getColumnIndex(rtlPackageNo));
                // package_no_2 maps to the secondary package id, as it does for mtn.
                int secondPackageNo  = mCursor.getInt(mCursor.getColumnIndex(rtlPackageNo2));
                String currentTitle = mCursor.getString(mCursor.getColumnIndex(rtlTitle));
                String currentDescription = mCursor.getString(mCursor.getColumnIndex(rtlDescription));
                long currentFare = mCursor.getInt(mCursor.getColumnIndex(rtlFare));
                long currentTotal = mCursor.getInt(mCursor.getColumnIndex(rtlTotal));
                int currentPeriod = mCursor.getInt(mCursor.getColumnIndex(rtlPeriod));
                int currentRowNumber = mCursor.getInt(mCursor.getColumnIndex(rtlRowInPeriod));
                String currentPackageType = mCursor.getString(mCursor.getColumnIndex(rtlPackageType));
                rtlPackage.setPackageId(currentpackageNo);
                rtlPackage.setSecondaryPackageId(secondPackageNo);
                rtlPackage.setTitle(currentTitle);
                rtlPackage.setDescription(currentDescription);
                rtlPackage.setFare(currentFare);
                rtlPackage.setTotal(currentTotal);
                rtlPackage.setPeriod(currentPeriod);
                rtlPackage.setRowInPeriod(currentRowNumber);
                rtlPackage.setPackageType(currentPackageType);
                CodesRecords.add(rtlPackage);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return CodesRecords;
    }

    /**
     * Distinct periods of the rtl table, following the same pattern as the other two period
     * queries.
     */
    public List<Integer> getRtlPeriods() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Integer> CodesRecords = new ArrayList<>();
        Cursor mCursor = db.rawQuery("SELECT DISTINCT `" + rtlPeriod + "` FROM `" + rtlPackageTableName + "`", null);
        if (mCursor.moveToFirst()) {
            do {
                int temp = mCursor.getInt(mCursor.getColumnIndex(rtlPeriod));
                CodesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return CodesRecords;
    }

    /**
     * Appends one mci package row. There is no duplicate check, so saving the same package twice
     * stores two rows. deleteMciPackages empties the table.
     */
    public void saveMciPackage(MciPackage mciPackage, AppDatabaseHelper databaseHelper) {
        // Writes through the passed helper's connection, not through this object or the shared
        // field.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(mciPackageNo, mciPackage.getPackageId());
            contentValues.put(mciTitle, mciPackage.getTitle());
            contentValues.put(mciDescription, mciPackage.getDescription());
            contentValues.put(mciFare, mciPackage.getFare());
            contentValues.put(mciTotal, mciPackage.getTotal());
            contentValues.put(mciPeriod, mciPackage.getPeriod());
            contentValues.put(mciRowInPeriod, mciPackage.getRowInPeriod());
            contentValues.put(mciPackageType, mciPackage.getPackageType());
            contentValues.put(mciSim, mciPackage.getSimType());
            db.insert(mciPackageTableName, null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The database is closed and then the helper itself, so the next access opens a new
        // connection.
        db.close();
        databaseHelper.close();
    }

    /**
     * Appends one mtn package row with both package numbers and no duplicate check.
     */
    public void saveMtnPackage(MtnPackage mtnPackage, AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(mtnPackageNo, mtnPackage.getPackageId());
            contentValues.put(mtnPackageNo2, mtnPackage.getSecondaryPackageId());
            contentValues.put(mtnTitle, mtnPackage.getTitle());
            contentValues.put(mtnDescription, mtnPackage.getDescription());
            contentValues.put(mtnFare, mtnPackage.getFare());
            contentValues.put(mtnTotal, mtnPackage.getTotal());
            contentValues.put(mtnPeriod, mtnPackage.getPeriod());
            contentValues.put(mtnRowInPeriod, mtnPackage.getRowInPeriod());
            contentValues.put(mtnPackageType, mtnPackage.getPackageType());
            db.insert(mtnPackageTableName, null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        databaseHelper.close();
    }

    /**
     * Appends one rtl package row, with the same columns and rules as saveMtnPackage.
     */
    public void saveRtlPackage(RtlPackage rtlPackage,AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(rtlPackageNo,rtlPackage.getPackageId());
            contentValues.put(rtlPackageNo2,rtlPackage.getSecondaryPackageId());
            contentValues.put(rtlTitle,rtlPackage.getTitle());
            contentValues.put(rtlDescription,rtlPackage.getDescription());
            contentValues.put(rtlFare,rtlPackage.getFare());
            contentValues.put(rtlTotal,rtlPackage.getTotal());
            contentValues.put(rtlPeriod,rtlPackage.getPeriod());
            contentValues.put(rtlRowInPeriod,rtlPackage.getRowInPeriod());
            contentValues.put(rtlPackageType,rtlPackage.getPackageType());
            db.insert(rtlPackageTableName,null,contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        databaseHelper.close();
    }

    /**
     * A null where clause deletes all rows. With AUTOINCREMENT, new rows keep getting ids above
     * the highest id ever used rather than starting again at 1.
     */
    public void deleteMciPackages(AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(mciPackageTableName, null, null);
        db.close();
        databaseHelper.close();
    }

    /**
     * Deletes all mtn rows through the passed helper.
     */
    public void deleteMtnPackages(AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(mtnPackageTableName,null,null);
        db.close();
        databaseHelper.close();
    }

    /**
     * Deletes all rtl rows through the passed helper.
     */
    public void deleteRtlPackages(AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(rtlPackageTableName,null,null);
        db.close();
        databaseHelper.close();
    }

    /**
     * Inserts a notification row. Every column is NOT NULL, so each of the four strings must be
     * non-null or the insert returns -1.
     */
    public void saveNotification(String title, String description,String date,String url,AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(notificationTitle, title);
            contentValues.put(notificationDescription, description);
            contentValues.put(notificationUrl,url);
            contentValues.put(notificationDate,date);
            db.insert(notificationTableName, null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        databaseHelper.close();
    }

    /**
     * Lists notifications newest insertion first. Each ProductInfo gets code as _id, first as
     * title, second as description, third as url and fourth as date.
     */
    public ArrayList<ProductInfo> getNotifications() {
        ArrayList<ProductInfo> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by _id rather than the date text follows insertion order, whatever format the
        // date strings use.
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + notificationTableName + "` ORDER BY `"+notificationId+"` DESC ", null);
        if (mCursor.moveToFirst()) {
            do {
                ProductInfo productInfo = new ProductInfo();
                int nId = mCursor.getInt(mCursor.getColumnIndex(notificationId));
                String nTitle = mCursor.getString(mCursor.getColumnIndex(notificationTitle));
                String nDescription = mCursor.getString(mCursor.getColumnIndex(notificationDescription));
                String nUrl = mCursor.getString(mCursor.getColumnIndex(notificationUrl));
                String nDate=mCursor.getString(mCursor.getColumnIndex(notificationDate));
                productInfo.setCode(nId);
                productInfo.setFirst(nTitle);
                productInfo.setSecond(nDescription);
                productInfo.setThird(nUrl);
                productInfo.setFourth(nDate);
                codesRecords.add(productInfo);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Deletes the notification whose _id equals id. An id with no row deletes nothing and doesn't
     * throw.
     */
    public void deleteNotification(int id, AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        openDatabase(databaseHelper);
        try {
            // The int is concatenated into the where clause, so no argument binding is needed.
            db.delete(notificationTableName, notificationId + "=" + id, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDatabase(databaseHelper);
    }

    /**
     * True when at least one favorite internet pack is stored, checked through the singleton.
     */
    public boolean hasFavoriteInternetPacks() {
        openDatabase(instance);
        Cursor localCursor = database.rawQuery("SELECT * FROM `" + favInternetTableName + "`", null);
        if (localCursor.moveToFirst()) {
            localCursor.close();
            closeDatabase(instance);
            return true;
        }
        localCursor.close();
        closeDatabase(instance);
        return false;
    }

    /**
     * Deletes by the _id_fk key used in saveFavoriteInternetPack, not by the row's _id.
     */
    public void deleteFavoriteInternetPack(int foreignKey) {
        openDatabase(instance);
        // The key is bound as text, and the column's INTEGER affinity turns it back into a number
        // for the comparison.
        database.delete(favInternetTableName, favInternetIdFk + "=?", new String[]{"" + foreignKey});
        closeDatabase(instance);
    }

    /**
     * Lists favorite packs by descending _id, so the newest insertion comes first. The date that
     * saveFavoriteInternetPack refreshes does not affect the order.
     */
    public ArrayList<CounterRecord> getFavoriteInternetPacks() {
        ArrayList<CounterRecord> codesRecords = new ArrayList<>();
        openDatabase(instance);
        Cursor mCursor = database.rawQuery("SELECT * FROM `" + favInternetTableName + "` ORDER BY `"+favInternetId+"` DESC ", null);
        if (mCursor.moveToFirst()) {
            do {
                CounterRecord temp = new CounterRecord();
                int idFk = mCursor.getInt(mCursor.getColumnIndex(favInternetIdFk));
                int period = mCursor.getInt(mCursor.getColumnIndex(favInternetPeriod));
                int rowInPeriod = mCursor.getInt(mCursor.getColumnIndex(favInternetRowInPeriod));
                int amount = mCursor.getInt(mCursor.getColumnIndex(favInternetAmount));
                int operator = mCursor.getInt(mCursor.getColumnIndex(favInternetOperator));
                String numberReceiver = mCursor.getString(mCursor.getColumnIndex(favInternetNumberReceiver));
                String title = mCursor.getString(mCursor.getColumnIndex(favInternetTitle));
                String date = mCursor.getString(mCursor.getColumnIndex(favInternetDate));
                // Field mapping: fourth holds the key, beta the date, first the period, gamma the
                // title, second the row in period, third the amount, fifth the operator and alpha
                // the receiver number.
                temp.setFourth(idFk);
                temp.setBeta(date);
                temp.setFirst(period);
                temp.setGamma(title);
                temp.setSecond(rowInPeriod);
                temp.setThird(amount);
                temp.setFifth(operator);
                temp.setAlpha(numberReceiver);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        closeDatabase(instance);
        return codesRecords;
    }

    /**
     * Records a bill payment. If an identical bill already exists, matching every column except
     * _id and date, only its date is updated; otherwise a new row is inserted.
     */
    public void saveRecentBill(String sender, String receiver, String amount, String type, String date, String billId, String paymentId, String referenceNumber, String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // All eight values are bound as parameters. A null receiver, bill id or payment id is
        // bound as the text "null", while insert stores SQL NULL for it, so such bills match no
        // stored row and each save adds a new one.
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + recentBillTableName + "` WHERE `" + recentBillSender + "` = ? AND `" + recentBillReceiver + "` = ? AND `" + recentBillAmount + "` = ? AND `" + recentBillType + "` = ? AND `" + recentBillBillId + "` = ? AND `" + recentBillCardNumber + "` = ? AND `" + recentBillPaymentId + "` = ? AND `" + recentBillReferenceNumber + "` = ?", new String[]{String.valueOf(sender), String.valueOf(receiver), String.valueOf(amount), String.valueOf(type), String.valueOf(billId), String.valueOf(number), String.valueOf(paymentId), String.valueOf(referenceNumber)});
        if (mCursor.moveToFirst()) {
            int id = mCursor.getColumnIndex(recentBillId);
            String WhereClause = "_id" + "=" + mCursor.getString(id);
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(recentBillDate, date);
            // Only the date changes on a repeat payment, which moves the row up in getRecentBills.
            db.update(recentBillTableName, dataToInsert, WhereClause, null);
        } else {
            try {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(recentBillSender, sender);
                dataToInsert.put(recentBillReceiver, receiver);
                dataToInsert.put(recentBillAmount, amount);
                dataToInsert.put(recentBillType, type);
                dataToInsert.put(recentBillDate, date);
                dataToInsert.put(recentBillBillId, billId);
                dataToInsert.put(recentBillCardNumber, number);
                dataToInsert.put(recentBillPaymentId, paymentId);
                dataToInsert.put(recentBillReferenceNumber, referenceNumber);
                db.insert(recentBillTableName, null, dataToInsert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        // Closes this helper's own handle. The method doesn't use the shared field.
        db.close();
    }

    /**
     * True when at least one recent bill is stored, checked through the singleton.
     */
    public boolean hasRecentBills() {
        openDatabase(instance);
        Cursor localCursor = database.rawQuery("SELECT * FROM `" + recentBillTableName + "`", null);
        if (localCursor.moveToFirst()) {
            localCursor.close();
            closeDatabase(instance);
            return true;
        }
        localCursor.close();
        closeDatabase(instance);
        return false;
    }

    /**
     * Deletes one bill by its _id, the id that getRecentBills puts into each BillPayment.
     */
    public void deleteRecentBill(int id) {
        openDatabase(instance);
        database.delete(recentBillTableName, recentBillId + "=?", new String[]{"" + id});
        closeDatabase(instance);
    }

    /**
     * Lists every bill, with the date column compared as text in descending order. Each
     * BillPayment carries its _id so it can be passed to deleteRecentBill.
     */
    public ArrayList<BillPayment> getRecentBills() {
        ArrayList<BillPayment> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The dates are stored as text, so the descending sort is a string comparison.
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + recentBillTableName + "` ORDER BY `"+recentBillDate+"` DESC", null);
        if (mCursor.moveToFirst()) {
            do {
                BillPayment temp = new BillPayment();
                int id = mCursor.getInt(mCursor.getColumnIndex(recentBillId));
                String sender = mCursor.getString(mCursor.getColumnIndex(recentBillSender));
                String receiver = mCursor.getString(mCursor.getColumnIndex(recentBillReceiver));
                String type = mCursor.getString(mCursor.getColumnIndex(recentBillType));
                String amount = mCursor.getString(mCursor.getColumnIndex(recentBillAmount));
                String billId = mCursor.getString(mCursor.getColumnIndex(recentBillBillId));
                String paymentId = mCursor.getString(mCursor.getColumnIndex(recentBillPaymentId));
                String cardNumber = mCursor.getString(mCursor.getColumnIndex(recentBillCardNumber));
                String referenceNumber = mCursor.getString(mCursor.getColumnIndex(recentBillReferenceNumber));
                String date = mCursor.getString(mCursor.getColumnIndex(recentBillDate));
                temp.setId(id);
                temp.setSender(sender);
                temp.setReceiver(receiver);
                temp.setAmount(amount);
                temp.setType(type);
                temp.setBillId(billId);
                temp.setPaymentId(paymentId);
                temp.setCardNumber(cardNumber);
                temp.setReferenceNumber(referenceNumber);
                temp.setDate(date);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Records a charge favorite. If a row with the same sender, receiver, amount, type, payment
     * type and USSD code exists, only its date changes; otherwise a new row is inserted.
     */
    public void saveFavoriteCharge(String sender, String receiver, String amount, int type, String date, String typePayment, String ussdCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        // type is concatenated as a quoted literal such as '2'. Since type_charge has TEXT
        // affinity, an inserted 2 is stored as "2", so the literal matches it.
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + favChargeTableName + "` WHERE `" + favChargeSender + "` = ? AND `" + favChargeReceiver + "` = ? AND `" + favChargeAmount + "` = ? AND `" + favChargeTypeColumn + "` = '" + type + "' AND `" + favChargeTypePayment + "` = ? AND `" + favChargeUssdCode + "` = ?", new String[]{String.valueOf(sender), String.valueOf(receiver), String.valueOf(amount), String.valueOf(typePayment), String.valueOf(ussdCode)});
        if (mCursor.moveToFirst()) {
            int id = mCursor.getColumnIndex(favChargeId);
            String WhereClause = "_id" + "=" + mCursor.getString(id);
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put(favChargeDate, date);
            db.update(favChargeTableName, dataToInsert, WhereClause, null);
        } else {
            try {
                ContentValues dataToInsert = new ContentValues();
                dataToInsert.put(favChargeSender, sender);
                dataToInsert.put(favChargeReceiver, receiver);
                dataToInsert.put(favChargeAmount, amount);
                // The int goes into a TEXT column and is stored as its decimal text.
                dataToInsert.put(favChargeTypeColumn, type);
                dataToInsert.put(favChargeDate, date);
                dataToInsert.put(favChargeTypePayment, typePayment);
                dataToInsert.put(favChargeUssdCode, ussdCode);
                db.insert(favChargeTableName, null, dataToInsert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        db.close();
    }

    /**
     * Returns true as soon as the first charge favorite is found, and false on an empty table
     * after closing the cursor and the singleton.
     */
    public boolean hasFavoriteCharges() {
        openDatabase(instance);
        Cursor cursor = database.rawQuery("SELECT * FROM `" + favChargeTableName + "`", null);
        if (cursor.moveToFirst()) {
            return true;
        }
        cursor.close();
        closeDatabase(instance);
        return false;
    }

    /**
     * Deletes one charge favorite by its _id, which getFavoriteCharges exposes as the ServiceInfo
     * kind.
     */
    public void deleteFavoriteCharge(int id) {
        openDatabase(instance);
        database.delete(favChargeTableName, favChargeId + "=?", new String[]{"" + id});
        closeDatabase(instance);
    }

    /**
     * Lists charge favorites by descending date text. Mapping: kind is _id, name is sender, value
     * is receiver, label is amount, extra is type, note is the USSD code and tag is the payment
     * type. The date isn't copied.
     */
    public ArrayList<ServiceInfo> getFavoriteCharges() {
        ArrayList<ServiceInfo> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + favChargeTableName + "` ORDER BY `"+favChargeDate+"` DESC", null);
        if (mCursor.moveToFirst()) {
            do {
                ServiceInfo temp = new ServiceInfo();
                int id = mCursor.getInt(mCursor.getColumnIndex(favChargeId));
                String sender = mCursor.getString(mCursor.getColumnIndex(favChargeSender));
                String receiver = mCursor.getString(mCursor.getColumnIndex(favChargeReceiver));
                // The type comes back as a String because the column is TEXT, even though
                // saveFavoriteCharge takes an int.
                String type = mCursor.getString(mCursor.getColumnIndex(favChargeTypeColumn));
                String amount = mCursor.getString(mCursor.getColumnIndex(favChargeAmount));
                String ussdCode = mCursor.getString(mCursor.getColumnIndex(favChargeUssdCode));
                String typePayment = mCursor.getString(mCursor.getColumnIndex(favChargeTypePayment));
                temp.setKind(id);
                temp.setName(sender);
                temp.setValue(receiver);
                temp.setLabel(amount);
                temp.setExtra(type);
                temp.setNote(ussdCode);
                temp.setTag(typePayment);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Inserts a reseller contact. ItemDetail title becomes name, subtitle the phone, text the
     * operator and count the balance. There is no duplicate check, and
     * countResellerContactsByPhone is the phone-based lookup.
     */
    public void saveItemDetail(ItemDetail item,AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(resellerContactName, item.getTitle());
            contentValues.put(resellerContactPhone, item.getSubtitle());
            contentValues.put(resellerContactOperator, item.getText());
            contentValues.put(resellerContactBalance,item.getCount());
            db.insert(resellerContactTableName, null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        databaseHelper.close();
    }

    /**
     * Rewrites only the balance and name of the contact whose _id equals the detail's index. Phone
     * and operator stay as stored.
     */
    public void updateItemDetail(ItemDetail detail, AppDatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        openDatabase(dbHelper);
        try {
            ContentValues values = new ContentValues();
            values.put(resellerContactBalance, detail.getCount());
            values.put(resellerContactName, detail.getTitle());
            // An index with no matching row updates nothing and raises no error.
            db.update(resellerContactTableName, values, resellerContactId + "=" + detail.getIndex(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDatabase(dbHelper);
    }

    /**
     * Deletes the contact with the detail's index. Because the connection is writable, onOpen has
     * enabled foreign keys, so the cascade also removes that contact's report rows.
     */
    public void deleteItemDetail(ItemDetail detail, AppDatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        openDatabase(dbHelper);
        try {
            db.delete(resellerContactTableName, resellerContactId + "=" + detail.getIndex(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDatabase(dbHelper);
    }

    /**
     * Returns how many contacts store exactly this phone text, or 0 if the query throws.
     */
    public int countResellerContactsByPhone(String phoneNumber,AppDatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int temp = 0;
        try {
            Cursor mCursor = db.rawQuery("SELECT * FROM `" + resellerContactTableName + "` WHERE `" + resellerContactPhone + "` =?", new String[]{String.valueOf(phoneNumber)});
            // getCount walks the result to count rows, so the rows themselves are never read.
            temp = mCursor.getCount();
            mCursor.close();
            databaseHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns every contact whose phone equals the argument exactly. Formatting differences, such
     * as a leading zero or spaces, make it a different value.
     */
    public List<ItemDetail> getResellerContactsByPhone(String phoneNumber) {
        List<ItemDetail> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + resellerContactTableName + "` WHERE `" + resellerContactPhone + "` =?", new String[]{String.valueOf(phoneNumber)});
        if (mCursor.moveToFirst()) {
            do {
                ItemDetail temp = new ItemDetail();
                int id = mCursor.getInt(mCursor.getColumnIndex(resellerContactId));
                String name = mCursor.getString(mCursor.getColumnIndex(resellerContactName));
                String phoneNum = mCursor.getString(mCursor.getColumnIndex(resellerContactPhone));
                String operator = mCursor.getString(mCursor.getColumnIndex(resellerContactOperator));
                int balance = mCursor.getInt(mCursor.getColumnIndex(resellerContactBalance));
                temp.setIndex(id);
                temp.setTitle(name);
                temp.setSubtitle(phoneNum);
                temp.setText(operator);
                temp.setCount(balance);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Returns a list of at most one contact, because _id is the primary key. An unknown id gives
     * an empty list.
     */
    public List<ItemDetail> getResellerContactById(int id) {
        List<ItemDetail> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The int id is quoted, and the column's INTEGER affinity compares it as a number.
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + resellerContactTableName + "` WHERE `" + resellerContactId + "` ='" + id + "'", null);
        if (mCursor.moveToFirst()) {
            do {
                ItemDetail temp = new ItemDetail();
                int tempId = mCursor.getInt(mCursor.getColumnIndex(resellerContactId));
                String name = mCursor.getString(mCursor.getColumnIndex(resellerContactName));
                String phoneNum = mCursor.getString(mCursor.getColumnIndex(resellerContactPhone));
                String operator = mCursor.getString(mCursor.getColumnIndex(resellerContactOperator));
                int balance = mCursor.getInt(mCursor.getColumnIndex(resellerContactBalance));
                temp.setIndex(tempId);
                temp.setTitle(name);
                temp.setSubtitle(phoneNum);
                temp.setText(operator);
                temp.setCount(balance);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Returns every contact. The query has no ORDER BY, so the order isn't fixed by the query.
     */
    public List<ItemDetail> getResellerContacts() {
        List<ItemDetail> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + resellerContactTableName + "`", null);
        if (mCursor.moveToFirst()) {
            do {
                ItemDetail temp = new ItemDetail();
                int id = mCursor.getInt(mCursor.getColumnIndex(resellerContactId));
                String name = mCursor.getString(mCursor.getColumnIndex(resellerContactName));
                String phoneNum = mCursor.getString(mCursor.getColumnIndex(resellerContactPhone));
                String operator = mCursor.getString(mCursor.getColumnIndex(resellerContactOperator));
                int balance = mCursor.getInt(mCursor.getColumnIndex(resellerContactBalance));
                temp.setIndex(id);
                temp.setTitle(name);
                temp.setSubtitle(phoneNum);
                temp.setText(operator);
                temp.setCount(balance);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

    /**
     * Inserts a payment report for a contact. With foreign keys on, a contact id that matches no
     * contact row makes the insert fail and return -1. fk_contact_id is nullable, so the schema
     * allows a report without a contact.
     */
    public void saveResellerReport(Purchase purchase, AppDatabaseHelper dataBaseHelper) {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(resellerReportContactId,purchase.getContactId());
            contentValues.put(resellerReportPaid,purchase.getPaid());
            contentValues.put(resellerReportDate,purchase.getDate());
            // paid and date are NOT NULL, so both must be set on the Purchase.
            db.insert(resellerReportTableName,null,contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        dataBaseHelper.close();
    }

    /**
     * Returns the reports of one contact, in no order fixed by the query. The contact id is
     * compared as a number through the column's INTEGER affinity.
     */
    public List<Purchase> getResellerReports(int contactId) {
        List<Purchase> codesRecords = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM `" + resellerReportTableName + "` WHERE `" + resellerReportContactId + "` ='" + contactId + "'", null);
        if (mCursor.moveToFirst()) {
            do {
                Purchase temp = new Purchase();
                int id = mCursor.getInt(mCursor.getColumnIndex(resellerReportId));
                int rowContactId = mCursor.getInt(mCursor.getColumnIndex(resellerReportContactId));
                int paid = mCursor.getInt(mCursor.getColumnIndex(resellerReportPaid));
                String date = mCursor.getString(mCursor.getColumnIndex(resellerReportDate));
                temp.setId(id);
                temp.setContactId(rowContactId);
                // paid is read with getInt, matching its INTEGER column.
                temp.setPaid(paid);
                temp.setDate(date);
                codesRecords.add(temp);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return codesRecords;
    }

}
