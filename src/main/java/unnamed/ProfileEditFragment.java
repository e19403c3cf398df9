/*
 * Lets a signed-in user view and edit their name, family name, gender and birth date, with the
 * date picked as day, month and year through spinners; it also offers log out. onCreateView wires
 * the buttons, the header and four spinners, and each onResume reloads the stored profile from the
 * server and moves the spinners to match it. The spinner listeners keep the selected values in
 * fields. onSubmitClick validates them and converts them through PersianDate into the birthDate
 * string that submitProfile sends with the stored phone and password. One progress dialog covers
 * both requests.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.GC;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class ProfileEditFragment extends Fragment {

    private View rootView;
    private ProgressDialog progressDialog;

    private LayoutInflater inflater;

    private Spinner daySpinner, monthSpinner, yearSpinner, genderSpinner;
    private ArrayAdapter<String> dayAdapter, monthAdapter, yearAdapter, genderAdapter;
    private EditText nameInput, familyInput;

    /**
     * These hold the text of the current spinner entries. They start empty and are set by the
     * listeners in setupSpinners, including when loadProfile moves a spinner.
     */
    private String selectedDay = "";
    private String selectedMonth = "";
    private String selectedYear = "";
    /**
     * Built only in onSubmitClick, just before submitProfile reads it.
     */
    private String birthDate = "";
    /**
     * Defaults to true and changes only when the gender spinner lands on one of its two recognised
     * labels.
     */
    private boolean isMale = true;

    public ProfileEditFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        this.inflater = inflater;

        // These assign the view fields that the loadProfile callbacks write into, and onResume
        // runs after onCreateView.
        bindViews();
        setupToolbar();
        setupSpinners();

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // create dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProfile();
    }

    private void bindViews() {

        Button btnSubmit = rootView.findViewById(R.id.btnSubmit);
        Button btnExit = rootView.findViewById(R.id.btnExit);
        nameInput = rootView.findViewById(R.id.txtName);
        familyInput = rootView.findViewById(R.id.txtFamily);

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        btnSubmit.setOnClickListener(v -> onSubmitClick(activity, v));
        btnExit.setOnClickListener(v -> onLogoutClick(activity, v));

    }

    private void onSubmitClick(AppCompatActivity activity, View v) {
        // Both checks must pass: every date spinner off its label entry, and at least one of the
        // two name fields non-empty.
        if (isBirthDateSelected() && hasNameInput()) {
            final PersianDate persianDate = new PersianDate();

            // PersianDate maps the month label to its number, the date is set from the three
            // parsed values, and the parts read back are joined as year-month-day, e.g. 1370, 5
            // and 9 give 1370-5-9.
            int monthNumber = persianDate.getMonthNumber(selectedMonth);

            persianDate.setDate(Integer.parseInt(selectedYear), monthNumber, Integer.parseInt(selectedDay));
            birthDate = persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDay();

            submitProfile();
        }
        else {
            GC.getInstance().showSnackbar(activity, "لطفا همه اطلاعات را به درستی وارد نمایید.");
        }
    }

    private void onLogoutClick(AppCompatActivity activity, View v) {
        // Wipes stored preferences through PrefsHelper, then opens BaseActivity with the container
        // extra set to register.
        PrefsHelper.clearPreferences(GC.getInstance().getAppContext());

        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("container", "register").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back cannot return here.
        activity.finishAffinity();
    }

    private void setupSpinners() {

        daySpinner = rootView.findViewById(R.id.spDay);
        monthSpinner = rootView.findViewById(R.id.spMonth);
        yearSpinner = rootView.findViewById(R.id.spYear);
        genderSpinner = rootView.findViewById(R.id.spGender);

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        String[] daysArray, monthsArray, yearsArray, genderArray;
        daysArray = getResources().getStringArray(R.array.birth_days);
        monthsArray = getResources().getStringArray(R.array.birth_months);
        yearsArray = getResources().getStringArray(R.array.birth_years);
        genderArray = getResources().getStringArray(R.array.genders);

        dayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, daysArray);
        dayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        daySpinner.setAdapter(dayAdapter);

        monthAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, monthsArray);
        monthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);

        yearAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, yearsArray);
        yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        genderAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, genderArray);
        genderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        // Each date listener copies the picked entry's text into its field; onNothingSelected
        // falls back to the first entry.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDay = daySpinner.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                daySpinner.setSelection(0);
            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = monthSpinner.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                monthSpinner.setSelection(0);
            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedYear = yearSpinner.getItemAtPosition(i).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                yearSpinner.setSelection(0);
            }
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only these two exact labels change isMale; any other entry keeps the previous
                // value.
                if(genderSpinner.getItemAtPosition(i).toString().equals("مرد")){
                    isMale = true;
                }
                else if (genderSpinner.getItemAtPosition(i).toString().equals("زن")){
                    isMale = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                genderSpinner.setSelection(0);
            }
        });

    }

    /**
     * Compares each field with its label string; an empty field, as before any selection event,
     * also passes.
     */
    private boolean isBirthDateSelected() {
        return !selectedDay.equals("روز") && !selectedMonth.equals("ماه") && !selectedYear.equals("سال");
    }

    private boolean hasNameInput() {
        // Either field alone is enough; whitespace counts as input because the text is not
        // trimmed.
        return !nameInput.getText().toString().equals("") || !familyInput.getText().toString().equals("");
    }

    private void setupToolbar() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ImageView imgBack = rootView.findViewById(R.id.imgBack);
        TextView header = rootView.findViewById(R.id.header);
        header.setText(getString(R.string.profile_edit_title));

        imgBack.setOnClickListener(v -> onBackClick(activity, v));
    }

    private static void onBackClick(AppCompatActivity activity, View v) {
        activity.finish();
    }

    /**
     * Sends the edited profile with the stored phone and password as strings, plus the birthDate
     * built in onSubmitClick. The dialog closes on a 200 with body, in onError or in onComplete.
     */
    private void submitProfile() {

        // read stored credentials
        String phone = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        progressDialog.show();

        ServiceClient.getInstance(activity)
                .addProfile(phone, nameInput.getText().toString(), familyInput.getText().toString(), isMale, birthDate, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    public void handleResponse(Response<String> response) {

                        try {

                            if (response.code() == 200) {

                                if (response.body() != null) {

                                    progressDialog.dismiss();

                                    // unquote the embedded array and remove backslashes
                                    String responseBody = response.body().replace("\"[", "[").replace("]\"", "]").replace("\\", "");

                                    // create json object of response
                                    JSONObject responseObject = new JSONObject(responseBody);

                                    int result = responseObject.getJSONArray("res").getInt(0);
                                    // Only a first element of 1 counts as saved; the snackbar is
                                    // shown and the activity finished. Any other value keeps the
                                    // form open.
                                    if (result == 1) {
                                        GC.getInstance().showSnackbar(activity, "اطلاعات شما با موفقیت ثبت شد.");
                                        activity.finish();
                                    }
                                    else {
                                        GC.getInstance().showSnackbar(activity, "مشکلی در ثبت اطلاعات پیش آمده است. لطفا دوباره تلاش کنید.");
                                    }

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

    /**
     * Fetches the stored profile and fills the form from it. Here the dialog opens in onSubscribe,
     * as soon as the request is subscribed, and closes on a 200 with body, in onError or in
     * onComplete.
     */
    private void loadProfile() {

        // read stored credentials
        String phone = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ServiceClient.getInstance(activity)
                .getProfile(phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response<String>) o);
                    }

                    @Override
                    public void onSubscribe(Disposable handle) {
                        progressDialog.show();
                    }

                    public void handleResponse(Response<String> response) {

                        try {

                            if (response.code() == 200) {

                                if (response.body() != null) {

                                    progressDialog.dismiss();

                                    // Unlike the submit reply, this body is parsed as it arrives,
                                    // with no unquoting.
                                    String responseBody = response.body();

                                    // create json object of response
                                    JSONObject responseObject = new JSONObject(responseBody);

                                    // get values
                                    String name = responseObject.getString("name");
                                    // Every key must be present; one missing key throws before any
                                    // field is set, so the form stays as it was.
                                    String family = responseObject.getString("famil");
                                    boolean isMan = responseObject.getBoolean("isMan");
                                    String bDate = responseObject.getString("BirthDay");

                                    // Only the part before the first space is used as the date.
                                    String[] bDateArray = bDate.split(" ");

                                    nameInput.setText(name);
                                    familyInput.setText(family);

                                    if (isMan) {
                                        // Selects the gender entry whose text equals this label.
                                        genderSpinner.setSelection(genderAdapter.getPosition("مرد"));
                                    }
                                    else {
                                        genderSpinner.setSelection(genderAdapter.getPosition("زن"));
                                    }

                                    // A date containing 1/1/1900 is treated as no birth date, and
                                    // all three date spinners go back to their first entry.
                                    if (bDateArray[0].contains("1/1/1900")) {
                                        daySpinner.setSelection(0);
                                        monthSpinner.setSelection(0);
                                        yearSpinner.setSelection(0);
                                    }
                                    else {
                                        PersianDate persianDate = new PersianDate();

                                        // server date is month/day/year
                                        String[] bDateFinal = bDateArray[0].split("/");

                                        // In month/day/year order, index 2 is the year, 0 the
                                        // month and 1 the day, e.g. 5/31/1991 passes year 1991,
                                        // month 5 and day 31.
                                        persianDate.setDate(bDateFinal[2], bDateFinal[0], bDateFinal[1]);

                                        // Each spinner moves to the entry whose text equals the
                                        // PersianDate value; the month spinner matches by name,
                                        // the others by the number as text.
                                        yearSpinner.setSelection(yearAdapter.getPosition(String.valueOf(persianDate.getYear())));
                                        monthSpinner.setSelection(monthAdapter.getPosition(persianDate.getMonthName()));
                                        daySpinner.setSelection(dayAdapter.getPosition(String.valueOf(persianDate.getDay())));
                                    }

                                }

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


}
