/*
 * Screen for adding, changing or removing a wallet password. The boolean argument hasPassword is
 * read when the view is created, and onResume uses it to choose between add and edit wording and
 * to decide whether the delete button shows. The save button sends the stored phone number, the
 * stored password and the typed new password through ServiceClient. The delete button opens a
 * confirm dialog, and its confirm button sends the delete request. Both requests run on the io
 * scheduler, deliver results on the main thread and show the blocking progress dialog while they
 * run. On a 200 answer, each shows the server's Result text in a snackbar and pops the back stack.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class PasswordFragment extends Fragment {
    private View rootView;
    private EditText passwordInput;
    private Button actionButton, deleteButton;
    /**
     * Built once per view in onCreateView and not cancelable, so only the request callbacks close
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays false when the fragment has no arguments, so the screen then shows the add wording
     * without a delete button.
     */
    private boolean hasPassword;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            hasPassword = arguments.getBoolean("hasPassword");
        }

        initViews();
        initToolbar();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // True gives the edit wording and a visible delete button. False gives the add wording and
        // sets the button to GONE rather than INVISIBLE, so it also gives up its space in the
        // layout.
        if (hasPassword) {
            titleView.setText("ویرایش گذرواژه");
            actionButton.setText("ویرایش");
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("افزودن گذرواژه");
            actionButton.setText("تایید");
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        passwordInput = rootView.findViewById(R.id.passwordInput);
        actionButton = rootView.findViewById(R.id.actionButton);
        deleteButton = rootView.findViewById(R.id.deleteButton);
        titleView = rootView.findViewById(R.id.passwordTitleText);

        // Assumes the inflater's context is an AppCompatActivity; any other context makes this
        // cast throw ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // One confirm dialog is built per view and reused for every tap on the delete button. Its
        // child views are looked up once here and captured by the listeners below.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_delete);

        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);
        ImageView dialogImage = dialog.findViewById(R.id.dialogImage);
        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);

        actionButton.setOnClickListener(v -> onSaveClicked(v));
        deleteButton.setOnClickListener(v -> showDeleteDialog(dialogImage, dialogMessage, dialog, v));
        confirmButton.setOnClickListener(v -> onDeleteConfirmed(dialog, v));
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void onSaveClicked(View view) {
        // Only an exactly empty field is rejected. A field holding only spaces is sent as the new
        // password.
        if (!passwordInput.getText().toString().equals("")) {
            savePassword(passwordInput.getText().toString());
        } else {
            passwordInput.setError("لطفا گذرواژه را وارد نمایید");
        }
    }

    /**
     * The image and message are set again on every show, so the shared dialog always opens with
     * the delete wording. The method is static because it touches only the views passed in.
     */
    private static void showDeleteDialog(ImageView imageView, TextView textView, Dialog dialog, View view) {
        imageView.setImageResource(R.mipmap.ic_delete);
        textView.setText("آیا از حذف گذرواژه اطمینان دارید؟");
        dialog.show();
    }

    /**
     * The delete request starts before the confirm dialog closes. The progress dialog then covers
     * the screen until the request ends.
     */
    private void onDeleteConfirmed(Dialog dialog, View view) {
        deletePassword();
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView backButton = rootView.findViewById(R.id.backButton);
        TextView titleText = rootView.findViewById(R.id.titleText);

        titleText.setText("تنظیمات جیب");

        backButton.setOnClickListener(view -> goBack(activity, view));
    }

    private static void goBack(AppCompatActivity activity, View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public void savePassword(final String newPassword) {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it. The dialog, input and fragment-manager calls below need the main
        // thread.
        ServiceClient.getInstance(activity)
                .addWalletPassword(phoneNumber, password, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged. The user sees the progress dialog close
                        // and stays on this screen with the input unchanged.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Also closes the dialog for non-200 answers, since handleResponse returns
                        // from those without touching it.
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
                        // Any status other than 200 is dropped without a message, and the typed
                        // password stays in the field.
                        boolean success = response.code() == 200;
                        if (!success) return;

                        progressDialog.dismiss();
                        try {
                            // Expects a JSON object body with a string Result. A non-JSON body or
                            // a missing key throws JSONException, which is only logged, so the
                            // screen stays open and the input keeps its text.
                            JSONObject jsonObject = new JSONObject(response.body());
                            String resultString = jsonObject.getString("Result");
                            passwordInput.setText("");
                            GC.getInstance().showSnackbar(activity, resultString);
                            // The screen is left only after a 200 answer whose Result could be
                            // read.
                            activity.getSupportFragmentManager().popBackStack();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    public void deletePassword() {
        String phoneNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .deleteWalletPassword(phoneNumber, password)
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

                    // Handles the answer the same way as the save path, except that there is no
                    // input field to clear.
                    public void handleResponse(Response<String> response) {
                        boolean success = response.code() == 200;
                        if (!success) return;

                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String resultString = jsonObject.getString("Result");
                            GC.getInstance().showSnackbar(activity, resultString);
                            // After a successful delete the screen closes, so the changed wording
                            // is never shown on this instance.
                            activity.getSupportFragmentManager().popBackStack();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }
}
