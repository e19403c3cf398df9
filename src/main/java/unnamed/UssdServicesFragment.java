/*
 * Shows a list of USSD codes for one mobile operator, chosen by the "operatorName" fragment
 * argument. onCreateView inflates the layout. initList then reads the argument, lets one of three
 * loaders fill the shared services list, and hands that list to an OperatorAdapter on the
 * RecyclerView. setupHeader then sets the title and wires the back button. Each loader empties
 * services before adding its entries, and each entry carries a display title, a number with "#"
 * percent-encoded, and a description holding the raw code.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;

import java.util.ArrayList;
import java.util.List;

public class UssdServicesFragment extends Fragment {

    /**
     * Returns a fragment with no arguments. The caller must attach a Bundle with an "operatorName"
     * string before the view is created, or initList has no name to switch on.
     */
    public static UssdServicesFragment newInstance() {
        return new UssdServicesFragment();
    }

    private String operatorName;
    private View rootView;
    /**
     * Shared by the loaders and the adapter. The list lives as long as the fragment, so a
     * recreated view reuses it; each loader clears it first so entries are not doubled.
     */
    private List<UssdCode> services = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ussd_services, container, false);
        // initList and setupHeader both look up views inside rootView, so they must run after the
        // inflate above.
        initList();
        setupHeader();

        return rootView;
    }

    private void initList() {

        // Without arguments operatorName keeps its previous value, which is null on a fresh
        // fragment.
        Bundle bundle = getArguments();

        if (bundle != null) {
            operatorName = bundle.getString("operatorName");
        }

        // The view's context must be an AppCompatActivity, or this cast throws ClassCastException;
        // setupHeader makes the same cast.
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_operators);
        // use a linear layout manager
        rv.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // Switching on a null String throws NullPointerException, so a missing name fails here. A
        // name outside the three cases loads nothing and leaves services as it was, which is empty
        // on first use.
        switch (operatorName) {
            case "RIGHTEL":
                loadRightelServices();
                break;
            case "MTN":
                loadMtnServices();
                break;
            case "MCI":
                loadMciServices();
                break;
        }

        // The adapter receives this same list object along with the operator name, so it shows
        // whatever the chosen loader put there.
        OperatorAdapter mAdapter = new OperatorAdapter(context, services, operatorName);
        rv.setAdapter(mAdapter);
    }

    /**
     * Needs rootView from onCreateView; the header title is a fixed string, whatever the operator.
     */
    private void setupHeader() {
        /* Setup Header */
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        final ImageView btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        final TextView headerNameTv = (TextView) rootView.findViewById(R.id.header_name);
        headerNameTv.setText("خدمات اپراتوری");

        // The listener captures the activity found above rather than the fragment.
        btnBack.setOnClickListener(v -> closeActivity(context, v));
    }

    /**
     * The clicked view is ignored. Finishing the host activity closes this fragment along with it.
     */
    private static void closeActivity(AppCompatActivity activity, View view) {
        activity.finish();
    }

    /**
     * Rebuilds services as ten Rightel entries.
     */
    private void loadRightelServices() {
        services.clear();

        UssdCode ussd1 = new UssdCode();
        ussd1.setTitle("تنظیمات سرویس های دوستان و خانواده، تماس های از دست رفته و گزارش تماس");
        // Uri.encode turns "#" into "%23", so the number becomes "*130%23". A bare "#" inside a
        // URI would start a fragment, so the encoded form keeps the whole code intact. The
        // description keeps "*130#" for display.
        ussd1.setNumber("*130" + Uri.encode("#"));
        ussd1.setDescription("*130#");

        UssdCode ussd2 = new UssdCode();
        ussd2.setTitle("سرویس انتقال اعتبار");
        ussd2.setNumber("*133" + Uri.encode("#"));
        ussd2.setDescription("*133#");

        UssdCode ussd3 = new UssdCode();
        ussd3.setTitle("مشاهده صورتحساب و اعتبار");
        ussd3.setNumber("*140" + Uri.encode("#"));
        ussd3.setDescription("*140#");

        UssdCode ussd4 = new UssdCode();
        ussd4.setTitle("افزایش اعتبار");
        ussd4.setNumber("*141" + Uri.encode("#"));
        ussd4.setDescription("*141#");

        UssdCode ussd5 = new UssdCode();
        ussd5.setTitle("درخواست بسته (اینترنت، پیام کوتاه)");
        ussd5.setNumber("*142" + Uri.encode("#"));
        ussd5.setDescription("*142#");

        UssdCode ussd6 = new UssdCode();
        ussd6.setTitle("گزارش حساب و گزارش بسته های موجود");
        ussd6.setNumber("*144" + Uri.encode("#"));
        ussd6.setDescription("*144#");

        UssdCode ussd7 = new UssdCode();
        ussd7.setTitle("افزایش اعتبار از طریق شارژ شورانگیز");
        ussd7.setNumber("*145" + Uri.encode("#"));
        ussd7.setDescription("*145#");

        UssdCode ussd8 = new UssdCode();
        ussd8.setTitle("مشاهده شارژ شورانگیز");
        ussd8.setNumber("*146" + Uri.encode("#"));
        ussd8.setDescription("*146#");

        UssdCode ussd9 = new UssdCode();
        ussd9.setTitle("استعلام شماره سیم کارت");
        ussd9.setNumber("*211" + Uri.encode("#"));
        ussd9.setDescription("*211#");

        UssdCode ussd10 = new UssdCode();
        ussd10.setTitle("سرویس رومینگ بین المللی");
        ussd10.setNumber("*210" + Uri.encode("#"));
        ussd10.setDescription("*210#");

        // Entries are not added in creation order: ussd1 (*130#) goes last, so the list runs
        // *133#, *140#, *141#, *142#, *144#, *145#, *146#, *211#, *210#, *130#.
        services.add(ussd2);
        services.add(ussd3);
        services.add(ussd4);
        services.add(ussd5);
        services.add(ussd6);
        services.add(ussd7);
        services.add(ussd8);
        services.add(ussd9);
        services.add(ussd10);
        services.add(ussd1);

    }

    /**
     * Rebuilds services as twelve MTN entries, added in creation order. Every code starts with
     * *555 and picks a menu path after it, for example *555*4*5*1#.
     */
    private void loadMtnServices() {
        services.clear();

        UssdCode ussd1 = new UssdCode();
        ussd1.setTitle("اطلاع از باقیمانده حساب");
        // Same pattern as the other loaders: the number ends in "%23", while the description keeps
        // the raw "#" for showing to the user.
        ussd1.setNumber("*555*1*2" + Uri.encode("#"));
        ussd1.setDescription("*555*1*2#");

        UssdCode ussd2 = new UssdCode();
        ussd2.setTitle("اطلاع از باقیمانده بسته اینترنت");
        ussd2.setNumber("*555*1*4" + Uri.encode("#"));
        ussd2.setDescription("*555*1*4#");

        UssdCode ussd3 = new UssdCode();
        ussd3.setTitle("بسته ترکیبی من");
        ussd3.setNumber("*555*5*5" + Uri.encode("#"));
        ussd3.setDescription("*555*5*5#");

        UssdCode ussd4 = new UssdCode();
        ussd4.setTitle("موجودی کارت");
        ussd4.setNumber("*555*1*2" + Uri.encode("#"));
        ussd4.setDescription("*555*1*2#");

        UssdCode ussd5 = new UssdCode();
        ussd5.setTitle("فعال سازی پیام گیری صوتی");
        ussd5.setNumber("*555*4*5*1" + Uri.encode("#"));
        ussd5.setDescription("*555*4*5*1#");

        UssdCode ussd6 = new UssdCode();
        ussd6.setTitle("فعال سازی پیام های ناموفق");
        ussd6.setNumber("*555*4*5*2" + Uri.encode("#"));
        ussd6.setDescription("*555*4*5*2#");

        UssdCode ussd7 = new UssdCode();
        ussd7.setTitle("حذف تمامی خدمات پیام گیر");
        ussd7.setNumber("*555*4*5*3" + Uri.encode("#"));
        ussd7.setDescription("*555*4*5*3#");

        UssdCode ussd8 = new UssdCode();
        ussd8.setTitle("درخواست تنظیمات MMS");
        ussd8.setNumber("*555*4*1" + Uri.encode("#"));
        ussd8.setDescription("*555*4*1#");

        UssdCode ussd9 = new UssdCode();
        ussd9.setTitle("درخواست تنظیمات اینترنت");
        ussd9.setNumber("*555*4*2" + Uri.encode("#"));
        ussd9.setDescription("*555*4*2#");

        UssdCode ussd10 = new UssdCode();
        ussd10.setTitle("تبدیل سیم کارت اعتباری به دائمی");
        ussd10.setNumber("*555*1*9" + Uri.encode("#"));
        ussd10.setDescription("*555*1*9#");

        UssdCode ussd11 = new UssdCode();
        ussd11.setTitle("طرح تعرفه اعتباری");
        ussd11.setNumber("*555*3" + Uri.encode("#"));
        ussd11.setDescription("*555*3#");

        UssdCode ussd12 = new UssdCode();
        ussd12.setTitle("طرح تعرفه فعلی");
        ussd12.setNumber("*555*3*8" + Uri.encode("#"));
        ussd12.setDescription("*555*3*8#");

        services.add(ussd1);
        services.add(ussd2);
        services.add(ussd3);
        services.add(ussd4);
        services.add(ussd5);
        services.add(ussd6);
        services.add(ussd7);
        services.add(ussd8);
        services.add(ussd9);
        services.add(ussd10);
        services.add(ussd11);
        services.add(ussd12);

    }

    /**
     * Rebuilds services as eleven MCI entries, added in creation order. Every code starts with *10
     * except ussd4, which uses *100*0#.
     */
    private void loadMciServices() {
        services.clear();

        UssdCode ussd1 = new UssdCode();
        ussd1.setTitle("قبض پایان دوره");
        ussd1.setNumber("*10*111" + Uri.encode("#"));
        ussd1.setDescription("*10*111#");

        UssdCode ussd2 = new UssdCode();
        ussd2.setTitle("قبض میان دوره");
        ussd2.setNumber("*10*112" + Uri.encode("#"));
        ussd2.setDescription("*10*112#");

        UssdCode ussd3 = new UssdCode();
        ussd3.setTitle("اطلاع از باقیمانده حساب");
        ussd3.setNumber("*10*121" + Uri.encode("#"));
        ussd3.setDescription("*10*121#");

        UssdCode ussd4 = new UssdCode();
        ussd4.setTitle("اطلاع از باقیمانده بسته اینترنت");
        // Unlike its neighbours this code has *100 as its prefix. The number is therefore
        // "*100*0%23" and the description "*100*0#".
        ussd4.setNumber("*100*0" + Uri.encode("#"));
        ussd4.setDescription("*100*0#");

        UssdCode ussd5 = new UssdCode();
        ussd5.setTitle("درخواست عدم چاپ قبض");
        ussd5.setNumber("*10*114" + Uri.encode("#"));
        ussd5.setDescription("*10*114#");

        UssdCode ussd6 = new UssdCode();
        ussd6.setTitle("خدمات غیر حضوری");
        ussd6.setNumber("*10*21" + Uri.encode("#"));
        ussd6.setDescription("*10*21#");

        UssdCode ussd7 = new UssdCode();
        ussd7.setTitle("آوای انتظار");
        ussd7.setNumber("*10*22" + Uri.encode("#"));
        ussd7.setDescription("*10*22#");

        UssdCode ussd8 = new UssdCode();
        ussd8.setTitle("خدمات مکالمه");
        ussd8.setNumber("*10*24" + Uri.encode("#"));
        ussd8.setDescription("*10*24#");

        UssdCode ussd9 = new UssdCode();
        ussd9.setTitle("بسته های مکالمه");
        ussd9.setNumber("*10*33" + Uri.encode("#"));
        ussd9.setDescription("*10*33#");

        UssdCode ussd10 = new UssdCode();
        ussd10.setTitle("هدیه روز تولد");
        ussd10.setNumber("*10*41" + Uri.encode("#"));
        ussd10.setDescription("*10*41#");

        UssdCode ussd11 = new UssdCode();
        ussd11.setTitle("هدیه شتاب در پرداخت");
        ussd11.setNumber("*10*1151" + Uri.encode("#"));
        ussd11.setDescription("*10*1151#");

        services.add(ussd1);
        services.add(ussd2);
        services.add(ussd3);
        services.add(ussd4);
        services.add(ussd5);
        services.add(ussd6);
        services.add(ussd7);
        services.add(ussd8);
        services.add(ussd9);
        services.add(ussd10);
        services.add(ussd11);
    }
}
