/*
 * Builds the home menu, where each tile starts BaseActivity with a "container" extra naming the
 * screen to show, plus a packageType or operatorName extra where one screen serves several
 * choices. Many tiles first read the not_registered preference, which defaults to false, and send
 * the user to the register screen when it is true. Three tiles also check stored data and, when
 * there is none, post a snackbar notice to the main looper instead of opening their screen. The
 * active-package tile opens a bottom dialog whose three choices each open the package screen and
 * dismiss the dialog. campaignLayout is set in onCreateView and later targeted by the one-time
 * guide in onActivityCreated.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.squareup.picasso.Picasso;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.GC;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class HomeMenuFragment extends Fragment {
    View rootView;

    //views
    private ConstraintLayout campaignLayout;
    /**
     * Bound to the main looper, so the snackbar notices posted through it run on the UI thread
     * after the current click callback returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public static HomeMenuFragment newInstance() {
        return new HomeMenuFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_menu, container, false);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        // Built once per view and shared by the package tile, which shows it, and by its three
        // choice handlers, which dismiss it after starting their screen.
        Dialog packageDialog = new Dialog(activity);

        packageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the dialog layout's own drawing visible,
        // and the bottom-dialog style animates the window in and out.
        packageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        packageDialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        packageDialog.setContentView(R.layout.dialog_packages_type);
        ConstraintLayout internetPackageLayout = packageDialog.findViewById(R.id.package_dialog_l_internet);
        ConstraintLayout callPackageLayout = packageDialog.findViewById(R.id.package_dialog_l_call);
        ConstraintLayout tddPackageLayout = packageDialog.findViewById(R.id.package_dialog_l_tddLte);


        ConstraintLayout rechargeLayout = rootView.findViewById(R.id.main_l_charge);
        ConstraintLayout packageLayout = rootView.findViewById(R.id.main_l_activePackage);
        ConstraintLayout quickRechargeLayout = rootView.findViewById(R.id.main_l_recharge);
        ConstraintLayout repackageLayout = rootView.findViewById(R.id.main_l_packages);
        ConstraintLayout payBillItem = rootView.findViewById(R.id.main_l_payBill);
        ConstraintLayout payBillHistoryItem = rootView.findViewById(R.id.main_l_payBillReport);
        ImageView mciServiceView = rootView.findViewById(R.id.main_iv_mci);
        ImageView mtnServiceView = rootView.findViewById(R.id.main_iv_mtn);
        ImageView rightelServiceView = rootView.findViewById(R.id.main_iv_rightel);
        KenBurnsView headerImage = rootView.findViewById(R.id.main_iv_advertice);
        campaignLayout = rootView.findViewById(R.id.main_l_campaign);


        // Loads a remote header image into the KenBurnsView; tapping it opens the football screen
        // or registration.
        Picasso.with(activity).load("https://images.example/header_image.jpg").into(headerImage);
        headerImage.setOnClickListener(v -> openFootball(activity, v));

        rechargeLayout.setOnClickListener(v -> openCharge(activity, v));
        packageLayout.setOnClickListener(v -> openBotRegister(activity, packageDialog, v));
        internetPackageLayout.setOnClickListener(v -> openInternetPackage(activity, packageDialog, v));
        callPackageLayout.setOnClickListener(v -> openCallPackage(activity, packageDialog, v));
        tddPackageLayout.setOnClickListener(v -> openTddPackage(activity, packageDialog, v));
        campaignLayout.setOnClickListener(v -> openCampaign(activity, v));
        quickRechargeLayout.setOnClickListener(v -> openRecharge(activity, v));
        repackageLayout.setOnClickListener(v -> openRepackage(activity, v));
        mciServiceView.setOnClickListener(v -> openMciService(activity, v));
        mtnServiceView.setOnClickListener(v -> openMtnService(activity, v));
        rightelServiceView.setOnClickListener(v -> openRightelService(activity, v));
        payBillItem.setOnClickListener(v -> openPayBill(activity, v));
        payBillHistoryItem.setOnClickListener(v -> openPayBillReport(activity, v));

        return rootView;
    }

    private void openFootball(AppCompatActivity activity, View v) {
        // getBoolean2 defaults to false, so when the flag was never stored the user counts as
        // registered and goes to the football screen.
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "football"));
        } else {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
        }
    }

    private void openCharge(AppCompatActivity activity, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "charge"));
    }

    /**
     * For a registered user this only offers the package dialog; the bot-registration screen is
     * reached only when not_registered is true and both phone permissions are already granted.
     */
    private void openBotRegister(AppCompatActivity activity, Dialog packageDialog, View v) {
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            packageDialog.show();
        } else {
            if (ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "packageBotRegister"));
            } else {
                // The request goes through the activity with request code 102, so the result
                // reaches the activity's callback; nothing here opens the screen afterwards, so
                // the user taps the tile again once both permissions are granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 102);
            }
        }
    }

    /**
     * The three package handlers differ only in packageType: internet, call or tdd.
     */
    private void openInternetPackage(AppCompatActivity activity, Dialog packageDialog, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "package").putExtra("packageType", "internet"));
        packageDialog.dismiss();
    }

    private void openCallPackage(AppCompatActivity activity, Dialog packageDialog, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "package").putExtra("packageType", "call"));
        packageDialog.dismiss();
    }

    private void openTddPackage(AppCompatActivity activity, Dialog packageDialog, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "package").putExtra("packageType", "tdd"));
        packageDialog.dismiss();
    }

    private void openCampaign(AppCompatActivity activity, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "campaign"));
    }

    /**
     * Opens recharge only for a registered user with saved favorite charges; with none, a snackbar
     * explains why nothing opened.
     */
    private void openRecharge(AppCompatActivity activity, View v) {
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            if (AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).hasFavoriteCharges()) {
                startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "recharge"));
            } else {
                mainHandler.post(() -> {
                    showRechargeNotice(activity);
                });
            }
        } else {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
        }
    }

    /**
     * The three notice methods differ only in the string resource they show through the shared GC
     * snackbar helper.
     */
    private void showRechargeNotice(AppCompatActivity activity) {
        GC.getInstance().showSnackbar(activity, getString(R.string.no_fav_recharge_notice));
    }

    /**
     * Same gating as openRecharge, with favorite internet packs deciding between the repackage
     * screen and its notice.
     */
    private void openRepackage(AppCompatActivity activity, View v) {
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            if (AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).hasFavoriteInternetPacks()) {
                startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "repackage"));
            } else {
                mainHandler.post(() -> {
                    showRepackageNotice(activity);
                });
            }
        } else {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
        }
    }

    private void showRepackageNotice(AppCompatActivity activity) {
        GC.getInstance().showSnackbar(activity, getString(R.string.no_fav_repack_notice));
    }

    /**
     * The three operator-service tiles skip the registration check and differ only in
     * operatorName: MCI, MTN or RIGHTEL.
     */
    private void openMciService(AppCompatActivity activity, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "operatorService").putExtra("operatorName", "MCI"));
    }

    private void openMtnService(AppCompatActivity activity, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "operatorService").putExtra("operatorName", "MTN"));
    }

    private void openRightelService(AppCompatActivity activity, View v) {
        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "operatorService").putExtra("operatorName", "RIGHTEL"));
    }

    private void openPayBill(AppCompatActivity activity, View v) {
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "payBill"));
        } else {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
        }
    }

    /**
     * The report screen opens only when recent bills exist; an unregistered user is sent to
     * register before that check runs.
     */
    private void openPayBillReport(AppCompatActivity activity, View v) {
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            if (AppDatabaseHelper.getInstance(GC.getInstance().getAppContext()).hasRecentBills()) {
                startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "payBillReport"));
            } else {
                mainHandler.post(() -> {
                    showPayBillNotice(activity);
                });
            }
        } else {
            startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
        }
    }

    private void showPayBillNotice(AppCompatActivity activity) {
        GC.getInstance().showSnackbar(activity, getString(R.string.no_recent_pay_notice));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag defaults to false, so the guide on campaignLayout appears on the first run
        // only. campaignLayout is non-null here because onCreateView runs before
        // onActivityCreated.
        if (!PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "showCaseView", false)) {
            new GuideView.Builder(getContext())
                    .setTitle("جشنواره های 555")
                    .setContentText("برای اطلاع از جوایز 555 کلیک کنید")
                    .setDismissType(GuideView.DismissType.anywhere)
                    .setTargetView(campaignLayout)
                    .setContentTypeFace(GC.iranSansTypeface)
                    .setTitleTypeFace(GC.iranSansTypeface)
                    .setContentTextSize(15)
                    .setTitleTextSize(17)
                    .build()
                    .show();

            // The flag is stored right after show(), not on dismiss, so closing the app while the
            // guide is up still keeps it from returning.
            PrefsHelper.putBoolean(GC.getInstance().getAppContext(), "showCaseView", true);
        }
    }

}
