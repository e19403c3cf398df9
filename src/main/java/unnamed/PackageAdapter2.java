/*
 * Shows ServiceInfo favourites as charge rows, and opens PrepaidChargeFragment when a row tagged
 * "1" is tapped. bindItem gets an operator id from the first four characters of the item's value
 * and uses it to pick the row colour. It builds the title from the extra through buildTitle, and
 * formats the label as a grouped amount followed by the rial unit. A tap re-reads the item at the
 * holder's current position and passes its value, label and extra to openChargeFragment. That
 * method checks SIM readiness and an 11-character receiver number before replacing main_fragment
 * with the filled-in fragment.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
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

public class PackageAdapter2 extends RecyclerView.Adapter<PackageAdapter2.PackageViewHolder> {
    private ArrayList<ServiceInfo> items;
    private int lastAnimatedPosition = -1;
    private Activity activity;

    /**
     * The list is stored by reference, so getItemCount and every bind read the caller's current
     * contents.
     */
    public PackageAdapter2(ArrayList<ServiceInfo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public PackageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The row comes from row_favorite_charge. Its ids are looked up once in PackageViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite_charge, parent, false);
        PackageViewHolder packageViewHolder = new PackageViewHolder(v);
        return packageViewHolder;
    }

    public void bindItem(PackageViewHolder holder, int position) {
        String item = items.get(position).getValue();

        // The value must be at least four characters long, or substring throws
        // StringIndexOutOfBoundsException before anything is shown.
        int operatorId = GC.getOperatorId(item.substring(0, 4));

        String label = "شارژ " + items.get(position).getExtra();

        // buildTitle swaps the extra digits inside the label. For example, extra "22" turns "شارژ
        // 22" into the text of R.string.charge_kind_amazing followed by a suffix. The Persian
        // prefix holds no digits, so only the extra matches.
        String finalLabel = buildTitle(items.get(position).getExtra(), label);

        holder.chargeTitleText.setText(finalLabel);

        // The item's label holds the amount as a plain digit string, which is parsed below.
        String mableghShakhsi = items.get(position).getLabel();

        // Only for operator 2, five exact amounts are shown as lower ones, for example "109000" as
        // "100000". Since the switch matches the whole string, each replaceAll rewrites the entire
        // value. Any other amount or operator passes through unchanged.
        if(operatorId == 2)
        {
            switch (mableghShakhsi) {
                case "218000":
                    mableghShakhsi = mableghShakhsi.replaceAll("218000", "200000");
                    break;
                case "109000":
                    mableghShakhsi = mableghShakhsi.replaceAll("109000", "100000");
                    break;
                case "54500":
                    mableghShakhsi = mableghShakhsi.replaceAll("54500", "50000");
                    break;
                case "21800":
                    mableghShakhsi = mableghShakhsi.replaceAll("21800", "20000");
                    break;
                case "10900":
                    mableghShakhsi = mableghShakhsi.replaceAll("10900", "10000");
                    break;
            }
        }

        // The pattern groups digits in threes, so "100000" prints as "100,000" with the locale's
        // grouping separator. A label that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
        String mableghShakhsiFormated = decimalFormat.format(Integer.valueOf(mableghShakhsi));

        mableghShakhsiFormated += " " + activity.getString(R.string.rial_unit);

        holder.amountText.setText(mableghShakhsiFormated);

        // The receiver line shows the full stored value, while only its first four characters
        // chose the operator.
        String receiverLabel = activity.getString(R.string.receiver_number_prefix) + " " + items.get(position).getValue();

        holder.receiverText.setText(receiverLabel);

        // One colour, picked by operator id, tints the icon background and both the amount and
        // receiver texts.
        int iconColor = colorForType(operatorId);

        holder.icon.setBackgroundColor(iconColor);

        holder.amountText.setTextColor(iconColor);
        holder.receiverText.setTextColor(iconColor);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    /**
     * Slides a row in only when its position is past every one animated so far. Scrolling back or
     * rebinding after a tap never replays the animation.
     */
    private void animateItem(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            itemView.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Only the exact extras listed are rewritten; any other extra returns the label untouched.
     * replaceAll treats the extra as a pattern and replaces every occurrence in the label, then
     * appends the operator name. For example, extra "41" yields the label prefix, then the
     * normal-charge text, a space and the RTL operator name.
     */
    private String buildTitle(String extra, String label) {
        switch (extra) {
            case "3":
                label = label.replaceAll("3", activity.getString(R.string.charge_kind_normal)) + " " + activity.getString(R.string.operator_mci_name);
                break;
            case "5":
                label = label.replaceAll("5", activity.getString(R.string.charge_kind_special)) + " " + activity.getString(R.string.operator_mci_name);
                break;
            case "8":
                label = label.replaceAll("8", activity.getString(R.string.charge_kind_youth)) + " " + activity.getString(R.string.operator_mci_name);
                break;
            case "6":
                label = label.replaceAll("6", activity.getString(R.string.charge_kind_women)) + " " + activity.getString(R.string.operator_mci_name);
                break;
            case "21":
                label = label.replaceAll("21", activity.getString(R.string.charge_kind_normal)) + " " + activity.getString(R.string.operator_mtn_name);
                break;
            case "22":
                label = label.replaceAll("22", activity.getString(R.string.charge_kind_amazing)) + " " + activity.getString(R.string.operator_mtn_name);
                break;
            case "41":
                label = label.replaceAll("41", activity.getString(R.string.charge_kind_normal)) + " " + activity.getString(R.string.operator_rtl_name);
                break;
            case "42":
                label = label.replaceAll("42", activity.getString(R.string.charge_kind_exciting)) + " " + activity.getString(R.string.operator_rtl_name);
                break;
        }
        return label;
    }

    /**
     * The holder is its own click listener, so the tapped position is read at click time rather
     * than captured at bind time.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView amountText, chargeTitleText, receiverText;
        ImageView icon;
        ConstraintLayout itemLayout;

        public PackageViewHolder(View itemView) {
            super(itemView);

            amountText = itemView.findViewById(R.id.txt_cartone_meblegh);
            chargeTitleText = itemView.findViewById(R.id.txtPackageAmount);
            receiverText = itemView.findViewById(R.id.txtPackageDate);
            itemLayout = itemView.findViewById(R.id.layoutPackageItem);
            icon = itemView.findViewById(R.id.imgPackageIcon);

            // Only the itemLayout child is clickable; taps elsewhere on the row do nothing.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row tapped before the list is laid out again (or while it animates away) has no
            // position; the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // notifyDataSetChanged rebinds every row but leaves the list unchanged, so
            // items.get(position) right after still reads the tapped entry.
            notifyDataSetChanged();
            ServiceInfo item = items.get(position);

            // Only rows tagged "1" open the charge screen; any other tag just refreshes the list.
            if (view.getId() == R.id.layoutPackageItem && items.get(position).getTag().equals("1")) {
                // The value goes in as the receiver number, the label as the amount and the extra
                // as the charge type.
                openChargeFragment(item.getValue(),item.getLabel(), item.getExtra());
            }
        }
    }

    /**
     * Operator ids 1, 2 and 3 each get their own colour resource; any other id, including an
     * unknown prefix, gets the unselected colour.
     */
    private int colorForType(int operatorId) {
        int iconColor;

        switch (operatorId) {
            case 1:
                iconColor = activity.getResources().getColor(R.color.operator_mci_color);
                break;

            case 2:
                iconColor = activity.getResources().getColor(R.color.operator_mtn_color);
                break;

            case 3:
                iconColor = activity.getResources().getColor(R.color.operator_rtl_color);
                break;

            default:
                iconColor = activity.getResources().getColor(R.color.operator_unselected_color);
                break;
        }

        return iconColor;
    }

    /**
     * Fails fast with a snackbar when the SIM is not ready or the receiver is not exactly 11
     * characters long. Otherwise it builds the fragment arguments and commits a replace
     * transaction.
     */
    private void openChargeFragment(String receiverNumber, String amountValue, String typeCharge) {
        if (GC.isSimReady(activity)) {
            // Only the length is checked here, not whether every character is a digit.
            if (receiverNumber.length() == 11) {
                Bundle args = new Bundle();
                args.putString("amountValue", amountValue);
                // amountValue keeps the label as stored, and realAmountValue gets the mapped one.
                // Here the same five amounts are mapped for every operator, not only operator 2.
                String realAmountValue = amountValue;

                switch (amountValue) {
                    case "218000":
                        realAmountValue = realAmountValue.replaceAll("218000", "200000");
                        break;
                    case "109000":
                        realAmountValue = realAmountValue.replaceAll("109000", "100000");
                        break;
                    case "54500":
                        realAmountValue = realAmountValue.replaceAll("54500", "50000");
                        break;
                    case "21800":
                        realAmountValue = realAmountValue.replaceAll("21800", "20000");
                        break;
                    case "10900":
                        realAmountValue = realAmountValue.replaceAll("10900", "10000");
                        break;
                }

                PrepaidChargeFragment prepaidCharge = new PrepaidChargeFragment();
                FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();

                args.putString("realAmountValue", realAmountValue);
                args.putString("receiverNumber", receiverNumber);
                // The extra must parse as an integer, or Integer.valueOf throws
                // NumberFormatException before the fragment is shown.
                args.putInt("typeCharge", Integer.valueOf(typeCharge));

                prepaidCharge.setArguments(args);
                // The same tag string names both the fragment and the back-stack entry, so Back
                // pops this fragment and returns to the list.
                transaction.replace(R.id.main_fragment, prepaidCharge, activity.getString(R.string.prepaid_tag_charge));
                transaction.addToBackStack(activity.getString(R.string.prepaid_tag_charge));
                transaction.commit();
            } else {
                GC.getInstance().showSnackbar(activity, activity.getString(R.string.receiver_number_not_11_digits));
            }
        } else {
            GC.getInstance().showSnackbar(activity, activity.getString(R.string.sim_not_ready));
        }
    }
}
