/*
 * Drives the app through the Phone helper under Robolectric, with DeviceDownloadManager installed
 * for every test through @Config. Push tests call MyFirebaseMessagingService directly and follow
 * the posted notification into the app. Update tests have the test server's store announce a newer
 * release and always restore the old one in a finally block. The app's progress loop then polls
 * the shadow's query from another thread while the test moves the download along with progress.
 * Static state in DeviceDownloadManager (last, queries) is never reset, so tests read the latest
 * request and compare query counts as deltas.
 */
package ir.fenvimex.app555;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.activity.MainActivity;
import ir.fenvimex.app555.utility.MyFirebaseMessagingService;
import unnamed.AppDatabaseHelper;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, operator services, about and share, the app update and the bank-return message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellTest.DeviceDownloadManager.class)
public class ShellTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own Phone.
     */
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();

    /** 2023-11-14 12:00 UTC: 23 Aban 1402. */
    private static final long SENT = 1699963200000L;

    /**
     * The showCaseView flag is written before the activity starts, so MainActivity already sees it
     * set when it is created.
     */
    private void openHome() {
        PrefsHelper.putBoolean(app, "showCaseView", true);
        phone.start(new Intent(app, MainActivity.class));
    }

    /**
     * setupService runs the service's lifecycle before the message is delivered. The notification
     * is read back by id 0, so getNotification returns null unless the service posts under that
     * id.
     */
    private Notification push(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("/topics/all_users", data, SENT));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void aPushIsStoredNotifiedListedAndDeleted() {
        // A push carrying title, body and url; all three must reach the notification and later the
        // message list.
        Notification shown = push(Map.of("title", "جایزه هفته", "body", "شارژ با تخفیف", "url", "https://company.example/offer"));
        assertEquals("جایزه هفته", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("شارژ با تخفیف", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent gives the intent wrapped by the PendingIntent; its container extra
        // chooses the screen that opens.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("notification", tap.getStringExtra("container"));
        phone.start(tap);
        assertTrue(phone.describe(), phone.describe().contains("fragment: CardListFragment"));
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("جایزه هفته", "شارژ با تخفیف", "https://company.example/offer")));
        // The list shows the sent time converted to the Persian calendar, after two spaces, so the
        // row text must end with that date.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("  1402/8/23")));

        RecyclerView list = phone.current().findViewById(R.id.recyclerView5);
        // Deletes the first row; the confirm dialog must show before anything is removed.
        list.getChildAt(0).findViewById(R.id.message_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("آیا از حذف این پیام اطمینان دارید؟", ((TextView) confirm.findViewById(R.id.textView_dialog)).getText().toString());
        confirm.findViewById(R.id.button_ok).performClick();
        // Idling the main looper runs work posted by the OK click before the adapter count and the
        // database are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new AppDatabaseHelper(app).getNotifications().isEmpty());
    }

    @Test
    public void aPushWithoutAUrlIsNotifiedButNotStored() {
        // Without a url the message still becomes a notification, but nothing is written to the
        // database.
        Notification shown = push(Map.of("title", "بدون پیوند", "body", "متن پیام"));
        assertEquals("بدون پیوند", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(new AppDatabaseHelper(app).getNotifications().isEmpty());

        phone.start(shadowOf(shown.contentIntent).getSavedIntent());
        // Opening it shows txt7 rather than a list containing the title.
        assertTrue(phone.current().findViewById(R.id.txt7).isShown());
        assertFalse(phone.texts().contains("بدون پیوند"));
    }

    @Test
    public void operatorServicesDialTheirCodes() {
        // Each row holds the home screen view to tap, the operatorName extra and the codes in row
        // order. In the MTN list the same code appears at positions 0 and 3, so duplicate rows are
        // expected.
        Object[][] operators = {
                {R.id.main_iv_mci, "MCI", new String[]{"*10*111#", "*10*112#", "*10*121#", "*100*0#", "*10*114#", "*10*21#",
                        "*10*22#", "*10*24#", "*10*33#", "*10*41#", "*10*1151#"}},
                {R.id.main_iv_mtn, "MTN", new String[]{"*555*1*2#", "*555*1*4#", "*555*5*5#", "*555*1*2#", "*555*4*5*1#",
                        "*555*4*5*2#", "*555*4*5*3#", "*555*4*1#", "*555*4*2#", "*555*1*9#", "*555*3#", "*555*3*8#"}},
                {R.id.main_iv_rightel, "RIGHTEL", new String[]{"*133#", "*140#", "*141#", "*142#", "*144#", "*145#", "*146#",
                        "*211#", "*210#", "*130#"}},
        };
        for (Object[] operator : operators) {
            // The previous operator's screen is still on top, so each pass starts from a fresh
            // home screen.
            openHome();
            phone.tap((int) operator[0]);
            Intent screen = phone.nextStarted();
            assertEquals("operatorService", screen.getStringExtra("container"));
            assertEquals(operator[1], screen.getStringExtra("operatorName"));
            phone.start(screen);
            RecyclerView list = phone.current().findViewById(R.id.rv_operators);
            String[] codes = (String[]) operator[2];
            assertEquals(codes.length, list.getAdapter().getItemCount());

            // Only the first operator finds the call permissions missing. The first tap must ask
            // for both with request code 102. Robolectric records the prompt as a started intent,
            // so nextStarted consumes it here and the loop below sees only call intents. The grant
            // stays on the application for the MTN and RIGHTEL passes.
            if (operator[1].equals("MCI")) {
                callArea(list, 0).performClick();
                ShadowActivity.PermissionsRequest asked = shadowOf(phone.current()).getLastRequestedPermission();
                assertEquals(102, asked.requestCode);
                assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", phone.nextStarted().getAction());
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
            }
            for (int position = 0; position < codes.length; position++) {
                callArea(list, position).performClick();
                Intent call = phone.nextStarted();
                assertEquals(Intent.ACTION_CALL, call.getAction());
                assertEquals("tel", call.getData().getScheme());
                // The scheme-specific part is the decoded code, so each row must dial exactly the
                // code at its position.
                assertEquals(codes[position], call.getData().getSchemeSpecificPart());
            }
        }
    }

    /** The call area of the row at this position, scrolled into view. */
    private static View callArea(RecyclerView list, int position) {
        // Rows outside the screen have no view holder. Scrolling and then letting the main looper
        // run for 100 ms lays them out; without this, findViewHolderForAdapterPosition returns
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ussd_call_area);
    }

    @Test
    public void aboutAndShareSendTheirIntents() {
        openHome();
        RecyclerView drawer = phone.current().findViewById(R.id.layout_nav_drawer_list);
        // Drawer row 5 is share and row 6 is about; the test depends on these positions.
        phone.tapRow(drawer, 5);
        Intent chooser = phone.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("اشتراک از طریق", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real send intent in EXTRA_INTENT, so its fields are checked
        // there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("شارژ سریع و آسان\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\ninstagram.com/topupapp"));

        phone.tapRow(drawer, 6);
        // Robolectric only records started activities, so the About screen is launched by hand
        // from the recorded intent.
        phone.start(phone.nextStarted());
        assertTrue(phone.describe(), phone.describe().contains("fragment: AboutFragment"));
        // The version shown is the same one the store is reset to after each update test.
        assertTrue(phone.texts().containsAll(Arrays.asList("2.7.5", app.getString(R.string.about_text))));
        // Each About button, the action its intent must have and the data string it must carry;
        // email uses SENDTO, the others VIEW.
        Object[][] buttons = {
                {R.id.btn_call_support, Intent.ACTION_VIEW, "tel:+10000000000"},
                {R.id.btn_website, Intent.ACTION_VIEW, "https://www.company.example"},
                {R.id.btn_telegram, Intent.ACTION_VIEW, "https://t.me/companyapp"},
                {R.id.btn_instagram, Intent.ACTION_VIEW, "https://instagram.com/companyapp"},
                {R.id.btn_send_email, Intent.ACTION_SENDTO, "mailto:info@company.example"},
        };
        for (Object[] button : buttons) {
            phone.tap((int) button[0]);
            Intent sent = phone.nextStarted();
            assertEquals(button[1], sent.getAction());
            assertEquals(button[2], sent.getDataString());
        }
        phone.tap(R.id.btn_back);
        // Back finishes the About activity instead of navigating inside it.
        assertTrue(phone.current().isFinishing());
    }

    @Test
    public void anUpdateIsDownloadedAndHandedToTheInstaller() throws IOException {
        Dialog update = updateDialog();
        Button install = update.findViewById(R.id.App_install);
        TextView progress = update.findViewById(R.id.progress);

        // The first click, without storage permission, only requests it under code 102 and must
        // queue no download.
        install.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(phone.current()).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant the same button enqueues exactly one request, then shows a downloading
        // label and disables itself.
        install.performClick();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(DeviceDownloadManager.last);
        assertEquals("https://updates.example/app555.apk", download.getUri().toString());
        File apk = new File(download.getDestination().getPath());
        assertTrue(apk.getPath(), apk.getPath().endsWith("/555/app555.apk"));
        assertEquals("در حال دانلود...", install.getText().toString());
        assertFalse(install.isEnabled());

        // the download server answers, sends half of the file, then the rest
        DeviceDownloadManager.progress(download, DownloadManager.STATUS_RUNNING, 2_000_000, 4_000_000);
        phone.waitUntil(() -> progress.getText().toString().equals("در حال دانلود بروزرسانی\n50%"));
        // A file must exist at the download destination before the download is marked successful,
        // so the install step has something to open.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        DeviceDownloadManager.progress(download, DownloadManager.STATUS_SUCCESSFUL, 4_000_000, 4_000_000);
        phone.waitUntil(() -> progress.getText().toString().equals("در حال دانلود بروزرسانی\n100%"));

        // the archive carries this app's package name and signature
        PackageManager pm = app.getPackageManager();
        // The installed package and the archive share one Signature array, so a comparison of
        // their signatures matches.
        Signature[] signatures = {new Signature("30820122300d")};
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        // setPackageArchiveInfo makes the package manager report this PackageInfo for the
        // downloaded file's path.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // The completion broadcast carries the download id; idling delivers it before the dialog
        // and the installer intent are checked.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
        Intent installer = phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://ir.fenvimex.fileprovider/downloads/app555.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI rather than a file path, so the read-permission grant
        // flag must be set.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedUpdateDownloadEndsItsProgressLoop() throws InterruptedException {
        ShadowDownloadManager.ShadowRequest download = downloadAQuarter();

        DeviceDownloadManager.progress(download, DownloadManager.STATUS_FAILED, 1_000_000, 4_000_000);
        // 100 ms lets the loop see the failed status. Each query sleeps 5 ms, so a loop still
        // polling would raise the count during the next 200 ms.
        Thread.sleep(100);
        int queried = DeviceDownloadManager.queries.get();
        Thread.sleep(200);
        assertEquals(queried, DeviceDownloadManager.queries.get());
    }

    @Test
    public void aDownloadTheUserCancelsEndsItsProgressLoopWithoutACrash() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions in the app's background loop reach the default handler, not the test thread,
        // so they are collected there and checked.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ShadowDownloadManager.ShadowRequest download = downloadAQuarter();

            // the notification's cancel removes the download
            app.getSystemService(DownloadManager.class).remove(download.getId());
            Thread.sleep(200);
            assertEquals(List.of(), crashes);
        } finally {
            // The previous handler is put back even if the assertion fails, so other tests keep
            // normal crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void theUpdateDialogIsShownOnceWhenTheHomeScreenResumes() {
        Dialog update = updateDialog();
        // The store's second release argument shows up in this preference once the home screen has
        // fetched it; waiting on it means the first fetch is done.
        phone.waitUntil(() -> PrefsHelper.getInt2(app, "mciPackageInternetVersion", 0) == 1);
        update.findViewById(R.id.App_install).performClick();
        // the storage permission prompt pauses the home screen, and answering it resumes it
        Phone.server().store().release("2.8.0", 2);
        try {
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            system.callActivityOnPause(phone.current());
            system.callActivityOnResume(phone.current());
            phone.waitUntil(() -> PrefsHelper.getInt2(app, "mciPackageInternetVersion", 0) == 2);
        } finally {
            Phone.server().store().release("2.7.5", 1);
        }
        // Exactly one update dialog may be showing after the resume, not a second one on top of
        // the first.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.App_install) != null).count());
    }

    @Test
    public void aRotatedScreenKeepsWhatWasTyped() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("container", "register")).setup();
        ((EditText) screen.get().findViewById(R.id.et_phone_number)).setText("09121234567");
        // recreate destroys and rebuilds the activity, so the number must come back from saved
        // state.
        screen.recreate();
        assertEquals("09121234567", ((EditText) screen.get().findViewById(R.id.et_phone_number)).getText().toString());
    }

    /** The home screen's update dialog for a newer version. */
    /** Starts the update's download from its dialog and lets it reach 25% on the screen. */
    private ShadowDownloadManager.ShadowRequest downloadAQuarter() {
        // The grant comes first, so the first install click enqueues straight away instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog update = updateDialog();
        TextView progress = update.findViewById(R.id.progress);
        update.findViewById(R.id.App_install).performClick();
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(DeviceDownloadManager.last);
        // 1,000,000 of 4,000,000 bytes is the 25% the progress text must reach.
        DeviceDownloadManager.progress(download, DownloadManager.STATUS_RUNNING, 1_000_000, 4_000_000);
        phone.waitUntil(() -> progress.getText().toString().equals("در حال دانلود بروزرسانی\n25%"));
        return download;
    }

    private Dialog updateDialog() {
        // The store announces a newer release only while the home screen opens. The finally block
        // restores the old release even if the wait fails, so later tests see no update.
        Phone.server().store().release("2.8.0", 1);
        try {
            openHome();
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Phone.server().store().release("2.7.5", 1);
        }
        // This assumes the latest dialog shown is the update dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theBankDeclinesADepositAndTheAppShowsEachResult() throws IOException {
        phone.start(BaseActivity.class, "register");
        phone.register("09129000005");
        phone.start(BaseActivity.class, "jib");
        phone.tap(R.id.charge);
        // The amount dialog is picked out as the one holding a fee field.
        Dialog amount = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.fee) != null).findFirst().get();
        ((EditText) amount.findViewById(R.id.fee)).setText("2500000");
        amount.findViewById(R.id.buttonSubmit).performClick();
        Intent browser = phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Submitting opens the browser on the test server's send-to-bank address instead of paying
        // inside the app.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(Phone.server().url() + "AllService/SendToBank?"));

        // the browser opens the bank page, which has no card to take and sends it back declined
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the link back into the
        // app, can be read directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri back = Uri.parse(page.getHeaderField("Location"));
        assertEquals("failed", back.getQueryParameter("status"));
        assertEquals("2500000", back.getQueryParameter("amount"));

        Intent link = new Intent(Intent.ACTION_VIEW, back).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable link against the manifest must land on MainActivity, the same
        // way a browser would open it.
        ResolveInfo opens = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), opens.activityInfo.name);
        // A decline shows the failure message with the close icon.
        assertResult(link.setClassName(app, opens.activityInfo.name),
                "افزایش موجودی جیب ناموفق بود. در صورت کسر مبلغ طی 72 ساعت به حساب شما بازگردانده خواهد شد.", R.drawable.close_round);

        assertResult(resultLink("success"), "افزایش موجودی جیب شما با موفقیت انجام شد.", R.drawable.success_icon);
        assertResult(resultLink("notcreated"), "مشکلی در ثبت نام شما پیش آمده است. لطفا دوباره تلاش نمایید.", R.drawable.close_round);
        assertResult(resultLink("created"), "حساب پیمان شما با موفقیت ایجاد شد.", R.drawable.success_icon);
    }

    private Intent resultLink(String status) {
        // The link names MainActivity explicitly, so it starts without intent resolution.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("app555://result?status=" + status)).setClass(app, MainActivity.class);
    }

    private void assertResult(Intent link, String message, int icon) {
        Activity main = phone.start(link);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(message, ((TextView) result.findViewById(R.id.textView_dialog)).getText().toString());
        ImageView image = result.findViewById(R.id.imageView);
        // getCreatedFromResId tells which drawable resource the dialog's image was loaded from.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(main instanceof MainActivity);
    }

    /**
     * DownloadManager as a device has it: a queued download is pending and its size unknown (-1)
     * until the download server answers (the test plays that server), and its columns are read
     * with any getter (Robolectric's own cursor answers getInt only for the status).
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {

        /**
         * The last enqueued request, read by tests to drive its progress; it is static and is
         * overwritten by each enqueue.
         */
        static DownloadManager.Request last;
        /**
         * Counts every query call across all tests; it is never reset, so only differences are
         * meaningful.
         */
        static final AtomicInteger queries = new AtomicInteger();

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // Every method locks ShadowDownloadManager.class, because the app's loop queries from
            // a background thread while the test changes the download.
            synchronized (ShadowDownloadManager.class) {
                long id = super.enqueue(request);
                last = request;
                // A new download starts pending with size -1, so the app sees an unknown size
                // until progress is called.
                progress(Shadow.extract(request), DownloadManager.STATUS_PENDING, 0, -1);
                return id;
            }
        }

        /**
         * Rows with every column readable by any getter, as a device's download database gives
         * them; like the call to the system's download provider, a query takes a few milliseconds.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The count rises even if the query fails later, so any polling attempt is visible.
            queries.incrementAndGet();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
            synchronized (ShadowDownloadManager.class) {
                String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES};
                MatrixCursor rows = new MatrixCursor(columns);
                // The parent's rows are copied into a MatrixCursor so every column can be read
                // with any getter, and the parent cursor is closed. A removed download gives an
                // empty cursor.
                try (Cursor found = super.query(query)) {
                    while (found.moveToNext()) {
                        rows.addRow(new Object[]{found.getLong(found.getColumnIndex(columns[0])), found.getInt(found.getColumnIndex(columns[1])),
                                found.getLong(found.getColumnIndex(columns[2])), found.getLong(found.getColumnIndex(columns[3]))});
                    }
                }
                return rows;
            }
        }

        static void progress(ShadowRequest download, int status, long bytes, long total) {
            synchronized (ShadowDownloadManager.class) {
                // All three values change under one lock, so a concurrent query never sees the
                // bytes of one update with the status of another.
                download.setBytesSoFar(bytes);
                download.setTotalSize(total);
                download.setStatus(status);
            }
        }
    }
}
