package unnamed;

import android.app.Activity;

import ir.fenvimex.app555.utility.GC;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Single shared gateway to AllServiceApi. Each wrapper fills in APP_TOKEN, so callers never pass
 * it. The interface parameters are positional, so swapping two String arguments still compiles and
 * sends each value under the other's field name.
 */
public class ServiceClient {

    private static final String BASE_URL = "https://service.company.example/App/Android/";
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";

    /**
     * Created on the first getInstance call and reused afterwards, so the HTTP client and its
     * settings are built once per process.
     */
    private static ServiceClient instance;
    private AllServiceApi api;


    private ServiceClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // request bodies carry card numbers, PINs and passwords, so only request lines are logged
        loggingInterceptor
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connect and read each wait up to 120 seconds, and this applies to every endpoint alike,
        // payment calls included. The protocol list pins the client to HTTP/1.1 only.
        HttpClient okHttpClient = new HttpClient
                .HttpClientBuilder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();

        // initialize retrofit
        Retrofit retrofit = new Retrofit
                .RetrofitBuilder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        // This one proxy serves every wrapper method below.
        api = retrofit.create(AllServiceApi.class);
    }

    /**
     * The connectivity check runs on every call, not only the first. When offline it only shows a
     * snackbar and still returns the client, so the caller's request goes ahead anyway. activity
     * must be non-null whenever the device is offline, because its getString is called then.
     */
    public static ServiceClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new ServiceClient();
        }

        if (!InternetChecker.isConnected2(GC.getInstance().getAppContext())) {
            GC.getInstance().showSnackbar(activity, activity.getString(R.string.msg_connection_problem));
        }
        return instance;
    }

    /**
     * Returns the same instance as the overload above, but without the connectivity check or
     * snackbar, for callers that have no Activity.
     */
    public static ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    // services


    public ApiObservable<ApiResponse<String>> signUpUser(String number) {
        // number is sent as text here, while the prediction calls further down send the user
        // number as a long.
        return api.signUpUser(number, APP_TOKEN);
    }


    public ApiObservable<ApiResponse<String>> validateUser(String number, String code) {
        return api.validateUser(number, code, APP_TOKEN);
    }

    /**
     * These config and package-catalogue reads send no APP_TOKEN and no user identifier.
     */
    public ApiObservable<ApiResponse<String>> getVersioningConfig() {
        return api.getVersioningConfig();
    }

    public ApiObservable<ApiResponse<String>> getInternetPackagesMci() {
        return api.getInternetPackagesMci();
    }

    public ApiObservable<ApiResponse<String>> getInternetPackagesMtn() {
        return api.getInternetPackagesMtn();
    }

    public ApiObservable<ApiResponse<String>> getInternetPackagesRtl() {
        return api.getInternetPackagesRtl();
    }

    public ApiObservable<ApiResponse<String>> getScores(String number, String code) {
        return api.getScores(number, code, APP_TOKEN);
    }

    public ApiObservable<ApiResponse<String>> getJibBalance(String number, String code) {
        return api.getJibBalance(number, code, APP_TOKEN);
    }

    public ApiObservable<ApiResponse<String>> addProfile(String ussdDialer, String name, String famil, boolean isMan, String BirthDay, String code) {
        return api.addProfile(ussdDialer, name, famil, isMan, BirthDay, code, APP_TOKEN);
    }

    public ApiObservable<ApiResponse<String>> getProfile(String ussdDialer, String code) {
        return api.getProfile(ussdDialer, code, APP_TOKEN);
    }


    /**
     * The token parameter fills the same "token" field that other calls use for APP_TOKEN, so this
     * request carries no APP_TOKEN.
     */
    public ApiObservable<ApiResponse<String>> setUserFcmToken(long number, String token) {
        return api.setUserFcmToken(number, token);
    }

    //services
    public ApiObservable<ApiResponse<String>> purchaseService(String UssdDialer, String PhoneNumber, String Amount, String MehodType, String PackageNo, String Oprator, String PAN, String PIN, String pass) {
        // APP_TOKEN sits between PIN and pass to match the interface's parameter order.
        return api.purchaseService(UssdDialer, PhoneNumber, Amount, MehodType, PackageNo, Oprator, PAN, PIN, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> purchasePostpaidPackage(String UssdDialer, String PhoneNumber, String Amount, String MehodType, String PackageNo, String Oprator, String PAN, String PIN, String pass) {
        return api.purchasePostpaidPackage(UssdDialer, PhoneNumber, Amount, MehodType, PackageNo, Oprator, PAN, PIN, APP_TOKEN, pass);
    }


    //wallet
    public ApiObservable<ApiResponse<BankInfo>> inquireIban(String Dialer, String IBAN, String pass) {
        return api.inquireIban(Dialer, IBAN, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<ApiResultData>> switchCredit(String Dialer, String PhoneToCharge, String Amount, String pass) {
        return api.switchCredit(Dialer, PhoneToCharge, Amount, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<CreditResult>> increaseCredit(String Dialer, String Amount, String PAN, String PIN2, String pass) {
        return api.increaseCredit(Dialer, Amount, PAN, PIN2, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<ApiResultData>> addIban(String Dialer, String IBAN, String AccountNumber, String Name, String Bank, String AccountComment, String pass) {
        return api.addIban(Dialer, IBAN, AccountNumber, Name, Bank, AccountComment, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getPhonesToChargeList(String Dialer, String pass) {
        return api.getPhonesToChargeList(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<ApiResultData>> getWalletIbanInfo(String Dialer, String pass) {
        return api.getWalletIbanInfo(Dialer, APP_TOKEN, pass);
    }


    public ApiObservable<ApiResponse<ApiResultData>> cashOut(String Dialer, String Amount, String pass) {
        return api.cashOut(Dialer, Amount, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> switchCurrencyCredit(String Dialer, String PhoneToCharge, String Amount, String pass) {
        return api.switchCurrencyCredit(Dialer, PhoneToCharge, Amount, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getWalletReportCashIn(String Dialer, String pass) {
        return api.getWalletReportCashIn(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getWalletReportCashOut(String Dialer, String pass) {
        return api.getWalletReportCashOut(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getWalletReportTransfer(String Dialer, String pass) {
        return api.getWalletReportTransfer(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> checkExistsWalletPassword(String Dialer, String pass) {
        return api.checkExistsWalletPassword(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> checkWalletPassword(String Dialer, String pass, String walletPassword) {
        return api.checkWalletPassword(Dialer, APP_TOKEN, pass, walletPassword);
    }


    public ApiObservable<ApiResponse<String>> addWalletPassword(String Dialer, String pass, String walletPassword) {
        return api.addWalletPassword(Dialer, APP_TOKEN, pass, walletPassword);
    }

    public ApiObservable<ApiResponse<String>> deleteWalletPassword(String Dialer, String pass) {
        return api.deleteWalletPassword(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getWalletOnlineCurrencySum(String Dialer, String pass) {
        return api.getWalletOnlineCurrencySum(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getWalletReportCurrencyTrsTransfer(String Dialer, String pass) {
        return api.getWalletReportCurrencyTrsTransfer(Dialer, APP_TOKEN, pass);
    }


    public ApiObservable<ApiResponse<BankInfo>> inquireCard(String Dialer, String PAN, String pass) {
        return api.inquireCard(Dialer, PAN, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<BankInfo>> addCard(String Dialer, String PAN, String Name, String pass) {
        return api.addCard(Dialer, PAN, Name, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<BankInfo>> getWalletCardInfo(String Dialer, String pass) {
        return api.getWalletCardInfo(Dialer, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<BankInfo>> transferCard(String Dialer, String Amount, String pass) {
        return api.transferCard(Dialer, Amount, APP_TOKEN, pass);
    }

    public ApiObservable<ApiResponse<String>> getTransactionReport(String dialer, String code) {
        // The code argument is sent in the "pass" field.
        return api.getTransactionReport(dialer, APP_TOKEN, code);
    }


    public ApiObservable<ApiResponse<String>> getTournaments() {
        return api.getTournaments();
    }

    public ApiObservable<ApiResponse<String>> getWeeks() {
        return api.getWeeks();
    }

    /**
     * type is sent as the "tournamentId" field.
     */
    public ApiObservable<ApiResponse<String>> getCurrentWeekGames(int weekNumber, int type) {
        return api.getCurrentWeekGames(weekNumber, type);
    }

    public ApiObservable<ApiResponse<String>> setUserPrediction(long userNumber, long code, long resultId, int vote, long transId, int matchLevel) {
        // code travels in the "pass" field, and APP_TOKEN goes third, right after it.
        return api.setUserPrediction(userNumber, code, APP_TOKEN, resultId, vote, transId, matchLevel);

    }

    public ApiObservable<ApiResponse<String>> updateUserPrediction(long UserNumber, long code, long resultId, int vote, long transId, int matchLevel) {
        return api.updateUserPrediction(UserNumber, code, APP_TOKEN, resultId, vote, transId, matchLevel);
    }


    public ApiObservable<ApiResponse<String>> getUserVote(long UserNumber, long code) {
        return api.getUserVote(UserNumber, code, APP_TOKEN);
    }


    public ApiObservable<ApiResponse<String>> buyGameAmount(long UserNumber, long code, int weekNumber) {
        return api.buyGameAmount(UserNumber, code, APP_TOKEN, weekNumber);

    }

    public ApiObservable<ApiResponse<String>> getUserWeekScore(long UserNumber, long code, int weekNumber) {
        return api.getUserWeekScore(UserNumber, code, APP_TOKEN, weekNumber);

    }

    public ApiObservable<ApiResponse<LoyaltyRange>> getDetailedScore(long UserNumber, long code, int weekNumber) {
        return api.getDetailedScore(UserNumber, code, APP_TOKEN, weekNumber);

    }


    public ApiObservable<ApiResponse<String>> getAvailableDrawingTypes() {
        return api.getAvailableDrawingTypes();
    }


    /**
     * No user identifier is sent here, only APP_TOKEN.
     */
    public ApiObservable<ApiResponse<String>> getActiveCampaigns() {
        return api.getActiveCampaigns(APP_TOKEN);
    }

    /**
     * Unlike the other prediction calls, code goes to the "code" field here, not "pass".
     */
    public ApiObservable<ApiResponse<String>> getSumPoints(long userNumber, long code) {
        return api.getSumPoints(userNumber, code, APP_TOKEN);
    }


    public ApiObservable<ApiResponse<LoyaltyRange>> getChancesById(long userNumber, long code, int drawingTypeId) {
        return api.getChancesById(userNumber, code, APP_TOKEN, drawingTypeId);
    }



}
