/*
 * Handles cash withdrawal in one of two modes chosen by the "withdrawalType" argument, "iban" or
 * "cardToCard". On each resume it fetches the saved account or card details from ServiceClient and
 * shows either those details or a server message. The submit button checks the typed amount
 * against the mode's range and then sends a cash-out or card-transfer request. Every request reads
 * the stored number and password through PrefsHelper, shows the non-cancelable progress dialog,
 * and relies on onError or onComplete to close it. When a submit reply carries one fixed message
 * text, a prompt built in onCreateView offers to open the matching input fragment.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class WithdrawalFragment extends Fragment {


    private  View rootView;
    /**
     * Set once from the arguments. Every branch compares it with "iban" or "cardToCard", and any
     * other value skips both loading and submitting.
     */
    private String withdrawalType;
    private EditText amountInput;
    private TextView ownerNameText, bankNameText, ibanText, accountNumberText, branchText, ibanMessageText;
    private TextView cardOwnerText, cardBankText, cardNumberText, cardMessageText;
    private ConstraintLayout ibanContainer, cardContainer;

    /**
     * Progress dialog shared by all four requests; it is made non-cancelable so it stays up until
     * the request's onError or onComplete dismisses it.
     */
    private ProgressDialog mDialog;
    /**
     * Handler bound to the main looper, used to post result dialogs to a later pass of the main
     * thread's message loop.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Prompt built once in onCreateView and shown by the submit handlers; its OK button opens the
     * input screen for the current mode.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdrawal, container, false);
        Bundle bundle = getArguments();
        if(bundle != null){
            withdrawalType = bundle.getString("withdrawalType");
        }
        mDialog = new ProgressDialog(rootView.getContext());
        mDialog.setMessage("در حال بارگذاری...");
        mDialog.setCancelable(false);
        initHeader();
        initViews();
        // Same cast as in the other handlers: the inflating context must be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background, so only the dialog_message layout is drawn; the
        // animation style applies when the prompt opens and closes.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        dialog.setContentView(R.layout.dialog_message);
        TextView dialogText =  dialog.findViewById(R.id.textView_dialog);
        Button addIbanOrCard = dialog.findViewById(R.id.button_ok);
        Button secondButton  = dialog.findViewById(R.id.button_cancel);

        // The prompt's label, text and OK action follow the mode; the cancel button is hidden with
        // INVISIBLE rather than GONE, so it keeps its space in the layout and only OK can be
        // pressed.
        if(withdrawalType.equals("iban")) {
            addIbanOrCard.setText("افزودن شبا");
            secondButton.setVisibility(View.INVISIBLE);
            dialogText.setText("برای برداشت وجه لطفا نسبت به افزودن شماره شبا حساب خود اقدام نمایید.");
            addIbanOrCard.setOnClickListener((View v) -> {
                      showAddIbanFragment(activity, v);
                   });
        } else if(withdrawalType.equals("cardToCard")) {
            addIbanOrCard.setText("افزودن شماره کارت");
            secondButton.setVisibility(View.INVISIBLE);
            dialogText.setText("برای برداشت وجه لطفا نسبت به افزودن شماره کارت خود اقدام نمایید.");
            addIbanOrCard.setOnClickListener((View v) -> {
                        showAddCardFragment(activity, v);
                    });
        }
        return rootView;

    }

    /**
     * Used from the prompt: replaces the content of main_fragment with AccountInputFragment under
     * the tag "addIban" and adds it to the back stack, so Back returns here; then it closes the
     * prompt.
     */
    private void showAddIbanFragment(AppCompatActivity activity, View v) {
        AccountInputFragment accountInputFragment = new AccountInputFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, accountInputFragment, "addIban");
        transaction.addToBackStack("addIban");
        transaction.commit();
        dialog.dismiss();
    }

    /**
     * Card counterpart of showAddIbanFragment, using CardInputFragment and the tag "addCard", and
     * it also closes the prompt.
     */
    private void showAddCardFragment(AppCompatActivity activity, View v) {
        CardInputFragment cardInputFragment = new CardInputFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, cardInputFragment, "addCard");
        transaction.addToBackStack("addCard");
        transaction.commit();
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and again whenever this fragment is resumed, for example after
        // Back from an input screen, so newly saved details are fetched again; each call opens the
        // progress dialog.
        if(withdrawalType.equals("iban")) {
            loadIbanInfo();
        } else if(withdrawalType.equals("cardToCard")){
            loadCardInfo();
        }
    }

    private void initViews() {
        amountInput = rootView.findViewById(R.id.et3);
        Button submitButton = rootView.findViewById(R.id.ib);
        ownerNameText = rootView.findViewById(R.id.txt8);
        bankNameText = rootView.findViewById(R.id.txt3);
        ibanText = rootView.findViewById(R.id.txt4);
        accountNumberText = rootView.findViewById(R.id.txt5);
        branchText = rootView.findViewById(R.id.txt6);
        ibanContainer = rootView.findViewById(R.id.linearLayout7);

        Button addIbanButton = rootView.findViewById(R.id.ib12);
        Button addCardButton = rootView.findViewById(R.id.ib13);
        cardContainer = rootView.findViewById(R.id.linearLayout8);
        ibanMessageText = rootView.findViewById(R.id.txt2);
        cardMessageText = rootView.findViewById(R.id.txt14);
        cardOwnerText = rootView.findViewById(R.id.txt9);
        cardNumberText = rootView.findViewById(R.id.txt10);
        cardBankText = rootView.findViewById(R.id.txt11);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // Numeric input keeps letters out of the keyboard, but digits can still exceed the int
        // range, which isValidAmount handles.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The submit button and the two add buttons on the screen share the activity captured
        // above for snackbars and fragment transactions.
        submitButton.setOnClickListener((View v) -> {
            onSubmitClick(activity, v);
        });
        addIbanButton.setOnClickListener((View v) -> {
           replaceWithAddIban(activity, v);
        });
        addCardButton.setOnClickListener((View v) -> {
           replaceWithAddCard(activity, v);
        });

    }

    /**
     * Sends a valid amount to the request for the current mode; otherwise it shows a snackbar with
     * that mode's range, which matches isValidAmount: 1000 to 2000000 for "iban" and 5000 to
     * 2000000 for "cardToCard".
     */
    private void onSubmitClick(AppCompatActivity activity, View v) {
        if (isValidAmount(amountInput.getText().toString())) {
            if(withdrawalType.equals("iban")) {
                submitIban();
            } else if(withdrawalType.equals("cardToCard")) {
                submitCardToCard();
            }
        } else {
            if(withdrawalType.equals("iban")) {
                GC.getInstance().showSnackbar(activity,
                        "مبلغ درخواستی باید بین هزار تا دو میلیون ریال باشد");
            } else if(withdrawalType.equals("cardToCard")) {
                GC.getInstance().showSnackbar(activity,
                        "مبلغ درخواستی باید بین پنج هزار تا دو میلیون ریال باشد");
            }
        }
    }

    /**
     * Same transaction as showAddIbanFragment, used by the button on the screen itself, so there
     * is no prompt to dismiss.
     */
    private static void replaceWithAddIban(AppCompatActivity activity, View v) {
        AccountInputFragment accountInputFragment = new AccountInputFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, accountInputFragment, "addIban");
        transaction.addToBackStack("addIban");
        transaction.commit();
    }

    /**
     * Same transaction as showAddCardFragment, used by the button on the screen itself, with no
     * prompt to dismiss.
     */
    private static void replaceWithAddCard(AppCompatActivity activity, View v) {
        CardInputFragment cardInputFragment = new CardInputFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, cardInputFragment, "addCard");
        transaction.addToBackStack("addCard");
        transaction.commit();
    }

    private void initHeader() {
        ImageView closebtn = rootView.findViewById(R.id.img6);
        TextView header = rootView.findViewById(R.id.txt24);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        header.setText("برداشت وجه");
        closebtn.setOnClickListener((View v) -> {
            goBack(activity, v);
        });
    }

    /**
     * Pops the back stack, which returns to the fragment shown before this one rather than
     * finishing the activity.
     */
    private static void goBack(AppCompatActivity activity, View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Both bounds are inclusive. For "iban", "999" fails the 1000 floor, "1000" and "2000000"
     * pass, and "2000001" fails. Any other mode uses 5000 as the floor, so "4999" fails. The empty
     * check runs first, so parseInt never sees "", and text such as "12a" also ends in the catch
     * as false.
     */
    private boolean isValidAmount(String amount) {
        try {
            if(withdrawalType.equals("iban")) {
                if (amount.equals("") || Integer.parseInt(amount) < 1000 || Integer.parseInt(amount) > 2000000)
                    return false;
                else
                    return true;
            } else {
                if (amount.equals("") || Integer.parseInt(amount) < 5000 || Integer.parseInt(amount) > 2000000)
                    return false;
                else
                    return true;
            }
        } catch (NumberFormatException e) {
            // amounts too large for an int are out of range
            return false;
        }
    }

    /**
     * Sends the typed amount as the raw text, not the parsed number, together with the stored
     * "originalNumber" and "password" preferences, passing "1" as the fallback argument. The
     * request runs on the io scheduler and its callbacks arrive on the main thread.
     */
    private void submitIban() {
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String enPasswrod = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        mDialog.show();
        ServiceClient apiService = ServiceClient.getInstance((AppCompatActivity) rootView.getContext());
        apiService.cashOut(originalNumber, amountInput.getText().toString(),
                            enPasswrod).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                // The raw Observer receives Object, so this cast assumes cashOut emits
                // Response<ApiResultData>.
                handleResponse((Response<ApiResultData>) o);
            }

            @Override
            public void onError(Throwable e) {
                mDialog.dismiss();
                e.printStackTrace();
                // A failure dialog appears only on error; onComplete just closes the progress
                // dialog, because handleResponse has already shown the outcome.
                DialogHelper.showDialog(getActivity(), "برداشت وجه با خطا مواجه شد.", R.mipmap.ic_warning);
            }

            @Override
            public void onComplete() {
                mDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable handle) {
            }

            // Acts only on a non-null body with HTTP 200; any other reply just ends with the
            // progress dialog closing. The amount is cleared before the message is checked, and
            // one fixed message text opens the add-IBAN prompt instead of the result dialog.
            public void handleResponse(Response<ApiResultData> response) {
                if (response.body() != null) {
                    if(response.code() == 200) {
                        amountInput.setText("");
                        if(response.body().getMessage().contains("شماره شبای گیرنده وجود ندارد!")) {
                            dialog.show();
                        } else {
                            // Posting queues the result dialog behind work already waiting on the
                            // main thread, instead of showing it inside onNext.
                            mainThread.post(() -> showResultDialog(response));
                        }
                    }
                }
            }

            private void showResultDialog(Response<ApiResultData> response) {
                DialogHelper.showDialog(getActivity(), response.body().getMessage(),
                        R.mipmap.ic_warning);
            }
        });
    }


    /**
     * Fetches the saved IBAN details with the same stored credentials. A reply with a message
     * hides the details block and shows that message. A null message shows the details and fills
     * in owner, bank, IBAN, account number and branch. Errors only close the progress dialog and
     * leave the views as they were.
     */
    private void loadIbanInfo() {
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String enPasswrod = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        mDialog.show();
        ServiceClient apiService = ServiceClient.getInstance((AppCompatActivity) rootView.getContext());
        apiService.getWalletIbanInfo(originalNumber, enPasswrod).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                handleResponse((Response<ApiResultData>) o);
            }

            @Override
            public void onError(Throwable e) {
                mDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                mDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable handle) {
            }

            public void handleResponse(Response<ApiResultData> response) {
                if (response.body() != null) {
                    if(response.code() == 200) {
                        if(response.body().getMessage() != null) {
                            ibanContainer.setVisibility(View.GONE);
                            ibanMessageText.setVisibility(View.VISIBLE);
                            ibanMessageText.setText(response.body().getMessage());
                        } else {
                            ibanContainer.setVisibility(View.VISIBLE);
                            ibanMessageText.setVisibility(View.GONE);
                            ownerNameText.setText(response.body().getOwnerName());
                            bankNameText.setText(response.body().getBankName());
                            ibanText.setText(response.body().getIban());
                            accountNumberText.setText(response.body().getAccountNumber());
                            branchText.setText(response.body().getBranch());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as submitIban but with transferCard, and the reply is read as Response<BankInfo>.
     * The checks run in the other order: HTTP 200 alone clears the amount, even when the body
     * turns out to be null.
     */
    private void submitCardToCard() {
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String enPasswrod = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        mDialog.show();
        ServiceClient apiService = ServiceClient.getInstance((AppCompatActivity) rootView.getContext());
        apiService.transferCard(originalNumber, amountInput.getText().toString(),
                enPasswrod).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                handleResponse((Response<BankInfo>) o);
            }

            @Override
            public void onError(Throwable e) {
                mDialog.dismiss();
                e.printStackTrace();
                DialogHelper.showDialog(getActivity(), "برداشت وجه با خطا مواجه شد.", R.mipmap.ic_warning);
            }

            @Override
            public void onComplete() {
                mDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable handle) {
            }

            public void handleResponse(Response<BankInfo> response) {
                if (response.code() == 200) {
                    amountInput.setText("");
                    if (response.body() != null) {
                        // This fixed message text opens the add-card prompt; any other message
                        // goes to the result dialog.
                        if (response.body().getMessage().contains("شماره کارت خود را جهت واریز اعتبار جیب 555 به آن وارد نمایید")) {
                            dialog.show();
                        } else{
                            mainThread.post(() -> showResultDialog(response));
                        }
                    }
                }
            }

            private void showResultDialog(Response<BankInfo> response) {
                DialogHelper.showDialog(getActivity(), response.body().getMessage(),
                        R.mipmap.ic_warning);
            }
        });
    }
    /**
     * Card counterpart of loadIbanInfo. A message replaces the card block, while a null message
     * shows owner, bank and card number. Errors only close the progress dialog.
     */
    private void loadCardInfo() {
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String enPasswrod = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        mDialog.show();
        ServiceClient apiService = ServiceClient.getInstance((AppCompatActivity) rootView.getContext());
        apiService.getWalletCardInfo(originalNumber, enPasswrod).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                handleResponse((Response<BankInfo>) o);
            }

            @Override
            public void onError(Throwable e) {
                mDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                mDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable handle) {
            }

            // Like the IBAN loader, this needs both a non-null body and HTTP 200 before it changes
            // any view.
            public void handleResponse(Response<BankInfo> response) {
                if (response.body() != null) {
                    if (response.code() == 200) {
                        if(response.body().getMessage() != null) {
                            cardContainer.setVisibility(View.GONE);
                            cardMessageText.setVisibility(View.VISIBLE);
                            cardMessageText.setText(response.body().getMessage());
                        } else {
                            cardContainer.setVisibility(View.VISIBLE);
                            cardMessageText.setVisibility(View.GONE);
                            cardOwnerText.setText(response.body().getOwnerName());
                            cardBankText.setText(response.body().getBankName());
                            cardNumberText.setText(response.body().getCardNumber());
                        }
                    }
                }
            }
        });
    }
}
