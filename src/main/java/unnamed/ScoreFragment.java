/*
 * Shows the user's loyalty score and car chance fetched from a remote service. Each onResume calls
 * loadScore, which shows a progress dialog and subscribes to ServiceClient's detailed-score
 * request on an io thread, with results delivered on the main thread; onSubscribe keeps the
 * Disposable that onPause disposes. The drawings button swaps DrawingTypeFragment into the
 * activity's main_fragment container on the back stack, and the header back icon finishes the
 * whole activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class ScoreFragment extends Fragment {
    private View rootView;


    //views
    private TextView tvScore, tvChance;
    /**
     * Not cancelable by the user, so only the request callbacks or onPause close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onSubscribe during loadScore; onPause relies on the preceding onResume having set it.
     */
    private Disposable scoreRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_score, container, false);

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        bindViews();

        bindHeader();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        loadScore();
    }


    @Override
    public void onPause() {
        super.onPause();

        // The score is loaded again on resume, so a pending request is dropped with its dialog.
        scoreRequest.dispose();
        progressDialog.dismiss();
    }


    private void bindViews() {

        tvScore = rootView.findViewById(R.id.score_tv_score);
        tvChance = rootView.findViewById(R.id.score_tv_chance);
        Button btnMyDrawings = rootView.findViewById(R.id.score_btn_MyDrawings);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        btnMyDrawings.setOnClickListener(v -> openDrawing(activity, v));
    }


    /**
     * Replaces the activity's main_fragment content and records the change on the back stack under
     * drawingType, so Back returns to this score screen; the new fragment gets an empty Bundle as
     * arguments.
     */
    private static void openDrawing(AppCompatActivity activity, View v) {
        DrawingTypeFragment fragment = new DrawingTypeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_fragment, fragment, "drawingType");
        transaction.addToBackStack("drawingType");
        transaction.commit();
    }


    private void bindHeader() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView ivBack = rootView.findViewById(R.id.header_iv_back);
        TextView tvHeader = rootView.findViewById(R.id.header_tv_header);
        tvHeader.setText("جزئیات امتیاز");

        ivBack.setOnClickListener(v -> closeActivity(activity, v));
    }


    private static void closeActivity(AppCompatActivity activity, View v) {
        activity.finish();
    }


    private void loadScore() {

        // Both values are stored as strings and parsed with Long.parseLong; a missing key falls
        // back to "1", and stored text that is not a number throws NumberFormatException before
        // the dialog shows or any request is made.
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        progressDialog.show();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ServiceClient.getInstance(activity).getDetailedScore(Long.parseLong(originalNumber), Long.parseLong(password), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(Object value) {
                        // This cast sits outside the try block, so a value that is not an
                        // Response throws a ClassCastException here.
                        Response<LoyaltyRange> response = (Response<LoyaltyRange>) value;

                        try {
                            // Only a 200 response with a body fills the views and dismisses the
                            // dialog here; any other response leaves the dialog up until
                            // onComplete.
                            if (response.code() == 200) {

                                if (response.body() != null) {
                                    progressDialog.dismiss();
                                    tvScore.setText(String.valueOf(response.body().getLoyalty()));
                                    tvChance.setText(String.valueOf(response.body().getCarChance()));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only dismisses the dialog and logs the exception; the score
                        // fields keep their previous text.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        scoreRequest = d;
                    }

                });
    }
}
