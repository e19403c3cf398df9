/*
 * Shows the wallet's dinar credit fetched from the server and offers two shortcuts that swap the
 * main container for a transfer screen or a currency report. onCreateView inflates the layout and
 * wires the header and buttons. setupButtons also caches balanceText and progressBar, which
 * loadBalance needs, so it must run before the first onResume. loadBalance reads stored
 * credentials and sends the request on the io scheduler. Its result is handled on the main thread,
 * where a 200 response's JSON credit is formatted into the text view.
 */
package unnamed;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class BalanceFragment extends Fragment {
    /**
     * Inflated layout root, used both to find child views and, cast to AppCompatActivity, as the
     * hosting activity.
     */
    private View rootView;
    private TextView balanceText;
    private ProgressBar progressBar;

    public BalanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_balance, container, false);
        setupHeader();


        setupButtons();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning here from the transfer or report screens through the
        // back stack refreshes the balance.
        loadBalance();
    }

    private void setupButtons() {
        // Cached here because loadBalance and its observer write to these two views; they are null
        // until onCreateView has run.
        balanceText = (TextView) rootView.findViewById(R.id.balanceText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        ConstraintLayout moneyTransfer = (ConstraintLayout) rootView.findViewById(R.id.moneyTransfer);
        ConstraintLayout jibReport = (ConstraintLayout) rootView.findViewById(R.id.jibReport);

        // The cast assumes the inflated view's context is the hosting AppCompatActivity; otherwise
        // it throws ClassCastException.
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        moneyTransfer.setOnClickListener(
                view -> openMoneyTransfer(activity, view));

        jibReport.setOnClickListener(
                view -> openJibReport(activity, view));
    }

    private static void openMoneyTransfer(AppCompatActivity activity, View view) {
        TransferFragment newFragment = new TransferFragment();

        Bundle args = new Bundle();
        // Passes dinarTransfer=true through the arguments bundle to the new TransferFragment.
        args.putBoolean("dinarTransfer", true);
        newFragment.setArguments(args);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Replaces whatever is in main_fragment and records the step on the back stack, so back
        // navigation returns to this fragment and onResume reloads the balance.
        transaction.replace(R.id.main_fragment, newFragment, "moneyTransfer");
        transaction.addToBackStack("moneyTransfer");

        transaction.commit();
    }

    private static void openJibReport(AppCompatActivity activity, View view) {
        ReportListFragment newFragment = new ReportListFragment();

        Bundle args = new Bundle();
        // The report list is opened with reportType "currency" in its arguments.
        args.putString("reportType", "currency");
        newFragment.setArguments(args);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.main_fragment, newFragment, "jibReport");
        transaction.addToBackStack("jibReport");

        transaction.commit();
    }

    private void setupHeader() {
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ImageView backArrow = (ImageView) rootView.findViewById(R.id.backImageView);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.titleText);

        headerTitle.setText("جیب دینار عراق");
        backArrow.setOnClickListener(view -> popBackStack(activity, view));
    }

    private static void popBackStack(AppCompatActivity activity, View view) {
        // Pops only the most recent back-stack entry; with an empty back stack nothing is popped.
        activity.getSupportFragmentManager().popBackStack();
    }

    public void loadBalance() {
        // Both values default to an empty string when the preference is missing, and the request
        // is still sent with them.
        String username = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "");

        // Stays visible until a 200 response is handled, onError runs or onComplete runs.
        progressBar.setVisibility(View.VISIBLE);

        // subscribeOn moves the network call onto the io scheduler, and observeOn brings callbacks
        // back to the main thread so the views can be touched.
        ServiceClient.getInstance((AppCompatActivity) rootView.getContext()).getWalletOnlineCurrencySum(username, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The Observer is raw, so each emission is cast unchecked to
                        // Response<String>.
                        handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }


                    public void handleResponse(Response<String> response) {
                        try {
                            // Any other status code leaves both views unchanged here; only
                            // onComplete or onError then hides the progress bar.
                            if (response.code() == 200) {
                                progressBar.setVisibility(View.INVISIBLE);
                                balanceText.setVisibility(View.VISIBLE);

                                JSONObject obj = new JSONObject(response.body());
                                // getInt throws if the key is missing or not numeric; the catch
                                // below only logs it and keeps the previous text.
                                int creditInDinar = obj.getInt("creditInDinar");

                                // Groups digits in threes, so 1234567 becomes "1,234,567" with an
                                // English-locale grouping separator.
                                DecimalFormat dec = new DecimalFormat("###,###,###");
                                balanceText.setText(dec.format(creditInDinar));
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // On failure the spinner is swapped for the text view, which keeps
                        // whatever it showed before.
                        progressBar.setVisibility(View.INVISIBLE);
                        balanceText.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onComplete() {
                        // Shows the text view even when a non-200 response left it unchanged.
                        progressBar.setVisibility(View.INVISIBLE);
                        balanceText.setVisibility(View.VISIBLE);
                    }
                });

    }



}
