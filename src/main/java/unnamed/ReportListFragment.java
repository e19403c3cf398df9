/*
 * Fetches one of four wallet transaction reports and shows it as a list. The reportType argument
 * is read in onCreateView. initViews uses it to pick the toolbar title, and each onResume uses it
 * to choose which ServiceClient report request to send. Each of the four load methods reads the
 * stored phone number and password, shows the blocking progress dialog, runs the request on the io
 * scheduler and handles the answer on the main thread. A 200 body containing messageDesc shows the
 * empty message. Otherwise the list text inside data is cleaned, parsed into WalletTransaction
 * objects in the shared items list and passed to a new TransactionHistoryAdapter.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class ReportListFragment extends Fragment {
    private TextView emptyMessageView;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new instance after every answer that reaches the parse step, rather than
     * updated in place.
     */
    private TransactionHistoryAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Shared by all four load methods and passed to each adapter they build. A load clears it only
     * after its array has parsed, so a failed parse leaves the previous rows in it.
     */
    private List<WalletTransaction> items = new ArrayList<>();
    /**
     * Must be present in the arguments. Both switches on it run without a null check, and a switch
     * on a null String throws NullPointerException.
     */
    private String reportType;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_list, container, false);
        // Assumes the inflater's context is an AppCompatActivity. The same cast is repeated in
        // initViews and in each load method.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            reportType = arguments.getString("reportType");
        }

        // initViews needs rootView and reportType already set. It does not use emptyMessageView or
        // recyclerView, so looking those up afterwards is fine.
        initViews();
        emptyMessageView = rootView.findViewById(R.id.emptyMessageView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        // No adapter is attached here, so the list stays blank until a load answer arrives.
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, for example when the user returns from a screen pushed on top.
        // A reportType matching no case sends no request and leaves the list blank.
        switch (reportType) {
            case "cashIn":
                loadCashInReport();
                break;
            case "cashOut":
                loadCashOutReport();
                break;
            case "transfer":
                loadTransferReport();
                break;
            case "currency":
                loadCurrencyReport();
                break;
        }
    }

    private void initViews() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView backButton = rootView.findViewById(R.id.backButton);
        TextView titleText = rootView.findViewById(R.id.titleText);

        // Only three types set a title here. The currency report keeps whatever text the layout
        // gives titleText.
        switch (reportType) {
            case "cashIn":
                titleText.setText("گزارش افزایش موجودی");
                break;
            case "cashOut":
                titleText.setText("گزارش برداشت وجه");
                break;
            case "transfer":
                titleText.setText("گزارش انتقال وجه");
                break;
        }

        // Pops this fragment off the activity's back stack.
        backButton.setOnClickListener(view -> goBack(activity, view));
    }

    private static void goBack(AppCompatActivity activity, View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Loads the cashIn report. Its rows carry the eight fields that every report type reads.
     */
    public void loadCashInReport() {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Shown before the request starts. Depending on the answer, it is closed by onError, by
        // onComplete or by the 200 path. Dismissing a dialog that is already closed has no effect.
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getWalletReportCashIn(phoneNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged, and whatever list was on screen stays
                        // there.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Closes the dialog for answers that handleResponse returns from early,
                        // such as a non-200 status or an empty body.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> t) {
                        handleResponse(t);
                    }

                    public void handleResponse(Response<String> response) {
                        int statusCode = response.code();
                        boolean isSuccess = statusCode == 200;
                        if (!isSuccess) return;
                        // A 200 answer without a body is ignored, and the current list stays in
                        // place.
                        if (response.body() == null) return;

                        progressDialog.dismiss();
                        String responseData = response.body();
                        // Any body containing "messageDesc" is shown as the empty message, and
                        // the previous list is taken off the screen.
                        boolean hasError = responseData.contains("messageDesc");
                        if (hasError) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(null);
                            return;
                        }

                        // Hidden again here so that a previous messageDesc answer does not stay on
                        // screen over a fresh list.
                        emptyMessageView.setVisibility(View.GONE);

                        String listJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            // getString throws JSONException when the body is not a JSON object or
                            // has no data key. The catch then skips the rest, and the old items
                            // are shown again below.
                            listJson = jsonObject.getString("data");
                            // The list arrives as an escaped JSON string inside "data"
                            listJson = listJson.replace("\\r\\n", "").replace("\\", "").replace("    ", "").replace("  ", "");
                            // The replace calls above drop every backslash, including any inside
                            // values, and remove runs of four spaces before pairs, so three spaces
                            // shrink to one. Worked example: data holding "[{\"ActionID\":7}]",
                            // quotes included, becomes "[{"ActionID":7}]" after the backslashes
                            // go. This regex then strips one leading and one trailing quote,
                            // leaving [{"ActionID":7}].
                            listJson = listJson.replaceAll("^\"|\"$", "");

                            // Throws if the cleaned text is not a JSON array. Because that happens
                            // before items.clear(), the previous report's rows are kept and shown
                            // in the new adapter.
                            JSONArray jsonArray = new JSONArray(listJson);
                            items.clear();

                            // A missing key or a non-numeric value makes getInt or getString throw
                            // and ends the loop. Rows added before it stay in items and are shown.
                            // getInt keeps only the whole part of a fractional number, so an
                            // Amount of 12.5 becomes 12.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject transaction = jsonArray.getJSONObject(i);
                                WalletTransaction walletTransaction = new WalletTransaction();
                                walletTransaction.setActionId(transaction.getInt("ActionID"));
                                walletTransaction.setAmount(transaction.getInt("Amount"));
                                walletTransaction.setChannel(transaction.getInt("Channel"));
                                walletTransaction.setDateAdded(transaction.getString("DateAdded"));
                                walletTransaction.setRefId(transaction.getInt("RefID"));
                                walletTransaction.setWalletTypeId(transaction.getInt("WalletTypeID"));
                                walletTransaction.setUserId(transaction.getInt("UserID"));
                                walletTransaction.setWalletId(transaction.getInt("WalletID"));
                                items.add(walletTransaction);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs even when the parse above failed, so the adapter shows whatever
                        // items holds at that point, together with reportType.
                        adapter = new TransactionHistoryAdapter(activity, items, reportType);
                        recyclerView.setAdapter(adapter);
                    }
                });
    }

    /**
     * Loads the currency report. Its rows add Currency and Phone to the eight shared fields.
     */
    public void loadCurrencyReport() {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getWalletReportCurrencyTrsTransfer(phoneNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> t) {
                        handleResponse(t);
                    }

                    public void handleResponse(Response<String> response) {
                        int statusCode = response.code();
                        boolean isSuccess = statusCode == 200;
                        if (!isSuccess) return;
                        if (response.body() == null) return;

                        progressDialog.dismiss();
                        String responseData = response.body();
                        // Same rule as the other reports: the body is searched for messageDesc
                        // anywhere, not only as a key.
                        boolean hasError = responseData.contains("messageDesc");
                        if (hasError) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(null);
                            return;
                        }

                        emptyMessageView.setVisibility(View.GONE);

                        String listJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);

                            listJson = jsonObject.getString("data");
                            // The list arrives as an escaped JSON string inside "data"
                            listJson = listJson.replace("\\r\\n", "").replace("\\", "").replace("    ", "").replace("  ", "");
                            listJson = listJson.replaceAll("^\"|\"$", "");

                            JSONArray jsonArray = new JSONArray(listJson);
                            // Cleared only after the array parsed, so a malformed data value keeps
                            // the last report's rows.
                            items.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject transaction = jsonArray.getJSONObject(i);
                                WalletTransaction walletTransaction = new WalletTransaction();
                                walletTransaction.setActionId(transaction.getInt("ActionID"));
                                walletTransaction.setAmount(transaction.getInt("Amount"));
                                walletTransaction.setChannel(transaction.getInt("Channel"));
                                walletTransaction.setDateAdded(transaction.getString("DateAdded"));
                                walletTransaction.setRefId(transaction.getInt("RefID"));
                                walletTransaction.setWalletTypeId(transaction.getInt("WalletTypeID"));
                                walletTransaction.setUserId(transaction.getInt("UserID"));
                                walletTransaction.setWalletId(transaction.getInt("WalletID"));
                                // Currency and Phone are read last, so a row missing either has
                                // its shared fields read but is never added, and every later row
                                // is skipped too.
                                walletTransaction.setCurrency(transaction.getInt("Currency"));
                                walletTransaction.setPhone(transaction.getString("Phone"));
                                items.add(walletTransaction);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Replaces any earlier adapter, so switching reports within the same
                        // fragment never mixes rows.
                        adapter = new TransactionHistoryAdapter(activity, items, reportType);
                        recyclerView.setAdapter(adapter);
                    }
                });
    }

    /**
     * Loads the cashOut report, parsing the same eight fields as loadCashInReport.
     */
    public void loadCashOutReport() {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getWalletReportCashOut(phoneNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> t) {
                        handleResponse(t);
                    }

                    public void handleResponse(Response<String> response) {
                        int statusCode = response.code();
                        boolean isSuccess = statusCode == 200;
                        if (!isSuccess) return;
                        if (response.body() == null) return;

                        progressDialog.dismiss();
                        String responseData = response.body();
                        boolean hasError = responseData.contains("messageDesc");
                        if (hasError) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                            // Detaching the adapter clears rows left from an earlier load before
                            // the empty message shows.
                            recyclerView.setAdapter(null);
                            return;
                        }

                        emptyMessageView.setVisibility(View.GONE);

                        String listJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);

                            listJson = jsonObject.getString("data");
                            // The list arrives as an escaped JSON string inside "data"
                            listJson = listJson.replace("\\r\\n", "").replace("\\", "").replace("    ", "").replace("  ", "");
                            listJson = listJson.replaceAll("^\"|\"$", "");

                            JSONArray jsonArray = new JSONArray(listJson);
                            // From here a parse error leaves items partly filled, and that partial
                            // list is still shown below.
                            items.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject transaction = jsonArray.getJSONObject(i);
                                WalletTransaction walletTransaction = new WalletTransaction();
                                walletTransaction.setActionId(transaction.getInt("ActionID"));
                                walletTransaction.setAmount(transaction.getInt("Amount"));
                                walletTransaction.setChannel(transaction.getInt("Channel"));
                                walletTransaction.setDateAdded(transaction.getString("DateAdded"));
                                walletTransaction.setRefId(transaction.getInt("RefID"));
                                walletTransaction.setWalletTypeId(transaction.getInt("WalletTypeID"));
                                walletTransaction.setUserId(transaction.getInt("UserID"));
                                walletTransaction.setWalletId(transaction.getInt("WalletID"));
                                items.add(walletTransaction);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Built from the shared items list, so it shows whatever the parse left
                        // there.
                        adapter = new TransactionHistoryAdapter(activity, items, reportType);
                        recyclerView.setAdapter(adapter);
                    }
                });
    }

    /**
     * Loads the transfer report. Its rows add Phone to the eight shared fields but have no
     * Currency.
     */
    public void loadTransferReport() {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getWalletReportTransfer(phoneNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> t) {
                        handleResponse(t);
                    }

                    public void handleResponse(Response<String> response) {
                        int statusCode = response.code();
                        boolean isSuccess = statusCode == 200;
                        if (!isSuccess) return;
                        // An empty 200 body is ignored, and onComplete still closes the progress
                        // dialog.
                        if (response.body() == null) return;

                        progressDialog.dismiss();
                        String responseData = response.body();
                        boolean hasError = responseData.contains("messageDesc");
                        if (hasError) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(null);
                            return;
                        }

                        emptyMessageView.setVisibility(View.GONE);

                        String listJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);

                            listJson = jsonObject.getString("data");
                            // The list arrives as an escaped JSON string inside "data"
                            listJson = listJson.replace("\\r\\n", "").replace("\\", "").replace("    ", "").replace("  ", "");
                            listJson = listJson.replaceAll("^\"|\"$", "");

                            JSONArray jsonArray = new JSONArray(listJson);
                            items.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject transaction = jsonArray.getJSONObject(i);
                                WalletTransaction walletTransaction = new WalletTransaction();
                                walletTransaction.setActionId(transaction.getInt("ActionID"));
                                walletTransaction.setAmount(transaction.getInt("Amount"));
                                walletTransaction.setChannel(transaction.getInt("Channel"));
                                walletTransaction.setDateAdded(transaction.getString("DateAdded"));
                                walletTransaction.setRefId(transaction.getInt("RefID"));
                                walletTransaction.setWalletTypeId(transaction.getInt("WalletTypeID"));
                                walletTransaction.setUserId(transaction.getInt("UserID"));
                                walletTransaction.setWalletId(transaction.getInt("WalletID"));
                                // A row missing Phone throws after its other fields are read but
                                // before items.add, so that row and all later ones are left out.
                                walletTransaction.setPhone(transaction.getString("Phone"));
                                items.add(walletTransaction);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Attached even when items is empty, which shows a blank list without the
                        // empty message, because that message appears only for a messageDesc
                        // answer.
                        adapter = new TransactionHistoryAdapter(activity, items, reportType);
                        recyclerView.setAdapter(adapter);
                    }
                });
    }
}
