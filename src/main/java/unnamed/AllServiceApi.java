/*
 * Declares the backend endpoints as a Retrofit interface, with every path starting with
 * AllService/ and resolving against the client's base URL. Each method returns an RxJava 2
 * Observable of a Retrofit Response, so each subscription sends its own request. HTTP error
 * statuses arrive as emitted Responses, and network failures arrive as Observable errors. Most
 * calls are form-encoded POSTs that also send an Accept header for JSON, the GETs take no
 * parameters, and one update uses PUT. Replies come back either as raw String bodies for callers
 * to parse or as types mapped by the configured converter.
 */
package unnamed;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AllServiceApi {


    /**
     * Posts the number together with the token, and the reply body is handed back unparsed as a
     * String.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/signUpUser")
    Observable<Response<String>> signUpUser(@Field("number") String number,
                                                  @Field("token") String token);


    /**
     * Adds the code field to the number and token that signUpUser sends. The Response wrapper lets
     * a caller read the HTTP status before it touches the body.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/validateUser")
    Observable<Response<String>> validateUser(@Field("number") String number,
                                                    @Field("code") String code,
                                                    @Field("token") String token);

    /**
     * Like the other GET endpoints here, it takes no parameters, sends no token and omits the
     * Accept header that the POSTs add.
     */
    @GET("AllService/VersioningConfig")
    Observable<Response<String>> getVersioningConfig();

    /**
     * The three package lists are identical apart from the path suffixes MCI, MTN and RTL, and
     * each returns its body as a String.
     */
    @GET("AllService/internetPackagesMCI")
    Observable<Response<String>> getInternetPackagesMci();

    @GET("AllService/internetPackagesMTN")
    Observable<Response<String>> getInternetPackagesMtn();

    @GET("AllService/internetPackagesRTL")
    Observable<Response<String>> getInternetPackagesRtl();

    /**
     * Sends the same number, code and token triple as getJibBalance and validateUser.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/scores")
    Observable<Response<String>> getScores(@Field("number") String number,
                                                 @Field("code") String code,
                                                 @Field("token") String token);

    /**
     * Shares the field set of getScores and differs only in path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetJibBalance")
    Observable<Response<String>> getJibBalance(@Field("number") String number,
                                                     @Field("code") String code,
                                                     @Field("token") String token);

/**
 * isMan is a boolean, so form encoding sends it as the text true or false. BirthDay is sent as
 * whatever string the caller formats. The names famil and BirthDay must keep their exact spelling
 * and casing.
 */
@FormUrlEncoded
@Headers("Accept: application/json")
@POST("AllService/AddProfile")
Observable<Response<String>> addProfile(@Field("ussddialer") String ussdDialer,
                                              @Field("name") String name,
                                              @Field("famil") String famil,
                                              @Field("isMan") boolean isMan,
                                              @Field("BirthDay") String BirthDay,
                                              @Field("code") String code,
                                              @Field("token") String token);


    /**
     * Uses the lowercase ussddialer name, as addProfile does, unlike the UssdDialer spelling of
     * the purchase and prediction calls.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetProfile")
    Observable<Response<String>> getProfile(@Field("ussddialer") String ussdDialer,
                                                  @Field("code") String code,
                                                  @Field("token") String token);

    /**
     * number is a long, so it is sent as decimal digits without leading zeros; a number written as
     * 0123 arrives as 123.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/setUserFcmToken")
    Observable<Response<String>> setUserFcmToken(@Field("number") long number,
                                                       @Field("token") String token);



    /**
     * Posts ten fields, including the card PAN, the PIN and pass. Amount and PackageNo are
     * strings, so the caller controls their formatting. MehodType and Oprator are kept as written.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/Services")
    Observable<Response<String>> purchaseService(@Field("UssdDialer") String UssdDialer,
                                                       @Field("PhoneNumber") String PhoneNumber,
                                                       @Field("Amount") String Amount,
                                                       @Field("MehodType") String MehodType,
                                                       @Field("PackageNo") String PackageNo,
                                                       @Field("Oprator") String Oprator,
                                                       @Field("PAN") String PAN,
                                                       @Field("PIN") String PIN,
                                                       @Field("token") String token,
                                                       @Field("pass") String pass);


    /**
     * Carries the same ten fields as purchaseService in the same order, and only the path differs.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/ServicesPostpaidPackages")
    Observable<Response<String>> purchasePostpaidPackage(@Field("UssdDialer") String UssdDialer,
                                                               @Field("PhoneNumber") String PhoneNumber,
                                                               @Field("Amount") String Amount,
                                                               @Field("MehodType") String MehodType,
                                                               @Field("PackageNo") String PackageNo,
                                                               @Field("Oprator") String Oprator,
                                                               @Field("PAN") String PAN,
                                                               @Field("PIN") String PIN,
                                                               @Field("token") String token,
                                                               @Field("pass") String pass);

    /**
     * The converter deserializes this reply into BankInfo instead of returning text. The same type
     * also serves inquireCard, addCard, getWalletCardInfo and transferCard.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/IBANInqueryService")
    Observable<Response<BankInfo>> inquireIban(@Field("Dialer") String Dialer,
                                                     @Field("IBAN") String IBAN,
                                                     @Field("token") String token,
                                                     @Field("pass") String pass);


    /**
     * Returns ApiResultData, as do addIban, getWalletIbanInfo and cashOut. switchCurrencyCredit
     * posts the same five fields but gets its reply as a String.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/SwitchCreditService")
    Observable<Response<ApiResultData>> switchCredit(@Field("Dialer") String Dialer,
                                                           @Field("PhoneToCharge") String PhoneToCharge,
                                                           @Field("Amount") String Amount,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass);

    /**
     * Sends the card PIN under the name PIN2, unlike the PIN field of the two purchase calls, and
     * maps the reply to CreditResult.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/IncreaseCreditService")
    Observable<Response<CreditResult>> increaseCredit(@Field("Dialer") String Dialer,
                                                            @Field("Amount") String Amount,
                                                            @Field("PAN") String PAN,
                                                            @Field("PIN2") String PIN2,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    /**
     * The largest wallet form, with eight fields. AccountNumber, Bank and AccountComment go out as
     * plain text exactly as passed.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddIBANService")
    Observable<Response<ApiResultData>> addIban(@Field("Dialer") String Dialer,
                                                      @Field("IBAN") String IBAN,
                                                      @Field("AccountNumber") String AccountNumber,
                                                      @Field("Name") String Name,
                                                      @Field("Bank") String Bank,
                                                      @Field("AccountComment") String AccountComment,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    /**
     * Needs only Dialer, token and pass, and the list arrives as raw text for the caller to parse.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/PhonesToChargeListService")
    Observable<Response<String>> getPhonesToChargeList(@Field("Dialer") String Dialer,
                                                             @Field("token") String token,
                                                             @Field("pass") String pass);

    /**
     * Sends the same three credential fields as getPhonesToChargeList, but its reply is mapped to
     * ApiResultData.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletIBANInfoService")
    Observable<Response<ApiResultData>> getWalletIbanInfo(@Field("Dialer") String Dialer,
                                                                @Field("token") String token,
                                                                @Field("pass") String pass);

    /**
     * Amount travels as text, in exactly the format the caller gives it.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CashOutService")
    Observable<Response<ApiResultData>> cashOut(@Field("Dialer") String Dialer,
                                                      @Field("Amount") String Amount,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    /**
     * Its fields match switchCredit one for one; only the path and the String reply type differ.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/SwitchCurrencyCreditService")
    Observable<Response<String>> switchCurrencyCredit(@Field("Dialer") String Dialer,
                                                            @Field("PhoneToCharge") String PhoneToCharge,
                                                            @Field("Amount") String Amount,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);


    /**
     * The cash-in, cash-out and transfer reports share one signature and differ only in path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCashInService")
    Observable<Response<String>> getWalletReportCashIn(@Field("Dialer") String Dialer,
                                                             @Field("token") String token,
                                                             @Field("pass") String pass);

    /**
     * Same three fields as the cash-in report, sent to the cash-out path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCashOutService")
    Observable<Response<String>> getWalletReportCashOut(@Field("Dialer") String Dialer,
                                                              @Field("token") String token,
                                                              @Field("pass") String pass);

    /**
     * Same three fields as the other two reports, sent to the transfer path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportTransferService")
    Observable<Response<String>> getWalletReportTransfer(@Field("Dialer") String Dialer,
                                                               @Field("token") String token,
                                                               @Field("pass") String pass);

    /**
     * Sends no WalletPassword field, unlike the check and add calls that follow.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CheckExistsWalletPasswordService")
    Observable<Response<String>> checkExistsWalletPassword(@Field("Dialer") String Dialer,
                                                                 @Field("token") String token,
                                                                 @Field("pass") String pass);

    /**
     * Lists token before pass, with WalletPassword last. Form fields are matched by name, so this
     * order matters only to Java callers.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CheckWalletPasswordService")
    Observable<Response<String>> checkWalletPassword(@Field("Dialer") String Dialer,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass,
                                                           @Field("WalletPassword") String WalletPassword);

    /**
     * Same four fields as checkWalletPassword, sent to the add path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddWalletPasswordService")
    Observable<Response<String>> addWalletPassword(@Field("Dialer") String Dialer,
                                                         @Field("token") String token,
                                                         @Field("pass") String pass,
                                                         @Field("WalletPassword") String WalletPassword);

    /**
     * Removal posts only Dialer, token and pass, with no WalletPassword field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/DeleteWalletPasswordService")
    Observable<Response<String>> deleteWalletPassword(@Field("Dialer") String Dialer,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    /**
     * Returns the sum as unparsed text from the same three credential fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetWalletOnlineCurrencySum")
    Observable<Response<String>> getWalletOnlineCurrencySum(@Field("Dialer") String Dialer,
                                                                  @Field("token") String token,
                                                                  @Field("pass") String pass);

    /**
     * Same fields as getWalletOnlineCurrencySum, sent to a report path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCurrencyTrsTransfer")
    Observable<Response<String>> getWalletReportCurrencyTrsTransfer(@Field("Dialer") String Dialer,
                                                                          @Field("token") String token,
                                                                          @Field("pass") String pass);

    /**
     * Posts the PAN for lookup and maps the reply to BankInfo.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CardInqueryService")
    Observable<Response<BankInfo>> inquireCard(@Field("Dialer") String Dialer,
                                                     @Field("PAN") String PAN,
                                                     @Field("token") String token,
                                                     @Field("pass") String pass);

    /**
     * Adds Name to the fields of inquireCard.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddCardService")
    Observable<Response<BankInfo>> addCard(@Field("Dialer") String Dialer,
                                                 @Field("PAN") String PAN,
                                                 @Field("Name") String Name,
                                                 @Field("token") String token,
                                                 @Field("pass") String pass);

    /**
     * Needs only the credentials and returns BankInfo.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletCardInfoService")
    Observable<Response<BankInfo>> getWalletCardInfo(@Field("Dialer") String Dialer,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass);

    /**
     * Besides the credentials it sends only Amount; the form carries no destination field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CardTransferService")
    Observable<Response<BankInfo>> transferCard(@Field("Dialer") String Dialer,
                                                      @Field("Amount") String Amount,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    /**
     * Uses the UssdDialer name together with the wallet-style token and pass pair.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/TransactionReport")
    Observable<Response<String>> getTransactionReport(@Field("UssdDialer") String UssdDialer,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    /**
     * A parameterless GET whose list comes back as a String.
     */
    @GET("AllService/getTournaments")
    Observable<Response<String>> getTournaments();

    /**
     * A parameterless GET, like getTournaments.
     */
    @GET("AllService/getWeeks")
    Observable<Response<String>> getWeeks();


    /**
     * Posts only the two integers and no token. The Java parameter WeekNumber maps to the field
     * week, while buyGameAmount and getUserWeekScore name it weekNumber.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getCurrentWeekGames")
    Observable<Response<String>> getCurrentWeekGames(@Field("week") int WeekNumber,
                                                           @Field("tournamentId") int tournamentId);

    /**
     * UssdDialer, pass, resultId and transId are longs sent as decimal digits, and vote and
     * matchLevel are ints. Because pass is a long, a code that starts with zeros loses them on the
     * wire.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/setUserPrediction")
    Observable<Response<String>> setUserPrediction(@Field("UssdDialer") long UserNumber,
                                                         @Field("pass") long code,
                                                         @Field("token") String token,
                                                         @Field("resultId") long PredictionId,
                                                         @Field("vote") int VoteType,
                                                         @Field("transId") long transId,
                                                         @Field("matchLevel") int matchLevel);

    /**
     * Sends the same seven fields as setUserPrediction but uses PUT. Retrofit accepts a
     * form-encoded body on PUT, so only the method and path differ.
     */
    @PUT("AllService/updateUserPrediction")
    @FormUrlEncoded
    @Headers("Accept: application/json")
    Observable<Response<String>> updateUserPrediction(@Field("UssdDialer") long UserNumber,
                                                            @Field("pass") long code,
                                                            @Field("token") String token,
                                                            @Field("resultId") long PredictionId,
                                                            @Field("vote") int VoteType,
                                                            @Field("transId") long transId,
                                                            @Field("matchLevel") int matchLevel);


    /**
     * Sends only the user number, the long pass and the token.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getUserVote")
    Observable<Response<String>> getUserVote(@Field("UssdDialer") long UserNumber,
                                                   @Field("pass") long code,
                                                   @Field("token") String token);


    /**
     * Adds weekNumber to the three fields of getUserVote.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/buyGameAmount")
    Observable<Response<String>> buyGameAmount(@Field("UssdDialer") long UserNumber,
                                                     @Field("pass") long code,
                                                     @Field("token") String token,
                                                     @Field("weekNumber") int WeekNumber);


    /**
     * Same four fields as buyGameAmount, sent to the score path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getUserWeekScore")
    Observable<Response<String>> getUserWeekScore(@Field("UssdDialer") long UserNumber,
                                                        @Field("pass") long code,
                                                        @Field("token") String token,
                                                        @Field("weekNumber") int WeekNumber);


    /**
     * Maps the reply into LoyaltyRange, as getChancesById does from the same four fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getDetailedScore")
    Observable<Response<LoyaltyRange>> getDetailedScore(@Field("UssdDialer") long PhoneNumber,
                                                              @Field("pass") long code,
                                                              @Field("token") String token,
                                                              @Field("drawingTypeId") int drawingTypeId);


    /**
     * A parameterless GET whose list comes back as a String.
     */
    @GET("AllService/availableDrawingTypes")
    Observable<Response<String>> getAvailableDrawingTypes();


    /**
     * Posts nothing but the token, with no user identity field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getActiveCampaigns")
    Observable<Response<String>> getActiveCampaigns(@Field("token") String token);

    /**
     * Sends the long code under the field name code, whereas the other calls in this group that
     * take a long code send it as pass.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getSumPoints")
    Observable<Response<String>> getSumPoints(@Field("UssdDialer") long UserNumber,
                                                    @Field("code") long code,
                                                    @Field("token") String token);

    /**
     * Shares its fields and its LoyaltyRange reply with getDetailedScore; only the path differs.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getChancesById")
    Observable<Response<LoyaltyRange>> getChancesById(@Field("UssdDialer") long UserNumber,
                                                            @Field("pass") long code,
                                                            @Field("token") String token,
                                                            @Field("drawingTypeId") int drawingTypeId);


}
