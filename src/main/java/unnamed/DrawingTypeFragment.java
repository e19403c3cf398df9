/*
 * Shows the list of drawing types, fetched from the server each time the screen resumes. A
 * non-cancelable progress dialog is shown while ServiceClient.getAvailableDrawingTypes runs on an
 * io thread. Its reply is handled on the main thread. A 200 reply's JSON array of objects with
 * DrawingTypeId and Title becomes CodeNameHolder items, which BalanceAdapter shows in the
 * RecyclerView. The back button pops the activity's back stack.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class DrawingTypeFragment extends Fragment {

    private View rootView;
    private RecyclerView drawingTypeList;
    /**
     * Not cancelable, so it stays up until onNext, onError or onComplete dismisses it.
     */
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_drawing_type, container, false);
        AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("در حال بارگذاری...");
        loadingDialog.setCancelable(false);
        // The list reuses the balanceList view id.
        drawingTypeList = rootView.findViewById(R.id.balanceList);
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the back stack, and each load replaces
        // the adapter.
        loadDrawingTypes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter drops a range request still pending.
        drawingTypeList.setAdapter(null);
    }

    private void initViews() {

        AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        ImageView backButton = rootView.findViewById(R.id.backButton);
        TextView title = rootView.findViewById(R.id.titleText);
        title.setText("کدهای قرعه کشی");

        backButton.setOnClickListener(v -> onBackClick(context, v));

    }

    private static void onBackClick(AppCompatActivity context, View v) {
        // Uses the activity's fragment manager, returning to the previous back stack entry.
        context.getSupportFragmentManager().popBackStack();
    }


    private void loadDrawingTypes() {
        loadingDialog.show();
        AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        // The request runs on an io thread, and replies come back on the main thread so onNext can
        // touch views.
        ServiceClient.getInstance(context).getAvailableDrawingTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        // The cast assumes the service emits Response<String>; anything else
                        // throws ClassCastException, which the try below does not cover.
                        Response<String> response = (Response<String>) value;
                        try {
                            // Only a 200 reply with a non-null body builds the list. Any
                            // other response leaves the previous list in place.
                            if (response.code() == 200 && response.body() != null) {

                                // Dismissed before parsing, so a parse failure still clears the
                                // dialog.
                                loadingDialog.dismiss();

                                // the body is a JSON string, decoded once more if still quoted
                                String json = ServiceClient.jsonText(response.body());

                                JSONArray array = new JSONArray(json);
                                List<CodeNameHolder> drawingTypes = new ArrayList<>();
                                // Each element needs an int DrawingTypeId and a string Title. A
                                // missing or mistyped key throws JSONException, and the catch then
                                // leaves the old list in place.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    CodeNameHolder drawingType = new CodeNameHolder();
                                    drawingType.setCode(obj.getInt("DrawingTypeId"));
                                    drawingType.setName(obj.getString("Title"));
                                    drawingTypes.add(drawingType);

                                }

                                // A new layout manager is set on each successful load, alongside
                                // the new adapter.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
                                drawingTypeList.setLayoutManager(layoutManager);

                                BalanceAdapter adapter = new BalanceAdapter(context, drawingTypes);
                                drawingTypeList.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request clears the dialog and leaves the list unchanged.
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Dismissing again after onNext has no effect. For a non-200 reply, this
                        // is the only place the dialog is cleared.
                        loadingDialog.dismiss();
                    }
                });
    }
}
