/*
 * Main screen of the app: it shows the user's stored phone number, name and three balances, sends
 * taps on the balance areas to the registration or detail screens, and hosts a navigation drawer
 * and a home fragment. Each resume fires independent Rx requests whose replies are written to
 * preferences or the local database and then to the views. The version request may open an update
 * dialog and refresh three internet-package tables. The update path runs from the dialog's buttons
 * through a storage permission check to a DownloadManager download, a background progress poll,
 * and a broadcast receiver that checks the archive's signing certificates before it launches the
 * installer. The downloadId field and the dialog's view fields are the state these steps share.
 */
package ir.fenvimex.app555.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.fragment.FragmentDrawer;
import ir.fenvimex.app555.utility.GC;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import unnamed.ServiceClient;
import unnamed.HomeMenuFragment;
import unnamed.AppDatabaseHelper;
import unnamed.MciPackage;
import unnamed.MtnPackage;
import unnamed.RtlPackage;
import unnamed.CounterQuad;
import unnamed.DialogHelper;
import unnamed.PrefsHelper;

/**
 * Implements the drawer's selection listener so that setListener(this) in onCreate can register
 * this activity. The fields below hold views looked up once in onCreate, plus the state shared by
 * the update dialog, the download and the receiver.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.OnDrawerItemSelectedListener {
    private ImageView jibImage;
    private FragmentDrawer drawer;
    /**
     * Looked up in onCreate and written later by the fetch callbacks, which are observed on the
     * main thread, so their text can be set from there.
     */
    private TextView phoneText, nameText, balanceText, jibBalanceText, pointBalanceText, progressText;
    /**
     * Replaced by a new Dialog on every checkForUpdate call that is not blocked by a dialog
     * already showing; progressText, updateButton and cancelButton are reassigned to that new
     * dialog's views in the same call.
     */
    private Dialog updateDialog;
    private Button updateButton, cancelButton;
    /**
     * Id returned by DownloadManager.enqueue. The receiver compares each broadcast id against it
     * and the polling thread filters its query by it, so both follow the most recent download.
     */
    private long downloadId;
    /**
     * Set by the first back press at the root and cleared 2000 ms later; a second press while it
     * is true leaves the activity.
     */
    boolean exitPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is paused or stopped and a download that finishes in the background still
        // reaches it.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A returning deep link carries an outcome keyword somewhere in its URI; the chain below
        // shows at most one dialog, and a URI with none of the keywords shows nothing.
        Uri data = this.getIntent().getData();
        if (data != null && data.isHierarchical()) {
            String uri = this.getIntent().getDataString();
            if (uri != null) {
                if (uri.contains("success")) {
                    DialogHelper.showDialog(this, "افزایش موجودی جیب شما با موفقیت انجام شد.", R.drawable.success_icon);
                } else if (uri.contains("failed")) {
                    DialogHelper.showDialog(this, "افزایش موجودی جیب ناموفق بود. در صورت کسر مبلغ طی 72 ساعت به حساب شما بازگردانده خواهد شد.", R.drawable.close_round);
                } else if (uri.contains("notcreated")) {
                    DialogHelper.showDialog(this, "مشکلی در ثبت نام شما پیش آمده است. لطفا دوباره تلاش نمایید.", R.drawable.close_round);
                } else if (uri.contains("created")) {
                    DialogHelper.showDialog(this, "حساب پیمان شما با موفقیت ایجاد شد.", R.drawable.success_icon);
                }
            }
        }
        ConstraintLayout scoreLayout = findViewById(R.id.score_layout);
        this.balanceText = findViewById(R.id.balance_text);
        this.phoneText = findViewById(R.id.phone_text);
        this.nameText = findViewById(R.id.name_text);
        this.jibBalanceText = findViewById(R.id.jib_balance_text);
        this.pointBalanceText = findViewById(R.id.point_balance_text);
        this.jibImage = findViewById(R.id.jib_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // drawer fragment
        this.drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment is found by id inside activity_main, so setupDrawer and setListener
        // depend on setContentView having run above.
        this.drawer.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        this.drawer.setListener(this);

        // Shows the stored number straight from preferences, with no network call.
        this.phoneText.setText(PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", ""));
        // false shows the cached score and asks the server only when the cached row is not marked
        // sent; onResume, which runs after onCreate, calls fetchScores again regardless.
        refreshScores(false);

        // The token is sent on every creation of the activity; sendUserToken subscribes to the
        // all_users topic only after the server answers 200.
        String token = FirebaseInstanceId.getInstance().getToken();
        sendUserToken(token);


        // Only on a first creation: after recreation the fragment manager restores the fragment
        // already in R.id.frame, and replacing it again would rebuild it.
        if (savedInstanceState == null) {
            showHomeFragment();
        }
        // Both tap targets read the not_registered flag on each tap rather than once, so a change
        // to the flag takes effect without recreating this activity. Unregistered users get the
        // register container; others get the jib screen here and the score screen below.
        jibImage.setOnClickListener(v -> {
            if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
                startActivity(new Intent(MainActivity.this, BaseActivity.class).putExtra("container", "register"));
            } else {
                startActivity(new Intent(MainActivity.this, BaseActivity.class).putExtra("container", "jib"));
            }
        });
        scoreLayout.setOnClickListener(view -> {
            if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
                startActivity(new Intent(MainActivity.this, BaseActivity.class).putExtra("container", "register"));
            } else {
                startActivity(new Intent(MainActivity.this, BaseActivity.class).putExtra("container", "score"));
            }
        });
    }

    @Override
    public void onResume() {
        // The five requests run in parallel on the io scheduler and may finish in any order; each
        // one updates only its own view, preference or table, so none waits on another. Running
        // them on every resume refreshes the values after returning from the detail screens.
        super.onResume();
        fetchAppVersion();
        fetchJibBalance();
        fetchPointBalance();
        fetchScores();
        fetchProfile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; a receiver left registered after destruction
        // would keep a reference to this activity.
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Receives every download-complete broadcast and acts only on the one whose id equals
     * downloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                // The update dialog is closed before the archive is checked, so it also disappears
                // when the archive is rejected below.
                updateDialog.dismiss();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The same path startDownload gives DownloadManager as the destination, under the
                // external storage root.
                File file = new File(Environment.getExternalStorageDirectory(), "555/app555.apk");
                // The archive must carry this app's package name and the same signing certificates
                // as the installed app; anything else is deleted and no installer is launched.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    return;
                }
                Uri fileUri = Uri.fromFile(file);
                Uri uriFromFile;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriFromFile = FileProvider.getUriForFile(context, "ir.fenvimex.fileprovider", file);
                } else {
                    uriFromFile = fileUri;
                }

                // ACTION_VIEW with the package-archive MIME type opens the system installer;
                // EXTRA_NOT_UNKNOWN_SOURCE asks the installer to treat the install as not coming
                // from an unknown source.
                Intent intentInstaller = new Intent(Intent.ACTION_VIEW);
                intentInstaller.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intentInstaller.setDataAndType(uriFromFile, "application/vnd.android.package-archive");
                // CLEAR_TASK only takes effect together with NEW_TASK, which is why both are set.
                intentInstaller.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Lets the installer read the content URI built on N and later; addFlags keeps the
                // task flags set on the line above.
                intentInstaller.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intentInstaller);
            }
        }
    };

    /**
     * Reads the archive's signatures through PackageManager and compares them with the installed
     * app's. It returns false when the archive can't be parsed, carries no signatures, or names
     * another package, and also when the installed package can't be found. Arrays.equals compares
     * the Signature elements pairwise in order, so both the count and the order of certificates
     * must match.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startDownload() {
        // The receiver checks exactly this path, so any earlier file there is removed before the
        // new download is queued.
        File file = new File(Environment.getExternalStorageDirectory(), "555/app555.apk");
        if (file.exists())
            file.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://updates.example/app555.apk"))
                .setTitle("Example Android Application")// Title of the Download Notification
                .setDescription("Downloading App555")// Description of the Download Notification
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)// Visibility of the download Notification
                .setDestinationUri(Uri.fromFile(file))    // Uri of the destination file
                .setAllowedOverMetered(true)// Set if download is allowed on Mobile network
                .setAllowedOverRoaming(true);// Set if download is allowed on roaming network
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the id is stored before the polling thread starts so that
        // pollDownloadProgress filters on this download.
        downloadId = downloadManager.enqueue(request);
        // Polling blocks in a loop, so it runs on its own thread and sends every UI change back
        // through runOnUiThread.
        new Thread(() -> pollDownloadProgress(downloadManager)).start();

    }

    /**
     * Loops until the download's status is SUCCESSFUL or FAILED, or its row is gone, opening and
     * closing one cursor per pass. The last pass with a row still posts the final percentage.
     */
    private void pollDownloadProgress(DownloadManager manager) {
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // A fresh query each pass reads the row's current values; the columns are read before
            // the cursor is closed at the end of the pass.
            Cursor cursor = manager.query(query);
            // A download the user cancelled has no row left, so there is nothing more to poll.
            if (!cursor.moveToFirst()) {
                cursor.close();
                break;
            }
            // Bytes so far and total size are read as int columns, looked up by column name on
            // each pass.
            int bytes_downloaded = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Pending, running and paused statuses keep the loop going; only these two terminal
            // statuses stop it.
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                downloading = false;
            }
            // Multiplying by 100L makes the product a long: 30,000,000 bytes times 100 is
            // 3,000,000,000, above the int maximum of 2,147,483,647, yet the long result over a
            // 40,000,000-byte total gives 75. The division truncates, so 999 of 1,000 bytes shows
            // 99.
            final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
            // dl_progress is final so the lambda can capture it, and the TextView is touched only
            // on the main thread.
            runOnUiThread(() -> showDownloadProgress(dl_progress));
            cursor.close();
        }
    }

    /**
     * Writes to progressText, the view of the dialog built by the latest checkForUpdate, so it
     * must run on the main thread, as the runOnUiThread call in the poller provides.
     */
    private void showDownloadProgress(int progress) {
        progressText.setText("در حال دانلود بروزرسانی\n" + progress + "%");
    }

    /**
     * Shows the score stored in the local database first. The server is asked when the stored
     * status is not 1, or always when forceFetch is true.
     */
    public void refreshScores(boolean forceFetch) {
        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
        CounterQuad counterQuad = db.getScore(db);
        // The cached valid score appears before any network reply; fetchScores later writes the
        // same view.
        balanceText.setText(String.valueOf(counterQuad.getValidScore()));
        if (counterQuad.getSent() != 1 || forceFetch) {
            fetchScores();
        }
    }

    private void showHomeFragment() {
        HomeMenuFragment fragment = HomeMenuFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in R.id.frame, and no addToBackStack call is made,
        // so onBackPressed counts zero entries while the home fragment shows.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    // Returns -2 when version1 is older and its major part is behind by two or more, -1 when older, 1 when newer, 0 when equal.
    public int compareVersions(String version1, String version2) {
        // split takes a regex, so the dot is escaped; an unescaped dot would match every character
        // and leave an empty array. Each part must be a decimal integer, or Integer.valueOf throws
        // NumberFormatException.
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int i = 0;
        int compareResult = 0;
        int minimum = Math.min(v1.length, v2.length);

        // Parts are compared left to right and the first unequal pair decides. Examples: 1.2.3
        // against 1.3 stops at index 1 with 2 < 3 and a major difference of 0, giving -1; 1.9
        // against 3.0 stops at index 0 with a difference of 2, giving -2; 2.1 against 1.9 gives 1
        // at index 0.
        while (i < minimum) {
            int v1Part = Integer.valueOf(v1[i]);
            int v2Part = Integer.valueOf(v2[i]);

            // Always measured on the first parts, whatever index is being compared; a later index
            // is reached only when the first parts are equal, so -2 can only come out at index 0.
            int versionDifference = Integer.valueOf(v2[0]) - Integer.valueOf(v1[0]);
            if (v1Part < v2Part) {
                if (versionDifference >= 2) {
                    compareResult = -2;
                } else {
                    compareResult = -1;
                }
                break;
            } else if (v1Part > v2Part) {
                compareResult = 1;
                break;
            }
            i++;
        }
        // When every shared part is equal, the longer string counts as newer: 2.5.0 against 2.5
        // gives 1 and 2.5 against 2.5.1 gives -1. This fallback never returns -2.
        if (compareResult == 0 && v1.length != v2.length) {
            compareResult = (v1.length > v2.length) ? 1 : -1;
        }
        return compareResult;
    }

    /**
     * versionName is the server's app_version. While no update dialog is showing, the dialog is
     * built on every call but shown only for -1 (optional update, cancellable) or -2 (required
     * update, not cancellable). Equal or newer local versions show nothing. A dialog still showing
     * from an earlier resume (behind the permission prompt, or during its download) is kept.
     */
    private void checkForUpdate(String versionName) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        try {
            // NameNotFoundException for this app's own package is caught below; a
            // NumberFormatException from compareVersions is not caught here and goes up to the
            // caller's handler.
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            updateDialog = new Dialog(this);
            // requestWindowFeature has to come before setContentView, or the window rejects the
            // feature request.
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            updateDialog.setContentView(R.layout.update_dialog);
            // Reassigned on every call, so the click handlers and showDownloadProgress act on the
            // dialog built here even when that dialog is never shown.
            progressText = updateDialog.findViewById(R.id.progress);
            updateButton = updateDialog.findViewById(R.id.App_install);
            cancelButton = updateDialog.findViewById(R.id.App_no_exit);
            int compareVersion = compareVersions(currentVersion, versionName);
            if (compareVersion == -1) {
                // Called from the main-thread observer, runOnUiThread runs show at once; the texts
                // and listeners set after it still take effect because they change views of the
                // already showing dialog.
                runOnUiThread(updateDialog::show);
                progressText.setText("نسخه جدیدی از برنامه قابل دریافت می باشد.\nبرای تجربه بهتر و بهبود برنامه لطفا آن را بروزرسانی نمایید.\nآیا مایل به دریافت بروزرسانی جدید هستید؟");
                cancelButton.setText(getString(R.string.exit));
                updateButton.setText(getString(R.string.order_download_start));
                // The optional path uses requestDownload, which also disables the cancel button
                // once a download starts; the cancel button, labelled with R.string.exit, only
                // dismisses the dialog and leaves the activity open.
                updateButton.setOnClickListener(this::requestDownload);
                cancelButton.setOnClickListener(this::dismissDialog);
            } else if (compareVersion == -2) {
                // Not cancellable, so neither the back key nor a touch outside closes it; the only
                // ways out are starting the update or dismissAndExit, which also finishes the
                // activity.
                updateDialog.setCancelable(false);
                runOnUiThread(updateDialog::show);
                progressText.setText("نسخه جدیدی از برنامه قابل دریافت می باشد.\nدر صورت تمایل برای ادامه دریافت خدمات از برنامه نیاز به بروزرسانی فوری آن دارید.");
                cancelButton.setText(getString(R.string.no_update));
                updateButton.setText("بروزرسانی برنامه");
                // downloadUpdate leaves the cancel button enabled, so the user can still close the
                // dialog and the activity while the download runs.
                updateButton.setOnClickListener(this::downloadUpdate);
                cancelButton.setOnClickListener(this::dismissAndExit);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the download only if storage write permission is already granted, then disables both
     * buttons so neither can queue a second download or close the dialog. Without the permission
     * it only asks for it with request code 102; nothing is started and the dialog stays as it
     * was.
     */
    private void requestDownload(View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
            updateButton.setText("در حال دانلود...");
            updateButton.setEnabled(false);
            cancelButton.setEnabled(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * Closes the dialog and leaves the activity running.
     */
    private void dismissDialog(View view) {
        updateDialog.dismiss();
    }

    /**
     * Same permission check and request code as requestDownload, but only the update button is
     * disabled after the download starts.
     */
    private void downloadUpdate(View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
            updateButton.setText("در حال دانلود...");
            updateButton.setEnabled(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * Dismissing before finish keeps the dialog from outliving the activity's window.
     */
    private void dismissAndExit(View view) {
        updateDialog.dismiss();
        finish();
    }

    /**
     * Number and password come from preferences with 1 as the default, the same value the 401
     * branch of fetchAppVersion writes back. Non-200 replies and parse errors leave the view and
     * the database as they were; errors are only printed.
     */
    public void fetchScores() {
        String mobile = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String pass = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        ServiceClient.getInstance(this)
                     .getScores(mobile, pass)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                                 @Override
                                 public void onNext(Response<String> response) {
                                     handleResponse(response);
                                 }

                                 public void handleResponse(Response<String> stringApiResponse) {
                                     try {
                                         if (stringApiResponse != null && stringApiResponse.code() == 200) {
                                             String response = stringApiResponse.body();
                                             JSONObject jsonObject = new JSONObject(response);
                                             // getString returns the nested value as text whether
                                             // scores is an object or a string holding JSON, and
                                             // the second JSONObject parses that text.
                                             JSONObject scores = new JSONObject(jsonObject.getString("scores"));
                                             String validScore = scores.getString("valid_score");
                                             String inValidScore = scores.getString("invalid_score");
                                             // org.json's getString turns a JSON null into the
                                             // text null, so both fields map to 0 before parsing;
                                             // any other value that is not an integer makes
                                             // parseInt throw, and the catch below absorbs it.
                                             if (validScore.equals("null"))
                                                 validScore = "0";
                                             if (inValidScore.equals("null"))
                                                 inValidScore = "0";

                                             int validScoreValue = Integer.parseInt(validScore);
                                             int invalidScoreValue = Integer.parseInt(inValidScore);
                                             CounterQuad counterQuad = new CounterQuad();
                                             counterQuad.setValidScore(validScoreValue);
                                             counterQuad.setInvalidScore(invalidScoreValue);
                                             // A fresh server result is saved with sent set to
                                             // 1.
                                             counterQuad.setSent(1);
                                             // This observer already runs on the main thread, so
                                             // the runnable runs at once and the view changes
                                             // before the database write.
                                             runOnUiThread(() -> {
                                                 showBalance(validScoreValue);
                                             });

                                             AppDatabaseHelper db = new AppDatabaseHelper(getApplicationContext());
                                             // Updates the existing score row when one is found
                                             // and inserts one otherwise; in both cases the stored
                                             // row now has sent equal to 1, so
                                             // refreshScores(false) skips the network next time.
                                             if (db.hasScore(db)) {
                                                 db.saveScore(counterQuad, db);
                                             } else {
                                                 db.insertScore(counterQuad, db);
                                             }
                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }

                                 }

                                 private void showBalance(int score) {
                                     balanceText.setText(String.valueOf(score));
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {

                                 }

                                 @Override
                                 public void onComplete() {
                                 }
                             });
    }

    /**
     * The balance is saved under jibBalance before it is shown; a reply without a numeric balance
     * field throws JSONException, which is caught and printed, leaving the old text.
     */
    public void fetchJibBalance() {
        String mobile = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String pass = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        ServiceClient.getInstance(this)
                     .getJibBalance(mobile, pass)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                                 @Override
                                 public void onNext(Response<String> response) {
                                     handleResponse(response);
                                 }

                                 public void handleResponse(Response<String> stringApiResponse) {
                                     try {
                                         if (stringApiResponse != null && stringApiResponse.code() == 200) {
                                             String response = stringApiResponse.body();
                                             JSONObject jsonObject = new JSONObject(response);
                                             // getInt also accepts a numeric string and drops any
                                             // fraction, so 1500.75 is stored and shown as 1500.
                                             int jibBalance = jsonObject.getInt("balance");
                                             PrefsHelper.putInt(GC.getInstance().getAppContext(), "jibBalance", jibBalance);
                                             // The pattern groups digits by three with the default
                                             // locale's grouping symbol, so 1234567 shows as
                                             // 1,234,567 where that symbol is a comma.
                                             DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
                                             runOnUiThread(() -> {
                                                 setJibBalanceText(decimalFormat, jibBalance);
                                             });

                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }

                                 }

                                 private void setJibBalanceText(DecimalFormat decimalFormat, int jibBalance) {
                                     jibBalanceText.setText(decimalFormat.format(jibBalance));
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {

                                 }

                                 @Override
                                 public void onComplete() {
                                 }
                             });
    }

    public void fetchPointBalance() {
        String mobile = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String pass = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Number and password are parsed with Long.parseLong before the request is built, outside
        // any try block, so each must be a decimal string within long range; the default 1 meets
        // this.
        ServiceClient.getInstance(this)
                     .getSumPoints(Long.parseLong(mobile), Long.parseLong(pass))
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                                 @Override
                                 public void onNext(Response<String> response) {
                                     handleResponse(response);
                                 }

                                 public void handleResponse(Response<String> stringApiResponse) {
                                     try {
                                         if (stringApiResponse != null && stringApiResponse.code() == 200) {
                                             String response = stringApiResponse.body();
                                             JSONObject jsonObject = new JSONObject(response);
                                             int pointBalance = jsonObject.getInt("point");
                                             // Same flow as fetchJibBalance, under the
                                             // pointBalance key and the point field.
                                             PrefsHelper.putInt(GC.getInstance().getAppContext(), "pointBalance", pointBalance);
                                             DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
                                             runOnUiThread(() -> {
                                                 setPointBalanceText(decimalFormat, pointBalance);
                                             });

                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }

                                 }

                                 private void setPointBalanceText(DecimalFormat decimalFormat, int pointBalance) {
                                     pointBalanceText.setText(decimalFormat.format(pointBalance));
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {

                                 }

                                 @Override
                                 public void onComplete() {
                                 }
                             });
    }

    private void fetchProfile() {
        String mobile = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String pass = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        ServiceClient.getInstance(this)
                     .getProfile(mobile, pass)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                                 @Override
                                 public void onNext(Response<String> response) {
                                     handleResponse(response);
                                 }

                                 public void handleResponse(Response<String> stringApiResponse) {
                                     try {
                                         if (stringApiResponse != null && stringApiResponse.code() == 200) {
                                             String response = stringApiResponse.body();
                                             JSONObject jsonObject = new JSONObject(response);
                                             String name = jsonObject.getString("name");
                                             String famil = jsonObject.getString("famil");
                                             // Preferences get the two parts joined with no space,
                                             // while the view shows them with one; nameText is
                                             // written directly because this callback runs on the
                                             // main thread.
                                             PrefsHelper.putString(GC.getInstance().getAppContext(), "profileName", name + famil);
                                             nameText.setText(name + " " + famil);
                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {

                                 }

                                 @Override
                                 public void onComplete() {
                                 }
                             });
    }

    private void fetchAppVersion() {
        ServiceClient.getInstance().getVersioningConfig()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                         @Override
                         public void onNext(Response<String> response) {
                             handleResponse(response);
                         }

                         public void handleResponse(Response<String> stringApiResponse) {
                             // Only 200 and 401 are acted on; other codes fall through without any
                             // change.
                             if (stringApiResponse != null) {
                                 try {
                                     if (stringApiResponse.code() == 200) {
                                         String body = stringApiResponse.body();
                                         JSONObject jsonObject = new JSONObject(body);
                                         String app_version = jsonObject.getString("app_version");
                                         // checkForUpdate runs before the package check, so a
                                         // version string that makes compareVersions throw skips
                                         // the package refresh through the catch below.
                                         checkForUpdate(app_version);
                                         // The stored version is written only by fetchMciPackages
                                         // after a full parse. If that fetch fails, the stored
                                         // value stays lower and all three package lists are
                                         // fetched again on the next resume.
                                         int packageInternetVersion = PrefsHelper.getInt2(GC.getInstance().getAppContext(), "mciPackageInternetVersion", 0);
                                         int newPackageVersion = Integer.parseInt(jsonObject.getString("supported_cards"));

                                         // Example: a stored 4 and a supported_cards of 5 start
                                         // all three fetches, and the MCI fetch records 5 once its
                                         // parse succeeds; a stored 5 with 5 starts none. The MTN
                                         // and RTL fetches record no version, so only the MCI
                                         // result decides whether they run again.
                                         if (newPackageVersion > packageInternetVersion) {
                                             fetchMtnPackages();
                                             fetchRtlPackages();
                                             fetchMciPackages(newPackageVersion);
                                         }
                                     } else if (stringApiResponse.code() == 401) {
                                         // On 401 the stored number and password return to the 1
                                         // default the other requests fall back to, isFirst is set
                                         // back to true, and the user is sent to registration.
                                         PrefsHelper.putString(GC.getInstance().getAppContext(), "password", "1");
                                         PrefsHelper.putBoolean(GC.getInstance().getAppContext(), "isFirst", true);
                                         PrefsHelper.putString(GC.getInstance().getAppContext(), "originalNumber", "1");
                                         GC.getInstance().logoutToRegister(MainActivity.this);
                                     }


                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             e.printStackTrace();
                         }

                         @Override
                         public void onSubscribe(Disposable d) {

                         }

                         @Override
                         public void onComplete() {
                         }
                     });
    }

    /**
     * Replaces the stored MCI package list with the server's and records lastVersion only after
     * the loop finishes without an exception.
     */
    private void fetchMciPackages(int lastVersion) {
        ServiceClient.getInstance().getInternetPackagesMci()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                         @Override
                         public void onNext(Response<String> response) {
                             handleResponse(response);
                         }

                         public void handleResponse(Response<String> stringApiResponse) {
                             try {
                                 if (stringApiResponse.code() == 200 && stringApiResponse.body() != null) {
                                     String body = stringApiResponse.body();
                                     // Unwraps JSON text delivered as a quoted string: literal
                                     // backslash-r-backslash-n pairs go first, then every
                                     // backslash, then runs of four and of two spaces, then one
                                     // quote at each end. The space removal covers the whole text,
                                     // titles and descriptions included; a run of five spaces
                                     // loses four and keeps one.
                                     body = body.replace("\\r\\n", "").replace("\\", "").replace("    ", "").replace("  ", "").replaceAll("^\"|\"$", "");
                                     JSONArray jsonGlobal = new JSONArray(body);
                                     // The reply is an array whose element at index 1 holds the
                                     // package list; an array with fewer than two elements throws
                                     // and is caught.
                                     String resultArray = jsonGlobal.get(1).toString();
                                     JSONArray jsonArray = new JSONArray(resultArray);
                                     AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
                                     // Old rows are deleted before the new ones are parsed, so an
                                     // exception midway leaves only the rows saved so far, and
                                     // because the version isn't written the next resume fetches
                                     // the list again.
                                     db.deleteMciPackages(db);

                                     for (int i = 0; i < jsonArray.length(); i++) {
                                         JSONObject jsonObject = jsonArray.getJSONObject(i);
                                         // Objects with three or fewer keys are skipped; every
                                         // longer one must hold all the fields read below, or
                                         // getInt or getString throws and ends the loop.
                                         if (jsonObject.length() > 3) {
                                             MciPackage mciPackage = new MciPackage();
                                             mciPackage.setRowInPeriod(jsonObject.getInt("RowInPeriod"));
                                             mciPackage.setPackageId(jsonObject.getInt("PackageType"));
                                             mciPackage.setFare(jsonObject.getInt("PackageCost"));
                                             mciPackage.setTotal(jsonObject.getInt("PackageCostWithVat"));
                                             mciPackage.setSimType(jsonObject.getInt("Systems"));
                                             // Any negative duration is stored as -1, so -5 and -1
                                             // both become -1; zero and positive day counts are
                                             // kept.
                                             if (jsonObject.getInt("PackageDurationDays") < 0) {
                                                 mciPackage.setPeriod(-1);
                                             } else {
                                                 mciPackage.setPeriod(jsonObject.getInt("PackageDurationDays"));
                                             }
                                             mciPackage.setTitle(jsonObject.getString("TitleToShow"));
                                             mciPackage.setPackageType(jsonObject.getString("TypeOfPackage"));
                                             mciPackage.setDescription(jsonObject.getString("MainPackageDesc"));
                                             db.saveMciPackage(mciPackage, db);
                                         }
                                     }
                                     PrefsHelper.putInt(GC.getInstance().getAppContext(), "mciPackageInternetVersion", lastVersion);

                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             e.printStackTrace();
                         }

                         @Override
                         public void onSubscribe(Disposable d) {
                         }

                         @Override
                         public void onComplete() {
                         }
                     });
    }

    /**
     * Unlike the MCI reply, this one is an object whose result field holds the list, and only
     * backslashes and the outer quotes are stripped.
     */
    private void fetchMtnPackages() {
        ServiceClient.getInstance().getInternetPackagesMtn()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                         @Override
                         public void onNext(Response<String> response) {
                             handleResponse(response);
                         }

                         public void handleResponse(Response<String> stringApiResponse) {
                             try {
                                 if (stringApiResponse.code() == 200 && stringApiResponse.body() != null) {
                                     String body = stringApiResponse.body();
                                     body = body.replace("\\", "").replaceAll("^\"|\"$", "");
                                     JSONObject jsonGlobal = new JSONObject(body);
                                     String resultArray = jsonGlobal.get("result").toString();
                                     JSONArray jsonArray = new JSONArray(resultArray);
                                     AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
                                     // As in fetchMciPackages, old rows go first, so a parse error
                                     // leaves a partial table; no version is recorded here.
                                     db.deleteMtnPackages(db);

                                     for (int i = 0; i < jsonArray.length(); i++) {
                                         JSONObject jsonObject = jsonArray.getJSONObject(i);
                                         if (jsonObject.length() > 3) {
                                             MtnPackage mtnPackage = new MtnPackage();
                                             mtnPackage.setPackageId(jsonObject.getInt("packageId"));
                                             mtnPackage.setSecondaryPackageId(jsonObject.getInt("packageId2"));
                                             mtnPackage.setRowInPeriod(jsonObject.getInt("rowInPeriod"));
                                             mtnPackage.setPackageType(jsonObject.getString("packageType"));
                                             mtnPackage.setTitle(jsonObject.getString("title"));
                                             mtnPackage.setDescription(jsonObject.getString("description"));
                                             mtnPackage.setFare(jsonObject.getInt("fare"));
                                             mtnPackage.setTotal(jsonObject.getInt("total"));
                                             // Negative periods become -1, as in the MCI list.
                                             if (jsonObject.getInt("period") < 0) {
                                                 mtnPackage.setPeriod(-1);
                                             } else {
                                                 mtnPackage.setPeriod(jsonObject.getInt("period"));
                                             }
                                             db.saveMtnPackage(mtnPackage, db);
                                         }
                                     }
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             e.printStackTrace();
                         }

                         @Override
                         public void onSubscribe(Disposable d) {
                         }

                         @Override
                         public void onComplete() {
                         }
                     });
    }

    private void fetchRtlPackages() {
        ServiceClient.getInstance().getInternetPackagesRtl()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                         @Override
                         public void onNext(Response<String> response) {
                             handleResponse(response);
                         }

                         public void handleResponse(Response<String> stringApiResponse) {
                             try {
                                 if (stringApiResponse.code() == 200 && stringApiResponse.body() != null) {
                                     String body = stringApiResponse.body();
                                     // Same unwrapping as the MTN reply. The keys mix spellings,
                                     // with RowInPeriod and PackageDurationDays here against
                                     // rowInPeriod and period in MTN, and org.json matches keys
                                     // case-sensitively.
                                     body = body.replace("\\", "").replaceAll("^\"|\"$", "");
                                     JSONObject jsonGlobal = new JSONObject(body);
                                     String resultArray = jsonGlobal.get("result").toString();
                                     JSONArray jsonArray = new JSONArray(resultArray);
                                     AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
                                     // Cleared before parsing, so an error midway leaves a partial
                                     // table, as with the other two lists.
                                     db.deleteRtlPackages(db);
                                     for (int i = 0; i < jsonArray.length(); i++) {
                                         JSONObject jsonObject = jsonArray.getJSONObject(i);
                                         if (jsonObject.length() > 3) {
                                             RtlPackage rtlPackage = new RtlPackage();
                                             rtlPackage.setPackageId(jsonObject.getInt("packageId"));
                                             rtlPackage.setSecondaryPackageId(jsonObject.getInt("packageId2"));
                                             rtlPackage.setRowInPeriod(jsonObject.getInt("RowInPeriod"));
                                             rtlPackage.setPackageType(jsonObject.getString("packageType"));
                                             rtlPackage.setTitle(jsonObject.getString("title"));
                                             rtlPackage.setDescription(jsonObject.getString("description"));
                                             rtlPackage.setFare(jsonObject.getInt("fare"));
                                             rtlPackage.setTotal(jsonObject.getInt("total"));
                                             if (jsonObject.getInt("PackageDurationDays") < 0) {
                                                 rtlPackage.setPeriod(-1);
                                             } else {
                                                 rtlPackage.setPeriod(jsonObject.getInt("PackageDurationDays"));
                                             }
                                             db.saveRtlPackage(rtlPackage, db);
                                         }
                                     }
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             e.printStackTrace();
                         }

                         @Override
                         public void onSubscribe(Disposable d) {
                         }

                         @Override
                         public void onComplete() {
                         }
                     });
    }


    private void sendUserToken(String token) {
        String mobile = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        // The stored number is parsed as a long, so it must be numeric; the default 1 is sent when
        // none is stored.
        ServiceClient.getInstance(this).setUserFcmToken(Long.parseLong(mobile), token)
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Observer<Response<String>>() {
                         @Override
                         public void onNext(Response<String> response) {
                             handleResponse(response);
                         }

                         public void handleResponse(Response<String> stringApiResponse) {
                             // Topic subscription waits for a 200 reply; other codes and errors
                             // leave the subscription step out.
                             if (stringApiResponse.code() == 200) {
                                 FirebaseMessaging.getInstance().subscribeToTopic("all_users");

                             }
                         }

                         @Override
                         public void onError(Throwable e) {
                             e.printStackTrace();
                         }

                         @Override
                         public void onSubscribe(Disposable d) {
                         }

                         @Override
                         public void onComplete() {
                         }
                     });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the action_drawer item that onOptionsItemSelected turns into
        // opening the drawer.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack a press pops one; at the root the drawer is closed and
        // two presses within 2000 ms are needed to leave. Example: a press at 0 ms shows the
        // toast, a second at 1500 ms calls super, while a second at 2500 ms finds the flag cleared
        // and shows the toast again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.drawer.closeDrawer();
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
                // A Handler built with no arguments uses the calling thread's looper, here the
                // main one, so resetExitPending runs on the same thread as the other accesses to
                // the flag.
                new Handler().postDelayed(this::resetExitPending, 2000);
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the click as handled; other items go to the superclass.
        if (item.getItemId() == R.id.action_drawer) {
            drawer.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is an interface implementation for the drawer item listener.
     * Selections need no handling here.
     *
     * @param view     View
     * @param position Integer
     */
    @Override
    public void onItemSelected(View view, int position) {
    }
}
