/*
 * Holds one lazily built Retrofit client for the backend and exposes one wrapper per endpoint,
 * filling in a fixed app token. The private constructor builds an OkHttp client with request-line
 * logging, 120-second connect and read timeouts and HTTP/1.1 only. Retrofit then creates the
 * AllServiceApi implementation that every wrapper calls. getInstance creates the shared instance
 * on first use, and the Activity overload also warns when there is no connection. Each wrapper
 * returns its Observable untouched, so scheduling, subscription and error handling belong to the
 * callers, and jsonText helps them unwrap String replies.
 */
package unnamed;

import android.app.Activity;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONTokener;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceClient {

    // The system property service.url points the app at another server (the local test server, in
    // tests).
    private static final String BASE_URL = System.getProperty("service.url", "https://service.company.example/App/Android/");
    /**
     * Every wrapper that posts a token field sends this value, except setUserFcmToken, which
     * forwards the caller's token.
     */
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";

    /**
     * Shared by both getInstance overloads. It stays null until the first call and is assigned
     * only while still null.
     */
    private static ServiceClient instance;
    /**
     * Set once in the constructor, and every wrapper below delegates to it.
     */
    private AllServiceApi api;


    /**
     * Private, so instances come only from the getInstance methods.
     */
    private ServiceClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // request bodies carry card numbers, PINs and passwords, so only request lines are logged
        loggingInterceptor
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connect and read timeouts of 120 seconds each limit how long a slow server can hold a
        // request, while the write timeout keeps OkHttp's default. Listing only HTTP/1.1 stops
        // OkHttp from negotiating HTTP/2.
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();

        // initialize retrofit
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Retrofit consults converter factories in the order they were added. Gson was added first
        // and accepts every type, so String replies are parsed as JSON strings, which is why
        // jsonText exists. Retrofit also requires the base URL to end in a slash, so a service.url
        // value without one makes the builder throw.
        api = retrofit.create(AllServiceApi.class);
    }

    /**
     * Creates the client on first use, as the other overload does. When
     * InternetChecker.isConnected reports false, it shows the connection-problem message on the
     * given activity but still returns the instance, so the caller's request is still attempted.
     * The activity is dereferenced only in that offline branch.
     */
    public static ServiceClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new ServiceClient();
        }

        if (!InternetChecker.isConnected(GC.getInstance().getAppContext())) {
            GC.getInstance().showSnackbar(activity, activity.getString(R.string.msg_connection_problem));
        }
        return instance;
    }

    /**
     * Does the same lazy creation without the connectivity check and without needing an activity.
     */
    public static ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    /**
     * The JSON text of a String reply. The reply arrives decoded from its JSON string; one still
     * quoted is decoded once more, so "[{\"a\":1}]" in quotes becomes [{"a":1}]. Escapes inside
     * values stay for the parser.
     */
    public static String jsonText(String body) throws JSONException {
        // A body that starts with a quote is a single JSON string literal, so nextValue returns a
        // String; a malformed one throws JSONException. Any other body, including an empty one, is
        // returned unchanged. A null body throws NullPointerException.
        return body.startsWith("\"") ? (String) new JSONTokener(body).nextValue() : body;
    }

    // services


    public Observable<Response<String>> signUpUser(String number) {
        // Each wrapper passes its arguments through in the interface's order and inserts APP_TOKEN
        // where the interface takes the token. No request starts until the returned Observable is
        // subscribed.
        return api.signUpUser(number, APP_TOKEN);
    }


    public Observable<Response<String>> validateUser(String number, String code) {
        return api.validateUser(number, code, APP_TOKEN);
    }

    public Observable<Response<String>> getVersioningConfig() {
        return api.getVersioningConfig();
    }

    public Observable<Response<String>> getInternetPackagesMci() {
        return api.getInternetPackagesMci();
    }

    public Observable<Response<String>> getInternetPackagesMtn() {
        return api.getInternetPackagesMtn();
    }

    public Observable<Response<String>> getInternetPackagesRtl() {
        return api.getInternetPackagesRtl();
    }

    public Observable<Response<String>> getScores(String number, String code) {
        return api.getScores(number, code, APP_TOKEN);
    }

    public Observable<Response<String>> getJibBalance(String number, String code) {
        return api.getJibBalance(number, code, APP_TOKEN);
    }

    public Observable<Response<String>> addProfile(String ussdDialer, String name, String famil, boolean isMan, String BirthDay, String code) {
        return api.addProfile(ussdDialer, name, famil, isMan, BirthDay, code, APP_TOKEN);
    }

    public Observable<Response<String>> getProfile(String ussdDialer, String code) {
        return api.getProfile(ussdDialer, code, APP_TOKEN);
    }


    /**
     * Forwards the caller's token instead of APP_TOKEN, and the long number is sent as plain
     * decimal digits.
     */
    public Observable<Response<String>> setUserFcmToken(long number, String token) {
        return api.setUserFcmToken(number, token);
    }

    //services
    public Observable<Response<String>> purchaseService(String UssdDialer, String PhoneNumber, String Amount, String MehodType, String PackageNo, String Oprator, String PAN, String PIN, String pass) {
        // APP_TOKEN sits between PIN and pass, matching the interface's parameter order, so
        // callers never supply the token themselves.
        return api.purchaseService(UssdDialer, PhoneNumber, Amount, MehodType, PackageNo, Oprator, PAN, PIN, APP_TOKEN, pass);
    }

    public Observable<Response<String>> purchasePostpaidPackage(String UssdDialer, String PhoneNumber, String Amount, String MehodType, String PackageNo, String Oprator, String PAN, String PIN, String pass) {
        // Same argument order as purchaseService; only the endpoint differs.
        return api.purchasePostpaidPackage(UssdDialer, PhoneNumber, Amount, MehodType, PackageNo, Oprator, PAN, PIN, APP_TOKEN, pass);
    }


    //wallet
    public Observable<Response<BankInfo>> inquireIban(String Dialer, String IBAN, String pass) {
        // APP_TOKEN goes in before pass, and the reply is mapped to BankInfo.
        return api.inquireIban(Dialer, IBAN, APP_TOKEN, pass);
    }

    public Observable<Response<ApiResultData>> switchCredit(String Dialer, String PhoneToCharge, String Amount, String pass) {
        return api.switchCredit(Dialer, PhoneToCharge, Amount, APP_TOKEN, pass);
    }

    public Observable<Response<CreditResult>> increaseCredit(String Dialer, String Amount, String PAN, String PIN2, String pass) {
        // PIN2 passes straight through, and APP_TOKEN is inserted before pass.
        return api.increaseCredit(Dialer, Amount, PAN, PIN2, APP_TOKEN, pass);
    }

    public Observable<Response<ApiResultData>> addIban(String Dialer, String IBAN, String AccountNumber, String Name, String Bank, String AccountComment, String pass) {
        // All seven caller values keep their order, with APP_TOKEN placed ahead of pass.
        return api.addIban(Dialer, IBAN, AccountNumber, Name, Bank, AccountComment, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getPhonesToChargeList(String Dialer, String pass) {
        return api.getPhonesToChargeList(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<ApiResultData>> getWalletIbanInfo(String Dialer, String pass) {
        return api.getWalletIbanInfo(Dialer, APP_TOKEN, pass);
    }


    public Observable<Response<ApiResultData>> cashOut(String Dialer, String Amount, String pass) {
        return api.cashOut(Dialer, Amount, APP_TOKEN, pass);
    }

    public Observable<Response<String>> switchCurrencyCredit(String Dialer, String PhoneToCharge, String Amount, String pass) {
        return api.switchCurrencyCredit(Dialer, PhoneToCharge, Amount, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getWalletReportCashIn(String Dialer, String pass) {
        return api.getWalletReportCashIn(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getWalletReportCashOut(String Dialer, String pass) {
        return api.getWalletReportCashOut(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getWalletReportTransfer(String Dialer, String pass) {
        return api.getWalletReportTransfer(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> checkExistsWalletPassword(String Dialer, String pass) {
        return api.checkExistsWalletPassword(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> checkWalletPassword(String Dialer, String pass, String walletPassword) {
        // The caller gives pass and then walletPassword, and the wrapper puts APP_TOKEN in front
        // of both to fit the interface's order.
        return api.checkWalletPassword(Dialer, APP_TOKEN, pass, walletPassword);
    }


    public Observable<Response<String>> addWalletPassword(String Dialer, String pass, String walletPassword) {
        // Same argument order as checkWalletPassword.
        return api.addWalletPassword(Dialer, APP_TOKEN, pass, walletPassword);
    }

    public Observable<Response<String>> deleteWalletPassword(String Dialer, String pass) {
        return api.deleteWalletPassword(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getWalletOnlineCurrencySum(String Dialer, String pass) {
        return api.getWalletOnlineCurrencySum(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getWalletReportCurrencyTrsTransfer(String Dialer, String pass) {
        return api.getWalletReportCurrencyTrsTransfer(Dialer, APP_TOKEN, pass);
    }


    public Observable<Response<BankInfo>> inquireCard(String Dialer, String PAN, String pass) {
        return api.inquireCard(Dialer, PAN, APP_TOKEN, pass);
    }

    public Observable<Response<BankInfo>> addCard(String Dialer, String PAN, String Name, String pass) {
        return api.addCard(Dialer, PAN, Name, APP_TOKEN, pass);
    }

    public Observable<Response<BankInfo>> getWalletCardInfo(String Dialer, String pass) {
        return api.getWalletCardInfo(Dialer, APP_TOKEN, pass);
    }

    public Observable<Response<BankInfo>> transferCard(String Dialer, String Amount, String pass) {
        return api.transferCard(Dialer, Amount, APP_TOKEN, pass);
    }

    public Observable<Response<String>> getTransactionReport(String dialer, String code) {
        // The code argument goes into the interface's pass parameter and so goes out as the pass
        // form field.
        return api.getTransactionReport(dialer, APP_TOKEN, code);
    }


    public Observable<Response<String>> getTournaments() {
        return api.getTournaments();
    }

    public Observable<Response<String>> getWeeks() {
        return api.getWeeks();
    }

    public Observable<Response<String>> getCurrentWeekGames(int weekNumber, int tournamentId) {
        // Sends no token at all, because the interface declares none for this call.
        return api.getCurrentWeekGames(weekNumber, tournamentId);
    }

    public Observable<Response<String>> setUserPrediction(long userNumber, long code, long resultId, int vote, long transId, int matchLevel) {
        // The long identifiers pass straight through, with APP_TOKEN inserted third, after
        // userNumber and code.
        return api.setUserPrediction(userNumber, code, APP_TOKEN, resultId, vote, transId, matchLevel);

    }

    public Observable<Response<String>> updateUserPrediction(long UserNumber, long code, long resultId, int vote, long transId, int matchLevel) {
        // Same arguments as setUserPrediction, but the interface sends them with PUT.
        return api.updateUserPrediction(UserNumber, code, APP_TOKEN, resultId, vote, transId, matchLevel);
    }


    public Observable<Response<String>> getUserVote(long UserNumber, long code) {
        return api.getUserVote(UserNumber, code, APP_TOKEN);
    }


    public Observable<Response<String>> buyGameAmount(long UserNumber, long code, int weekNumber) {
        return api.buyGameAmount(UserNumber, code, APP_TOKEN, weekNumber);

    }

    public Observable<Response<String>> getUserWeekScore(long UserNumber, long code, int weekNumber) {
        return api.getUserWeekScore(UserNumber, code, APP_TOKEN, weekNumber);

    }

    public Observable<Response<LoyaltyRange>> getDetailedScore(long UserNumber, long code, int drawingTypeId) {
        // APP_TOKEN goes in third, and the reply is mapped to LoyaltyRange.
        return api.getDetailedScore(UserNumber, code, APP_TOKEN, drawingTypeId);

    }


    public Observable<Response<String>> getAvailableDrawingTypes() {
        return api.getAvailableDrawingTypes();
    }


    public Observable<Response<String>> getActiveCampaigns() {
        // APP_TOKEN is the only value sent.
        return api.getActiveCampaigns(APP_TOKEN);
    }

    public Observable<Response<String>> getSumPoints(long userNumber, long code) {
        // The code value is sent under the field name code here, not pass.
        return api.getSumPoints(userNumber, code, APP_TOKEN);
    }


    public Observable<Response<LoyaltyRange>> getChancesById(long userNumber, long code, int drawingTypeId) {
        // Same argument order as getDetailedScore; only the endpoint differs.
        return api.getChancesById(userNumber, code, APP_TOKEN, drawingTypeId);
    }



}
