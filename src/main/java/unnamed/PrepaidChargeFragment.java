/*
 * Shows the confirmation screen for a mobile top-up, internet package or bill payment, and carries
 * out the purchase. onCreateView reads the arguments, maps the charge type code to an operator,
 * builds the description text and sets up the card-number field with history suggestions and
 * hyphen formatting. onResume asks the server for points and wallet balance and restores the last
 * saved card. On submit, processCharge goes one of two ways. Without internet, or when the stored
 * not_registered flag is set, it dials a USSD code or calls PredictionService; otherwise it sends
 * a purchase through ServiceClient. The reply handlers retry a declined package once, record
 * successes and may register a prediction, sharing selectedNumber, hasEnoughBalance, isOffline and
 * the progress dialog with the UI methods.
 */
package unnamed;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.CustomAutoCompleteTextView;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepaidChargeFragment extends Fragment {
    View rootView;
    ImageView operatorLogo;
    CustomAutoCompleteTextView numberInput;
    TextView receiverText;
    TextView priceText;
    EditText passwordInput;
    Button submitButton;
    private LayoutInflater layoutInflater;
    /**
     * Stays empty when detectOperator finds no operator. In that case updateDescription searches
     * for the empty string, which matches at index 0.
     */
    private String operatorLabel = "";
    private String[] bankNames;
    private TypedArray cardPrefixes;
    /**
     * Sent to the server as a string and used in USSD codes. It keeps its default of 1 when
     * applyOperatorType receives a code with no case, such as 0.
     */
    private int operatorType = 1;
    private TypedArray bankIcons;
    /**
     * Holds operatorLabel.length() as last set in applyOperatorType. updateDescription adds it to
     * the end of the gradient span so the span covers the label.
     */
    private int labelOffset;
    /**
     * Must be a numeric string. updateDescription, checkBalance, checkPoints and recordCharge all
     * parse it as an int, so a non-numeric or null value throws in those places.
     */
    private String amount;
    private String realAmount;
    private String receiverNumber;
    /**
     * Set from the arguments. detectOperator rewrites 44 and 444 to 4 before updateDescription and
     * applyOperatorType read it.
     */
    private int chargeType;
    private int networkType;
    /**
     * True while the card and password inputs are hidden by onConnectivityChanged. submitPayment
     * then skips its length and password checks.
     */
    private boolean isOffline = false;
    private int period;
    private int rowInPeriod;
    /**
     * The value "-1" marks a plain charge rather than a package. onCreateView sets it when the
     * arguments carry no packageId, and both response handlers branch on it.
     */
    private String packageId;
    private String secondaryPackageId;
    private String packageName;
    private int gradientResId;

    private ProgressDialog progressDialog;

    /**
     * When true, voteValue, resultId, voteExists and weekNumber are loaded from the arguments and
     * used after a successful purchase to register or update a prediction.
     */
    private boolean isPrediction = false;
    /**
     * Snapshot taken in beforeTextChanged. afterTextChanged compares it with the new text to tell
     * a deletion right after a hyphen from a normal edit.
     */
    private String previousNumber = "";
    private long resultId;
    private int voteValue;
    private boolean voteExists = false;
    /**
     * Holds the full card number with hyphens, while the field may show the masked form from
     * maskCardNumber. The text watcher copies only unmasked positions into it.
     */
    private String selectedNumber;
    private boolean notRegistered = false;
    private boolean fromShortcut = false;
    private int weekNumber;

    /**
     * Set to true by checkBalance or checkPoints when either total covers amount. Nothing in this
     * class sets it back to false, and submitPayment then sends no card data.
     */
    private boolean hasEnoughBalance = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_charge, container, false);
        layoutInflater = inflater;

        // Baseline connection type. The connectivity receiver compares each broadcast against it
        // and ignores broadcasts that report the same type.
        networkType = NetworkTypeHelper.getConnectionType(GC.getInstance().getAppContext());

        // Created before the arguments are read. onResume's checkBalance shows this dialog, and so
        // does each request method.
        progressDialog = new ProgressDialog(rootView.getContext());
        progressDialog.setMessage("در حال انجام تراکنش...");
        progressDialog.setCancelable(false);



        // Without arguments, amount stays null and updateDescription's Integer.valueOf throws. In
        // practice the screen needs its arguments.
        Bundle args = getArguments();
        if (args != null) {
            fromShortcut = args.getBoolean("fromShortcut");
            // A missing packageId means a plain charge. In that case packageId2, period and
            // rowInPeriod are not read, so secondaryPackageId stays null and period and
            // rowInPeriod stay 0.
            if (args.getString("packageId") == null) {
                packageId = "-1";
            } else {
                packageId = args.getString("packageId");
                secondaryPackageId = args.getString("packageId2");
                period = args.getInt("period");
                rowInPeriod = args.getInt("rowInPeriod");
            }

            packageName = args.getString("packageName");
            amount = args.getString("amountValue");
            realAmount = args.getString("realAmountValue");
            receiverNumber = args.getString("receiverNumber");
            chargeType = args.getInt("typeCharge");
            isPrediction = args.getBoolean("predictionBuy");
            if (isPrediction) {
                voteValue = args.getInt("vote");
                resultId = args.getLong("resultId");
                voteExists = args.getBoolean("voteExist");
                weekNumber = args.getInt("weekNumber");
            }
        }
        // Must run before initViews. initConnectivity and a shortcut-triggered processCharge both
        // read notRegistered, and so does the receiver registration below.
        loadRegistrationFlag();
        setupHeader();
        initViews();

        // Registration and the unregister in onDestroyView test the same flag. Each registered
        // receiver is therefore removed exactly once when the view goes.
        if (!notRegistered) {
            registerConnectivityReceiver();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run at once, and either reply can set hasEnoughBalance and hide the
        // inputs. The points check shows no progress dialog; the balance check does.
        checkPoints();
        checkBalance();
        // Restores the most recently saved card so the user does not have to retype it. Any
        // exception while reading it is printed and selectedNumber is left as it was.
        TextRankSummary card = AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).getLastCard();
        try {
            if (!card.getText().equals("")) {
                selectedNumber = card.getText();
                // The field shows the masked form while selectedNumber keeps the full number.
                // setText below also fires the text watcher, whose onTextChanged sees the
                // already-updated selectedNumber.
                StringBuilder maskedPhoneNumber = GC.getInstance().maskCardNumber(selectedNumber);
                numberInput.setText(maskedPhoneNumber);

                LabelCountHolder cardInfo = GC.getInstance().getCardInfo(selectedNumber);
                // An icon id of 0 means no icon.
                if (cardInfo.getIconResId() != 0)
                    numberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(GC.getInstance().getAppContext(), cardInfo.getIconResId()), null);
            } else {
                // An empty stored text clears selectedNumber. submitPayment then takes the number
                // from the field instead.
                selectedNumber = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerConnectivityReceiver() {
        // The receiver is registered on the hosting activity, so the view context must be an
        // AppCompatActivity; the cast throws otherwise.
        Context context = rootView.getContext();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ((AppCompatActivity) context).registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered with this view leaves with it.
        if (!notRegistered) {
            ((AppCompatActivity) rootView.getContext()).unregisterReceiver(connectivityReceiver);
        }
    }



    private void loadRegistrationFlag() {
        // Defaults to false when the key has never been written.
        notRegistered = PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false);
    }

    private void setupHeader() {
        Context context = rootView.getContext();
        ImageView backButton = (ImageView) rootView.findViewById(R.id.backButton);
        TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);

        titleView.setText("پرداخت");
        // The lambda captures the context at setup time and hands it to goBack with the clicked
        // view.
        backButton.setOnClickListener((v) -> goBack((AppCompatActivity) context, v));
    }

    private void goBack(AppCompatActivity context, View v) {
        // A screen opened from a shortcut has no fragment back stack to return to. It therefore
        // starts BaseActivity with container "charge" and finishes the current activity; otherwise
        // it pops the back stack.
        if (fromShortcut) {
            startActivity(new Intent(context, BaseActivity.class).putExtra("container", "charge"));
            context.finish();
        } else {
            context.getSupportFragmentManager().popBackStack();
        }
    }

    private void initViews() {
        // The three arrays are indexed in parallel. Entry i in cardPrefixes matches icon i in
        // bankIcons and name i in bankNames, which updateBankIcon and fillBankInfo rely on.
        bankNames = getResources().getStringArray(R.array.operator_array);
        cardPrefixes = getResources().obtainTypedArray(R.array.operator_prefixes);
        bankIcons = getResources().obtainTypedArray(R.array.operator_images);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        // Set up views and button
        receiverText = (TextView) rootView.findViewById(R.id.tvreceive);
        priceText = (TextView) rootView.findViewById(R.id.tvprice);
        passwordInput = (EditText) rootView.findViewById(R.id.etPassword);
        operatorLogo = (ImageView) rootView.findViewById(R.id.operator_logo);
        numberInput = (CustomAutoCompleteTextView) rootView.findViewById(R.id.etNumber);
        // Only digits can be typed. The hyphens come from the text watcher below.
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Order matters. detectOperator sets operatorLabel, labelOffset and gradientResId, and may
        // rewrite chargeType, all before updateDescription reads them. initConnectivity sets
        // isOffline and input visibility first.
        detectOperator();
        initConnectivity();
        updateDescription();
        setupAutoComplete(numberInput);

        // Add a text change listener to the number input field
        numberInput.addTextChangedListener(new TextWatcher() {
            // Records the text before every change, including changes made by insertText and
            // deleteChar inside afterTextChanged, which fire the watcher again.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Update previousNumber variable with the text before the change
                previousNumber = numberInput.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Check if selectedNumber is not empty
                if (!TextUtils.isEmpty(selectedNumber)) {
                    // Replace characters at positions 0-6 if the start index is less than 7 and a character exists at that index
                    if (start < 7 && charSequence.length() != start) {
                        // A character exists at start when the change added or replaced text
                        // there. For example, typing 9 at position 3 sets selectedNumber[3] to 9.
                        // Positions 7 to 14 are skipped because those hold the masked part of the
                        // field.
                        char replacingChar = String.valueOf(charSequence).charAt(start);
                        StringBuilder stringBuilder = new StringBuilder(selectedNumber);
                        stringBuilder.setCharAt(start, replacingChar);
                        selectedNumber = String.valueOf(stringBuilder);
                    }

                    // Replace characters after position 14 if the start index is greater than 14 and a character exists at that index
                    if (start > 14 && charSequence.length() != start) {
                        // Same copy as above for positions 15 and later, which lie past the masked
                        // middle of a hyphenated 19-character number.
                        char replacingChar = String.valueOf(charSequence).charAt(start);
                        StringBuilder stringBuilder = new StringBuilder(selectedNumber);
                        stringBuilder.setCharAt(start, replacingChar);
                        selectedNumber = String.valueOf(stringBuilder);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Get the current text of the numberInput field
                String currentText = numberInput.getText().toString();

                // Calculate the length of the current text with the new inserted character
                int insertCharPosition = currentText.length() + 1;

                // Check if the insertCharPosition is less than 18
                if (insertCharPosition < 18) {
                    // Handles a deletion right after a hyphen: when the earlier text ended in "-"
                    // and got shorter, deleteChar is called on the field. Edits at lengths 17 and
                    // above fall outside the outer check and get no hyphen handling.
                    if (previousNumber.lastIndexOf("-") == previousNumber.length() - 1) {
                        if (currentText.length() < previousNumber.length()) {
                            // Delete the character using the helper class
                            GC.getInstance().deleteChar(numberInput);
                        }
                    } else {
                        // Adds a hyphen when the text length reaches 4, 9 or 14, because length +
                        // 1 is then 5, 10 or 15. Typing 16 digits thus gives
                        // "1234-5678-9012-3456", 19 characters long.
                        if (insertCharPosition % 5 == 0) {
                            // Insert a hyphen using the helper class
                            GC.getInstance().insertText(numberInput, "-");
                        }
                    }
                }

                // Update the bank icon based on the current text
                updateBankIcon(numberInput, editable.toString(), cardPrefixes, bankIcons);
            }
        });

        // A shortcut launch submits at once with packageId "-1" and an empty card number and
        // password, using the stored originalNumber as the user number.
        if (fromShortcut)
            processCharge(PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1"),
                    receiverNumber, operatorType, "-1", "", "", amount, chargeType);
        submitButton.setOnClickListener(this::submitPayment);
    }

    private void submitPayment(View v) {
        String password = passwordInput.getText().toString();
        String mobileNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        // When points or balance already cover the amount, no card is needed. The request goes out
        // with an empty card number and password and no field checks.
        if (hasEnoughBalance) {
            passwordInput.setText("");
            // The credit change is applied before the request is sent, whatever the server later
            // replies.
            GC.changeCredit(false, amount);
            processCharge(mobileNumber, receiverNumber, operatorType, packageId, "", "", amount, chargeType);

        } else {
            // Nineteen characters means 16 digits plus 3 hyphens. Both this check and the password
            // check are skipped when the inputs are hidden by offline mode or a shortcut.
            if (numberInput.getText().length() != 19 && !isOffline && !fromShortcut)
                numberInput.setError(getString(R.string.error_mobile_number));
            else if (TextUtils.isEmpty(password) && !isOffline && !fromShortcut)
                passwordInput.setError(getString(R.string.error_invalid_password));
            else {
                // Text without "x" was typed by hand and replaces selectedNumber. Masked text
                // keeps the full number already held in selectedNumber from history or the last
                // card.
                if (!numberInput.getText().toString().contains("x")) {
                    selectedNumber = numberInput.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(selectedNumber))
                    saveHistory(selectedNumber);

                // Hyphens are stripped before sending; for example, "1234-5678-9012-3456" becomes
                // "1234567890123456".
                String cardNumber = selectedNumber.replaceAll("-", "");

                passwordInput.setText("");
                GC.changeCredit(false, amount);
                processCharge(mobileNumber, receiverNumber, operatorType, packageId, cardNumber, password, amount, chargeType);
            }
        }

    }

    private void detectOperator() {
        int operator = 0;
        // Maps charge codes to operator 2, 1 or 3. Any other code leaves operator at 0, which
        // applyOperatorType has no case for, so the label, gradient and logo keep their defaults.
        if (chargeType == 21 || chargeType == 22 || chargeType == 55 || chargeType == 25 || chargeType == 44) {
            operator = 2;
            // Code 44 is a custom-amount charge for operator 2 and continues as chargeType 4. This
            // lets updateDescription and applyOperatorType treat it like the shared code 4.
            if (chargeType == 44) {
                chargeType = 4;
            }
        } else if (chargeType == 3 || chargeType == 5 || chargeType == 6 || chargeType == 8 || chargeType == 30 || chargeType == 4) {
            operator = 1;
        } else if (chargeType == 41 || chargeType == 42 || chargeType == 45 || chargeType == 444) {
            operator = 3;
            // Same rewrite for operator 3: code 444 continues as chargeType 4.
            if (chargeType == 444) {
                chargeType = 4;
            }
        }
        applyOperatorType(operator);
    }

    private void saveHistory(String selectedNumber) {
        TextRankSummary summary = new TextRankSummary();
        // fillBankInfo receives the three parallel resource arrays so the stored entry can carry
        // the card's prefix-matched data before saveCard writes it.
        summary = GC.getInstance().fillBankInfo(selectedNumber, summary, cardPrefixes, bankIcons, bankNames);
        AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).saveCard(summary);
    }

    private void setupAutoComplete(CustomAutoCompleteTextView etNumber) {
        Context context = rootView.getContext();
        // Only the card text is offered as a suggestion. The adapter gets the plain numbers in the
        // order getAllCards returns them.
        List<TextRankSummary> cards = AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).getAllCards();
        List<String> cardList = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            cardList.add(cards.get(i).getText());
        }
        etNumber.setAdapter(new BankCardAdapter((AppCompatActivity) context, R.layout.list_item_credit_card, cardList));


        etNumber.setOnItemClickListener((adapterView, view, i, l) -> onHistoryItemSelected(etNumber, adapterView, view, i, l));
    }

    private void onHistoryItemSelected(CustomAutoCompleteTextView etNumber, AdapterView<?> adapterView, View view, int i, long l) {
        String selectedNumber = (String) adapterView.getAdapter().getItem(i);
        // The field is set first, so the setText below, which fires the text watcher, sees the
        // full number.
        this.selectedNumber = selectedNumber;

        etNumber.setText(GC.getInstance().maskCardNumber(selectedNumber));

        LabelCountHolder cardInfo = GC.getInstance().getCardInfo(selectedNumber);
        // Before Lollipop, Context.getDrawable(int) does not exist, so ResourcesCompat loads the
        // icon instead. A zero id leaves the current icon in place.
        if (cardInfo.getIconResId() != 0)
            etNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? GC.getInstance().getAppContext().getDrawable(cardInfo.getIconResId()) : ResourcesCompat.getDrawable(getResources(), cardInfo.getIconResId(), null), null);

    }


    public void updateBankIcon(EditText editText, String text, TypedArray prefixes, TypedArray images) {
        // At length 7, for example "6037-99", the field has two groups. Removing the hyphen gives
        // six digits to compare with each prefix.
        if (text.length() == 7) {
            text = text.replace("-", "");
            // The loop does not stop at a match, so if several prefixes are equal the icon of the
            // last one wins.
            for (int i = 0; i < prefixes.length(); i++) {
                String prefix = prefixes.getString(i);
                if (prefix != null && prefix.equals(text)) {
                    int resourceId = images.getResourceId(i, 0);
                    Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? GC.getInstance().getAppContext().getDrawable(resourceId) : ResourcesCompat.getDrawable(getResources(), resourceId, null);
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }
        } else if (text.length() < 7) {
            // Shorter text clears the icon. Longer text is left alone, so an icon matched at
            // length 7 stays while the user types on.
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void initConnectivity() {
        try {

            // Applies the current connection state once at setup. The receiver only reacts when
            // the type changes afterwards.
            onConnectivityChanged(NetworkTypeHelper.getConnectionType(GC.getInstance().getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDescription() {
        // Format the amount string with commas
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        // Groups digits in threes; for example, amount "50000" is shown as "50,000". A null or
        // non-numeric amount throws NumberFormatException here.
        String amountText = formatter.format(Integer.valueOf(amount));

        // Set the receiver text
        receiverText.setText(receiverNumber);

        // Check the chargeType and set the corresponding price text
        if (chargeType == 55) {
            // Format the price text for bill payment
            String priceTextBuilder = "" + "پرداخت قبض برای شماره تلفن فوق" + "\n" +
                    "به مبلغ " +
                    amountText +
                    " ریال با احتساب مالیات و ارزش افزوده مورد تایید است.";

            priceText.setText(priceTextBuilder);
        } else if (chargeType == 25 || chargeType == 30 || chargeType == 45) {
            // Keeps only the part of packageName before a fixed Persian phrase, so the tax wording
            // is not repeated. A null packageName makes splitText null.
            String splitText = (packageName != null) ? packageName.split("با احتساب مالیات")[0] : null;
            receiverText.setText(receiverNumber);
            String priceTextBuilder = splitText +
                    "\n" +
                    " " + amountText + " " + getString(R.string.rial2) +
                    " با احتساب 9% مالیات بر ارزش افزوده";

            priceText.setText(priceTextBuilder);
        } else if (chargeType == 4) {
            // Format the real amount string with commas
            String realAmountText = formatter.format(Integer.valueOf(realAmount));

            // Format the price text for an operator
            String priceTextBuilder = "شارژ " +
                    operatorLabel +
                    " " +
                    realAmountText +
                    " ریالی برای شماره تلفن فوق" +
                    "\n" +
                    "به مبلغ " +
                    amountText +
                    " ریال با احتساب مالیات و ارزش افزوده مورد تایید است.";

            // Apply a gradient color effect to the label on the price text
            SpannableString ss = new SpannableString(priceTextBuilder);
            SpannableString spannableString = new SpannableString(ss);

            // The text starts with a fixed 5-character word and a space, so a non-empty
            // operatorLabel is found at index 5. An empty label matches at 0.
            int index = priceTextBuilder.toLowerCase().indexOf(operatorLabel);

            // The span runs over the label, one space and the formatted real amount. For example,
            // a label of length 7 at index 5 with "10,000" gives an end of 5 + 6 + 7 + 1 = 19.
            int end = (int) (index + realAmountText.length() + labelOffset + 1);
            try {
                // An out-of-range span or a bad gradientResId (0 when no operator was set) throws.
                // The exception is caught, and priceText then keeps its earlier text.
                GradientSpan gradientSpan = new GradientSpan(GC.getInstance().getAppContext(), gradientResId);
                spannableString.setSpan(gradientSpan, index, end, 0);
                priceText.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Format the real amount string with commas
            String realAmountText = formatter.format(Integer.valueOf(realAmount));

            // Format the price text for an operator
            String priceTextBuilder = "شارژ " +
                    operatorLabel +
                    " " +
                    realAmountText +
                    " ریالی برای شماره تلفن فوق" +
                    "\n" +
                    "به مبلغ " +
                    amountText +
                    " ریال با احتساب مالیات و ارزش افزوده مورد تایید است.";

            // Apply a gradient color effect to the label on the price text
            SpannableString ss = new SpannableString(priceTextBuilder);
            SpannableString spannableString = new SpannableString(ss);

            // Builds the same text and span as the chargeType 4 branch, but for all remaining
            // charge types.
            int index = priceTextBuilder.toLowerCase().indexOf(operatorLabel);

            int end = (int) (index + realAmountText.length() + labelOffset + 1);
            try {
                GradientSpan gradientSpan = new GradientSpan(GC.getInstance().getAppContext(), gradientResId);
                spannableString.setSpan(gradientSpan, index, end, 0);
                priceText.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void onConnectivityChanged(int connectivityType) {
        // No connection or an unregistered user hides the inputs and sets isOffline. submitPayment
        // then skips validation, and processCharge takes its offline path.
        if (connectivityType == 0 || notRegistered) {
            passwordInput.setVisibility(View.GONE);
            numberInput.setVisibility(View.GONE);
            isOffline = true;
        } else {
            // Online with a shortcut still hides the inputs, because the shortcut path submits
            // without card data.
            if (!fromShortcut) {
                passwordInput.setVisibility(View.VISIBLE);
                numberInput.setVisibility(View.VISIBLE);
            } else {
                passwordInput.setVisibility(View.GONE);
                numberInput.setVisibility(View.GONE);
            }
            isOffline = false;
        }
    }

    /**
     * userNumber carries the stored originalNumber value and cardPassword the card's password.
     * Both are forwarded unchanged to sendPurchaseRequest.
     */
    private void processCharge(String userNumber, String receiverNumber, int operatorType, String packageId, String cardNumber, String cardPassword, String amount, int chargeType) {
        Context context = rootView.getContext();

        // The offline path runs with no internet or for unregistered users. Otherwise the request
        // goes to the server.
        if (!InternetChecker.isConnected(GC.getInstance().getAppContext()) || notRegistered) {
            // Both permissions are needed: reading the subscriber id and placing the USSD call.
            boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                String subscriberId = GC.getInstance().getSubscriberId();
                // Only subscribers whose id starts with one of three listed prefixes can use the
                // offline paths. Any other prefix gets a permission error snackbar.
                if (subscriberId.startsWith("43211") || subscriberId.startsWith("43235") || subscriberId.startsWith("43220")) {
                    if (notRegistered) {
                        // Codes 25, 30 and 45 are package purchases and go to PredictionService
                        // with period and rowInPeriod. All other codes are dialed through
                        // UssdDialer with receiver and amount.
                        if(chargeType!=25&&chargeType!=30&&chargeType!=45) {
                            UssdDialer.getInstance().dialUssd((AppCompatActivity) context, receiverNumber, amount);
                        }else {
                            if(operatorType==1){
                                PredictionService.getInstance().sendPrediction(GC.getInstance().getAppContext(),period,rowInPeriod,operatorType);
                            }else if(operatorType==2){
                                PredictionService.getInstance().sendPrediction(GC.getInstance().getAppContext(),period,rowInPeriod,operatorType);
                            }else if(operatorType==3){
                                PredictionService.getInstance().sendPrediction(GC.getInstance().getAppContext(),period,rowInPeriod,operatorType);
                            }
                        }
                    } else {
                        // A registered user without internet buys a package by dialing a USSD
                        // string built from fixed digits, the receiver, the amount or operator
                        // type, and packageId.
                        if(chargeType==25||chargeType==30||chargeType==45) {
                            if (subscriberId.startsWith("43211")) {
                                // Reads the receiverNumber field, not the parameter of the same
                                // name. Both callers pass the field, so the values agree.
                                String ussdCode = "*555*2467669*1*" + this.receiverNumber + "*" + amount + "*" + packageId;
                                Log.d("ussdCode", ussdCode);
                                // The "#" is percent-encoded because a raw "#" in a tel: URI would
                                // start a fragment and be cut from the dialed number.
                                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode + Uri.encode("#"))));
                            } else if (subscriberId.startsWith("43235")) {
                                String ussdCode = "*500*5467669*" + this.receiverNumber + "*" + packageId + "*" + operatorType + "*";
                                Log.d("ussdCode", ussdCode);
                                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode + Uri.encode("#"))));
                            }else {
                                String ussdCode = "*500*5467669*" + this.receiverNumber + "*" + packageId + "*" +operatorType+"*";
                                Log.d("ussdCode", ussdCode);
                                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode + Uri.encode("#"))));
                            }
                        }else {
                            // Registered users without internet buy non-package charges through
                            // PredictionService, with chargeType passed as a string.
                            PredictionService.getInstance().sendCharge(GC.getInstance().getAppContext(),""+chargeType,operatorType,receiverNumber,amount);
                        }
                    }
                } else {
                    GC.getInstance().showSnackbar((AppCompatActivity) context, getString(R.string.error_permission_general));
                }
            } else {
                // When either permission is missing both are requested with code 102, and nothing
                // else is done on this call.
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 102);
            }
        } else {
            // An online shortcut launch does not call the server. It shows a fixed Persian message
            // in a snackbar instead.
            if (fromShortcut) {
                GC.getInstance().showSnackbar((AppCompatActivity) context, "لطفا حساب جیب خود را شارژ نمایید.");
            } else {
                // The server API takes operatorType and chargeType as strings, so both are
                // converted here.
                sendPurchaseRequest(userNumber, receiverNumber, String.valueOf(operatorType), packageId, cardNumber, cardPassword, amount, chargeType + "");
            }
        }
    }

    private void sendPurchaseRequest(String userNumber, String receiver, String operatorType, String packageId2,
                                     String cardNumber, String cardPassword, String amount, String chargeType) {
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // The stored password from preferences is passed last, along with the card password typed
        // by the user.
        ServiceClient.getInstance().purchaseService(
                        userNumber,
                        receiver,
                        amount,
                        chargeType,
                        packageId2,
                        operatorType,
                        cardNumber,
                        cardPassword,
                        PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1")
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is assumed to be a Retrofit String response, and the
                        // cast throws otherwise.
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> response) {
                        try {
                            // A 200 body looks like {"res": "..."}, where the res value is itself
                            // a JSON array string. Element 0 is the status, 1 the message, 2 the
                            // reference, and 3 a transaction id on success.
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String timestamp = String.valueOf(System.currentTimeMillis());
                                String pack = jsonObject.get("res").toString();
                                JSONArray jArray = new JSONArray(pack);
                                String status = jArray.getString(0);
                                String message = jArray.getString(1);
                                switch (status) {
                                    case "-1":
                                        // A declined purchase of a package (packageId2 is not
                                        // "-1") is retried once through sendPostpaidPackageRequest with
                                        // secondaryPackageId, unless that id is "0". For a plain
                                        // charge, packageId2 is "-1" and the && stops there, so
                                        // secondaryPackageId, which is null when the arguments
                                        // carried no packageId, is never read.
                                        if (!packageId2.equals("-1") && !secondaryPackageId.equals("0")) {
                                            // Returning skips the dismiss and message below. The
                                            // second request shows the dialog again and reports
                                            // its own result.
                                            sendPostpaidPackageRequest( userNumber, receiver, operatorType,
                                                    secondaryPackageId, cardNumber, cardPassword, amount, chargeType);
                                            return;
                                        } else {
                                            // A declined plain charge, or a package with no
                                            // secondary id, shows the server message with the
                                            // reference from element 2 appended.
                                            message = message + "\n" + "کد ارجاع:" + jArray.getString(2);
                                        }
                                        break;
                                    case "1":
                                        // On success the reference from element 2 is appended to
                                        // the message shown to the user.
                                        String refNumber = jArray.getString(2);
                                        message = message + "\n" + "کد ارجاع:" + refNumber;
                                        if (isPrediction) {
                                            if (!voteExists) {
                                                // Element 3 is parsed as the transaction id for the
                                                // prediction call. A non-numeric value throws into
                                                // the catch and shows the generic error.
                                                registerPrediction(resultId, voteValue, Long.parseLong(jArray.getString(3)),weekNumber);
                                            } else {
                                                updatePrediction(resultId, voteValue, Long.parseLong(jArray.getString(3)),weekNumber);
                                            }
                                        }

                                        // Lowers the receiver's stored total by the amount, or
                                        // creates an entry with the negative amount.
                                        recordCharge(receiver, amount, operatorType);

                                        // Bill payments (code 55) go to the recent bills table
                                        // with the card number and reference.
                                        if (chargeType.equals("55")) {
                                            AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).saveRecentBill(
                                                    userNumber, receiver, amount, "ایرانسل", timestamp, "", "", refNumber, cardNumber);
                                        }
                                        // Non-bill purchases are saved as favorites. A plain
                                        // charge uses saveFavoriteCharge, and a package uses
                                        // saveFavoriteInternetPack, which parses packageId2 and
                                        // realAmount as ints.
                                        if (packageId2.equals("-1") && !chargeType.equals("55")) {
                                            AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).saveFavoriteCharge(userNumber, receiver, amount,
                                                    Integer.parseInt(chargeType), timestamp, "1", "");
                                        } else if (!packageId2.equals("-1") && !chargeType.equals("55")) {
                                            AppDatabaseHelper.getInstance(getContext())
                                                    .saveFavoriteInternetPack(Integer.parseInt(packageId2), period, rowInPeriod, Integer.parseInt(realAmount), Integer.parseInt(operatorType), receiver, packageName);
                                        }
                                        break;

                                    // Status -3 replaces the server message with a fixed refund
                                    // notice. Any status other than -1, 1 or -3 shows the server
                                    // message unchanged.
                                    case "-3":
                                        message = "تراکنش ناموفق - مبلغ تراکنش برگشت داده شد.";
                                        break;
                                }
                                // Dismissed here only for status 200. For the other codes the
                                // dialog is closed by onComplete or onError.
                                progressDialog.dismiss();
                                String finalMessage = message;
                                // The dialog is posted to the main looper rather than shown
                                // inline, so it runs after this callback returns.
                                mainHandler.post(() -> showMessage(activity, finalMessage));
                            } else if (response.code() == 401) {
                                // A 401 sends the user to registration through logoutToRegister,
                                // with no dialog.
                                GC.getInstance().logoutToRegister(activity);
                            } else if (response.code() == 429) {
                                // A 429 shows a fixed wait-and-retry message.
                                mainHandler.post(() -> showRetryLater(activity));
                            } else {
                                // Other codes are expected to carry a message_response field. If
                                // it is missing, JSONObject throws and the generic error below is
                                // shown.
                                String responseMessageError = new JSONObject(response.body()).get("message_response").toString();
                                mainHandler.post(() -> showErrorMessage(activity, responseMessageError));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Catches JSON errors, number parse errors and null bodies from any
                            // branch above, and replaces the result with one generic error dialog.
                            mainHandler.post(() -> showGenericError(activity));
                        }
                    }

                    private void showMessage(AppCompatActivity activity, String message) {
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showRetryLater(AppCompatActivity activity) {
                        String message = "لطفا بعد از 20 ثانیه دوباره تلاش نمایید.";
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showErrorMessage(AppCompatActivity activity, String message) {
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showGenericError(AppCompatActivity activity) {
                        String message = "مشکلی در فرایند پرداخت پیش آمده است. لطفا دوباره تلاش کنید.";
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // A transport failure only closes the dialog and logs the error; the user
                        // sees no message.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Closes the dialog after the single reply, which covers the 401, 429 and
                        // other-code paths that do not dismiss it.
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * This mirrors sendPurchaseRequest but makes no further retry and skips prediction
     * registration and saveFavoriteCharge. packageId receives secondaryPackageId and is saved as
     * the favorite pack id.
     */
    private void sendPostpaidPackageRequest(String userNumber, String destinationMobile, String operatorType,
                                            String packageId, String cardNumber, String cardPassword, String amount, String chargeType) {
        // Called only from the -1 branch of sendPurchaseRequest, with secondaryPackageId as
        // packageId.
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance().purchasePostpaidPackage(
                        userNumber,
                        destinationMobile,
                        amount,
                        chargeType,
                        packageId,
                        operatorType,
                        cardNumber,
                        cardPassword,
                        PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1")
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> response) {
                        try {
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String timestamp = String.valueOf(System.currentTimeMillis());
                                // Parses the same {"res": "[status, message, reference, ...]"}
                                // shape as sendPurchaseRequest.
                                String responseBody = jsonObject.get("res").toString();
                                JSONArray jsonArray = new JSONArray(responseBody);
                                String status = jsonArray.getString(0);
                                String message = jsonArray.getString(1);
                                switch (status) {
                                    // Status -1 here always ends the flow, showing the message
                                    // with its reference; there is no further retry.
                                    case "-1":
                                        message = message + "\n" + "کد ارجاع:" + jsonArray.getString(2);
                                        break;
                                    case "1":
                                        String refNumber = jsonArray.getString(2);
                                        message = message + "\n" + "کد ارجاع:" + refNumber;

                                        // Success updates the receiver's stored total the same way
                                        // as the first request.
                                        recordCharge(destinationMobile, amount, operatorType);

                                        if (chargeType.equals("55")) {
                                            AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).saveRecentBill(
                                                    userNumber, destinationMobile, amount, "ایرانسل", timestamp, "", "", refNumber, cardNumber);
                                        }

                                        // For a package this saves packageId, which is the
                                        // secondary id, as the favorite pack.
                                        if (!packageId.equals("-1") && !chargeType.equals("55")) {
                                            AppDatabaseHelper.getInstance(GC.getInstance().getAppContext())
                                                    .saveFavoriteInternetPack(Integer.parseInt(packageId), period, rowInPeriod, Integer.parseInt(realAmount), Integer.parseInt(operatorType), destinationMobile, packageName);
                                        }
                                        break;

                                    case "-3":
                                        message = "تراکنش ناموفق - مبلغ تراکنش برگشت داده شد.";
                                        break;
                                }
                                // As in sendPurchaseRequest, the dialog is dismissed here only for
                                // status 200; onComplete and onError cover the rest.
                                progressDialog.dismiss();
                                String finalMessage = message;
                                mainHandler.post(() -> showMessage(activity, finalMessage));
                            } else if (response.code() == 401) {
                                GC.getInstance().logoutToRegister(activity);
                            } else if (response.code() == 429) {
                                mainHandler.post(() -> showRetryLater(activity));
                            } else {
                                String responseMessageError = new JSONObject(response.body()).get("message_response").toString();
                                mainHandler.post(() -> showErrorMessage(activity, responseMessageError));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mainHandler.post(() -> showGenericError(activity));
                        }
                    }

                    private void showMessage(AppCompatActivity activity, String message) {
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showRetryLater(AppCompatActivity activity) {
                        String message = "لطفا بعد از 20 ثانیه دوباره تلاش نمایید.";
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showErrorMessage(AppCompatActivity activity, String message) {
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
                    }

                    private void showGenericError(AppCompatActivity activity) {
                        String message = "مشکلی در فرایند پرداخت پیش آمده است. لطفا دوباره تلاش کنید.";
                        DialogHelper.showDialog(activity, message, R.mipmap.ic_dialog_result);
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

    /**
     * Bound to the main looper, so work posted from any response callback runs on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Checks the wallet balance and hides the card inputs when it covers the amount
     */
    public void checkBalance() {
        // Uses the stored originalNumber and password, each defaulting to "1" when unset.
        String userNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Shown before the request and closed on a 200 with a body, on error or on completion.
        progressDialog.show();
        ServiceClient.getInstance().getJibBalance(userNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> responseObject) {
                        try {
                            // A non-200 reply or a null body leaves hasEnoughBalance unchanged and
                            // the inputs visible.
                            if ((responseObject.code() == 200) && (responseObject.body() != null)) {
                                progressDialog.dismiss();
                                String responseBody = responseObject.body();
                                JSONObject jsonObject = new JSONObject(responseBody);
                                int balance = jsonObject.getInt("balance");
                                // For example, balance 60000 and amount "50000" mark the balance
                                // as enough and hide the card and password inputs.
                                int amountValue = Integer.parseInt(amount);

                                if (balance >= amountValue) {
                                    hasEnoughBalance = true;
                                    passwordInput.setVisibility(View.GONE);
                                    numberInput.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    public void checkPoints() {
        String userNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        // Both stored values are parsed as longs before the call. A non-numeric stored value
        // throws NumberFormatException out of onResume.
        ServiceClient.getInstance().getSumPoints(Long.parseLong(userNumber), Long.parseLong(password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> responseObject) {
                        try {
                            if (responseObject != null && responseObject.code() == 200) {
                                String responseBody = responseObject.body();
                                JSONObject jsonObject = new JSONObject(responseBody);
                                int points = jsonObject.getInt("point");
                                int amountValue = Integer.parseInt(amount);

                                // Points are compared with the same amount as the balance. For
                                // example, 50000 points cover an amount of "50000" exactly,
                                // because the test is >=.
                                if (points >= amountValue) {
                                    hasEnoughBalance = true;
                                    passwordInput.setVisibility(View.GONE);
                                    numberInput.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // checkPoints shows no progress dialog, so an error here is only logged.
                    @Override
                    public void onError(Throwable e) {
                        // Handle the error here
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The request completed successfully
                    }
                });
    }

    /**
     * Runs after a successful purchase when isPrediction is true and voteExists is false, sending
     * the server transaction id from the purchase reply.
     */
    private void registerPrediction(long resultId, int voteValue, long transactionId,int weekNumber) {
        String userNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String userCode = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance().setUserPrediction(Long.parseLong(userNumber), Long.parseLong(userCode), resultId, voteValue, transactionId,weekNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    // 201 (with a body) means saved and 204 (no body) means not saved, and both
                    // finish the activity before posting the snackbar to it.
                    public void handleResponse(Response<String> responseObject) {
                        try {
                            // A 201 with a body counts as saved and a 204 as not saved. Other
                            // codes with a body only close the dialog.
                            if (responseObject.body() != null || responseObject.code() == 204) {
                                progressDialog.dismiss();
                                if (responseObject.code() == 201) {
                                    // The activity is finished first, and the snackbar is then
                                    // posted to that same activity object.
                                    activity.finish();
                                    mainHandler.post(() -> showRegisterSuccess(activity));
                                } else if (responseObject.code() == 204) {
                                    activity.finish();
                                    mainHandler.post(() -> showRegisterError(activity));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void showRegisterSuccess(AppCompatActivity activity) {
                        String message = "پیش بینی شما با موفقیت ثبت شد.";
                        GC.getInstance().showSnackbar(activity, message);
                    }

                    private void showRegisterError(AppCompatActivity activity) {
                        String message = "ثبت پیش بینی با خطا مواجه شد.";
                        GC.getInstance().showSnackbar(activity, message);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Handle the error here
                        e.printStackTrace();
                    }

                    // Closes the dialog for replies that do not pass the check above, such as a
                    // null body with a code other than 204.
                    @Override
                    public void onComplete() {
                        // The request completed successfully
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Runs in place of registerPrediction when voteExists is true. It calls updateUserPrediction
     * and handles replies the same way.
     */
    private void updatePrediction(long resultId, int voteValue, long transactionId,int weekNumber) {
        String userNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String userCode = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance().updateUserPrediction(Long.parseLong(userNumber), Long.parseLong(userCode), resultId, voteValue, transactionId,weekNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handle subscription here if needed
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> responseObject) {
                        try {
                            // Same reply rules as registerPrediction: 201 finishes with a success
                            // snackbar, 204 finishes with an error snackbar.
                            if (responseObject.body() != null || responseObject.code() == 204) {
                                progressDialog.dismiss();
                                if (responseObject.code() == 201) {
                                    activity.finish();
                                    mainHandler.post(() -> showRegisterSuccess(activity));
                                } else if (responseObject.code() == 204) {
                                    activity.finish();
                                    mainHandler.post(() -> showRegisterError(activity));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void showRegisterSuccess(AppCompatActivity activity) {
                        String message = "پیش بینی شما با موفقیت ثبت شد.";
                        GC.getInstance().showSnackbar(activity, message);
                    }

                    private void showRegisterError(AppCompatActivity activity) {
                        String message = "ثبت پیش بینی با خطا مواجه شد.";
                        GC.getInstance().showSnackbar(activity, message);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Handle the error here
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The request completed successfully
                        progressDialog.dismiss();
                    }
                });
    }

    // Subtracts the charged amount from the receiver's stored entry, or creates the entry
    private void recordCharge(String receiver, String amount, String operatorType) {
        // Gets a fresh helper instance rather than the shared getInstance one, and passes it back
        // into its own count, update and save calls.
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(GC.getInstance().getAppContext());
        // Only the first matching entry is updated. For example, a stored count of 20000 and an
        // amount of "5000" become 15000.
        if (appDatabaseHelper.countResellerContactsByPhone(receiver, appDatabaseHelper) > 0) {
            ItemDetail itemDetail = (ItemDetail) appDatabaseHelper.getResellerContactsByPhone(receiver).get(0);
            int chargeAmount = ((ItemDetail) appDatabaseHelper.getResellerContactsByPhone(receiver).get(0)).getCount() + (-1 * Integer.parseInt(amount));
            itemDetail.setCount(chargeAmount);
            appDatabaseHelper.updateItemDetail(itemDetail, appDatabaseHelper);
        } else {
            // A receiver with no entry gets a new one with count -amount. The subtitle holds the
            // receiver and the text holds operatorType.
            int chargeAmount = -1 * Integer.parseInt(amount);
            ItemDetail itemDetail = new ItemDetail();
            itemDetail.setTitle("");
            itemDetail.setSubtitle(receiver);
            itemDetail.setText(operatorType);
            itemDetail.setCount(chargeAmount);
            appDatabaseHelper.saveItemDetail(itemDetail, appDatabaseHelper);
        }
    }


    private void applyOperatorType(int operatorTypeCode) {
        // Codes 1, 2 and 3 set the logo, gradient, operatorType and the label chosen by
        // chargeType. Code 5 has no label. Any other code, such as 0, changes nothing.
        switch (operatorTypeCode) {
            case 1:
                operatorLogo.setImageResource(R.mipmap.ic_irancell_logo);
                // Taken from the label set before this case, so it is 0 on the first call. The
                // inner switch replaces it whenever a chargeType case matches.
                labelOffset = operatorLabel.length();
                gradientResId = R.array.irancell_gradient_colors;
                operatorType = 1;
                // A chargeType with no case here, such as 30, keeps the empty label.
                // updateDescription then anchors its span at index 0.
                switch (chargeType) {
                    case 3:
                        operatorLabel = getString(R.string.charge_kind_normal);
                        labelOffset = operatorLabel.length();
                        break;

                    case 4:
                        operatorLabel = "دلخواه";
                        labelOffset = operatorLabel.length();
                        break;

                    case 5:
                        operatorLabel = getString(R.string.charge_irancell_label);
                        labelOffset = operatorLabel.length();
                        break;

                    case 6:
                        operatorLabel = getString(R.string.charge_irancell_package_label);
                        labelOffset = operatorLabel.length();
                        break;

                    case 8:
                        operatorLabel = getString(R.string.irancell_postpaid_text);
                        labelOffset = operatorLabel.length();
                        break;
                }
                break;
            case 2:
                operatorLogo.setImageResource(R.mipmap.ic_rightel);
                labelOffset = operatorLabel.length();
                gradientResId = R.array.rightel_gradient_colors;
                operatorType = 2;
                switch (chargeType) {
                    case 4:
                        operatorLabel = "دلخواه";
                        labelOffset = operatorLabel.length();
                        break;

                    case 21:
                        operatorLabel = getString(R.string.charge_kind_normal);
                        labelOffset = operatorLabel.length();
                        break;

                    case 22:
                        operatorLabel = getString(R.string.charge_rightel_label);
                        labelOffset = operatorLabel.length();
                        break;

                    case 55:
                        operatorLabel = getString(R.string.rightel_bill_label);
                        labelOffset = operatorLabel.length();
                        break;
                }
                break;
            case 3:
                // Operator 3 sets a default label first, so codes without their own case, such as
                // 45, still show a label.
                operatorLabel = getString(R.string.charge_kind_normal);
                operatorLogo.setImageResource(R.mipmap.ic_hamrah_logo);
                labelOffset = operatorLabel.length();
                gradientResId = R.array.hamrah_gradient_colors;
                operatorType = 3;
                switch (chargeType) {
                    case 4:
                        operatorLabel = "دلخواه";
                        labelOffset = operatorLabel.length();
                        break;

                    case 41:
                        operatorLabel = getString(R.string.charge_kind_normal);
                        labelOffset = operatorLabel.length();
                        break;

                    case 42:
                        operatorLabel = getString(R.string.charge_hamrah_label2);
                        labelOffset = operatorLabel.length();
                        break;
                }
                break;
            // Hides the logo instead of setting one and sets operatorType to 4. No label is
            // chosen, so operatorLabel keeps its earlier value.
            case 5:
                gradientResId = R.array.operator_gradient_colors;
                operatorLogo.setVisibility(View.GONE);
                operatorType = 4;
                break;
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int connectionType = NetworkTypeHelper.getConnectionType(context);
            // Acts only when the connection type differs from the last one seen, so repeated
            // broadcasts of the same state do not reset the input visibility.
            if (networkType != connectionType) {
                networkType = connectionType;
                String action = intent.getAction();
                // The action check accepts only connectivity broadcasts, matching the filter used
                // at registration.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    onConnectivityChanged(connectionType);
                }
            }

        }
    };

    /**
     * Paints the spanned text with a linear gradient. UpdateAppearance makes TextView redraw the
     * span's look without a new layout.
     */
    static class GradientSpan extends CharacterStyle implements UpdateAppearance {
        private final int[] gradientColors;

        GradientSpan(Context context, int gradientResId) {
            // The resource must be an integer color array. A missing id throws, which
            // updateDescription catches.
            this.gradientColors = context.getResources().getIntArray(gradientResId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setStyle(Paint.Style.FILL);
            // The gradient runs along y over textSize times the number of colors, for example 40
            // px × 3 colors = 120 px. The colors are evenly spaced because positions is null, and
            // MIRROR reflects the gradient past its ends.
            Shader shader = new LinearGradient(0, 0, 0, ds.getTextSize() * gradientColors.length, gradientColors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Rotating the local matrix by 90 degrees turns the vertical gradient toward the
            // horizontal, so the colors change along the line of text.
            matrix.setRotate(90);
            shader.setLocalMatrix(matrix);
            ds.setShader(shader);
        }
    }

}
