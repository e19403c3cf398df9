/*
 * Lists internet packages from the local database under three tabs, each tab reading its own
 * period list and package list. onCreateView sets the header, then builds the lists and tabs only
 * if both phone-state and call permissions are already granted; otherwise it requests them with
 * code 102. setupViews picks the starting tab from the subscriber ID prefix, highlights it and
 * loads its periods. Tab clicks and period clicks both go through the shared selectedTab field.
 * loadCategories and loadItems use it to choose the database query and the adapter type.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.List;

public class ProductsFragment extends Fragment {
    View rootView;
    private RecyclerView internetList;
    private ConstraintLayout tab1Layout;
    private ConstraintLayout tab2Layout;
    /**
     * Holds 1, 2 or 3 once a tab is chosen; stays 0 while no prefix has matched and no tab has
     * been clicked.
     */
    private int selectedTab;
    private ConstraintLayout tab3Layout;
    private RecyclerView categoryGrid;

    public ProductsFragment() {
        // Required empty public constructor
    }


    /**
     * Creates the fragment with no arguments bundle.
     */
    public static ProductsFragment newInstance() {
        ProductsFragment fragment = new ProductsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        setupHeader();

        // Both permissions must be granted; if either is missing, the recycler views and tab
        // fields stay unset.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
            setupViews();
        } else {
            String permissions[] = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
            // The result is delivered to the activity's permission callback; within this class
            // setupViews is called only from the granted branch above.
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    102);
        }
        return rootView;
    }

    private void setupViews() {
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        internetList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        internetList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        categoryGrid = (RecyclerView) rootView.findViewById(R.id.categoryGrid);
        // Periods are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        categoryGrid.setLayoutManager(gridLayoutManager);

        tab1Layout = (ConstraintLayout) rootView.findViewById(R.id.tab1Layout);
        tab3Layout = (ConstraintLayout) rootView.findViewById(R.id.tab3Layout);
        tab2Layout = (ConstraintLayout) rootView.findViewById(R.id.tab2Layout);

        String subscriberId = GC.getInstance().getSubscriberId();

        // The prefix decides the initial tab. If none of the three matches, no tab is highlighted
        // and nothing loads until a tab is tapped.
        if (subscriberId.startsWith("43211")) {
            selectedTab = 1;

            tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

            loadCategories();
        } else if (subscriberId.startsWith("43235")) {
            selectedTab = 2;

            tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

            loadCategories();
        } else if (subscriberId.startsWith("43220")) {
            selectedTab = 3;

            tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

            loadCategories();
        }

        // Listeners are attached whichever prefix matched, so tapping a tab always works.
        tab1Layout.setOnClickListener(
                view -> selectTab1(activity, view));

        tab2Layout.setOnClickListener(
                view -> selectTab2(activity, view));

        tab3Layout.setOnClickListener(
                view -> selectTab3(activity, view));
    }

    /**
     * Highlights tab 1 in the primary color and resets the others to the accent color. It then
     * sets selectedTab before loadCategories, which reads it.
     */
    private void selectTab1(AppCompatActivity activity, View view) {
        tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

        selectedTab = 1;

        loadCategories();
    }

    /**
     * Same as selectTab1 with tab 2 highlighted.
     */
    private void selectTab2(AppCompatActivity activity, View view) {
        tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

        selectedTab = 2;

        loadCategories();
    }

    /**
     * Same as selectTab1 with tab 3 highlighted.
     */
    private void selectTab3(AppCompatActivity activity, View view) {
        tab1Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        tab2Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        tab3Layout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

        selectedTab = 3;

        loadCategories();
    }

    /**
     * Rebuilds the period grid for the current tab and shows period 1's items straight away. Each
     * tab reads its own operator's periods.
     */
    private void loadCategories() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // A new database helper is created on every call.
        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
        List categories;
        if (selectedTab == 2) {
            categories = db.getMtnPeriods();
        } else if (selectedTab == 3) {
            categories = db.getRtlPeriods();
        } else {
            // Tab 1 and any other value, including 0, read the Mci periods.
            categories = db.getMciPeriods();
        }

        // Items for period 1 are loaded before the grid's adapter is replaced, so both lists
        // switch together on a tab change.
        loadItems(1);

        // The adapter also receives selectedTab; its click callback's period, not the position,
        // decides which items load.
        PeriodAdapter adapter = new PeriodAdapter(activity, categories, selectedTab, (view, position, period) -> {
            onCategoryClick(view, position, period);
        });
        categoryGrid.setAdapter(adapter);
    }

    private void onCategoryClick(View view, int position, int period) {
        // The grid position is ignored; only the period value is passed on.
        loadItems(period);
    }


    /**
     * Tab 1 uses loadMciItems, tab 2 loadMtnItems and tab 3 loadRtlItems. Any other
     * value, including the unset 0, falls back to loadMtnItems.
     */
    private void loadItems(int period) {
        if (selectedTab == 2) {
            loadMtnItems(period);
        } else if (selectedTab == 1) {
            loadMciItems(period);
        } else if (selectedTab == 3) {
            loadRtlItems(period);
        } else {
            loadMtnItems(period);
        }
    }

    private void setupHeader() {
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ImageView backArrow = (ImageView) rootView.findViewById(R.id.backImageView);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.titleText);

        headerTitle.setText("خرید بسته اینترنت");
        // Back here finishes the whole activity rather than popping a fragment.
        backArrow.setOnClickListener(view -> closeActivity(activity, view));
    }

    private static void closeActivity(AppCompatActivity activity, View view) {
        activity.finish();
    }

    private void loadMciItems(int period) {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
        List<MciPackage> mciPackages;
        // Only packages of type "internet" for the given period are fetched.
        mciPackages = db.getMciPackages(period, "internet");

        // On an empty result a snackbar shows and the previous adapter is left in place.
        if (mciPackages.size() == 0) {
            GC.getInstance().showSnackbar(activity, rootView.getContext().getString(R.string.no_services));

        } else {

            // Each operator's package list gets its own adapter class; the third argument is
            // passed as null.
            SimPackageAdapter simPackageAdapter = new SimPackageAdapter(mciPackages, activity, null);
            internetList.setAdapter(simPackageAdapter);
        }
    }

    private void loadMtnItems(int period) {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
        List<MtnPackage> mtnPackages;
        mtnPackages = db.getMtnPackages(period, "internet");

        // Same empty handling as loadMciItems: the old list stays visible.
        if (mtnPackages.size() == 0) {
            GC.getInstance().showSnackbar(activity, rootView.getContext().getString(R.string.no_services));

        } else {

            // A new adapter replaces the list's contents whenever packages were found.
            DataPackageAdapter dataPackageAdapter = new DataPackageAdapter(mtnPackages, activity, null);
            internetList.setAdapter(dataPackageAdapter);
        }
    }

    private void loadRtlItems(int period) {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());
        List<RtlPackage> rtlPackages;
        rtlPackages = db.getRtlPackages(period, "internet");

        // Same empty handling as loadMciItems: the old list stays visible.
        if (rtlPackages.size() == 0) {
            GC.getInstance().showSnackbar(activity, rootView.getContext().getString(R.string.no_services));

        } else {

            // Tab 3's packages are shown through PackageAdapter.
            PackageAdapter packageAdapter = new PackageAdapter(rtlPackages, activity, null);
            internetList.setAdapter(packageAdapter);
        }
    }

}
