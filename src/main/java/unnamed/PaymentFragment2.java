/*
 * Takes the amount from the fragment arguments and shows it formatted. Pay checks the two inputs,
 * then sends one IncreaseCreditService request off the main thread. A progress dialog stays up
 * until the request's stream ends. The reply is handled on the main thread: the PIN is cleared,
 * the screen may be popped, and a result dialog is posted through the main-looper handler.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Wallet deposit for amounts up to 2,000,000 rials, opened by JibFragment with the int argument
 * "chargeAmount". The user enters a 16-character card number and the card's second PIN, and the
 * amount is paid into the wallet through IncreaseCreditService.
 */
public class PaymentFragment2 extends Fragment {
    /**
     * Set in onCreateView; every other method reaches views and the activity through it, so none
     * of them may run before onCreateView.
     */
    private View rootView;

    private ProgressDialog progressDialog;

    private EditText cardNumberInput;
    private EditText pinInput;

    /**
     * Stays 0 when no arguments were given, and 0 is then both shown and sent.
     */
    private int chargeAmount;

    /**
     * Bound to the main looper. The result dialogs are posted through it, so they run after the
     * current handleResponse call returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment2, container, false);
        Bundle args = getArguments();
        if (args != null) {
            chargeAmount = args.getInt("chargeAmount");
        }
        // Not cancelable, so it stays up until the request's onError or onComplete dismisses it.
        progressDialog = new ProgressDialog(rootView.getContext());
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);
        setupHeader();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView amountText = rootView.findViewById(R.id.chargeAmountText);
        cardNumberInput = rootView.findViewById(R.id.cardNumberEdit);
        pinInput = rootView.findViewById(R.id.pinEdit);
        Button payButton = rootView.findViewById(R.id.payButton);
        // The view's context is cast, so this fragment must be hosted in an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // Uses the default locale's grouping; in an English locale 1500000 becomes 1,500,000
        // before the currency word is appended.
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        amountText.setText(formatter.format(chargeAmount) + " ریال");

        // The activity captured above is reused for the snackbars on every click.
        payButton.setOnClickListener(v -> onPayClick(activity, v));
    }

    /**
     * Same card rule as CardInputFragment: exactly 16 characters. The second PIN must not be empty.
     */
    private void onPayClick(AppCompatActivity activity, View v) {
        String cardNumber = cardNumberInput.getText().toString();
        // Only the length is checked, so 15 or 17 characters are refused and the PIN check is not
        // reached.
        if (cardNumber.length() != 16) {
            GC.getInstance().showSnackbar(activity, "لطفا شماره کارت معتبر وارد نمایید");
        } else if (pinInput.getText().toString().equals("")) {
            GC.getInstance().showSnackbar(activity, "لطفا رمز دوم کارت را وارد نمایید");
        } else {
            increaseCredit();
        }
    }

    private void setupHeader() {
        ImageView goBack = rootView.findViewById(R.id.goBack);
        TextView headerText = rootView.findViewById(R.id.mainText);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        headerText.setText("افزایش موجودی جیب");
        goBack.setOnClickListener(v -> activity.getSupportFragmentManager().popBackStack());
    }

    /**
     * Sends the amount, card and second PIN with the stored number and password ("1" when
     * missing, as the sibling wallet screens do).
     */
    private void increaseCredit() {
        // Read when Pay is pressed, not when the screen was built, so values stored in the
        // meantime are used.
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Shown before subscribing; only onError or onComplete dismiss it.
        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // The request runs on the io scheduler and its callbacks on the main thread, so
        // handleResponse can touch views directly.
        ServiceClient.getInstance(activity)
                .increaseCredit(originalNumber, String.valueOf(chargeAmount),
                        cardNumberInput.getText().toString(), pinInput.getText().toString(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CreditResult>>() {
                    // The Disposable is not kept, so nothing in this class cancels the request.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<CreditResult> response) {
                        handleResponse(response);
                    }

                    /**
                     * The PIN is cleared. A 200 with a body shows the server's message in a dialog,
                     * as the sibling wallet screens do; when the bank paid, the screen first pops
                     * back to the wallet (whose onResume reloads the balance), and when it declined,
                     * the screen stays for another card. Any other reply keeps the screen and shows
                     * an error dialog.
                     */
                    private void handleResponse(Response<CreditResult> response) {
                        // Cleared on every reply, paid or not, so a retry always needs the PIN
                        // typed again.
                        pinInput.setText("");
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body().isPaid()) {
                                // Popped first; the dialog, posted to run later, then appears over
                                // the screen that was returned to.
                                activity.getSupportFragmentManager().popBackStack();
                            }
                            // The dialog is shown through the activity, not this fragment, so the
                            // pop above does not remove it.
                            mainHandler.post(() -> DialogHelper.showDialog(activity,
                                    response.body().getMessage(), R.mipmap.ic_warning));
                        } else {
                            // Covers every non-200 code and a 200 with no body, for example a 500
                            // from the server.
                            mainHandler.post(() -> DialogHelper.showDialog(activity,
                                    "پرداخت انجام نشد. لطفا اطلاعات کارت را بررسی نمایید.", R.mipmap.ic_warning));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failure handleResponse never runs, so no dialog appears and the PIN
                        // stays in its field.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Retrofit's Observable of Response emits one onNext and then completes,
                        // so the progress dialog closes right after handleResponse.
                        progressDialog.dismiss();
                    }
                });
    }
}
