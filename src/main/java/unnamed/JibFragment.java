/*
 * Shows the wallet balance, asks for the wallet password when the server reports one, and routes
 * each tile to a dialog or a screen that replaces main_fragment and is pushed on the back stack.
 * onCreateView builds the progress dialog, then the four dialogs and click handlers, then runs the
 * first password check, which is the only one that may prompt. onResume reloads the balance and
 * runs a second check that only refreshes hasPassword. Every server call reads the stored
 * "originalNumber" and "password", which default to "1". Each call runs on the RxJava io scheduler
 * and delivers its result on the main thread, where it updates the fields shared with the click
 * handlers.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Wallet screen. It shows the balance, gates entry behind the wallet password when one is set, and
 * opens the deposit, transfer, withdrawal, report, settings and dinar screens in
 * main_fragment.
 */
public class JibFragment extends Fragment {
    /**
     * Set once per onCreateView, and every later lookup and activity cast goes through it, so no
     * other method may run before the view is inflated.
     */
    private View rootView;
    private TextView balanceText;
    private ProgressBar progressBar;
    private EditText passwordEditText;
    private Dialog passwordDialog;
    private ProgressDialog progressDialog;
    /**
     * Last "HasPassword" answer from the server, false until one arrives. openJibSetting passes it
     * to the settings screen.
     */
    private boolean hasPassword = false;
    /**
     * A fragment on the back stack keeps its fields when its view is rebuilt, so once true this
     * skips the prompting check on later onCreateView calls.
     */
    private boolean passwordChecked = false;

    public static JibFragment newInstance() {
        return new JibFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jib, container, false);
        // The cast assumes the inflater's context is an AppCompatActivity; any other context
        // throws ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // One non-cancelable dialog is shared by checkPasswordStatus and verifyPassword, and their
        // observers dismiss it. It must exist before the check below runs.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        // Must run before checkPasswordStatus, because it creates passwordDialog, which that
        // call's observer may show.
        setupViews();
        setupHeader();

        // On first creation this call with redirected false and the one in onResume both run, so
        // two status requests go out together.
        if (!passwordChecked) {
            checkPasswordStatus(false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreateView, so progressBar and balanceText are already bound
        // here.
        loadBalance();
        // With redirected true the answer only updates hasPassword, so returning to this screen
        // never re-prompts.
        checkPasswordStatus(true);
    }

    private void setupViews() {
        balanceText = rootView.findViewById(R.id.balanceText);
        progressBar = rootView.findViewById(R.id.progressBar);
        ConstraintLayout deposit = rootView.findViewById(R.id.charge);
        ConstraintLayout transfer = rootView.findViewById(R.id.transfer);
        ConstraintLayout withdraw = rootView.findViewById(R.id.withdraw);
        ConstraintLayout cardReport = rootView.findViewById(R.id.cardReport);
        ConstraintLayout settings = rootView.findViewById(R.id.settings);
        ConstraintLayout dinarJip = rootView.findViewById(R.id.dinarJip);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // Built once per view and reused for every deposit; resetAndShowDialog clears its field
        // before each show.
        Dialog amountDialog = new Dialog(activity);
        amountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        amountDialog.getWindow().getAttributes().windowAnimations = R.style.LeftRightDialogAnimation;
        amountDialog.setContentView(R.layout.alert_jib_amount);
        EditText editText = amountDialog.findViewById(R.id.fee);
        Button submit = amountDialog.findViewById(R.id.buttonSubmit);

        passwordDialog = new Dialog(activity);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.getWindow().getAttributes().windowAnimations = R.style.LeftRightDialogAnimation;
        passwordDialog.setContentView(R.layout.dialog_verify_password);
        // Cancelling the prompt with back or an outside touch closes the whole activity, so the
        // wallet cannot be reached around it.
        passwordDialog.setOnCancelListener((dialog) -> activity.finish());
        passwordEditText = passwordDialog.findViewById(R.id.password);
        Button verifyPassword = passwordDialog.findViewById(R.id.submitButton);

        Dialog report = new Dialog(activity);
        report.requestWindowFeature(Window.FEATURE_NO_TITLE);
        report.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        report.getWindow().getAttributes().windowAnimations = R.style.LeftRightDialogAnimation;
        report.setContentView(R.layout.alert_jib_report);
        Button cashIn = report.findViewById(R.id.cash_in);
        Button cashOut = report.findViewById(R.id.cash_out);
        Button transfersReport = report.findViewById(R.id.transfer_report);

        Dialog withdrawal = new Dialog(activity);
        withdrawal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        withdrawal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        withdrawal.getWindow().getAttributes().windowAnimations = R.style.LeftRightDialogAnimation;
        withdrawal.setContentView(R.layout.alert_jib_withdrawal);
        Button cardToCard = withdrawal.findViewById(R.id.card);
        Button iban = withdrawal.findViewById(R.id.iban);

        verifyPassword.setOnClickListener( this::onVerifyClick);

        submit.setOnClickListener(view -> onAmountSubmit(editText, activity, amountDialog, view));

        cashIn.setOnClickListener(view -> openCashInReport(activity, report, view));
        cashOut.setOnClickListener(view -> openCashOutReport(activity, report, view));
        transfersReport.setOnClickListener(view -> openTransferReport(activity, report, view));

        cardToCard.setOnClickListener(view -> openCardToCardWithdrawal(activity, withdrawal, view));
        iban.setOnClickListener(view -> openIbanWithdrawal(activity, withdrawal, view));

        deposit.setOnClickListener(view -> resetAndShowDialog(editText, amountDialog, view));
        transfer.setOnClickListener(view -> openMoneyTransfer(activity, view));
        withdraw.setOnClickListener(view -> showWithdrawalDialog(withdrawal, view));
        cardReport.setOnClickListener(view -> showReportDialog(report, view));
        settings.setOnClickListener(view -> openJibSetting(activity, view));
        dinarJip.setOnClickListener(view -> openDinarJib(activity, view));

    }

    /**
     * Only sends the entered text; the result is handled asynchronously inside verifyPassword.
     */
    private void onVerifyClick(View view) {
        String password = passwordEditText.getText().toString();
        verifyPassword(password);
    }

    /**
     * Needs at least 1000 in the field. For example, "2000000" goes to PaymentFragment2 because
     * the test is strictly greater, while "2000001" opens the browser. The dialog closes on either
     * path. It stays open with an error when the amount is too small.
     */
    private void onAmountSubmit(EditText editText, AppCompatActivity activity, Dialog amountDialog, View view) {
        if (isValidAmount(editText.getText().toString())) {
            String text = editText.getText().toString();
            double amount = Double.parseDouble(text);
            // Large amounts are paid through the bank gateway in the browser
            if (amount > 2000000) {
                // ACTION_VIEW with an https URI hands the gateway address to whatever app handles
                // web links.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uses an empty number when none is stored, unlike the other requests, which fall
                // back to "1".
                // The system property bank.url points the gateway at another server (the stand-in).
                i.setData(Uri.parse(System.getProperty("bank.url", "https://app.example/App/Android/") + "AllService/SendToBank?ussddialer=" +
                        PrefsHelper.getString2(GC.getInstance().getAppContext(),"originalNumber", "") +
                        "&amount=" +
                        text));
                startActivity(i);
                Toast.makeText(activity, "در حال هدایت به درگاه بانک", Toast.LENGTH_SHORT).show();
            }
            else {
                // The payment screen replaces this one and is pushed under "jibPayment", so back
                // returns to the wallet.
                PaymentFragment2 paymentFragment = new PaymentFragment2();
                Bundle args = new Bundle();
                // Whole rials of the amount checked above. For example, "1500000" becomes
                // chargeAmount 1500000 and "1500.5" becomes 1500.
                args.putInt("chargeAmount", (int) amount);
                paymentFragment.setArguments(args);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_fragment, paymentFragment, "jibPayment");
                fragmentTransaction.addToBackStack("jibPayment");
                fragmentTransaction.commit();
            }

            amountDialog.dismiss();
        } else {
            editText.setError("مبلغ مورد نظر باید بیشتر از هزار ریال باشد");
        }
    }

    /**
     * The three report openers differ only in the "reportType" value ("cashIn", "cashOut" or
     * "transfer"). All share the tag and back-stack name "jibReport", and each closes the report
     * dialog after committing.
     */
    private static void openCashInReport(AppCompatActivity activity, Dialog report, View view) {
        ReportListFragment reportFragment = new ReportListFragment();
        Bundle args = new Bundle();
        args.putString("reportType", "cashIn");
        reportFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, reportFragment, "jibReport");
        ft.addToBackStack("jibReport");
        ft.commit();
        report.dismiss();
    }

    /**
     * Same as openCashInReport except for reportType "cashOut".
     */
    private static void openCashOutReport(AppCompatActivity activity, Dialog report, View view) {
        ReportListFragment reportFragment = new ReportListFragment();
        Bundle args = new Bundle();
        args.putString("reportType", "cashOut");
        reportFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, reportFragment, "jibReport");
        ft.addToBackStack("jibReport");
        ft.commit();
        report.dismiss();
    }

    /**
     * Same as openCashInReport except for reportType "transfer".
     */
    private static void openTransferReport(AppCompatActivity activity, Dialog report, View view) {
        ReportListFragment reportFragment = new ReportListFragment();
        Bundle args = new Bundle();
        args.putString("reportType", "transfer");
        reportFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, reportFragment, "jibReport");
        ft.addToBackStack("jibReport");
        ft.commit();
        report.dismiss();
    }

    /**
     * The two withdrawal openers differ only in "withdrawalType" ("cardToCard" or "iban"). Both
     * use the tag "moneyWithdrawal" and close the chooser dialog.
     */
    private static void openCardToCardWithdrawal(AppCompatActivity activity, Dialog withdrawal, View view) {
        WithdrawalFragment withdrawalFragment = new WithdrawalFragment();
        Bundle args = new Bundle();
        args.putString("withdrawalType", "cardToCard");
        withdrawalFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, withdrawalFragment, "moneyWithdrawal");
        ft.addToBackStack("moneyWithdrawal");
        ft.commit();
        withdrawal.dismiss();
    }

    private static void openIbanWithdrawal(AppCompatActivity activity, Dialog withdrawal, View view) {
        WithdrawalFragment withdrawalFragment = new WithdrawalFragment();
        Bundle args = new Bundle();
        args.putString("withdrawalType", "iban");
        withdrawalFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, withdrawalFragment, "moneyWithdrawal");
        ft.addToBackStack("moneyWithdrawal");
        ft.commit();
        withdrawal.dismiss();
    }

    /**
     * Clearing first means a reopened dialog never shows the previous amount or its error.
     */
    private static void resetAndShowDialog(EditText editText, Dialog amountDialog, View view) {
        editText.setText("");
        amountDialog.show();
    }

    /**
     * Passes no arguments, so TransferFragment keeps dinarTransfer false and runs the plain credit
     * transfer.
     */
    private static void openMoneyTransfer(AppCompatActivity activity, View view) {
        TransferFragment transferFragment = new TransferFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, transferFragment, "moneyTransfer");
        ft.addToBackStack("moneyTransfer");
        ft.commit();
    }

    private static void showWithdrawalDialog(Dialog withdrawal, View view) {
        withdrawal.show();
    }

    private static void showReportDialog(Dialog report, View view) {
        report.show();
    }

    /**
     * Sends hasPassword as it is at tap time, which is still false if no status answer has arrived
     * yet.
     */
    private void openJibSetting(AppCompatActivity activity, View view) {
        PasswordFragment passwordFragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasPassword", hasPassword);
        passwordFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, passwordFragment, "jibSetting");
        ft.addToBackStack("jibSetting");
        ft.commit();
    }

    private static void openDinarJib(AppCompatActivity activity, View view) {
        BalanceFragment dinarJib = new BalanceFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment, dinarJib, "dinarJib");
        ft.addToBackStack("dinarJib");
        ft.commit();
    }

    private void setupHeader() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView backButton = rootView.findViewById(R.id.back);
        TextView headerTitle = rootView.findViewById(R.id.toolbar_title);

        headerTitle.setText("جیب");

        // Back closes the whole activity rather than popping the back stack, because this screen
        // is the wallet's entry point.
        backButton.setOnClickListener(view -> finishActivity(activity, view));
    }

    private static void finishActivity(AppCompatActivity activity, View view) {
        activity.finish();
    }

    /**
     * Shows the spinner, fetches the balance, and on a 200 answer stores and displays the integer
     * "balance". Any other code leaves the old text and the stored value untouched, and onComplete
     * still hides the spinner.
     */
    public void loadBalance() {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(),"originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(),"password", "1");

        progressBar.setVisibility(View.VISIBLE);
        ServiceClient.getInstance((AppCompatActivity) rootView.getContext())
                .getJibBalance(number, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override public void onSubscribe(Disposable d) {}

                    @Override public void onNext(Response<String> stringApiResponse) {
                        handleBalance(stringApiResponse);
                    }

                    private void handleBalance(Response<String> stringApiResponse) {
                        try {
                            if (stringApiResponse.code() == 200) {
                                // The spinner is hidden before parsing, so a parse failure below
                                // still leaves the balance area visible with its previous text.
                                progressBar.setVisibility(View.INVISIBLE);
                                balanceText.setVisibility(View.VISIBLE);
                                String balanceString = stringApiResponse.body();
                                // getInt throws when "balance" is missing or not a number. The
                                // catch below then skips both the stored "jibBalance" and the text
                                // update.
                                int balance = new JSONObject(balanceString).getInt("balance");
                                PrefsHelper.putInt(GC.getInstance().getAppContext(),"jibBalance", balance);
                                // Groups digits in threes using the default locale's symbols. For
                                // example, 1234567 becomes "1,234,567" when the grouping separator
                                // is a comma.
                                DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
                                balanceText.setText(decimalFormat.format(balance));
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    // A failed request still reveals balanceText, which keeps whatever it showed
                    // before.
                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                        balanceText.setVisibility(View.VISIBLE);
                    }

                    @Override public void onComplete() {
                        progressBar.setVisibility(View.INVISIBLE);
                        balanceText.setVisibility(View.VISIBLE);
                    }
        });
    }

    /**
     * Refreshes hasPassword from the server. When redirected is false and a password exists, or
     * the server gives no answer, it also shows the password prompt.
     */
    public void checkPasswordStatus(boolean redirected) {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(),"originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(),"password", "1");

        // Dismissed by a 200 answer, by onError or by onComplete, so no path leaves it on screen.
        progressDialog.show();
        ServiceClient.getInstance((AppCompatActivity) rootView.getContext())
                .checkExistsWalletPassword(number, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override public void onSubscribe(Disposable d) {}

                    @Override public void onNext(Response<String> stringApiResponse) {
                        handleCheckStatus(stringApiResponse);
                    }

                    private void handleCheckStatus(Response<String> stringApiResponse) {
                        try {
                            if (stringApiResponse.code() == 200) {
                                progressDialog.dismiss();
                                String ResultString = stringApiResponse.body();
                                JSONObject Result = new JSONObject(ResultString);
                                // Updated on every successful answer, including the redirected
                                // ones from onResume.
                                hasPassword = Result.getBoolean("HasPassword");

                                // A missing key throws before this line, so a malformed answer
                                // neither changes hasPassword nor prompts.
                                if (hasPassword && !redirected)
                                    passwordDialog.show();
                            } else if (!redirected) {
                                // With no answer the wallet stays behind the prompt.
                                passwordDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        // A network failure on the first check also prompts, so entry is only
                        // skipped when the server reports no password.
                        if (!redirected)
                            passwordDialog.show();
                    }

                    @Override public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the stored login number and password together with the wallet password typed into the
     * prompt.
     */
    public void verifyPassword(String password) {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(),"originalNumber", "1");
        String loginPassword = PrefsHelper.getString2(GC.getInstance().getAppContext(),"password", "1");

        progressDialog.show();
        ServiceClient.getInstance((AppCompatActivity) rootView.getContext())
                .checkWalletPassword(number, loginPassword, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override public void onSubscribe(Disposable d) {}

                    @Override public void onNext(Response<String> stringApiResponse) {
                        handleVerify(stringApiResponse);
                    }

                    private void handleVerify(Response<String> stringApiResponse) {
                        try {
                            if (stringApiResponse.code() == 200) {
                                progressDialog.dismiss();
                                String ResultString = stringApiResponse.body();
                                JSONObject Result = new JSONObject(ResultString);
                                // Maps the server's true to 0 and false to 1; only 0 counts as
                                // accepted below.
                                int IsOkPassword = Result.getBoolean("IsOkPassword") ? 0 : 1;

                                if (IsOkPassword == 0) {
                                    passwordDialog.dismiss();
                                    // From here the prompt stays away for this fragment instance,
                                    // even when its view is rebuilt.
                                    passwordChecked = true;
                                } else {
                                    // A wrong password keeps the dialog open and clears the field
                                    // for another try.
                                    passwordEditText.setError("رمزعبور نادرست است.");
                                    passwordEditText.setText("");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure only the spinner closes; the prompt stays up with the entered
                    // text.
                    @Override public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * The empty-string test runs first, so "" returns false without parsing. For example, "999"
     * gives false and "1000" gives true.
     */
    private boolean isValidAmount(String amount) {
        return !amount.equals("") && Double.parseDouble(amount) >= 1000;
    }
}
