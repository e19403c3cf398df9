/*
 * Lists USSD codes for one operator in a RecyclerView, filling a row_ussd_service row for each
 * UssdCode. bindHolder sets the title and colors the call area according to the operator code
 * given to the constructor. It also wires two taps: the call area dials the code's number through
 * CallHelper, and the row container shows the title in a toast. Rows slide in once, in increasing
 * position order, as tracked by lastAnimatedPosition.
 */
package unnamed;

import ir.fenvimex.app555.R;

import android.app.Activity;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OperatorAdapter extends RecyclerView.Adapter {

    private List<UssdCode> items;
    private LayoutInflater inflater;
    private Activity activity;
    private int lastAnimatedPosition = -1;
    /**
     * Chooses the row colors in bindHolder; it must not be null, since switching on a null String
     * throws NullPointerException.
     */
    private String operatorCode;


    public OperatorAdapter(Activity activity, List<UssdCode> items, String operatorCode) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.operatorCode = operatorCode;
        // A null list becomes an empty one so getItemCount and bindHolder never dereference null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public OperatorHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_ussd_service, viewGroup, false);
        OperatorHolder holder = new OperatorHolder(view);
        return holder;
    }

    public void bindHolder(final OperatorHolder holder, final int position) {
        final UssdCode ussdCode = items.get(position);

        holder.titleText.setText(ussdCode.getTitle());
        // The name line is cleared on every bind, so a recycled row shows no earlier text.
        holder.nameText.setText("");

        // A code matching none of the three cases sets no background here, so a reused row keeps
        // the color it had.
        switch (operatorCode) {
            case "MCI":

                // For the first code, the rows alternate between two colors: row 0 gets the
                // alternate color, row 1 the main color, row 2 the alternate again.
                if (position % 2 == 1) {
                    holder.callArea.setBackgroundColor(activity.getResources().getColor(R.color.operator_mci_row_color));
                } else {
                    holder.callArea.setBackgroundColor((activity.getResources().getColor(R.color.operator_mci_row_color_alt)));
                }
                break;

            case "MTN":
                holder.callArea.setBackgroundColor(activity.getResources().getColor(R.color.operator_mtn_color));
                break;

            case "RIGHTEL":
                holder.callArea.setBackgroundColor((activity.getResources().getColor(R.color.operator_rtl_color)));
                break;

        }

        // Both listeners capture this row's ussdCode, so each rebind replaces them with listeners
        // for the current item.
        holder.callArea.setOnClickListener(
                (view) ->
                        dialNumber(ussdCode, view));
        holder.toastArea.setOnClickListener(
                (view) ->
                        showToast(ussdCode, view));

        // The animation runs only above API level 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateEntry(holder.itemView, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return OperatorAdapter.this.createHolder(viewGroup, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       OperatorAdapter.this.bindHolder(((OperatorHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OperatorHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView nameText;
        ConstraintLayout toastArea;
        ConstraintLayout callArea;


        OperatorHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.ussd_name);
            titleText = (TextView) itemView.findViewById(R.id.ussd_title);
            toastArea = (ConstraintLayout) itemView.findViewById(R.id.row_container);
            callArea = (ConstraintLayout) itemView.findViewById(R.id.ussd_call_area);
        }
    }

    private void dialNumber(UssdCode ussdCode, View view) {
        CallHelper.getInstance().callPhone(activity, ussdCode.getNumber());
    }

    private void showToast(UssdCode ussdCode, View view) {
        Toast.makeText(activity, ussdCode.getTitle(), Toast.LENGTH_SHORT).show();
    }

    private void animateEntry(View target, int position) {
        // Only positions beyond the highest one animated so far slide in, so scrolling back up
        // replays nothing.
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            target.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }
}
