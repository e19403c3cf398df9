/*
 * Fragment that lists the user's top-up transactions. onCreateView inflates the layout, prepares a
 * progress dialog and wires the toolbar, and every onResume reloads the report. loadTransactions
 * reads the stored number and password, requests the report on an io thread and handles the reply
 * on the main thread. A 200 with a body is parsed by hand into TopupTransaction objects and shown
 * through a fresh TransactionAdapter. A 400 shows a snackbar and a 404 shows the empty-list
 * message. The progress dialog is also dismissed in onError and onComplete, so it closes for
 * statuses that handleResponse ignores.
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

public class TransactionReportFragment extends Fragment {

    private View rootView;
    private TextView emptyMessage;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the
        // fragment manager adds the returned view itself.
        this.rootView = inflater.inflate(R.layout.fragment_transaction_report, container, false);
        // One dialog per view, reused by every load. setCancelable(false) stops the user from
        // closing it while a request is in flight.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage("در حال بارگذاری...");
        this.progressDialog.setCancelable(false);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means returning to this screen fetches the list again and
        // replaces the adapter.
        loadTransactions();
    }

    private void initViews() {
        this.emptyMessage = (TextView) rootView.findViewById(R.id.textView_empty_2);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_transaction);
        // LinearLayoutManager with its default vertical orientation, so the transactions stack one
        // per row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.rootView.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initListeners() {
        // The root view's context must be an AppCompatActivity for this cast to succeed.
        AppCompatActivity activity = (AppCompatActivity) this.rootView.getContext();
        ImageView backImageView = (ImageView) rootView.findViewById(R.id.imageView_back);
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_toolbarTitle2);
        textViewTitle.setText("گزارش تراکنش ها");
        // The back arrow finishes the whole host activity captured here rather than popping only
        // this fragment.
        backImageView.setOnClickListener(view -> this.closeActivity(activity, view));
    }

    private static void closeActivity(AppCompatActivity activity, View view) {
        activity.finish();
    }

    private void loadTransactions() {
        // Both values fall back to "1" when absent from preferences, and the request is still sent
        // with those defaults.
        String phone = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Shown before subscribing, so every later path has to dismiss it. handleResponse, onError
        // and onComplete each do.
        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) this.rootView.getContext();
        ServiceClient.getInstance(activity).getTransactionReport(phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object, so this unchecked cast needs
                        // getTransactionReport to emit Retrofit String responses. Anything else
                        // throws ClassCastException here, outside the try below.
                        handleResponse((Response<String>) o);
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

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    public void handleResponse(Response<String> response) {
                        try {
                            if (response.code() == 200) {
                                // A 200 with a null body skips parsing and leaves the current list
                                // as it was. The dialog then closes in onComplete.
                                if (response.body() != null) {
                                    progressDialog.dismiss();
                                    emptyMessage.setVisibility(View.GONE);
                                    // The body is a JSON array sent as a JSON string, decoded
                                    // once more if still quoted. Example: "[{\"Amount\":5}]"
                                    // wrapped in quotes becomes [{"Amount":5}]. Escapes inside
                                    // values stay for the parser.
                                    String data = ServiceClient.jsonText(response.body());
                                    // new JSONArray throws when data is not an array. The catch
                                    // below then only prints the trace, and the list is not
                                    // replaced.
                                    JSONArray transactions = new JSONArray(data);
                                    List<TopupTransaction> transactionList = new ArrayList<>();
                                    // Every item must contain all nine keys with compatible types,
                                    // because getInt, getLong and getString throw otherwise. The
                                    // throw ends the whole loop, not just that item. Example: if
                                    // the third item lacks operator, nothing is shown, even for
                                    // the first two.
                                    for (int i = 0; i < transactions.length(); i++) {
                                        JSONObject jsonObject = transactions.getJSONObject(i);
                                        TopupTransaction transaction = new TopupTransaction();
                                        transaction.setAmount(jsonObject.getInt("Amount"));
                                        transaction.setTransactionId(jsonObject.getLong("transactionID"));
                                        transaction.setChannelType(jsonObject.getInt("channelType"));
                                        transaction.setPhoneNumber(jsonObject.getString("PhoneNumber"));
                                        transaction.setRequestedDate(jsonObject.getString("RequestedDate"));
                                        transaction.setStatus(jsonObject.getString("status"));
                                        transaction.setTopupName(jsonObject.getString("topupName"));
                                        transaction.setUssdDialer(jsonObject.getString("ussdDialer"));
                                        transaction.setOperator(jsonObject.getInt("operator"));
                                        transactionList.add(transaction);
                                    }
                                    // A new adapter is built on each successful load, so the list
                                    // shown is always the latest response alone.
                                    adapter = new TransactionAdapter(getActivity(), transactionList);
                                    recyclerView.setAdapter(adapter);
                                }
                            } else if (response.code() == 400) {
                                progressDialog.dismiss();
                                // Any status other than 200, 400 or 404 leaves the screen
                                // unchanged. Only onComplete then closes the dialog.
                                GC.getInstance().showSnackbar(activity, "کاربری با این مشخصات موجود نیست.");
                            } else if (response.code() == 404) {
                                progressDialog.dismiss();
                                // 404 makes the empty message visible but leaves any earlier
                                // adapter attached to the list.
                                emptyMessage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
