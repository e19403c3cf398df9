/*
 * Lists packages as rows with a status label, a fixed row colour and a price line, and turns a row
 * tap into a charge screen. The view holder handles the tap. onClick picks the receiver number:
 * the typed one after a length and prefix check, or the stored one when the not_registered flag is
 * set. openChargeFragment then copies the tapped package into a Bundle and swaps a
 * PrepaidChargeFragment into the main container. The EditText given to the constructor is read at
 * tap time, not at bind time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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

public class DataPackageAdapter extends RecyclerView.Adapter<DataPackageAdapter.DataPackageViewHolder> {

    private final List<MtnPackage> items;
    private final Activity activity;
    /**
     * Read on every tap, and marked with an error when its text fails the check in onClick.
     */
    private EditText phoneInput;

    private int lastPosition = -1;

    public DataPackageAdapter(List<MtnPackage> packages, Activity activity, EditText phoneInput) {
        this.items = packages;
        this.activity = activity;
        this.phoneInput = phoneInput;
    }

    @NonNull
    @Override
    public DataPackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_operator_package, parent, false);
        return new DataPackageViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DataPackageViewHolder holder, int position) {
        MtnPackage transaction = items.get(position);

        holder.nameText.setText(transaction.getDescription());

        // packageId 0 gives the first label whatever the secondary id is. A nonzero packageId with
        // secondaryPackageId 0 gives the second label, and two nonzero ids give the combined
        // label.
        if (transaction.getPackageId() == 0) {
            holder.statusText.setText("دائمی");
        } else if (transaction.getSecondaryPackageId() == 0) {
            holder.statusText.setText("اعتباری");
        } else {
            holder.statusText.setText("دائمی/اعتباری");
        }

        @ColorInt int color = getRowColor();
        holder.container.setBackgroundColor(color);

        // Groups digits in threes with the default locale's separator. For example, a fare of
        // 1250000 becomes "1,250,000" followed by the unit string.
        String priceFormatted = new DecimalFormat("###,###,###")
                .format(transaction.getFare()) + " " + activity.getString(R.string.rial_unit);

        // The line shows the fare alone and adds a fixed note about 9% value-added tax below it;
        // no tax is computed here.
        String description = priceFormatted + "\n+\n9% مالیات بر ارزش افزوده";

        holder.descriptionText.setText(description);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    private void animateItem(View view, int position) {
        // Only positions beyond the highest one animated so far slide in, so scrolling back up
        // does not replay the animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @ColorInt
    private int getRowColor() {
        return ContextCompat.getColor(activity, R.color.operator_mtn_color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DataPackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, descriptionText, statusText;
        ConstraintLayout container;

        DataPackageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.operator_package_name);
            descriptionText = itemView.findViewById(R.id.operator_package_price);
            statusText = itemView.findViewById(R.id.operator_package_validity);
            container = itemView.findViewById(R.id.operator_package_background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The flag defaults to false, so a missing preference takes the branch that validates
            // the typed number.
            boolean notRegistered = PrefsHelper.getBoolean2(
                    GC.getInstance().getAppContext(), "not_registered", false);
            if (!notRegistered) {
                // The typed number must be exactly 11 characters and start with "09".
                // "09123456789" passes, while "9123456789" (10 characters) gets the error and
                // opens nothing.
                if (phoneInput.getText().toString().length() != 11 ||
                        !isValidMobile(phoneInput.getText().toString())) {
                    phoneInput.setError(activity.getString(R.string.mobile_number_error));
                } else {
                    openChargeFragment(phoneInput.getText().toString());
                }
            } else {
                // This branch skips validation: the stored number, or an empty string when none is
                // stored, goes straight to the charge screen.
                String storedNumber = PrefsHelper.getString2(
                        GC.getInstance().getAppContext(), "originalNumber", "");
                openChargeFragment(storedNumber);
            }
        }

        private boolean isValidMobile(String phone) {
            return phone.startsWith("09");
        }

        private void openChargeFragment(String number) {
            // Read before notifyDataSetChanged, because after that call getAdapterPosition returns
            // NO_POSITION until the next layout pass.
            int pos = getAdapterPosition();
            notifyDataSetChanged();
            PrepaidChargeFragment fragment = new PrepaidChargeFragment();
            Bundle arguments = new Bundle();
            // Both package ids are turned into strings by concatenating them with an empty string.
            arguments.putString("packageId", "" + items.get(pos).getPackageId());
            arguments.putString("packageId2", "" + items.get(pos).getSecondaryPackageId());
            arguments.putInt("period", items.get(pos).getPeriod());
            arguments.putInt("rowInPeriod", items.get(pos).getRowInPeriod());
            arguments.putString("packageName", items.get(pos).getDescription());
            // The fare and the total travel as strings under separate keys.
            arguments.putString("realAmountValue",
                    String.valueOf(items.get(pos).getFare()));
            arguments.putString("amountValue",
                    String.valueOf(items.get(pos).getTotal()));
            arguments.putString("receiverNumber", number);
            arguments.putInt("typeCharge", 25);
            fragment.setArguments(arguments);
            // The activity must be an AppCompatActivity; any other Activity throws
            // ClassCastException here.
            FragmentTransaction fragmentTransaction =
                    ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment,
                    fragment, activity.getString(R.string.prepaid_tag_package));
            // Added to the back stack under the same tag, so Back returns to this list.
            fragmentTransaction.addToBackStack(activity.getString(R.string.prepaid_tag_package));
            fragmentTransaction.commit();
        }
    }
}
