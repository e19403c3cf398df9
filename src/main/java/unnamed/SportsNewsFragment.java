/*
 * Shows a list of tournament categories fetched from the server, plus two buttons that open web
 * pages in BaseActivity. On each resume loadTournaments requests the data on an IO thread, then on
 * the main thread parses the JSON array into TeamType objects and binds a new TournamentAdapter.
 * The same success path stores a converted form of the response's Date header in the date field.
 * The newspaper button builds its page URL from that field, so its link follows the latest
 * successful load.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import ir.fenvimex.app555.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class SportsNewsFragment extends Fragment {

    private View rootView;
    /**
     * Built once per view and not cancelable, so the user cannot dismiss it and it stays up until
     * a load path closes it.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private TournamentAdapter adapter;
    /**
     * Written by each successful load and read when the newspaper button builds its URL.
     */
    private String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sports_news, container, false);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        setupHeader();
        setupRecyclerView();

        FloatingActionButton fabNewspaper = rootView.findViewById(R.id.fabNewspaper);
        fabNewspaper.setOnClickListener(v -> openNewspaper(activity, v));

        FloatingActionButton fabLeagueTable = rootView.findViewById(R.id.fabLeagueTable);
        fabLeagueTable.setOnClickListener(v -> openLeagueTable(activity, v));

        return rootView;
    }

    private void openNewspaper(AppCompatActivity activity, View v) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("container", "webView");
        intent.putExtra("title", "روزنامه های ورزشی");
        // The date segment of this path is whatever the last successful load stored.
        intent.putExtra("url", "https://www.varzesh3.com/newspaper/KhabarVarzeshi/" + date + "/%D8%AE%D8%A8%D8%B1-%D9%88%D8%B1%D8%B2%D8%B4%DB%8C");
        startActivity(intent);
    }

    private void openLeagueTable(AppCompatActivity activity, View v) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("container", "webView");
        intent.putExtra("title", "رده بندی لیگ برتر");
        intent.putExtra("url", "https://www.varzesh3.com/table/%D8%AC%D8%AF%D9%88%D9%84-%D9%84%DB%8C%DA%AF-%D8%A8%D8%B1%D8%AA%D8%B1-98-97");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to the screen shows the dialog again and
        // replaces the adapter.
        loadTournaments();
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
    }

    private void setupHeader() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView imgBack = rootView.findViewById(R.id.imgBack);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setText("دسته بندی بازی ها");

        imgBack.setOnClickListener(v -> closeActivity(activity, v));
    }

    private static void closeActivity(AppCompatActivity activity, View v) {
        activity.finish();
    }

    private void loadTournaments() {
        // Shown before the request. The status-200 success path, onError and onComplete each
        // dismiss it.
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // The request runs on the IO scheduler while every callback runs on the main thread, which
        // lets them touch views directly.
        ServiceClient.getInstance(activity).getTournaments().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(Object response) {
                        // Items arrive typed as Object and are cast to Response<String> before
                        // parsing.
                        parseResponse((Response<String>) response);
                    }

                    public void parseResponse(Response<String> response) {
                        try {
                            // A non-200 code or a null body skips parsing, leaving the list and
                            // date as they were.
                            if (response.code() == 200 && response.body() != null) {
                                progressDialog.dismiss();
                                // The body is a JSON array delivered as a JSON string, decoded
                                // once more if still quoted
                                String str = ServiceClient.jsonText(response.body());
                                // For example, the quoted text "[{\"Title\":\"A\"}]" becomes
                                // [{"Title":"A"}]. Escapes inside a value stay for the parser.
                                JSONArray jsonArray = new JSONArray(str);
                                List<TeamType> teams = new ArrayList<TeamType>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    TeamType teamType = new TeamType();
                                    // Each element needs Pk_TeamType, Title and TypeLogo; a
                                    // missing key throws JSONException, caught below, and no
                                    // adapter is set for that load.
                                    teamType.setTeamTypeId(jsonObject.getInt("Pk_TeamType"));
                                    teamType.setTitle(jsonObject.getString("Title"));
                                    teamType.setTypeLogo(jsonObject.getString("TypeLogo"));

                                    teams.add(teamType);
                                }

                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                // The Date header is formatted as yyyy-MM-dd text and then
                                // converted; a missing header makes format throw, caught below.
                                date = convertDate(outputFormat.format(response.headers().getDate("Date")));

                                // A new adapter replaces the previous one on each successful load.
                                adapter = new TournamentAdapter(activity, teams);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            // Parse and header errors are only printed, so the list keeps its
                            // previous adapter.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Stream and network errors are printed before the dialog closes.
                        throwable.printStackTrace();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Splits the yyyy-MM-dd text on dashes, passes year, month and day strings to PersianDate, and
     * joins its year, month and day with dashes; input with fewer than two dashes throws
     * ArrayIndexOutOfBoundsException, which parseResponse catches.
     */
    private String convertDate(String date) {
        PersianDate persianDate = new PersianDate();
        String[] split = date.split("-");
        persianDate.setDate(split[0], split[1], split[2]);
        return persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDay();
    }
}
