/*
 * Lists packages as rows with a status label, alternating row colours and a price line, and opens
 * a charge screen when a row is tapped. onClick in the view holder picks the receiver number: the
 * typed number after an 11-character "09" prefix check, or the stored number when not_registered
 * is set. openChargeFragment packs the tapped package into a Bundle for a PrepaidChargeFragment
 * that replaces the main container. lastPosition makes each row slide in only the first time it
 * appears.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;
import java.util.List;

public class SimPackageAdapter extends RecyclerView.Adapter<SimPackageAdapter.SimPackageViewHolder> {

    private final List<MciPackage> items;
    private final Activity activity;
    /**
     * Read at tap time, so it holds whatever the user has typed when a row is tapped.
     */
    private EditText phoneInput;

    private int lastPosition = -1;

    public SimPackageAdapter(List<MciPackage> packages, Activity activity, EditText phoneInput) {
        this.items = packages;
        this.activity = activity;
        this.phoneInput = phoneInput;
    }

    @NonNull
    @Override
    public SimPackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_operator_package, parent, false);
        return new SimPackageViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SimPackageViewHolder holder, int position) {
        MciPackage item = items.get(position);

        holder.nameText.setText(item.getDescription());
        // Only simType 1 gets the single label; every other value, including 0, gets the combined
        // label.
        if (item.getSimType() == 1) {
            holder.statusText.setText("اعتباری");
        } else {
            holder.statusText.setText("دائمی / اعتباری");
        }

        // Odd positions use the alternate colour and even positions the base one, so neighbouring
        // rows alternate: 0 base, 1 alt, 2 base.
        if (position % 2 == 1) {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.operator_mci_row_color_alt));
        } else {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.operator_mci_row_color));
        }


        // Groups digits in threes, e.g. 50000 becomes "50,000", then appends the unit string. The
        // tax line below is fixed text, not a computed amount.
        String priceFormatted = new DecimalFormat("###,###,###")
                .format(items.get(position).getFare()) + " " + activity.getString(R.string.rial_unit);

        String description = priceFormatted + "\n+\n9% مالیات بر ارزش افزوده";

        holder.descriptionText.setText(description);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    private void animateItem(View view, int position) {
        // lastPosition only grows, so a row that scrolls back into view is bound without replaying
        // the slide.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SimPackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, descriptionText, statusText;
        ConstraintLayout container;

        SimPackageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.operator_package_name);
            descriptionText = itemView.findViewById(R.id.operator_package_price);
            statusText = itemView.findViewById(R.id.operator_package_validity);
            container = itemView.findViewById(R.id.operator_package_background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A missing preference reads as false and leads to the branch that validates the typed
            // number.
            boolean notRegistered = PrefsHelper.getBoolean2(
                    GC.getInstance().getAppContext(), "not_registered", false);
            if (!notRegistered) {
                // Needs exactly 11 characters starting with "09". For example, "0912345678" (10
                // characters) fails and only sets the field's error.
                if (phoneInput.getText().toString().length() != 11 ||
                        !isValidMobile(phoneInput.getText().toString())) {
                    phoneInput.setError(activity.getString(R.string.mobile_number_error));
                } else {
                    openChargeFragment(phoneInput.getText().toString());
                }
            } else {
                // use the stored number
                String storedNumber = PrefsHelper.getString2(
                        GC.getInstance().getAppContext(), "originalNumber", "");
                // The stored value defaults to an empty string and is passed on without the length
                // or prefix check.
                openChargeFragment(storedNumber);
            }
        }

        private boolean isValidMobile(String phone) {
            return phone.startsWith("09");
        }

        private void openChargeFragment(String number) {
            // Taken before notifyDataSetChanged, after which getAdapterPosition would return
            // NO_POSITION until the next layout.
            int pos = getAdapterPosition();
            notifyDataSetChanged();
            PrepaidChargeFragment fragment = new PrepaidChargeFragment();
            Bundle arguments = new Bundle();
            arguments.putString("packageId", String.valueOf(
                    items.get(pos).getPackageId()));
            // The second package id is always "0" here, and the package name comes from getTitle
            // rather than the description shown in the row.
            arguments.putString("packageId2", "0");
            arguments.putInt("period", items.get(pos).getPeriod());
            arguments.putInt("rowInPeriod", items.get(pos).getRowInPeriod());
            arguments.putString("packageName", items.get(pos).getTitle());
            arguments.putString("realAmountValue",
                    String.valueOf(items.get(pos).getFare()));
            arguments.putString("amountValue",
                    String.valueOf(items.get(pos).getTotal()));
            arguments.putString("receiverNumber", number);
            arguments.putInt("typeCharge", 30);
            fragment.setArguments(arguments);
            // Casting requires an AppCompatActivity; any other Activity throws ClassCastException.
            FragmentTransaction fragmentTransaction =
                    ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment,
                    fragment, activity.getString(R.string.prepaid_tag_charge));
            // Back-stack entry under the charge tag, so Back returns to this list.
            fragmentTransaction.addToBackStack(activity.getString(R.string.prepaid_tag_charge));
            fragmentTransaction.commit();
        }
    }
}
