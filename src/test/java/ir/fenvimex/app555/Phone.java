package ir.fenvimex.app555;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.fenvimex.app555.activity.SplashActivity;
import unnamed.AppDatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a phone would: starts the launcher activity, lets its timers
 * run, follows each activity it starts, and describes the screen that is showing.
 */
public final class Phone {

    private Activity current;

    public Phone() {
        newProcess();
    }

    /**
     * Each test runs as a new process, but Robolectric keeps static fields between tests: forgets
     * the database helper that an earlier test's process left open.
     */
    public static void newProcess() {
        try {
            Field instance = AppDatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the launcher icon and returns the activity the app settles on. */
    public Activity launch() {
        current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return settle();
    }

    /** Starts an activity with the intent as the system would, then follows where it leads. */
    public Activity start(Intent intent) {
        current = open(intent);
        return settle();
    }

    /** Lets the main thread's timers run and follows every activity started meanwhile. */
    public Activity settle() {
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = open(next);
        }
        return current;
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
