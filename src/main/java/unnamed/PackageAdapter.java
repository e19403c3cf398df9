/*
 * Shows a list of RtlPackage items as cards and turns a tap on a card into a prepaid charge screen
 * for that package. Binding fills each card's title, a validity label chosen from the two package
 * ids, and the fare formatted with a rial suffix and a VAT note. A tap first picks the receiver
 * number. It is taken from the shared phone field after a format check or, when the
 * "not_registered" preference is true, from the stored "originalNumber". The tap then replaces the
 * main_fragment container with a PrepaidChargeFragment carrying the package fields. The host
 * activity must be an AppCompatActivity because the fragment transaction casts it.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;
import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {


    /**
     * Highest adapter position that has played the entry animation. Starting at -1 lets position 0
     * animate on its first bind, and scrolling back up never replays it.
     */
    private int lastAnimatedPosition = -1;
    private EditText phoneInput;
    private final List<RtlPackage> packages;
    private final Activity activity;

    /**
     * The list is kept by reference and read at bind and click time, so later changes to it need a
     * notify call to reach the screen.
     */
    public PackageAdapter(List<RtlPackage> packages, Activity activity, EditText phoneInput) {
        this.packages = packages;
        this.activity = activity;
        this.phoneInput = phoneInput;
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card the parent's layout params while
        // leaving it to RecyclerView to add the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_card, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, final int position) {

        holder.titleView.setText(packages.get(position).getTitle());
        // A packageId of 0 decides the label whatever the secondary id is. Ids (0, 7) give the
        // first label, (5, 0) the second, and (5, 7) the combined one.
        if (packages.get(position).getPackageId() == 0)
            holder.validityView.setText("دائمی");
        else if (packages.get(position).getSecondaryPackageId() == 0)
            holder.validityView.setText("اعتباری");
        else holder.validityView.setText("دائمی/اعتباری");

        final int backgroundColor = getBackgroundColor();
        holder.backgroundLayout.setBackgroundColor(backgroundColor);
        // Groups digits in thousands using the default locale's symbols. For example, 1500000
        // becomes "1,500,000" before the rial suffix. Only getFare() is shown; getTotal() is
        // passed on in openChargeScreen.
        String desc = new DecimalFormat("###,###,###").format(packages.get(position).getFare()) + " " + activity.getString(R.string.rial);

        String desc2 = desc + "\n+\n9% مالیات بر ارزش افزوده";
        holder.descriptionView.setText(desc2);

        // The test is strictly greater, so API 21 itself skips the animation and only API 22 and
        // up run it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            runEntryAnimation(holder.itemView, position);
    }

    private void runEntryAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_for_card));
            lastAnimatedPosition = position;
        }
    }

    private int getBackgroundColor() {
        return ContextCompat.getColor(activity, R.color.yellow);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Inner rather than static so that clicks can read the adapter's list, activity and phone
     * field.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView descriptionView;
        TextView validityView;
        ConstraintLayout backgroundLayout;

        PackageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.packageTitle);
            descriptionView = itemView.findViewById(R.id.packageDescription);
            validityView = itemView.findViewById(R.id.packageValidity);
            backgroundLayout = itemView.findViewById(R.id.layout_background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            boolean notRegistered = PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false);

            if (!notRegistered) {
                // The number is read at click time and must be exactly 11 characters starting with
                // "09". A 10-character entry fails the length test and only sets an error on the
                // field, with no navigation.
                if (phoneInput.getText().toString().length() != 11 || !isMobileNumber(phoneInput.getText().toString()))
                    phoneInput.setError(activity.getString(R.string.verify_error_mobileNumberError));
                else {
                    openChargeScreen(phoneInput.getText().toString());
                }
            } else {
                // With the flag set, the stored number goes through without the format check. An
                // absent value gives "".
                openChargeScreen(PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", ""));
            }
        }

        private boolean isMobileNumber(String phone) {
            return phone.startsWith("09");
        }

        private void openChargeScreen(String phone) {

            // The position is taken before notifyDataSetChanged, since after that call
            // RecyclerView may report NO_POSITION until the next layout.
            int selectedPosition = getAdapterPosition();
            PackageAdapter.this.notifyDataSetChanged();

            PrepaidChargeFragment prepaidChargeFragment = new PrepaidChargeFragment();

            Bundle args = new Bundle();

            // Ids are sent as strings by concatenation, while period and rowInPeriod stay ints.
            args.putString("packageId", "" + packages.get(selectedPosition).getPackageId());
            args.putString("packageId2", "" + packages.get(selectedPosition).getSecondaryPackageId());
            args.putInt("period", packages.get(selectedPosition).getPeriod());
            args.putInt("rowInPeriod", packages.get(selectedPosition).getRowInPeriod());

            args.putString("packageName", packages.get(selectedPosition).getTitle());
            // The fare and the total travel under separate keys, both as decimal strings.
            args.putString("realAmountValue", String.valueOf(packages.get(selectedPosition).getFare()));
            args.putString("amountValue", String.valueOf(packages.get(selectedPosition).getTotal()));

            args.putString("receiverNumber", phone);

            args.putInt("typeCharge", 45);
            prepaidChargeFragment.setArguments(args);

            FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            // The same tag names the fragment and the back stack entry, so Back pops the charge
            // screen and restores the previous fragment in main_fragment.
            fragmentTransaction.replace(R.id.main_fragment, prepaidChargeFragment, activity.getString(R.string.prepaid_charge_fragment_tag));
            fragmentTransaction.addToBackStack(activity.getString(R.string.prepaid_charge_fragment_tag));
            fragmentTransaction.commit();
        }
    }
}
