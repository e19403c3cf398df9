/*
 * Reads the tournament id from the arguments, links the tab strip to the pager, and fetches the
 * weeks on the io scheduler. On the main thread the reply is unescaped, parsed into week numbers,
 * and given to a state pager adapter. That adapter builds one page fragment per week, and each
 * page is created lazily when the pager asks for it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * One tournament type: fetches the list of weeks and shows one MatchResultsFragment per week in
 * tabs. Each tab gets the week as "tabNumber" and this screen's "tournamentId".
 */
public class TournamentFragment extends Fragment {

    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Stays 0 when no arguments were given, and is passed unchanged to every page.
     */
    private int tournamentId;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public TournamentFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tournament, container, false);
        // The cast means this fragment must be hosted in an AppCompatActivity; the activity is
        // used for going back.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tournamentId = bundle.getInt("tournamentId");
        }

        ImageView imgBack = rootView.findViewById(R.id.imgBack);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("پیش بینی بازی ها");
        imgBack.setOnClickListener(v -> activity.getSupportFragmentManager().popBackStack());

        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);
        // Linked before any adapter exists; the tabs fill from getPageTitle once loadWeeks sets
        // the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Runs on every onCreateView, so coming back to this screen fetches the weeks again and
        // builds a new adapter.
        loadWeeks();
        return rootView;
    }

    /**
     * GET getWeeks. The body is a JSON array delivered as an escaped, quoted string, like the other
     * football lists: [{"WeekNumber":1},{"WeekNumber":2},...], one tab per element in that order.
     */
    private void loadWeeks() {
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // The request runs on io and the callbacks on the main thread, so setAdapter below runs on
        // the UI thread.
        ServiceClient.getInstance(activity).getWeeks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(Object o) {
                        // The stream is typed Object, so the reply is cast here; its body is used
                        // as a String inside the try below.
                        handleResponse((Response<String>) o);
                    }

                    public void handleResponse(Response<String> response) {
                        try {
                            // A non-200 code or an empty body leaves the pager without an adapter;
                            // onComplete still closes the dialog.
                            if (response.code() == 200 && response.body() != null) {
                                progressDialog.dismiss();
                                // Removes every backslash and one quote at each end, so
                                // "[{\"WeekNumber\":1}]" with its outer quotes becomes
                                // [{"WeekNumber":1}].
                                String body = response.body().replace("\\", "").replaceAll("^\"|\"$", "");
                                JSONArray array = new JSONArray(body);
                                List<Integer> weeks = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    // getInt throws when an element lacks WeekNumber; the catch
                                    // then drops the whole list, and no tabs appear.
                                    weeks.add(obj.getInt("WeekNumber"));
                                }
                                // The child manager ties the week pages to this fragment, so they
                                // go when it goes.
                                viewPager.setAdapter(new WeeksPagerAdapter(getChildFragmentManager(), weeks));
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

    /**
     * FragmentStatePagerAdapter calls getItem for a fresh fragment and keeps only the saved state
     * of pages away from the current one.
     */
    private class WeeksPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Integer> weeks;

        WeeksPagerAdapter(FragmentManager fm, List<Integer> weeks) {
            super(fm);
            this.weeks = weeks;
        }

        @Override
        public Fragment getItem(int position) {
            MatchResultsFragment fragment = new MatchResultsFragment();
            Bundle args = new Bundle();
            // The week value from the server, not the position: with weeks [3, 4], page 0 gets
            // tabNumber 3.
            args.putInt("tabNumber", weeks.get(position));
            // Read when the page is created, after onCreateView has set it.
            args.putInt("tournamentId", tournamentId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return weeks.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Week 5 is titled with the fixed prefix followed by 5.
            return "هفته " + weeks.get(position);
        }
    }
}
