/*
 * Looks up the owner and bank behind a typed 24-character IBAN body, shows them, then registers
 * that IBAN as a withdrawal account. onCreateView builds a progress dialog that cannot be
 * cancelled and the header, and bindViews wires two buttons that check the input length before
 * calling inquireIban or registerIban. Both requests read the stored number and password, run on
 * an io thread and deliver on the main thread, and onError or onComplete closes the dialog. A
 * successful inquiry caches owner name, family, bank name and code in fields and locks the input.
 * registerIban sends those cached fields, and when the server answers 200 with a body it shows the
 * message and pops this fragment.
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

public class AccountInputFragment extends Fragment {
    /**
     * Set in onCreateView; every helper finds its views and the activity through it, so none of
     * them may run before onCreateView.
     */
    private View rootView;

    private ProgressDialog progressDialog;

    private TextView ownerNameView;
    private TextView ownerFamilyView;
    private TextView bankNameView;
    private TextView bankCodeView;
    private TextView ibanView;

    private EditText ibanInput;

    private ConstraintLayout resultLayout;

    private Button primaryButton;
    private Button secondaryButton;

    /**
     * These four fields are written only by a successful inquiry. An error message or a non-200
     * code leaves the previous values in place.
     */
    private String ownerName;
    private String ownerFamily;
    private String bankName;
    private String bankCode;

    /**
     * Error dialogs are posted through this main-looper handler, so they run on the main thread
     * after the current onNext has returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_account, container, false);
        // Only onError and onComplete close this dialog, and back presses cannot, because it is
        // not cancelable.
        progressDialog = new ProgressDialog(rootView.getContext());
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);
        setupWithdrawHeader();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        ibanInput = rootView.findViewById(R.id.ownerEdit);
        primaryButton = (Button) rootView.findViewById(R.id.firstButton);
        secondaryButton = (Button) rootView.findViewById(R.id.secondButton);
        ownerNameView = (TextView) rootView.findViewById(R.id.nameDetail);
        bankCodeView = (TextView) rootView.findViewById(R.id.bankCode);
        ownerFamilyView = (TextView) rootView.findViewById(R.id.ownerFamily);
        bankNameView = (TextView) rootView.findViewById(R.id.bankName);
        ibanView = (TextView) rootView.findViewById(R.id.shabaDetail);
        resultLayout = (ConstraintLayout) rootView.findViewById(R.id.resultLayout);

        // This cast requires the fragment to be hosted in an AppCompatActivity; any other context
        // type throws ClassCastException.
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        primaryButton.setOnClickListener(v -> {
            // Only an input of exactly 24 characters passes. For example, 23 or 25 characters, or
            // an empty field, shows the snackbar and sends nothing. Only the length is checked
            // here, not which characters were typed.
            if(ibanInput.getText().toString().equals("") || ibanInput.getText().length()!=24){
                GC.getInstance().showSnackbar(activity,"لطفا شماره شبا معتبر وارد نمایید");
            }else{
                inquireIban();
            }
        });

        // Same 24-character rule. registerIban sends the four owner and bank fields cached by the
        // last successful lookup; before one, all four are null.
        secondaryButton.setOnClickListener(v -> {
            if(ibanInput.getText().toString().equals("") || ibanInput.getText().length()!=24){
                GC.getInstance().showSnackbar(activity,"لطفا شماره شبا معتبر وارد نمایید");
            }else{
                registerIban();
            }
        });
    }

    /**
     * The title is the same as the card screen's. The back arrow pops this fragment off the
     * activity's back stack and leaves the activity open.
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

    private void inquireIban(){
        // Both values are read again on every request, so a change stored between two taps is
        // picked up.
        String originNum = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // The dialog is shown before subscribing and stays up until onError or onComplete runs.
        progressDialog.show();

        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        // "IR" is added here, in the result display and in registerIban. All three places must
        // build the same value.
        ServiceClient.getInstance(activity).inquireIban(originNum, "IR"+ibanInput.getText().toString(),password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            // The Disposable is not kept, so nothing in this class disposes the request and its
            // callbacks can still arrive later.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // This is a raw Observer, so the item arrives as Object and is cast unchecked to
                // Response<BankInfo>.
                handleResponse((Response<BankInfo>) o);
            }

            public void handleResponse(Response<BankInfo> response) {
                // A 200 with an error message unlocks the input and hides the result. A 200
                // without one caches and shows the details. Any other code clears the shown texts
                // and leaves the enabled state and cached fields as they were.
                if (response.code() == 200) {
                    if (response.body().getErrorMessage()!= null) {

                        // The input and search button are re-enabled so the user can correct the
                        // number and try again.
                        ibanInput.setEnabled(true);
                        primaryButton.setEnabled(true);
                        resultLayout.setVisibility(View.GONE);
                        mainHandler.post(() -> {
                            showErrorDialog(activity, response);
                        });
                    } else {
                        // These cached values are exactly what registerIban submits.
                        ownerName = response.body().getOwnerName();
                        bankCode = response.body().getBankCode();
                        bankName = response.body().getBankName();
                        ownerFamily = response.body().getOwnerFamily();

                        // Only the input and the inquiry button are locked. The register button
                        // stays enabled and is the way forward.
                        ibanInput.setEnabled(false);
                        primaryButton.setEnabled(false);
                        resultLayout.setVisibility(View.VISIBLE);
                        // For example, 24 typed characters are shown as a 26-character value
                        // beginning with "IR".
                        ibanView.setText("IR"+ibanInput.getText().toString());
                        ownerNameView.setText(ownerName);
                        bankCodeView.setText(bankCode);
                        ownerFamilyView.setText(ownerFamily);
                        bankNameView.setText(bankName);
                    }
                } else {
                    // Only the result display is reset here; the cached owner and bank fields keep
                    // their last values.
                    resultLayout.setVisibility(View.GONE);
                    ibanView.setText("");
                    ownerNameView.setText("");
                    bankCodeView.setText("");
                    ownerFamilyView.setText("");
                    bankNameView.setText("");
                }
            }

            private void showErrorDialog(AppCompatActivity activity, Response<BankInfo> response) {
                // The body's error message is read again when the posted task runs, from the same
                // response object.
                DialogHelper.showDialog(activity, response.body().getErrorMessage(), R.mipmap.ic_warning);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only closes the dialog and prints the trace. The user sees no
                // message.
                progressDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
    }

    private void registerIban(){
        String originNum = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();

        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        // The four cached values go in the order owner name, owner family, bank name, bank code,
        // after the prefixed IBAN.
        ServiceClient.getInstance(activity).addIban(originNum, "IR"+ibanInput.getText().toString(),ownerName, ownerFamily,bankName,bankCode, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((Response<ApiResultData>) o);
            }

            public void handleResponse(Response<ApiResultData> response) {
                // With a null body neither branch runs, so nothing is shown for that response
                // apart from the dialog closing.
                if (response.body()!=null) {
                    if (response.code() == 200) {
                        // The server's message is shown before popping, so the snackbar appears on
                        // the activity after this fragment leaves.
                        GC.getInstance().showSnackbar(activity, response.body().getMessage());
                        activity.getSupportFragmentManager().popBackStack();
                    } else {
                        // A body with a code other than 200 shows a fixed error dialog, and the
                        // screen stays open for another try.
                        mainHandler.post(() -> {
                            showRegisterError(activity);
                        });
                    }
                }
            }

            private void showRegisterError(AppCompatActivity activity) {
                DialogHelper.showDialog(activity, "ثبت شبا با خطا مواجه شد.", R.mipmap.ic_warning);
            }

            @Override
            public void onError(Throwable e) {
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
