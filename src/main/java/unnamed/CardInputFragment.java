/*
 * Looks up the owner of a typed 16-character card number, shows it with the bank name, then
 * registers the card. onCreateView builds a progress dialog that cannot be cancelled and the
 * header, and bindViews wires two buttons that check the length before calling inquireCard or
 * registerCard. Both requests read the stored number and password, run on an io thread and deliver
 * on the main thread, and onError or onComplete closes the dialog. The only value a lookup keeps
 * for registration is cardOwner, which is sent with the number. Any 200 answer to registration
 * pops this fragment.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CardInputFragment extends Fragment {
    private View rootView;

    private ProgressDialog progressDialog;

    private TextView ownerView;
    private TextView detailView;
    private TextView numberView;

    private EditText cardNumberInput;

    private ConstraintLayout resultLayout;

    private Button primaryButton;
    private Button secondaryButton;

    /**
     * Taken from the lookup's owner family value. An error response or a non-200 code leaves the
     * previous value in place.
     */
    private String cardOwner;

    /**
     * Error dialogs are posted through this main-looper handler and run after the current onNext
     * returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_card, container, false);
        // Only onError and onComplete close this dialog; it is not cancelable.
        progressDialog = new ProgressDialog(rootView.getContext());
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);
        setupWithdrawHeader();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        cardNumberInput = (EditText) rootView.findViewById(R.id.cardEdit);
        primaryButton = (Button) rootView.findViewById(R.id.firstButton);
        secondaryButton = (Button) rootView.findViewById(R.id.secondButton);
        ownerView = (TextView) rootView.findViewById(R.id.ownerName);
        detailView = (TextView) rootView.findViewById(R.id.bankDetail);
        numberView = (TextView) rootView.findViewById(R.id.cardNumber);
        resultLayout = (ConstraintLayout) rootView.findViewById(R.id.resultLayout);

        // This cast requires an AppCompatActivity host; any other context throws
        // ClassCastException.
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        primaryButton.setOnClickListener(v -> {
            // Only exactly 16 characters pass. For example, 15 or 17 characters, or an empty
            // field, shows the snackbar and sends nothing. Only the length is checked.
            if(cardNumberInput.getText().toString().equals("") || cardNumberInput.getText().length()!=16){
                GC.getInstance().showSnackbar(activity,"لطفا شماره کارت معتبر وارد نمایید");
            }else{
                inquireCard();
            }
        });

        // Same 16-character rule. cardOwner is set only by a successful lookup, so before one it
        // is still null when registerCard sends it.
        secondaryButton.setOnClickListener(v -> {
            if(cardNumberInput.getText().toString().equals("") || cardNumberInput.getText().length()!=16){
                GC.getInstance().showSnackbar(activity,"لطفا شماره کارت معتبر وارد نمایید");
            }else{
                registerCard();
            }
        });
    }

    /**
     * The title is the same as the IBAN screen's. The back arrow pops this fragment and leaves the
     * activity open.
     */
    private void setupWithdrawHeader() {
        ImageView goBack = (ImageView) rootView.findViewById(R.id.goBack);
        TextView headerText = (TextView) rootView.findViewById(R.id.mainText);
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        headerText.setText("برداشت وجه");
        goBack.setOnClickListener(v -> {
            activity.getSupportFragmentManager().popBackStack();
        });
    }

    private void inquireCard(){
        // The stored number and password are read again for each request.
        String originNum = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();

        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        // Subscribed on Schedulers.io() and observed on the main thread; the handlers below change
        // views directly.
        ServiceClient.getInstance(activity).inquireCard(originNum, cardNumberInput.getText().toString(),password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            // The Disposable is not kept, so this request is never disposed from this class.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // This is a raw Observer; the item is cast unchecked to Response<BankInfo>.
                handleResponse((Response<BankInfo>) o);
            }

            public void handleResponse(Response<BankInfo> response) {
                // For a 200, a non-null body with an error message unlocks and hides the result,
                // one without an error message shows the details, and a null body changes nothing.
                // Any other code clears the shown texts but keeps the lock state and cardOwner.
                if (response.code() == 200) {
                    if (response.body()!=null) {
                        if (response.body().getErrorMessage()!=null) {

                            // The input and the lookup button are re-enabled so the user can
                            // correct the number and try again.
                            cardNumberInput.setEnabled(true);
                            primaryButton.setEnabled(true);
                            resultLayout.setVisibility(View.GONE);
                            // The dialog reads the body's error message again when the posted task
                            // runs.
                            mainHandler.post(() -> {
                                showErrorDialog(activity, response);
                            });
                        }else{
                            cardOwner = response.body().getOwnerFamily();
                            // After a successful lookup the input is locked, so the number
                            // registerCard sends matches the owner shown.
                            cardNumberInput.setEnabled(false);
                            primaryButton.setEnabled(false);
                            resultLayout.setVisibility(View.VISIBLE);
                            // The card number is shown exactly as typed, with no prefix added.
                            numberView.setText(cardNumberInput.getText().toString());
                            ownerView.setText(cardOwner);
                            // The bank name is only displayed and is not cached; registerCard does
                            // not send it.
                            detailView.setText(response.body().getBankName());
                        }
                    }
                } else {
                    // Only the result display is reset; cardOwner keeps its last value.
                    resultLayout.setVisibility(View.GONE);
                    numberView.setText("");
                    ownerView.setText("");
                    detailView.setText("");
                }
            }

            private void showErrorDialog(AppCompatActivity activity, Response<BankInfo> response) {
                DialogHelper.showDialog(activity, response.body().getErrorMessage(), R.mipmap.ic_warning);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only closes the dialog and prints the trace; no message is
                // shown.
                progressDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
    }

    private void registerCard(){
        String originNum = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();

        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        // The number is sent as typed, together with cardOwner and the stored credentials.
        ServiceClient.getInstance(activity).addCard(originNum, cardNumberInput.getText().toString(),cardOwner,password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The registration response is cast to Response<BankInfo> as well, and its error
                // message field supplies the snackbar text.
                handleResponse((Response<BankInfo>) o);
            }

            public void handleResponse(Response<BankInfo> response) {
                // Any 200 pops this fragment. The snackbar is shown only when a body is present,
                // using that body's error message text.
                if (response.code() == 200) {
                    if (response.body()!=null) {
                        GC.getInstance().showSnackbar(activity, response.body().getErrorMessage());
                    }
                    activity.getSupportFragmentManager().popBackStack();
                } else {
                    // A code other than 200 shows a fixed error dialog, and the screen stays open.
                    mainHandler.post(() -> {
                        showRegisterError(activity);
                    });
                }
            }

            private void showRegisterError(AppCompatActivity activity) {
                DialogHelper.showDialog(activity, "ثبت کارت با خطا مواجه شد.", R.mipmap.ic_warning);
            }

            @Override
            public void onError(Throwable e) {
                // Errors only close the dialog and print the trace.
                progressDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
    }
}
