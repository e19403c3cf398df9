/*
 * Drives the football prediction screens, the loyalty score and drawing codes, and the campaign
 * list end to end through Phone and the Store it serves. The helpers build on each other. openWeek
 * opens a tournament and one week's tab and returns that week's list. row scrolls one game into
 * view, and pick taps a result, then waits for the saved snackbar to appear and then vanish. Tests
 * that move the Store's football clock, or cut its connections, undo that in a finally block. That
 * way a failing assertion can't leave the Store shifted for whatever uses it next.
 */
package ir.fenvimex.app555;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import appserver.Store;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.activity.MainActivity;
import unnamed.MatchResultsFragment;
import unnamed.PrefsHelper;
import unnamed.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Football predictions, the loyalty score and drawings, and campaigns, against the server
 * stand-in. Its season (football.json) starts on 2025-01-15: weeks 1 and 2 are played, week 3's
 * games are open for voting (league: 301 پرسپولیس–سپاهان 3-1, 302 استقلال–فولاد 0-0, 303, 304, 305;
 * cup: 351), week 4 opens on the 20th.
 */
@RunWith(RobolectricTestRunner.class)
public class FootballTest {

    /**
     * Snackbar text that pick waits for after each accepted vote; waiting for it to vanish again
     * keeps the next pick from matching an old snackbar.
     */
    private static final String SAVED = "پیش بینی شما با موفقیت ثبت شد.";
    /**
     * Text shown when a vote or a game purchase is refused or can't reach the server; the outage
     * and too-late tests wait for it.
     */
    private static final String FAILED = "ثبت پیش بینی با خطا مواجه شد.";
    /**
     * The card the purchase tests fund through store.fundCard; paidCharge sends it undashed, while
     * the payment screen gets it typed with dashes.
     */
    private static final String CARD = "6037991122334455";

    private final Phone phone = new Phone();
    /**
     * Shared with the app through Phone.server(), so fundCard, outage and footballTimePasses here
     * change what the app's requests see.
     */
    private final Store store = Phone.server().store();

    /** On the football screen: opens the tournament in that row and the tab of that week; returns the week's list. */
    private RecyclerView openWeek(int tournamentRow, int week) {
        // The tournament list fills only after its request returns, so the tap waits for an
        // adapter and a settle before choosing a row.
        RecyclerView tournaments = phone.current().findViewById(R.id.recyclerView);
        phone.waitUntil(() -> tournaments.getAdapter() != null);
        phone.settle();
        phone.tapRow(tournaments, tournamentRow);
        // Child 0 of the TabLayout is its strip of tab views, so child week - 1 of that strip is
        // the tab for the week; the week pages exist only once the tabs do.
        TabLayout tabs = phone.current().findViewById(R.id.tabLayout);
        phone.waitUntil(() -> tabs.getTabCount() > 0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(week - 1).performClick();
        phone.settle();
        // Each week's list lives in its own MatchResultsFragment; page finds it by argument, and
        // the adapter appears only when that week's games have loaded.
        RecyclerView list = page(week).getView().findViewById(R.id.rvMatchResults);
        phone.waitUntil(() -> list.getAdapter() != null);
        phone.settle();
        return list;
    }

    /**
     * Starts a fresh football screen and takes tournament row 0, the league in every test here.
     */
    private RecyclerView openWeek(int week) {
        phone.start(BaseActivity.class, "football");
        return openWeek(0, week);
    }

    private MatchResultsFragment page(int week) {
        // The tournament screen is the fragment tagged "footballPrediction"; its child fragments
        // are the week pages, matched by their "tabNumber" argument.
        Fragment tournament = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentByTag("footballPrediction");
        for (Fragment fragment : tournament.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MatchResultsFragment && fragment.getArguments().getInt("tabNumber") == week) {
                return (MatchResultsFragment) fragment;
            }
        }
        // Reached when that week's tab was never opened, so its fragment was not created yet; the
        // screen description is added to the error.
        throw new AssertionError("no page for week " + week + "\n" + phone.describe());
    }

    /** The row of that game, scrolled into view. */
    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // scrolled and settled first; otherwise the holder is null and itemView throws.
        list.scrollToPosition(position);
        phone.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a button of a row. */
    private void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        // Runs the work the click posted on the main thread, without waiting for a network reply;
        // callers wait for the reply's text themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForText(String text) {
        phone.waitUntil(() -> phone.texts().contains(text));
    }

    /** Picks a result in a row and waits until the prediction is saved and its snackbar gone. */
    private void pick(View row, int choice) {
        // A vote takes effect as soon as a result button is tapped; no submit tap is needed.
        tapIn(row, choice);
        waitForText(SAVED);
        // Without this, the next pick's waitForText(SAVED) would succeed on the snackbar still
        // showing from this one.
        snackbarGone(SAVED);
    }

    /** Lets the snackbar now showing time out. */
    private void snackbarGone(String text) {
        phone.settle();
        phone.waitUntil(() -> !phone.texts().contains(text));
    }

    private static boolean votingOpen(View row) {
        // All four of the row's controls must be enabled; a row with some enabled is neither open
        // nor closed, so both checks stay strict.
        return row.findViewById(R.id.home_win_tpc).isEnabled() && row.findViewById(R.id.draw_tpc).isEnabled()
                && row.findViewById(R.id.away_win_tpc).isEnabled() && row.findViewById(R.id.submit_button_tpc).isEnabled();
    }

    private static boolean votingClosed(View row) {
        return !row.findViewById(R.id.home_win_tpc).isEnabled() && !row.findViewById(R.id.draw_tpc).isEnabled()
                && !row.findViewById(R.id.away_win_tpc).isEnabled() && !row.findViewById(R.id.submit_button_tpc).isEnabled();
    }

    /** The dialog that shows once the server answered: the one holding that view. */
    private Dialog dialogWith(Dialog before, int id) {
        // The dialog showing before the action could still satisfy the wait, so the latest dialog
        // must differ from it; the view id tells the answer's dialog apart from a loading dialog.
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog weekScoreDialog(int week) {
        // Recorded before the tap, so dialogWith waits for the score dialog, not one left from
        // earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        page(week).getView().findViewById(R.id.fabScore).performClick();
        return dialogWith(before, R.id.txtMsg1);
    }

    /** A paid charge of the user's own number by a funded card; returns its transaction id. */
    private long paidCharge(String number, long amount) throws Exception {
        // Reads the password the sign-up stored, with "1" as the default when it is absent.
        String pass = PrefsHelper.getString2(phone.current(), "password", "1");
        // Calls the purchase API directly instead of going through the payment screen, with the
        // same number as sender and receiver, the funded card and its pin.
        String body = ServiceClient.getInstance().purchaseService(number, number, String.valueOf(amount), "3", "-1", "1", CARD, "1234", pass)
                .blockingFirst().body();
        // The reply's "res" array holds "1" at index 0 on success and the transaction id at index
        // 3, which setUserPrediction later takes to pay for a game.
        JSONArray res = new JSONObject(body).getJSONArray("res");
        assertEquals("1", res.getString(0));
        return Long.parseLong(res.getString(3));
    }

    @Test
    public void tournamentsWeeksAndAWeeksGamesFromTheHomeScreen() {
        phone.signUp("09127000001");
        // Set before MainActivity starts, as in every test that opens the home screen.
        PrefsHelper.putBoolean(phone.current(), "showCaseView", true);
        phone.start(new Intent(phone.current(), MainActivity.class));
        // The home screen's banner image opens the football tournament list.
        phone.tap(R.id.main_iv_advertice);
        phone.settle();
        RecyclerView tournaments = phone.current().findViewById(R.id.recyclerView);
        phone.waitUntil(() -> tournaments.getAdapter() != null);
        phone.settle();
        assertTrue(phone.texts().containsAll(Arrays.asList("دسته بندی بازی ها", "لیگ برتر خلیج فارس", "جام حذفی")));

        RecyclerView played = openWeek(0, 1);
        TabLayout tabs = phone.current().findViewById(R.id.tabLayout);
        // The season shown has four weeks, one tab each, labelled by number.
        assertEquals(4, tabs.getTabCount());
        assertEquals("هفته 1", tabs.getTabAt(0).getText().toString());
        assertEquals("هفته 4", tabs.getTabAt(3).getText().toString());
        // Week 1 has three games; row 0 was played 2-1 and never voted on, so it shows "-" as
        // status, 0 points and no open controls.
        assertEquals(3, played.getAdapter().getItemCount());
        View derby = row(played, 0);
        assertEquals("پرسپولیس", Phone.text(derby, R.id.first_team_name_tpc));
        assertEquals("استقلال", Phone.text(derby, R.id.second_team_name_tpc));
        assertEquals("2", Phone.text(derby, R.id.first_score_tpc));
        assertEquals("1", Phone.text(derby, R.id.second_score_tpc));
        assertEquals("-", Phone.text(derby, R.id.status_tpc));
        assertEquals("0", Phone.text(derby, R.id.points_tpc));
        // The date field starts with the kick-off time and two spaces, with the day after that.
        assertTrue(Phone.text(derby, R.id.match_date_tpc).startsWith("16:00:00  "));
        assertTrue(votingClosed(derby));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Clicking tab index 2 creates week 3's page, which page(3) then finds.
        phone.settle();
        RecyclerView open = page(3).getView().findViewById(R.id.rvMatchResults);
        phone.waitUntil(() -> open.getAdapter() != null);
        assertEquals(5, open.getAdapter().getItemCount());
        View next = row(open, 0);
        assertEquals("پرسپولیس", Phone.text(next, R.id.first_team_name_tpc));
        // A game not played yet shows an empty score and "-" instead of points, and its voting
        // controls are enabled.
        assertEquals("", Phone.text(next, R.id.first_score_tpc));
        assertEquals("-", Phone.text(next, R.id.points_tpc));
        assertTrue(votingOpen(next));

        // Back returns from the weeks to the tournament list, so openWeek can choose the cup in
        // row 1.
        phone.current().onBackPressed();
        phone.settle();
        RecyclerView cup = openWeek(1, 3);
        assertEquals(1, cup.getAdapter().getItemCount());
        assertEquals("ذوب آهن", Phone.text(row(cup, 0), R.id.first_team_name_tpc));
    }

    @Test
    public void aPredictionIsMadeAndChanged() {
        phone.signUp("09127000002");
        RecyclerView week = openWeek(3);
        // The first pick creates the vote; the second, on the same row, changes it.
        pick(row(week, 0), R.id.home_win_tpc);

        pick(row(week, 0), R.id.draw_tpc);

        // Reopening reloads from the server, so the checked draw and its status text show that the
        // change was stored, not only drawn locally.
        week = openWeek(3);
        View game = row(week, 0);
        assertEquals("تساوی", Phone.text(game, R.id.status_tpc));
        assertTrue(((RadioButton) game.findViewById(R.id.draw_tpc)).isChecked());
        assertTrue(votingOpen(game));
        // Row 1 was never voted on, so its status stays "-".
        assertEquals("-", Phone.text(row(week, 1), R.id.status_tpc));
    }

    @Test
    public void aChangedPredictionStaysWhenItsRowComesBack() {
        phone.signUp("09127000012");
        pick(row(openWeek(3), 0), R.id.home_win_tpc);
        // reopened: the vote comes from the server, and the change is an edit of it
        RecyclerView week = openWeek(3);
        // Reopened after the first vote, this tap edits the vote the server already holds rather
        // than creating one.
        pick(row(week, 0), R.id.draw_tpc);
        // scrolled to the last games and back, as a finger would
        week.scrollBy(0, 2000);
        phone.settle();
        View game = row(week, 0);
        assertTrue(((RadioButton) game.findViewById(R.id.draw_tpc)).isChecked());
        assertEquals("تساوی", Phone.text(game, R.id.status_tpc));
    }

    @Test
    public void aNetworkOutageLeavesNoLoadingDialogOnTheWeek() {
        phone.signUp("09127000013");
        phone.start(BaseActivity.class, "football");
        // Only week 1 is opened while the network is up, so week 4 must load during the outage.
        openWeek(0, 1);
        networkDown(() -> {
            // the later weeks load only now
            TabLayout tabs = phone.current().findViewById(R.id.tabLayout);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
            phone.settle();
            noDialogShowing();
        });

        RecyclerView week = openWeek(3);
        // A vote made before the outage, so the first failing tap below edits an existing vote.
        pick(row(week, 0), R.id.home_win_tpc);
        networkDown(() -> {
            // a changed pick, a new pick, a purchase and the week's score
            tapIn(row(week, 0), R.id.draw_tpc);
            waitForText(FAILED);
            noDialogShowing();
            // The failure snackbar must go before the next tap, or waitForText(FAILED) would pass
            // on the old one.
            snackbarGone(FAILED);
            tapIn(row(week, 1), R.id.home_win_tpc);
            waitForText(FAILED);
            noDialogShowing();
            // Tapping the buy button fails without a snackbar being awaited; only the lack of a
            // dialog is checked.
            tapIn(row(week, 2), R.id.submit_button_tpc);
            noDialogShowing();
            page(3).getView().findViewById(R.id.fabScore).performClick();
            noDialogShowing();
        });
    }

    /** Runs the steps while the server drops every connection, as when the network is down. */
    private void networkDown(Runnable steps) {
        // Every request fails while outage is on; finally turns it off even when a step throws, so
        // later steps and tests reach the server again.
        store.outage(true);
        try {
            steps.run();
        } finally {
            store.outage(false);
        }
    }

    /** Waits until no loading or other dialog is left on screen. */
    private void noDialogShowing() {
        // Looks at every dialog shown so far, not just the latest, so a loading dialog hidden
        // behind a newer one still fails the wait.
        phone.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void votingOutsideTheOpenWindowIsRefused() {
        phone.signUp("09127000004");
        RecyclerView week = openWeek(3);
        View early = row(week, 0);
        assertTrue(votingOpen(early));
        // Three days later row 0's game has kicked off and has a score, row 4's is still ahead,
        // and week 4 is not open yet.
        store.footballTimePasses(Duration.ofDays(3));
        try {
            // the screen still shows the window open, but the game kicked off meanwhile
            tapIn(early, R.id.home_win_tpc);
            waitForText(FAILED);

            week = openWeek(3);
            assertTrue(votingClosed(row(week, 0)));
            assertEquals("3", Phone.text(row(week, 0), R.id.first_score_tpc));
            assertTrue(votingOpen(row(week, 4)));
            RecyclerView future = openWeek(4);
            assertTrue(votingClosed(row(future, 0)));
        } finally {
            // Moves the clock back by the same amount, so the season is where the other tests
            // expect it.
            store.footballTimePasses(Duration.ofDays(-3));
        }
    }

    @Test
    public void theWeeksScoreWaitsForTheWeekToFinish() {
        phone.signUp("09127000003");
        RecyclerView week = openWeek(3);
        pick(row(week, 0), R.id.home_win_tpc);
        pick(row(week, 1), R.id.away_win_tpc);

        // Before week 3 is over, the score dialog shows the not-finished message instead of a
        // score.
        Dialog unfinished = weekScoreDialog(3);
        assertEquals("هفته 3 لیگ برتر هنوز به اتمام نرسیده است.", Phone.text(unfinished.findViewById(android.R.id.content), R.id.txtMsg1));
        unfinished.dismiss();

        // Seven days on, every week 3 game has a result, so points are awarded.
        store.footballTimePasses(Duration.ofDays(7));
        try {
            week = openWeek(3);
            View right = row(week, 0);
            assertEquals("3", Phone.text(right, R.id.first_score_tpc));
            assertEquals("برد تیم پرسپولیس", Phone.text(right, R.id.status_tpc));
            // Row 0's home-win pick matches the 3-1 result and earns 5; row 1's away-win pick
            // against a 0-0 draw shows 2; the unpicked row 2 earns 0.
            assertEquals("5", Phone.text(right, R.id.points_tpc));
            View wrong = row(week, 1);
            assertEquals("برد تیم فولاد", Phone.text(wrong, R.id.status_tpc));
            assertEquals("2", Phone.text(wrong, R.id.points_tpc));
            assertEquals("0", Phone.text(row(week, 2), R.id.points_tpc));

            Dialog score = weekScoreDialog(3);
            View content = score.findViewById(android.R.id.content);
            assertEquals("امتیاز هفته 3 شما:", Phone.text(content, R.id.txtMsg1));
            // The week's score is the sum of its rows: 5 + 2 + 0 = 7.
            assertEquals("7", Phone.text(content, R.id.txtScore));
            score.dismiss();

            // the points earned, in rials, are the user's points on the home screen
            homeShowsPoints("7,000");
        } finally {
            store.footballTimePasses(Duration.ofDays(-7));
        }
    }

    @Test
    public void pointsEarnedByRightPicksPayACharge() {
        phone.signUp("09127000011");
        // Funds the card with 100,000, so both payments below can be traced in its balance.
        store.fundCard(CARD, "1234", 100_000);
        RecyclerView week = openWeek(3);
        pick(row(week, 0), R.id.home_win_tpc);
        pick(row(week, 1), R.id.draw_tpc);
        pick(row(week, 2), R.id.away_win_tpc);

        store.footballTimePasses(Duration.ofDays(7));
        try {
            // Three picks that match the results earn 5 points each: 15 points, shown as 15,000
            // rials.
            homeShowsPoints("15,000");
            // three right picks cover a 10,000-rial charge: no card is asked for
            phone.openPayment("09197000011");
            // With points enough for the charge, the payment screen hides the card number and pin
            // fields.
            phone.waitUntil(() -> !phone.current().findViewById(R.id.etNumber).isShown() && !phone.current().findViewById(R.id.etPassword).isShown());
            Dialog before = ShadowDialog.getLatestDialog();
            phone.tap(R.id.submit);
            assertTrue(Phone.text(dialogWith(before, R.id.textView_dialog).findViewById(android.R.id.content), R.id.textView_dialog).startsWith("خرید با موفقیت انجام شد"));
            // The card was not charged: points paid for it, leaving 15,000 − 10,000 = 5,000.
            assertEquals(100_000, store.cardBalance(CARD));
            homeShowsPoints("5,000");

            // what is left doesn't: the card pays
            phone.openPayment("09197000011");
            // The 5,000 left can't cover 10,000, so the card fields are shown this time.
            assertTrue(phone.current().findViewById(R.id.etNumber).isShown());
            phone.type(R.id.etNumber, "6037-9911-2233-4455");
            phone.type(R.id.etPassword, "1234");
            phone.tap(R.id.submit);
            // The card pays the full 10,000: 100,000 − 10,000 = 90,000, and the points stay at
            // 5,000.
            phone.waitUntil(() -> store.cardBalance(CARD) == 90_000);
            homeShowsPoints("5,000");
        } finally {
            store.footballTimePasses(Duration.ofDays(-7));
        }
    }

    private void homeShowsPoints(String points) {
        // MainActivity is started again so the point balance is requested afresh; the text has
        // comma grouping, as in "15,000".
        phone.start(new Intent(phone.current(), MainActivity.class));
        phone.waitUntil(() -> points.equals(((TextView) phone.current().findViewById(R.id.point_balance_text)).getText().toString()));
    }

    @Test
    public void aBoughtGameIsPaidByChargeAndRegistered() {
        phone.signUp("09127000005");
        store.fundCard(CARD, "1234", 100_000);
        RecyclerView week = openWeek(3);
        tapIn(row(week, 0), R.id.submit_button_tpc);
        // A one-element array lets the lambda keep the intent it took from nextStarted, which a
        // local variable can't be assigned from inside it.
        Intent[] started = new Intent[1];
        phone.waitUntil(() -> (started[0] = phone.nextStarted()) != null);
        Intent charge = started[0];
        // The buy button opens the charge screen in purchase mode, carrying the game's id 301, its
        // week 3, the game amount and whether a vote already exists.
        assertEquals("charge", charge.getStringExtra("container"));
        assertTrue(charge.getBooleanExtra("predictionBuy", false));
        assertEquals(4, charge.getIntExtra("vote", 0));
        assertFalse(charge.getBooleanExtra("voteExist", true));
        assertEquals(301L, charge.getLongExtra("resultId", 0));
        assertEquals(1000, charge.getIntExtra("gameAmount", 0));
        assertEquals(3, charge.getIntExtra("weekNumber", 0));

        Activity screen = phone.start(charge);
        // In this mode only the amount2 option is visible; the balance drop below, 100,000 to
        // 90,000, shows it charges 10,000.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.amount2ButtonLayout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.amount5ButtonLayout).getVisibility());
        phone.type(R.id.number, "09197000005");
        phone.tap(R.id.amount2ButtonLayout);
        phone.settle();
        phone.type(R.id.etNumber, "6037-9911-2233-4455");
        phone.type(R.id.etPassword, "1234");
        phone.tap(R.id.submit);
        // The charge screen finishes after a successful payment that registered the game.
        phone.waitUntil(screen::isFinishing);
        assertEquals(90_000, store.cardBalance(CARD));

        week = openWeek(3);
        View bought = row(week, 0);
        assertEquals("خرید بازی", Phone.text(bought, R.id.status_tpc));
        // A bought game shows the bought status and closes its voting controls, while row 1 stays
        // open.
        assertTrue(votingClosed(bought));
        assertTrue(votingOpen(row(week, 1)));
    }

    @Test
    public void aGameBoughtTooLateIsPaidButReportedNotRegistered() {
        phone.signUp("09127000008");
        store.fundCard(CARD, "1234", 100_000);
        tapIn(row(openWeek(3), 0), R.id.submit_button_tpc);
        Intent[] started = new Intent[1];
        phone.waitUntil(() -> (started[0] = phone.nextStarted()) != null);
        Activity screen = phone.start(started[0]);
        phone.type(R.id.number, "09197000008");
        phone.tap(R.id.amount2ButtonLayout);
        phone.settle();
        phone.type(R.id.etNumber, "6037-9911-2233-4455");
        phone.type(R.id.etPassword, "1234");
        // The clock moves after the form is filled but before submit, so the game has started when
        // the payment arrives.
        store.footballTimePasses(Duration.ofDays(3));
        try {
            // the game kicks off while the user pays for it
            phone.tap(R.id.submit);
            waitForText(FAILED);
            assertTrue(screen.isFinishing());
            // The charge still went through (100,000 − 10,000 = 90,000) even though the game was
            // refused, and the charge screen closes.
            assertEquals(90_000, store.cardBalance(CARD));
        } finally {
            store.footballTimePasses(Duration.ofDays(-3));
        }
    }

    @Test
    public void theWeeklyPurchaseLimitStopsAFourthGame() throws Exception {
        phone.signUp("09127000006");
        store.fundCard(CARD, "1234", 100_000);
        // The same stored password paidCharge uses, as a number, because setUserPrediction takes
        // it as a long.
        long pass = Long.parseLong(PrefsHelper.getString2(phone.current(), "password", "1"));
        // Games 301, 302 and 303 are each bought with their own paid 10,000 charge; every
        // registration must answer 201.
        for (long game : new long[]{301, 302, 303}) {
            long transId = paidCharge("09127000006", 10_000);
            // The user's number is passed as a long, so its leading zero is dropped.
            assertEquals(201, ServiceClient.getInstance().setUserPrediction(9127000006L, pass, game, 4, transId, 3).blockingFirst().code());
        }

        RecyclerView week = openWeek(3);
        assertEquals("خرید بازی", Phone.text(row(week, 2), R.id.status_tpc));
        // Row 3 is a fourth game in the same week: the limit message shows and no charge screen
        // starts.
        tapIn(row(week, 3), R.id.submit_button_tpc);
        waitForText("سقف خرید هفته شما به اتمام رسیده است.");
        assertNull(phone.nextStarted());
    }

    @Test
    public void theNewspaperAndLeagueTablePagesOpenInACustomTab() {
        phone.start(BaseActivity.class, "football");
        RecyclerView tournaments = phone.current().findViewById(R.id.recyclerView);
        phone.waitUntil(() -> tournaments.getAdapter() != null);
        phone.tap(R.id.fabNewspaper);
        // The newspaper button starts the web view container with a URL rather than opening a
        // browser itself.
        Intent newspaper = phone.nextStarted();
        assertEquals("webView", newspaper.getStringExtra("container"));
        assertTrue(newspaper.getStringExtra("url"), newspaper.getStringExtra("url")
                .matches("https://www\\.varzesh3\\.com/newspaper/KhabarVarzeshi/14\\d\\d-\\d{1,2}-\\d{1,2}/.+"));
        phone.tap(R.id.fabLeagueTable);
        Intent table = phone.nextStarted();
        assertEquals("webView", table.getStringExtra("container"));

        // a browser that serves Custom Tabs
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.example.browser";
        tabs.serviceInfo.name = "org.example.browser.Tabs";
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser"), tabs);

        for (Intent page : new Intent[]{newspaper, table}) {
            // built directly: the tab is started from a server reply, after the screen settled
            Activity web = Robolectric.buildActivity(BaseActivity.class, page).setup().get();
            phone.waitUntil(web::isFinishing);
            // The view intent is aimed at the registered browser and carries the Custom Tabs
            // session extra, which tells a tab launch apart from a plain browser intent.
            Intent view = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page.getStringExtra("url"), view.getDataString());
            assertEquals("org.example.browser", view.getPackage());
            assertTrue(view.hasExtra("android.support.customtabs.extra.SESSION"));
        }
    }

    @Test
    public void loyaltyScoreChanceAndDrawingCodes() throws Exception {
        phone.signUp("09127000007");
        store.fundCard(CARD, "1234", 100_000);
        // A 50,000-rial charge gives a loyalty score of 50 and a chance of 5 in the next asserts.
        paidCharge("09127000007", 50_000);

        phone.start(BaseActivity.class, "score");
        phone.waitUntil(() -> "50".equals(Phone.text(phone.current().getWindow().getDecorView(), R.id.score_tv_score)));
        assertEquals("5", Phone.text(phone.current().getWindow().getDecorView(), R.id.score_tv_chance));

        phone.tap(R.id.score_btn_MyDrawings);
        RecyclerView types = phone.current().findViewById(R.id.balanceList);
        phone.waitUntil(() -> types.getAdapter() != null);
        phone.settle();
        assertTrue(phone.texts().containsAll(Arrays.asList("کدهای قرعه کشی", "قرعه کشی خودرو", "قرعه کشی گوشی موبایل")));
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 0 of the drawing types is the car drawing; its dialog shows the user's codes as a
        // range.
        phone.tapRow(types, 0);
        View range = dialogWith(before, R.id.range_from).findViewById(android.R.id.content);
        assertEquals("قرعه کشی خودرو", Phone.text(range, R.id.title));
        long from = Long.parseLong(Phone.text(range, R.id.range_from));
        long to = Long.parseLong(Phone.text(range, R.id.range_to));
        assertTrue(from > 0);
        // The range holds exactly as many codes as the chance: from 11 to 15, say, counts 15 − 11
        // + 1 = 5.
        assertEquals(5, to - from + 1);
    }

    @Test
    public void activeCampaignsAndTheEmptyList() {
        phone.start(BaseActivity.class, "campaign");
        RecyclerView campaigns = phone.current().findViewById(R.id.mainListView);
        phone.waitUntil(() -> campaigns.getAdapter() != null);
        phone.settle();
        List<String> texts = phone.texts();
        assertTrue(texts.containsAll(Arrays.asList("جشنواره های 555", "جشنواره زمستانه ۵۵۵", "جشنواره پیش بینی لیگ",
                "بیشترین امتیاز پیش بینی هر هفته جایزه \"ویژه\" می گیرد")));
        // A campaign that has already ended is left out, and the empty notice is not shown while
        // active campaigns exist.
        assertFalse(texts.contains("جشنواره پاییزه ۵۵۵"));
        assertFalse(texts.contains(phone.current().getString(R.string.no_active_campaign)));

        // Sixty days later no campaign is active, so the list's empty view and its notice show.
        store.footballTimePasses(Duration.ofDays(60));
        try {
            phone.start(BaseActivity.class, "campaign");
            View empty = phone.current().findViewById(R.id.emptyView);
            phone.waitUntil(empty::isShown);
            assertTrue(phone.texts().contains(phone.current().getString(R.string.no_active_campaign)));
        } finally {
            store.footballTimePasses(Duration.ofDays(-60));
        }
    }
}
