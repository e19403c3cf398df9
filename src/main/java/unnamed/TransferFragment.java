/*
 * Sends credit from the stored account to an 11-digit number starting with "09". When the
 * "dinarTransfer" argument is true, it uses the currency endpoint, with its own title and amount
 * hint. Each onResume loads recently used numbers into a list backed by PhoneNumberAdapter, which
 * also gets the number field. Submit checks the number and amount before calling either endpoint.
 * The server's message is shown in a warning dialog posted through a main-thread handler. All
 * three requests share one non-cancelable progress dialog that their observers dismiss.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class TransferFragment extends Fragment {
    private View rootView;

    private TextView emptyView;
    private EditText numberInput;
    private EditText amountInput;
    private Button submitButton;

    private RecyclerView recyclerView;

    private ProgressDialog progressDialog;

    private PhoneNumberAdapter adapter;
    /**
     * One list instance is cleared and refilled on each non-empty load and handed to every new
     * adapter.
     */
    private List<String> numbers = new ArrayList<>();
    /**
     * Stays false unless the arguments set it; JibFragment's transfer tile passes none.
     */
    private boolean dinarTransfer = false;
    /**
     * Observers already run on the main thread via observeOn, so posting here only defers showing
     * the dialog to a later message.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        // Read before setupHeader and initViews, because both choose their text from it.
        Bundle args = getArguments();
        if (args != null) {
            dinarTransfer = args.getBoolean("dinarTransfer");
        }

        setupHeader();
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. A 200 answer also clears both inputs, so a completed transfer
        // leaves an empty form.
        loadRecentNumbers();
    }

    private void initViews() {
        numberInput = rootView.findViewById(R.id.number);
        amountInput = rootView.findViewById(R.id.amount);
        submitButton = rootView.findViewById(R.id.submitButton);
        emptyView = rootView.findViewById(R.id.emptyView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Numeric input type, so the amount is typed as digits and sent as the raw text.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        if (dinarTransfer) {
            amountInput.setHint("مبلغ انتقال (دینار عراق)");
        }

        submitButton.setOnClickListener(view -> {
            String number = numberInput.getText().toString();
            if (isValidPhone(number)) {
                // Rejects only the exact strings "" and "0". For example, "00" passes because the
                // test compares strings, not numbers.
                if (!amountInput.getText().toString().equals("") && !amountInput.getText().toString().equals("0")) {
                    if (!dinarTransfer) {
                        submitTransfer();
                    }
                    else {
                        submitDinarTransfer();
                    }
                }
                else {
                    GC.getInstance()
                            .showSnackbar(activity, "لطفا مبلغ انتقال را وارد نمایید");
                }
            }
            else {
                GC.getInstance().showSnackbar(activity, getString(R.string.invalid_phone));
            }
        });
    }

    private void setupHeader() {
        ImageView backButton = rootView.findViewById(R.id.back);
        TextView title = rootView.findViewById(R.id.toolbar_title);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        if (dinarTransfer) {
            title.setText("انتقال دیناری");
        }
        else {
            title.setText("انتقال وجه");
        }

        backButton.setOnClickListener(view -> goBack(activity, view));
    }

    /**
     * Pops the back stack to return to the screen that opened this one, such as the wallet.
     */
    private static void goBack(AppCompatActivity activity, View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Only the prefix and length are checked. For example, "09123456789" passes, while
     * "9123456789" (10 characters) fails.
     */
    private boolean isValidPhone(String phone) {
        return phone.startsWith("09") && phone.length() == 11;
    }

    /**
     * Sends the sender number, the target number, the amount text as typed and the login password.
     */
    private void submitTransfer() {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ServiceClient.getInstance(activity)
                .switchCredit(number, numberInput.getText().toString(), amountInput.getText().toString(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ApiResultData>>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    @Override public void onNext(Response<ApiResultData> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(Response<ApiResultData> response) {
                        // A non-200 code or an empty body shows nothing; onComplete still closes
                        // the spinner.
                        if (response.body() != null && response.code() == 200) {
                            handler.post(() -> showResultDialog(activity, response));
                        }
                    }

                    private void showResultDialog(AppCompatActivity activity, Response<ApiResultData> response) {
                        // The server message is shown with the warning icon whatever the transfer
                        // outcome.
                        DialogHelper.showDialog(activity, response.body().getMessage(), R.mipmap.ic_warning);
                    }

                    @Override public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {
                        progressDialog.dismiss();
                    }
                }
                        );
    }

    /**
     * Same flow as submitTransfer, but the body is a JSON string whose "messageDesc" is shown.
     */
    private void submitDinarTransfer() {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ServiceClient.getInstance(activity)
                .switchCurrencyCredit(number, numberInput.getText().toString(), amountInput.getText().toString(), password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                               @Override public void onSubscribe(Disposable d) {

                               }

                               @Override public void onNext(Response<String> stringApiResponse) {
                                   handleResponse(stringApiResponse);
                               }

                               private void handleResponse(Response<String> stringApiResponse) {
                                   try {
                                       if (stringApiResponse.body() != null && stringApiResponse.code() == 200) {
                                           // A body that is not JSON or lacks "messageDesc" throws
                                           // and is caught below, so no dialog appears.
                                           JSONObject jsonObject = new JSONObject(stringApiResponse.body());
                                           String message = jsonObject.getString("messageDesc");
                                           handler.post(() -> showResultDialog(activity, message));
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }

                               private void showResultDialog(AppCompatActivity activity, String message) {
                                   DialogHelper.showDialog(activity, message, R.mipmap.ic_warning);
                               }

                               @Override public void onError(Throwable e) {
                                   progressDialog.dismiss();
                                   e.printStackTrace();
                               }

                               @Override public void onComplete() {
                                   progressDialog.dismiss();
                               }
                           }
                );
    }

    /**
     * Expects the body to be a JSON array of number strings, such as
     * ["09120000000","09350000000"].
     */
    private void loadRecentNumbers() {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ServiceClient.getInstance(activity)
                .getPhonesToChargeList(number, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    @Override public void onNext(Response<String> response) {
                        handleRecentNumbers(response);
                    }

                    private void handleRecentNumbers(Response<String> response) {
                        // Both inputs are cleared on any 200 answer, before the body is parsed.
                        if (response != null && response.code() == 200) {
                            numberInput.setText("");
                            amountInput.setText("");
                            try {
                                JSONArray recents = new JSONArray(response.body());
                                int length = recents.length();
                                // An empty array only shows emptyView, so any previously set
                                // adapter and list contents stay as they were.
                                if (length == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    numbers.clear();
                                    emptyView.setVisibility(View.GONE);
                                    for (int i = 0; i < recents.length(); i++) {
                                        numbers.add(recents.getString(i));
                                    }
                                    // A fresh adapter is created on every non-empty load and given
                                    // the number field along with the list.
                                    adapter = new PhoneNumberAdapter(activity, numbers, numberInput);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                            catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {
                        progressDialog.dismiss();
                    }
                }
        );
    }
}
