package unnamed;

public interface AllServiceApi {


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/signUpUser")
    ApiObservable<ApiResponse<String>> signUpUser(@Field("number") String number,
                                                  @Field("token") String token);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/validateUser")
    ApiObservable<ApiResponse<String>> validateUser(@Field("number") String number,
                                                    @Field("code") String code,
                                                    @Field("token") String token);

    /**
     * GET calls take no parameters, have no body, and get no Accept header from this interface.
     */
    @GET("AllService/VersioningConfig")
    ApiObservable<ApiResponse<String>> getVersioningConfig();

    @GET("AllService/internetPackagesMCI")
    ApiObservable<ApiResponse<String>> getInternetPackagesMci();

    @GET("AllService/internetPackagesMTN")
    ApiObservable<ApiResponse<String>> getInternetPackagesMtn();

    @GET("AllService/internetPackagesRTL")
    ApiObservable<ApiResponse<String>> getInternetPackagesRtl();

    /**
     * Takes the same three fields as validateUser, with code as text.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/scores")
    ApiObservable<ApiResponse<String>> getScores(@Field("number") String number,
                                                 @Field("code") String code,
                                                 @Field("token") String token);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetJibBalance")
    ApiObservable<ApiResponse<String>> getJibBalance(@Field("number") String number,
                                                     @Field("code") String code,
                                                     @Field("token") String token);

@FormUrlEncoded
@Headers("Accept: application/json")
@POST("AllService/AddProfile")
ApiObservable<ApiResponse<String>> addProfile(@Field("ussddialer") String ussdDialer,
                                              @Field("name") String name,
                                              @Field("famil") String famil,
                                              @Field("isMan") boolean isMan,
                                              @Field("BirthDay") String BirthDay,
                                              @Field("code") String code,
                                              @Field("token") String token);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetProfile")
    ApiObservable<ApiResponse<String>> getProfile(@Field("ussddialer") String ussdDialer,
                                                  @Field("code") String code,
                                                  @Field("token") String token);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/setUserFcmToken")
    ApiObservable<ApiResponse<String>> setUserFcmToken(@Field("number") long number,
                                                       @Field("token") String token);



    /**
     * PAN, PIN and pass travel in the form body together with the amount. ServicesPostpaidPackages
     * uses the same ten fields in the same order; only the path differs.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/Services")
    ApiObservable<ApiResponse<String>> purchaseService(@Field("UssdDialer") String UssdDialer,
                                                       @Field("PhoneNumber") String PhoneNumber,
                                                       @Field("Amount") String Amount,
                                                       @Field("MehodType") String MehodType,
                                                       @Field("PackageNo") String PackageNo,
                                                       @Field("Oprator") String Oprator,
                                                       @Field("PAN") String PAN,
                                                       @Field("PIN") String PIN,
                                                       @Field("token") String token,
                                                       @Field("pass") String pass);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/ServicesPostpaidPackages")
    ApiObservable<ApiResponse<String>> purchasePostpaidPackage(@Field("UssdDialer") String UssdDialer,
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
     * From here on, wallet endpoints identify the user as "Dialer" and require both token and
     * pass.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/IBANInqueryService")
    ApiObservable<ApiResponse<BankInfo>> inquireIban(@Field("Dialer") String Dialer,
                                                     @Field("IBAN") String IBAN,
                                                     @Field("token") String token,
                                                     @Field("pass") String pass);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/SwitchCreditService")
    ApiObservable<ApiResponse<ApiResultData>> switchCredit(@Field("Dialer") String Dialer,
                                                           @Field("PhoneToCharge") String PhoneToCharge,
                                                           @Field("Amount") String Amount,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass);

    /**
     * This endpoint names its PIN field "PIN2", while the purchase endpoints use "PIN".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/IncreaseCreditService")
    ApiObservable<ApiResponse<CreditResult>> increaseCredit(@Field("Dialer") String Dialer,
                                                            @Field("Amount") String Amount,
                                                            @Field("PAN") String PAN,
                                                            @Field("PIN2") String PIN2,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddIBANService")
    ApiObservable<ApiResponse<ApiResultData>> addIban(@Field("Dialer") String Dialer,
                                                      @Field("IBAN") String IBAN,
                                                      @Field("AccountNumber") String AccountNumber,
                                                      @Field("Name") String Name,
                                                      @Field("Bank") String Bank,
                                                      @Field("AccountComment") String AccountComment,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/PhonesToChargeListService")
    ApiObservable<ApiResponse<String>> getPhonesToChargeList(@Field("Dialer") String Dialer,
                                                             @Field("token") String token,
                                                             @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletIBANInfoService")
    ApiObservable<ApiResponse<ApiResultData>> getWalletIbanInfo(@Field("Dialer") String Dialer,
                                                                @Field("token") String token,
                                                                @Field("pass") String pass);

    /**
     * Amount is passed as text, exactly as the caller formats it. Nothing on this side checks that
     * it is numeric.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CashOutService")
    ApiObservable<ApiResponse<ApiResultData>> cashOut(@Field("Dialer") String Dialer,
                                                      @Field("Amount") String Amount,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/SwitchCurrencyCreditService")
    ApiObservable<ApiResponse<String>> switchCurrencyCredit(@Field("Dialer") String Dialer,
                                                            @Field("PhoneToCharge") String PhoneToCharge,
                                                            @Field("Amount") String Amount,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCashInService")
    ApiObservable<ApiResponse<String>> getWalletReportCashIn(@Field("Dialer") String Dialer,
                                                             @Field("token") String token,
                                                             @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCashOutService")
    ApiObservable<ApiResponse<String>> getWalletReportCashOut(@Field("Dialer") String Dialer,
                                                              @Field("token") String token,
                                                              @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportTransferService")
    ApiObservable<ApiResponse<String>> getWalletReportTransfer(@Field("Dialer") String Dialer,
                                                               @Field("token") String token,
                                                               @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CheckExistsWalletPasswordService")
    ApiObservable<ApiResponse<String>> checkExistsWalletPassword(@Field("Dialer") String Dialer,
                                                                 @Field("token") String token,
                                                                 @Field("pass") String pass);

    /**
     * pass and WalletPassword are separate fields of the same type, so only the caller's argument
     * order decides which value goes where.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CheckWalletPasswordService")
    ApiObservable<ApiResponse<String>> checkWalletPassword(@Field("Dialer") String Dialer,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass,
                                                           @Field("WalletPassword") String WalletPassword);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddWalletPasswordService")
    ApiObservable<ApiResponse<String>> addWalletPassword(@Field("Dialer") String Dialer,
                                                         @Field("token") String token,
                                                         @Field("pass") String pass,
                                                         @Field("WalletPassword") String WalletPassword);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/DeleteWalletPasswordService")
    ApiObservable<ApiResponse<String>> deleteWalletPassword(@Field("Dialer") String Dialer,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/GetWalletOnlineCurrencySum")
    ApiObservable<ApiResponse<String>> getWalletOnlineCurrencySum(@Field("Dialer") String Dialer,
                                                                  @Field("token") String token,
                                                                  @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletReportCurrencyTrsTransfer")
    ApiObservable<ApiResponse<String>> getWalletReportCurrencyTrsTransfer(@Field("Dialer") String Dialer,
                                                                          @Field("token") String token,
                                                                          @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CardInqueryService")
    ApiObservable<ApiResponse<BankInfo>> inquireCard(@Field("Dialer") String Dialer,
                                                     @Field("PAN") String PAN,
                                                     @Field("token") String token,
                                                     @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/AddCardService")
    ApiObservable<ApiResponse<BankInfo>> addCard(@Field("Dialer") String Dialer,
                                                 @Field("PAN") String PAN,
                                                 @Field("Name") String Name,
                                                 @Field("token") String token,
                                                 @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/WalletCardInfoService")
    ApiObservable<ApiResponse<BankInfo>> getWalletCardInfo(@Field("Dialer") String Dialer,
                                                           @Field("token") String token,
                                                           @Field("pass") String pass);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/CardTransferService")
    ApiObservable<ApiResponse<BankInfo>> transferCard(@Field("Dialer") String Dialer,
                                                      @Field("Amount") String Amount,
                                                      @Field("token") String token,
                                                      @Field("pass") String pass);

    /**
     * The "pass" field here is filled from the wrapper's code argument.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/TransactionReport")
    ApiObservable<ApiResponse<String>> getTransactionReport(@Field("UssdDialer") String UssdDialer,
                                                            @Field("token") String token,
                                                            @Field("pass") String pass);

    @GET("AllService/getTournaments")
    ApiObservable<ApiResponse<String>> getTournaments();

    @GET("AllService/getWeeks")
    ApiObservable<ApiResponse<String>> getWeeks();


    /**
     * "week" and "tournamentId" are ints, sent in decimal.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getCurrentWeekGames")
    ApiObservable<ApiResponse<String>> getCurrentWeekGames(@Field("week") int WeekNumber,
                                                           @Field("tournamentId") int tournamentId);

    /**
     * Prediction calls send the user number and code as longs, under the field names "UssdDialer"
     * and "pass".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/setUserPrediction")
    ApiObservable<ApiResponse<String>> setUserPrediction(@Field("UssdDialer") long UserNumber,
                                                         @Field("pass") long code,
                                                         @Field("token") String token,
                                                         @Field("resultId") long PredictionId,
                                                         @Field("vote") int VoteType,
                                                         @Field("transId") long transId,
                                                         @Field("matchLevel") int matchLevel);

    /**
     * Sends the same fields as setUserPrediction, but with PUT; a form body is sent with PUT just
     * as with POST. The order of the annotations has no effect.
     */
    @PUT("AllService/updateUserPrediction")
    @FormUrlEncoded
    @Headers("Accept: application/json")
    ApiObservable<ApiResponse<String>> updateUserPrediction(@Field("UssdDialer") long UserNumber,
                                                            @Field("pass") long code,
                                                            @Field("token") String token,
                                                            @Field("resultId") long PredictionId,
                                                            @Field("vote") int VoteType,
                                                            @Field("transId") long transId,
                                                            @Field("matchLevel") int matchLevel);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getUserVote")
    ApiObservable<ApiResponse<String>> getUserVote(@Field("UssdDialer") long UserNumber,
                                                   @Field("pass") long code,
                                                   @Field("token") String token);


    /**
     * This call names the week field "weekNumber", while getCurrentWeekGames names it "week".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/buyGameAmount")
    ApiObservable<ApiResponse<String>> buyGameAmount(@Field("UssdDialer") long UserNumber,
                                                     @Field("pass") long code,
                                                     @Field("token") String token,
                                                     @Field("weekNumber") int WeekNumber);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getUserWeekScore")
    ApiObservable<ApiResponse<String>> getUserWeekScore(@Field("UssdDialer") long UserNumber,
                                                        @Field("pass") long code,
                                                        @Field("token") String token,
                                                        @Field("weekNumber") int WeekNumber);


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getDetailedScore")
    ApiObservable<ApiResponse<LoyaltyRange>> getDetailedScore(@Field("UssdDialer") long PhoneNumber,
                                                              @Field("pass") long code,
                                                              @Field("token") String token,
                                                              @Field("drawingTypeId") int drawingTypeId);


    @GET("AllService/availableDrawingTypes")
    ApiObservable<ApiResponse<String>> getAvailableDrawingTypes();


    /**
     * Only the app token is sent; there is no user field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getActiveCampaigns")
    ApiObservable<ApiResponse<String>> getActiveCampaigns(@Field("token") String token);

    /**
     * Unlike the other prediction calls, code goes out under "code" rather than "pass".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getSumPoints")
    ApiObservable<ApiResponse<String>> getSumPoints(@Field("UssdDialer") long UserNumber,
                                                    @Field("code") long code,
                                                    @Field("token") String token);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("AllService/getChancesById")
    ApiObservable<ApiResponse<LoyaltyRange>> getChancesById(@Field("UssdDialer") long UserNumber,
                                                            @Field("pass") long code,
                                                            @Field("token") String token,
                                                            @Field("drawingTypeId") int drawingTypeId);


}
