/*
 * Shows CounterRecord favourites as package rows, and opens PrepaidChargeFragment for the tapped
 * one. fillRow reads the operator id, phone number, base amount and package name from the record.
 * It then shows the amount after addTax, grouped with the rial unit, and colours the row by
 * operator. A tap reads the same record again in openPayment, recomputes the taxed amount, maps
 * the operator id to a charge type and commits a fragment replace with all of it in the arguments.
 * lastAnimatedPosition is shared by all binds, so each position slides in at most once.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RechargeOfferAdapter extends RecyclerView.Adapter<RechargeOfferAdapter.OfferViewHolder> {
    private Activity activity;
    private ArrayList<CounterRecord> items;
    /**
     * Highest position already animated. It starts at -1 so that row 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public RechargeOfferAdapter(ArrayList<CounterRecord> items, Activity activity) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OfferViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite_package, parent, false);
        return new OfferViewHolder(v);
    }

    /**
     * The row is filled first; the slide-in then runs only above API 21 and only for a position
     * not yet animated.
     */
    public void bindRow(OfferViewHolder holder, int position) {

        fillRow(holder, position);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    /**
     * Same rule as the other adapters: only a position past every one already animated starts
     * row_slide_in.
     */
    private void animateItem(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            itemView.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Every text and colour is set on each bind, because recycled holders still carry the previous
     * record's content.
     */
    private void fillRow(OfferViewHolder holder, int position) {
        int operatorId = items.get(position).getFifth();
        String phoneNumber = items.get(position).getAlpha();
        String mableghHaghighi = String.valueOf(items.get(position).getThird());
        String packageName = items.get(position).getGamma();

        // addTax receives the base amount as a string and returns a double, which is then
        // formatted with no fraction digits. For example, a result of 109000.0 prints as
        // "109,000".
        double mablegh_Shakhsi = GC.getInstance().addTax(mableghHaghighi);

        DecimalFormat decimalFormat = new DecimalFormat("###,###,###");

        String string_mablegh_shakhsi = decimalFormat.format(mablegh_Shakhsi);

        String tot = activity.getString(R.string.price_with_tax_prefix) + " ";

        String Sum = tot + string_mablegh_shakhsi;

        Sum += " " + activity.getString(R.string.rial_unit);

        // A record without a package name shows a fixed notice and an empty amount. The number and
        // colours below are still set.
        if (packageName != null) {
            holder.titleText.setText(packageName);
            holder.amountText.setText(Sum);
        } else {
            holder.titleText.setText("بسته مورد نظر موجود نیست");
            holder.amountText.setText("");
        }

        holder.numberText.setText(phoneNumber);

        // The operator colour is shared by the icon background, the amount text and the number
        // text.
        int iconColor = colorForType(operatorId);

        holder.iconView.setBackgroundColor(iconColor);
        holder.amountText.setTextColor(iconColor);
        holder.numberText.setTextColor(iconColor);
    }

    /**
     * Ids 1, 2 and 3 map to their operator colours, and every other id to the unselected colour.
     * ContextCompat resolves each one against the activity's theme.
     */
    private int colorForType(int operatorId) {
        int iconColor;

        switch (operatorId) {
            case 1:
                iconColor = ContextCompat.getColor(activity, R.color.operator_mci_color);
                break;

            case 2:
                iconColor = ContextCompat.getColor(activity, R.color.operator_mtn_color);
                break;

            case 3:
                iconColor = ContextCompat.getColor(activity, R.color.operator_rtl_color);
                break;

            default:
                iconColor = ContextCompat.getColor(activity, R.color.operator_unselected_color);
                break;
        }

        return iconColor;
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText, amountText, numberText;
        ImageView iconView;

        OfferViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.txtMojTitle);
            amountText = view.findViewById(R.id.txtMojAmount);
            iconView = view.findViewById(R.id.imgMojIcon);
            numberText = view.findViewById(R.id.txtMojDate);

            // The whole row view is the click target, unlike the charge adapter, which listens
            // only to an inner layout.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A second tap before the list is laid out again has no position; it opens nothing.
            if (position == RecyclerView.NO_POSITION) return;
            // The rebind leaves the list unchanged, so the position read above still points at the
            // tapped record.
            notifyDataSetChanged();

            openPayment(position);
        }

        /**
         * Fields are read again from the list by position instead of from the row's views, so the
         * arguments always carry raw values rather than formatted text.
         */
        private void openPayment(int position) {
            int packageId = items.get(position).getFourth();
            int operatorId = items.get(position).getFifth();
            String phoneNumber = items.get(position).getAlpha();
            String mableghHaghighi = String.valueOf(items.get(position).getThird());
            String packageName = items.get(position).getGamma();

            double mablegh_Shakhsi = GC.getInstance().addTax(mableghHaghighi);

            int operatorType;

            // Operator id 2 maps to type 25, 3 to 45 and 1 to 30. Any other id sends type 0.
            if (operatorId == 2) {
                operatorType = 25;
            } else if (operatorId == 3) {
                operatorType = 45;
            } else if (operatorId == 1) {
                operatorType = 30;
            } else {
                operatorType = 0;
            }

            PrepaidChargeFragment prepaidCharge = new PrepaidChargeFragment();


            Bundle args = new Bundle();
            args.putString("packageId", String.valueOf(packageId));
            // A favourite holds no second package id, so a declined purchase is not retried.
            args.putString("packageId2", "0");
            args.putString("packageName", packageName);
            // The taxed amount is cut to an int before being stored, so 109999.7 becomes "109999".
            // The untaxed base amount goes under realAmountValue.
            args.putString("amountValue", String.valueOf((int) mablegh_Shakhsi));
            args.putString("realAmountValue", mableghHaghighi);
            args.putString("receiverNumber", phoneNumber);
            args.putInt("typeCharge", operatorType);

            prepaidCharge.setArguments(args);

            FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();

            // The fragment replaces main_fragment, and its tag doubles as the back-stack name so
            // Back returns to the offer list.
            transaction.replace(R.id.main_fragment, prepaidCharge, activity.getString(R.string.prepaid_tag_package));
            transaction.addToBackStack(activity.getString(R.string.prepaid_tag_package));
            transaction.commit();
        }
    }
}
