/*
 * Runs the `Launch` test through JUnit from a plain `main` and turns the result into the process
 * exit code: 0 when every test passed, 1 otherwise. Failure traces go to standard error and the
 * described screen goes to standard output.
 */
package ir.fenvimex.app555;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server stand-in, runs the app in Robolectric from its
 * launcher and prints the screen it lands on.
 */
public final class AppStart {

    public static void main(String[] args) {
        // `runClasses` collects failures instead of throwing, so the loop below is the only place
        // they are reported.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Needs the Robolectric runner so that `Phone` runs against a simulated Android environment;
     * `main` supplies the runner through JUnit.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Phone phone = new Phone();
            phone.launch();
            System.out.println(phone.describe());
        }
    }
}
