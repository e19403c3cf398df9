/*
 * Builds an about screen that shows a fixed version string and an about text, and wires five
 * contact buttons plus a back button. onCreateView inflates the layout and stores it in rootView,
 * then looks up the views and attaches click handlers. Each contact handler hands a URI to the
 * system through an implicit intent, and the back button finishes the hosting activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;

public class AboutFragment extends Fragment {

    /**
     * The screen shows this value as is in txt_application_version, so the displayed version
     * changes only when this constant is edited.
     */
    private static final String APPLICATION_VERSION = "2.7.5";

    /**
     * Assigned in onCreateView before setupBackButton runs, because that method finds its views
     * through it.
     */
    private View rootView;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        setupBackButton();
        ImageView      btnCallSupport = rootView.findViewById(R.id.btn_call_support),
                       btnSendEmail   = rootView.findViewById(R.id.btn_send_email);
        ImageView      btnTelegram    = rootView.findViewById(R.id.btn_telegram),
                       btnInstagram   = rootView.findViewById(R.id.btn_instagram),
                       btnWebsite     = rootView.findViewById(R.id.btn_website);

        // Each method reference fits View.OnClickListener, so every handler receives the clicked
        // view as its parameter.
        btnCallSupport.setOnClickListener(this::callSupport);
        btnWebsite.setOnClickListener(this::openWebsite);
        btnTelegram.setOnClickListener(this::openTelegram);
        btnInstagram.setOnClickListener(this::openInstagram);
        btnSendEmail.setOnClickListener(this::sendEmail);

        TextView        txtApplicationVersion = rootView.findViewById(R.id.txt_application_version);
        TextView        txtTheInformation       = rootView.findViewById(R.id.txt_the_information);
        txtTheInformation.setText(getResources().getString(R.string.about_text));
        txtApplicationVersion.setText(APPLICATION_VERSION);

        return rootView;
    }

    private void callSupport(View view){
        // An ACTION_VIEW intent on a tel URI opens the dialer with the number filled in, and the
        // user still places the call. startActivity throws ActivityNotFoundException when no app
        // can handle the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+10000000000"));
        startActivity(intent);
    }

    private void openWebsite(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example"));
        startActivity(intent);
    }

    private void openTelegram(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/companyapp"));
        startActivity(intent);
    }

    private void openInstagram(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/companyapp"));
        startActivity(intent);
    }

    private void sendEmail(View view){
        // ACTION_SENDTO with a mailto URI limits the choice to apps that send a message to that
        // address.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:info@company.example"));
        startActivity(intent);
    }

    private void setupBackButton() {
        // The cast requires the view's context to be an AppCompatActivity; any other host raises
        // ClassCastException here.
        AppCompatActivity activity  = (AppCompatActivity) rootView.getContext();
        ImageView      btnBack  = rootView.findViewById(R.id.btn_back);
        TextView       txtTitle = rootView.findViewById(R.id.txt_toolbar_title);
        txtTitle.setText(getString(R.string.title_activity_about));
        // Finishes the whole hosting activity rather than popping this fragment off a back stack.
        btnBack.setOnClickListener(v -> closeActivity(activity, v));
    }

    private static void closeActivity(AppCompatActivity activity, View view) {
        activity.finish();
    }

}
