/*
 * Hosts three package tabs under a bottom navigation bar and titles the header according to the
 * packageType argument. Each tab selection pops the activity's whole back stack and replaces the
 * R.id.frame container with a new picker fragment whose arguments carry the same packageType.
 * Selecting the first tab inside onCreateView opens that tab's fragment as soon as this view is
 * built, and the back arrow finishes the hosting activity.
 */
package unnamed;

import android.os.Bundle;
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

public class PackageTabsFragment extends Fragment {

    private View rootView;
    private String packageType;

    /**
     * Returns an instance without arguments, so packageType stays null unless setArguments is
     * called before the view is created.
     */
    public static PackageTabsFragment newInstance() {
        PackageTabsFragment f = new PackageTabsFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_package_tab, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            packageType = bundle.getString("packageType");
        }

        BottomNavigationView navigation = rootView.findViewById(R.id.navigation);
        // A null tint list lets each menu icon keep its own colors instead of one shared tint.
        navigation.setItemIconTintList(null);
        navigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
        // The listener is attached first, so this selection runs onNavigationItemSelected and
        // opens the first tab right away.
        navigation.setSelectedItemId(R.id.nvi_tab);

        setupPackageHeader();

        return rootView;
    }

    private boolean onNavigationItemSelected(MenuItem item) {

        // Returning true marks the tapped item as selected; an unknown id returns false and keeps
        // the current selection.
        switch (item.getItemId()) {

            case R.id.nvi_tab:
                openContactPickerFragment();
                return true;

            case R.id.nvi_tab2:
                openContactPickerTabFragment();
                return true;

            case R.id.nvi_tab3:
                openContactPickerTabTwoFragment();
                return true;

        }
        return false;
    }

    private void openContactPickerFragment() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // Clears every back stack entry so no earlier screen stays stacked behind the new tab.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment newFragment = new ContactPickerFragment();
        Bundle bundle = new Bundle();
        // Each picker fragment reads this key in its own onCreateView.
        bundle.putString("packageType", packageType);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in R.id.frame, so one tab fragment is shown at a
        // time; commit is applied asynchronously by the fragment manager.
        transaction.replace(R.id.frame, newFragment);
        transaction.commit();
    }

    private void openContactPickerTabFragment() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment newFragment = new ContactPickerTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("packageType", packageType);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, newFragment);
        transaction.commit();
    }

    private void openContactPickerTabTwoFragment() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment newFragment = new ContactPickerTabTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("packageType", packageType);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, newFragment);
        transaction.commit();
    }

    private void setupPackageHeader() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView imgBack = rootView.findViewById(R.id.imgBack);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);

        // Only "call", "tdd" and "internet" set a title; any other value leaves the layout's own
        // title text.
        switch (packageType) {

            case "call":
                txtTitle.setText("خرید بسته مکالمه");
                break;

            case "tdd":
                txtTitle.setText("خرید بسته TD-LTE");
                break;

            case "internet":
                txtTitle.setText("خرید بسته اینترنت");
                break;
        }

        // The back arrow finishes the whole hosting activity instead of popping a fragment.
        imgBack.setOnClickListener(v -> closeActivity(activity, v));
    }

    private static void closeActivity(AppCompatActivity activity, View v) {
        activity.finish();
    }

}
