/*
 * Loads one week's match results for a tournament, merges the signed-in user's votes into them and
 * lists them, with a floating button that opens the user's score for that week. The week and
 * tournament come from the fragment arguments read in onCreateView. Each onResume starts a
 * two-step chain: loadMatchResults fetches and parses the matches, and on success passes the list
 * to applyVotesAndShow, which fetches votes and only then installs the adapter. All three requests
 * run on the io scheduler and deliver on the main thread, sharing one non-cancelable progress
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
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

public class MatchResultsFragment extends Fragment {

    private View rootView;
    /**
     * Because setCancelable(false) is set, only the dismiss calls in the observers can hide this
     * dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Week number from the arguments, sent with the results and score requests, passed to the
     * adapter and shown in the score dialog text.
     */
    private int tabNumber;
    private int tournamentId;
    /**
     * Has no adapter until applyVotesAndShow succeeds, so a failed load leaves it blank or still
     * showing the previous adapter.
     */
    private RecyclerView resultsList;

    public MatchResultsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_match_results, container, false);

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // create loading dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        // get tab number
        Bundle bundle = this.getArguments();
        // Without arguments both ids keep their default 0; a missing key also yields 0 from
        // getInt.
        if (bundle != null) {
            tabNumber = bundle.getInt("tabNumber");
            tournamentId = bundle.getInt("tournamentId");
        }

        // prepare common objects
        resultsList = rootView.findViewById(R.id.rvMatchResults);
        final FloatingActionButton fabScore = rootView.findViewById(R.id.fabScore);

        // handle show and hide fab
        resultsList.setOnScrollListener(new HideOnScrollListener() {
            @Override public void onShow() {
                fabScore.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
            @Override public void onHide() {
                // The cast requires the button's layout params to be ConstraintLayout params; the
                // shift is its height plus that margin, e.g. 56 + 16 = 72 px.
                int bottomMargin = ((ConstraintLayout.LayoutParams) fabScore.getLayoutParams()).bottomMargin;
                fabScore.animate().translationY(fabScore.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });

        fabScore.setOnClickListener(v -> onScoreButtonClick(activity, v));

        return rootView;
    }

    private void onScoreButtonClick(AppCompatActivity activity, View v) {
        // show score
        showWeekScore(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment reloads matches and votes and
        // replaces the adapter.
        loadMatchResults();
    }

    private void loadMatchResults() {

        // Dismissed when a 200 response with a body arrives, or in onError or onComplete.
        progressDialog.show();

        ServiceClient.getInstance((AppCompatActivity) rootView.getContext())
                .getCurrentWeekGames(tabNumber, tournamentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    // Only a 200 with a non-null body is parsed; other codes leave the list
                    // untouched and onComplete closes the dialog.
                    public void handleResponse(Response<String> response) {

                        try {

                            if (response.code() == 200) {

                                // The body is a JSON array wrapped as a JSON string. It arrives
                                // decoded; one still quoted is decoded once more, e.g.
                                // "[{\"a\":1}]" in quotes becomes [{"a":1}]. Escapes inside values
                                // stay for the parser.
                                if (response.body() != null) {

                                    // Dismissed before parsing, so a parse failure below still
                                    // leaves the screen usable.
                                    progressDialog.dismiss();

                                    // decode the string if it is still quoted
                                    String responseBody = ServiceClient.jsonText(response.body());

                                    // create json array of response
                                    JSONArray responseArray = new JSONArray(responseBody);

                                    // create record list
                                    List<TeamData> matchList = new ArrayList<>();

                                    // Each array element becomes one TeamData in server order. A
                                    // missing or mistyped key throws JSONException, which drops
                                    // the whole list in the catch, so applyVotesAndShow is never
                                    // reached.
                                    for (int i = 0; i < responseArray.length(); i++) {

                                        // get record
                                        JSONObject obj = responseArray.getJSONObject(i);

                                        // create record instance
                                        TeamData record = new TeamData();

                                        // add members to record
                                        record.setPkResults(obj.getLong("Pk_Results"));
                                        record.setTeam1Logo(obj.getString("t1Logo"));
                                        record.setTeam2Logo(obj.getString("t2Logo"));
                                        record.setTeam1Name(obj.getString("t1Name"));
                                        record.setTeam2Name(obj.getString("t2Name"));
                                        record.setTeam1Result(obj.getString("Team1Result"));
                                        record.setTeam2Result(obj.getString("Team2Result"));
                                        record.setMatchDate(obj.getString("MatchDate"));
                                        record.setStartDate(obj.getString("StartDate"));
                                        record.setEndDate(obj.getString("EndDate"));

                                        // add record to list
                                        matchList.add(record);

                                    }

                                    // The votes step writes into these same TeamData objects
                                    // before they reach the adapter.
                                    applyVotesAndShow(matchList);

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                       // Assumes every emitted item is an Response<String>; anything else fails
                       // the cast.
                       handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable handle) { }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                });

    }

    /**
     * Second step of the load: fetches the user's votes and copies each one onto the match whose
     * Pk_Results equals the vote's Fk_Results. It then builds PredictionAdapter with the
     * response's Date header and the tab number. A 404 lists the matches without votes; any other
     * non-200 code shows nothing.
     */
    private void applyVotesAndShow(List<TeamData> matchList) {

        // read stored credentials
        String phone = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        // Both values default to "1" when missing. If either stored value is not a number,
        // Long.parseLong throws before any request is sent, outside the observer's try.
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getUserVote(Long.parseLong(phone), Long.parseLong(password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    public void handleResponse(Response<String> response) {

                        try {

                            if (response.code() == 200) {

                                if (response.body() != null) {

                                    // remove backslashes and surrounding quotes from string
                                    String responseBody = response.body().replace("\\", "").replaceAll("^\"|\"$", "");

                                    // create json array of response
                                    JSONArray responseArray = new JSONArray(responseBody);

                                    // Every match is compared with every vote, so the cost is
                                    // matches times votes. When several votes share an Fk_Results
                                    // the last one in the array wins, and matches without a vote
                                    // keep their defaults.
                                    for (int i = 0; i < matchList.size(); i++) {

                                        for (int j = 0; j < responseArray.length(); j++) {

                                            // get server record
                                            JSONObject obj = responseArray.getJSONObject(j);
                                            if (matchList.get(i).getPkResults() == obj.getLong("Fk_Results")) {
                                                matchList.get(i).setResult(obj.getInt("Result"));
                                                matchList.get(i).setVoteDate(obj.getString("VoteDate"));
                                                matchList.get(i).setOrderId(obj.getString("OrderId"));
                                                matchList.get(i).setMatchRes1(obj.getString("MatchRes1"));
                                            }
                                        }

                                    }

                                    // create adapter and show on recycler view
                                    PredictionAdapter adapter = new PredictionAdapter(activity, matchList, response.headers().getDate("Date"), tabNumber);
                                    resultsList.setAdapter(adapter);
                                    resultsList.setLayoutManager(new LinearLayoutManager(activity));

                                }

                            }
                            else if (response.code() == 404) {

                                // create adapter and show on recycler view
                                PredictionAdapter adapter = new PredictionAdapter(activity, matchList, response.headers().getDate("Date"), tabNumber);
                                resultsList.setAdapter(adapter);
                                resultsList.setLayoutManager(new LinearLayoutManager(activity));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This request shows no dialog, so failures are only logged and the list
                        // stays as it was.
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable handle) { }

                    @Override
                    public void onComplete() { }

                });

    }

    /**
     * Fetches the user's score for the current tab and shows it in a custom dialog with a
     * transparent window and the DialogWindowAnimation style. The dialog is built up front but
     * shown only after a 200 response whose body parses; any other outcome just closes the
     * progress dialog.
     */
    private void showWeekScore(Activity activity) {

        progressDialog.show();

        // read stored credentials
        String phone = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        // initialize modal
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        dialog.setContentView(R.layout.dialog_week_score);

        TextView txtMsg1 = dialog.findViewById(R.id.txtMsg1);
        TextView txtScore = dialog.findViewById(R.id.txtScore);

        ServiceClient.getInstance(activity)
                .getUserWeekScore(Long.parseLong(phone), Long.parseLong(password), tabNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    public void handleResponse(Response<String> response) {

                        try {

                            if (response.code() == 200) {

                                if (response.body() != null) {

                                    progressDialog.dismiss();

                                    // remove backslashes and surrounding quotes from string
                                    String responseBody = response.body().replace("\\", "").replaceAll("^\"|\"$", "");

                                    // create score object of response
                                    JSONArray jArray = new JSONArray(responseBody);

                                    // Only the first element is read; an empty array throws, and
                                    // the score dialog never appears.
                                    JSONObject jScore = jArray.getJSONObject(0);
                                    int score = jScore.getInt("Score");

                                    // -1 selects the message that names the week and leaves
                                    // txtScore as laid out. Any other value, e.g. 12, is written
                                    // into txtScore under a label naming the week.
                                    if (score == -1) {
                                        txtMsg1.setText("هفته " + tabNumber + " لیگ برتر هنوز به اتمام نرسیده است.");
                                    }
                                    else {
                                        txtMsg1.setText("امتیاز هفته " + tabNumber + " شما:");
                                        txtScore.setText(String.valueOf(score));
                                    }

                                    dialog.show();

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable handle) { }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                });

    }

}
