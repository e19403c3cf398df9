/*
 * Shows a list of recent bill payments from the local database, under a header with a back arrow.
 * onCreateView inflates the layout first, because setupToolbar and setupList both look up views
 * inside rootView. Both also cast the view's context to AppCompatActivity, so the fragment must be
 * hosted by one.
 */
package unnamed;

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

public class BillPaymentReportFragment extends Fragment {

    private View rootView;

    public BillPaymentReportFragment() { }

    public static BillPaymentReportFragment newInstance() {
        return new BillPaymentReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bill_payment_report, container, false);

        setupToolbar();

        setupList();

        return rootView;
    }

    private void setupToolbar() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ImageView imgBack = rootView.findViewById(R.id.imgBack);
        TextView header = rootView.findViewById(R.id.header);
        header.setText("گزارش پرداخت قبض");

        // Tapping back finishes the whole hosting activity rather than popping this fragment.
        imgBack.setOnClickListener(v -> onBackClick(activity, v));
    }

    private static void onBackClick(AppCompatActivity activity, View v) {
        activity.finish();
    }

    private void setupList() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        RecyclerView list = rootView.findViewById(R.id.rvBillPaymentList);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        ArrayList<BillPayment> billList = AppDatabaseHelper
                .getInstance(GC.getInstance().getAppContext())
                .getRecentBills();

        // A null result leaves the RecyclerView with no adapter, so it stays empty; an empty list
        // still gets an adapter.
        if (billList != null) {
            list.setAdapter(new ChargeCardAdapter(activity, billList));
        }

    }

}
