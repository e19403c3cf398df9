/*
 * Hosts the charge screens behind a bottom navigation bar and swaps the chosen screen into
 * R.id.homeFrame. onCreateView copies the arguments into fields and picks the starting tab from
 * operatorNumber. The listener is installed only after that, so the explicit show call, not the
 * listener, loads the first screen. Each tab method clears the activity's back stack and builds
 * the same argument bundle. Switching tabs therefore hands the shortcut number, amount and
 * prediction values to whichever screen is shown.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;

public class ChargeTabsFragment extends Fragment {

    private boolean fromShortcut = false, predictionBuy = false, voteExist = false;
    private String chargeNumber;
    /**
     * operatorNumber only chooses the starting tab; 0 from missing arguments falls back to the
     * first one.
     */
    private int chargeAmount, operatorNumber, weekNumber = 0, gameAmount = 0 , vote = 0;
    private long resultId = 0;
    private View rootView;

    public static ChargeTabsFragment newInstance() {
        return new ChargeTabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tabs_of_charge_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromShortcut = bundle.getBoolean("fromShortcut");
            chargeNumber = bundle.getString("chargeNumber");
            chargeAmount = bundle.getInt("widgetChargeAmount");
            operatorNumber = bundle.getInt("operatorNumber");
            predictionBuy = bundle.getBoolean("predictionBuy");
            // Prediction values are read only for a prediction buy and otherwise stay 0 when
            // forwarded.
            if (predictionBuy) {
                vote = bundle.getInt("vote");
                resultId = bundle.getLong("resultId");
                voteExist = bundle.getBoolean("voteExist");
                weekNumber = bundle.getInt("weekNumber");
                gameAmount = bundle.getInt("gameAmount");
            }
        }
        BottomNavigationView navigation = rootView. findViewById(R.id.navigation12);
        // A null tint list leaves the menu icons in their own colours instead of the default tint.
        navigation.setItemIconTintList(null);
        // 1, 2 and 3 map to the three pages and any other value opens the first page, so the
        // highlighted item and the loaded screen always agree.
        switch (operatorNumber) {
            case 1:
                navigation.setSelectedItemId(R.id.page_1);
                showFirstTab();
                break;
            case 2:
                navigation.setSelectedItemId(R.id.page_2);
                showSecondTab();
                break;
            case 3:
                navigation.setSelectedItemId(R.id.page_3);
                showThirdTab();
                break;
            default:
                navigation.setSelectedItemId(R.id.page_1);
                showFirstTab();
        }
        navigation.setOnNavigationItemSelectedListener(this::selectTab);
        setupCloseButton();

        return rootView;

    }

    /**
     * Returning true marks the item as selected; an unknown id returns false and leaves the
     * current screen.
     */
    private boolean selectTab(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.page_1:
                showFirstTab();
                return true;
            case R.id.page_2:
                showSecondTab();
                return true;
            case R.id.page_3:
                showThirdTab();
                return true;
        }
        return false;
    }

    private void showFirstTab() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // Popping with a null name and the inclusive flag removes every back stack entry, for
        // example the "payment" entry added by ChargeAmountFragment, before the new screen
        // replaces the frame.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ChargeAmountFragment chargeAmount = new ChargeAmountFragment();
        Bundle data = new Bundle();
        data.putBoolean("fromShortcut", fromShortcut);
        // The amount goes under the key widgetChargeAmount, which is the key ChargeAmountFragment
        // reads.
        data.putInt("widgetChargeAmount", this.chargeAmount);
        data.putString("chargeNumber", chargeNumber);
        data.putBoolean("predictionBuy", predictionBuy);
        data.putInt("vote", vote);
        data.putLong("resultId", resultId);
        data.putBoolean("voteExist", voteExist);
        data.putInt("weekNumber", weekNumber);
        data.putInt("gameAmount", gameAmount);
        chargeAmount.setArguments(data);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.homeFrame, chargeAmount);
        transaction.commit();
    }

    private void showSecondTab() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        QuickChargeFragment quickChargeFragment = new QuickChargeFragment();
        Bundle data = new Bundle();
        data.putBoolean("fromShortcut", fromShortcut);
        data.putInt("widgetChargeAmount", this.chargeAmount);
        data.putString("chargeNumber", chargeNumber);
        data.putBoolean("predictionBuy", predictionBuy);
        data.putInt("vote", vote);
        data.putLong("resultId", resultId);
        data.putBoolean("voteExist", voteExist);
        data.putInt("weekNumber", weekNumber);
        data.putInt("gameAmount", gameAmount);
        quickChargeFragment.setArguments(data);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.homeFrame, quickChargeFragment);
        transaction.commit();
    }

    private void showThirdTab() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ContactPaymentFragment contactPaymentFragment = new ContactPaymentFragment();
        Bundle data = new Bundle();
        data.putBoolean("fromShortcut", fromShortcut);
        data.putInt("widgetChargeAmount", this.chargeAmount);
        data.putString("chargeNumber", chargeNumber);
        data.putBoolean("predictionBuy", predictionBuy);
        data.putInt("vote", vote);
        data.putLong("resultId", resultId);
        data.putBoolean("voteExist", voteExist);
        data.putInt("weekNumber", weekNumber);
        data.putInt("gameAmount", gameAmount);
        contactPaymentFragment.setArguments(data);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.homeFrame, contactPaymentFragment);
        transaction.commit();
    }

    private void setupCloseButton() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView button = rootView.findViewById(R.id.close_btn4);
        TextView title = rootView.findViewById(R.id.title_txt);
        // The title is set in code, so it is the same for all three tabs.
        title.setText("شارژ سیم کارت");
        button.setOnClickListener(view -> closeActivity(activity, view));
    }

    /**
     * Finishing the host activity closes every tab at once, not just the current screen.
     */
    private static void closeActivity(AppCompatActivity activity, View view) {

        activity.finish();

    }

}
