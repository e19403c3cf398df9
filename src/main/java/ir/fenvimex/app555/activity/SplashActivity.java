/*
 * Shows the splash layout briefly, then routes once by two stored flags. When introSeen is false
 * it goes to the tour; when the tour was seen and isFirst is true it goes to the register screen
 * in BaseActivity; otherwise it goes to MainActivity. Both flags are read in onCreate and captured
 * by the delayed task, so any change to them during the delay is not seen.
 */
package ir.fenvimex.app555.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import unnamed.PrefsHelper;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in a field initializer on the main thread, so its posted work runs on the main
     * looper. onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // With neither key stored, as on a fresh install, the defaults give isFirst true and
        // introSeen false, which routes to the tour.
        boolean isFirst = PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "isFirst", true);
        boolean introSeen = PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "introSeen", false);

        // Keeps the splash layout on screen for 1000 ms before routing; a splash closed sooner (back)
        // drops the routing in onDestroy.
        handler.postDelayed(() -> finishSplash(isFirst, introSeen), 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void finishSplash(boolean isFirst, boolean introSeen) {
        navigateNext(isFirst, introSeen);
        final Handler handler = new Handler();
        handler.postDelayed(this::finish, 300);
    }

    private void navigateNext(boolean isFirst, boolean introSeen) {
        if (introSeen) {
            if (isFirst) {
                startActivity(new Intent(this, BaseActivity.class).putExtra("container", "register"));
                // overridePendingTransition must come directly after startActivity or finish to
                // apply to that transition.
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.finish();
            }
        } else {
            Intent intent = new Intent(this, TourActivity.class);
            startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            this.finish();
        }
    }
}
