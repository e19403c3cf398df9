/*
 * Phone drives the app the way a person using the phone would, using Robolectric, and the tests
 * call it to do so. One static AppServer is shared by every Phone in the JVM. Each Phone tracks
 * one current activity, which every view helper reads, so launch, start or signUp must run before
 * tap, type or text. settle moves the main looper's clock forward and opens each activity that was
 * asked for meanwhile. waitUntil polls on the wall clock instead, because server calls finish on
 * other threads in real time.
 */
package ir.fenvimex.app555;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.activity.MainActivity;
import ir.fenvimex.app555.activity.SplashActivity;
import unnamed.AppDatabaseHelper;
import unnamed.DualSimInfo;
import unnamed.PrefsHelper;
import unnamed.ServiceClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a phone would: starts the launcher activity, lets its timers
 * run, follows each activity it starts, and describes the screen that is showing.
 */
public final class Phone {

    /**
     * Shared by all Phone instances and tests in the JVM, so it is started at most once; server()
     * is synchronized to guard the lazy start.
     */
    private static AppServer server;
    /**
     * The activity every view helper acts on; it is null until launch or start, so tap, type or
     * text called earlier throws a NullPointerException.
     */
    private Activity current;

    /**
     * The server and its URL properties must exist before any activity reads them, and the static
     * singletons must be cleared before the app touches them again.
     */
    public Phone() {
        server();
        newProcess();
    }

    /**
     * The server stand-in, started once on a free loopback port; the app reaches it through the
     * service.url and bank.url settings.
     */
    public static synchronized AppServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port; url() afterwards carries the port
                // actually bound.
                server = new AppServer(0).start();
            } catch (IOException e) {
                // The checked IOException is rethrown unchecked so constructors and tests need no
                // throws clause.
                throw new IllegalStateException(e);
            }
            // The properties are set only after start, so they hold the real port, and only once,
            // because later calls find server non-null.
            System.setProperty("service.url", server.url());
            System.setProperty("bank.url", server.url());
        }
        return server;
    }

    /**
     * Each test runs as a new process, but Robolectric keeps static fields between tests: forgets
     * the database helper an earlier test's process left open and the SIM state it read.
     */
    public static void newProcess() {
        try {
            // Each class must declare a static field literally named instance; a missing field
            // throws NoSuchFieldException, which is reported below as an IllegalStateException.
            for (Class<?> type : new Class<?>[]{AppDatabaseHelper.class, DualSimInfo.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // The first argument is null because the field is static.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the launcher icon and returns the activity the app settles on. */
    public Activity launch() {
        // setup() takes the splash screen through create, start and resume; settle then follows
        // wherever its timers lead.
        current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return settle();
    }

    /** Starts an activity with the intent as the system would, then follows where it leads. */
    public Activity start(Intent intent) {
        current = open(intent);
        return settle();
    }

    /** Opens a screen of BaseActivity, as the app's own buttons do. */
    public Activity start(Class<? extends Activity> type, String container) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("container", container));
    }

    /** Lets the main thread's timers run and follows every activity started meanwhile. */
    public Activity settle() {
        // At most ten hops, each giving 3 seconds of looper time. For example, splash leading to
        // main takes two passes: the first finds MainActivity's intent and opens it, the second
        // finds nothing and returns main. A chain longer than ten stops at the tenth activity
        // unchecked.
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // getNextStartedActivity removes the intent from the shadow's queue, so each started
            // activity is opened only once.
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent without a component, such as an implicit pick or view, has no class to
            // build, so following stops there.
            if (next == null || next.getComponent() == null) {
                return current;
            }
            // The previous activity is neither finished nor destroyed; only the field moves on.
            current = open(next);
        }
        return current;
    }

    private static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread while the app's requests go to the server on other threads, until the
     * condition holds (ten seconds at most).
     */
    public void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the network threads the condition waits on do
        // not follow the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs only the tasks already due and never advances the looper clock, unlike
            // settle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows:\n" + describe());
            }
            try {
                // A short real sleep gives the background threads time to post their results; a
                // condition that already holds returns before any sleep.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Signs the number up on the register screen now showing, with the code the server sent by
     * "SMS", and returns the home screen that follows.
     */
    public Activity register(String number) {
        type(R.id.et_phone_number, number);
        tap(R.id.btn_continue);
        // The code field becomes visible only after the server has answered the continue request,
        // so reading the code before that point could find none.
        waitUntil(() -> current.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
        // The code is read from the server's store, so it must come after the request above
        // reached the server; typing it alone is expected to submit the form, since no tap
        // follows.
        type(R.id.et_code, server().store().signUpCode(number));
        // settle runs inside the condition so activities started after verification are opened on
        // each poll until the current one is MainActivity.
        waitUntil(() -> settle() instanceof MainActivity);
        return current;
    }

    /** Opens the register screen and signs the number up; returns the home screen that follows. */
    public Activity signUp(String number) {
        start(BaseActivity.class, "register");
        return register(number);
    }

    /** Pays amount into the signed-up user's wallet by a card that a test funds at the bank. */
    public void deposit(String number, long amount, String pan, String pin) {
        server().store().fundCard(pan, pin, amount);
        // Uses the password sign-up stored in preferences, falling back to "1", so deposit only
        // works after signUp on this Phone.
        String pass = PrefsHelper.getString2(RuntimeEnvironment.getApplication(), "password", "1");
        // blockingFirst waits on this thread for the call's answer, bypassing the UI.
        if (!ServiceClient.getInstance().increaseCredit(number, String.valueOf(amount), pan, pin, pass).blockingFirst().body().isPaid()) {
            throw new AssertionError("deposit not paid");
        }
    }

    /** Opens the payment of a 10,000-rial charge for the receiver from the charge screen's first tab. */
    public void openPayment(String receiver) {
        start(BaseActivity.class, "charge");
        type(R.id.number, receiver);
        tap(R.id.amount2ButtonLayout);
    }

    /** The text a view of the current screen shows. */
    public String text(int id) {
        // Searches the whole decor view, so views outside the content area, such as a snackbar's,
        // are found too; a missing id gives a NullPointerException and a non-text view a
        // ClassCastException.
        return text(current.getWindow().getDecorView(), id);
    }

    /** The text a view inside this one (a row, a dialog) shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a view of the current screen. */
    public void tap(int id) {
        View view = current.findViewById(id);
        if (view == null) {
            // The message names the id's resource entry and dumps the screen, so a failure shows
            // what was on screen instead.
            throw new AssertionError("no view " + current.getResources().getResourceEntryName(id) + "\n" + describe());
        }
        view.performClick();
        // performClick runs the listener at once; idle then runs whatever it posted that is
        // already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row `position` of a list that reacts to touches, as a finger would. */
    public void tapRow(View list, int position) {
        // getChildAt counts laid-out children, not adapter positions; the two agree only while the
        // list is scrolled to its top.
        View row = ((ViewGroup) list).getChildAt(position);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        // The touch point is the row's center in the list's own coordinates. For example, a row at
        // window y 400 in a list at window y 100 with height 100 gives y = 300 + 50 = 350.
        float x = at[0] - origin[0] + row.getWidth() / 2f;
        float y = at[1] - origin[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after down, well under the long-press timeout, so the list
        // treats it as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a contact button and answers the system picker with a contact of the AddressBook. */
    public void pickContact(int button, long contactId) {
        // Permissions are granted before the tap so the app takes the picker path without asking,
        // and AddressBook answers the contacts authority the app queries after the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        tap(button);
        Intent pick = shadowOf(current).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("not a contact pick: " + pick);
        }
        // The result carries a contacts content URI ending in the id; contact 7, for example,
        // gives …/contacts/7.
        shadowOf(current).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags row `position` of a list to the left as a finger would, and lets its animation end. */
    public void swipeLeft(View list, int position) {
        View row = ((ViewGroup) list).getChildAt(position);
        // getTop is already relative to the list, so unlike tapRow no window positions are needed.
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts at 90% of the width and ten moves of 8% each end it at 10%. With a width
        // of 1000, for example, down is at 900, the moves reach 820 through 100, and up is at 100
        // after 110 ms.
        float x = list.getWidth() * 0.9f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // Two seconds of looper time let the row's swipe animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The screen the last tap asked for: the next activity started, without opening it. */
    public Intent nextStarted() {
        // The intent is taken off the queue, so a later settle will not open it.
        return shadowOf(current).getNextStartedActivity();
    }

    /** Types into a text field of the current screen. */
    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
        // Idling lets text watchers' posted work run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity current() {
        return current;
    }

    /** The activity, the fragments it shows and every visible text, one per line. */
    public String describe() {
        StringBuilder out = new StringBuilder("activity: ").append(current.getClass().getSimpleName()).append('\n');
        if (current instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    out.append("fragment: ").append(fragment.getClass().getSimpleName()).append('\n');
                }
            }
        }
        // Fragments are listed before texts, and only visible fragments appear.
        for (String text : texts()) {
            out.append("text: ").append(text).append('\n');
        }
        return out.toString();
    }

    /** Texts of the views now shown, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Adds the non-empty texts shown in the view and its children, in layout order. */
    static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, so button labels and typed EditText contents appear as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
