/*
 * Lists the active campaigns as title and description pairs, fetched again each time the fragment
 * resumes. onCreateView builds the progress dialog, the header and a vertical list, and Picasso
 * loads a background image into a KenBurnsView. loadCampaigns keeps the request's Disposable in
 * campaignsRequest so that onPause can dispose it and close the dialog. A 200 body is turned into
 * a JSON array, and each element becomes a StringPairHolder holding c_title first and
 * c_description second. The holders go to a new CampaignAdapter, or the empty view is shown when
 * the array has no elements.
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

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.fenvimex.app555.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CampaignFragment extends Fragment {
    private View rootView;

    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;

    private TextView emptyView;

    private KenBurnsView backgroundImage;

    /**
     * Assigned in onSubscribe by each loadCampaigns call and disposed in onPause; each resume
     * replaces it with the new request.
     */
    private Disposable campaignsRequest;

    public static CampaignFragment newInstance() {
        return new CampaignFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_campaign, container, false);
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        // The dialog cannot be cancelled by the user. It closes on a good parse, in onError or
        // onComplete, or in onPause.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);
        setupHeader();
        setupList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so returning to this
        // screen fetches the list again.
        loadCampaigns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is loaded again on resume, so a pending request is dropped with its dialog.
        campaignsRequest.dispose();
        // A disposed observer gets no further onComplete or onError, so the dialog has to be
        // closed here or it would stay up.
        progressDialog.dismiss();
    }

    private void setupList() {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mainListView);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        backgroundImage = rootView.findViewById(R.id.backgroundImage);
        // The background image loads on its own, apart from the campaign request, and a failed
        // image does not affect the list.
        Picasso.with(activity).load("https://app-server.example/campaign.jpg").into(backgroundImage);
    }

    private void setupHeader() {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        ImageView goBack = (ImageView) rootView.findViewById(R.id.goBack);
        TextView headerText = (TextView) rootView.findViewById(R.id.mainText);
        headerText.setText("جشنواره های "+"555");
        goBack.setOnClickListener(v -> {
            // The back arrow finishes the whole activity instead of popping a fragment.
            activity.finish();
        });
    }

    private void loadCampaigns() {
        progressDialog.show();

        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());

        ServiceClient.getInstance(activity).getActiveCampaigns().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                campaignsRequest = d;
            }

            @Override
            public void onNext(Object o) {
                // This is an unchecked cast of the emitted item to Response<String>; the body is
                // expected to be the JSON text.
                handleResponse((Response<String>) o);
            }

            public void handleResponse(Response<String> response) {
                try {
                    // A non-200 code or a null body changes nothing on screen. The list keeps any
                    // earlier adapter, and the dialog is left to onComplete or onError.
                    if ((response.code() == 200) && (response.body()!=null)) {
                        progressDialog.dismiss();
                        // The JSON text arrives decoded from its JSON string; one still quoted is
                        // decoded once more, so "[{\"c_title\":\"A\"}]" becomes [{"c_title":"A"}].
                        // Escapes inside values stay for the parser.
                        String clearedResp = ServiceClient.jsonText(response.body());
                        JSONArray jsonArray = new JSONArray(clearedResp);
                        List<StringPairHolder> holders = new ArrayList<>();
                        // Each element must be an object with both keys. getString throws
                        // JSONException when one is missing, which is caught below, so no part of
                        // that response reaches the list.
                        for (int i = 0 ; i<jsonArray.length() ; i++){
                            JSONObject temp = jsonArray.getJSONObject(i);
                            StringPairHolder tempHolder = new StringPairHolder();
                            tempHolder.setFirstValue(temp.getString("c_title"));
                            tempHolder.setSecondValue(temp.getString("c_description"));
                            holders.add(tempHolder);
                        }
                        // An empty array such as [] shows the empty view but does not remove an
                        // adapter set by an earlier load, so old rows can stay visible under it.
                        if (holders.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // Each successful load builds a new adapter that replaces the previous
                            // one, instead of updating it.
                            CampaignAdapter campaignAdapter = new CampaignAdapter(activity,holders);
                            recyclerView.setAdapter(campaignAdapter);
                        }
                    }
                }catch (Exception e){
                    // A parse failure is only printed. The empty view and the list keep whatever
                    // state they had.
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
}
