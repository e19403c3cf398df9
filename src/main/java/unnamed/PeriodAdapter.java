/*
 * Shows selectable period cells, maps each Integer item to a fixed label, and highlights the one
 * selected cell. The highlight color comes from the colorMode given at construction, and every
 * other cell gets the unselected color. A tap reports the position and period value to the
 * ItemClickListener. It then records the tapped row as selected and redraws all cells so the
 * highlight moves.
 */
package unnamed;

import ir.fenvimex.app555.R;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PeriodAdapter extends RecyclerView.Adapter {

    private List<Integer> items;
    private LayoutInflater inflater;
    private Activity activity;
    private ItemClickListener listener;
    /**
     * Starts at 0, so the first cell is highlighted before any tap; it changes only in
     * onPeriodClicked.
     */
    private int selectedPosition;
    /**
     * The values 1, 2 and 3 choose the highlight color; any other value sets no background on the
     * selected card in bindHolder.
     */
    private int colorMode;

    public PeriodAdapter(Activity activity, List<Integer> items, int mode, ItemClickListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
        this.colorMode = mode;
        // A null list becomes an empty one so getItemCount and bindHolder never dereference null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public PeriodHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.cell_period, viewGroup, false);
        PeriodHolder holder = new PeriodHolder(view);
        return holder;
    }

    public void bindHolder(final PeriodHolder holder, final int position) {
        final int period = items.get(position);

        // Only the listed values get a label; any other value sets no text, so a reused cell keeps
        // the label it had.
        switch (period) {

            case -1:
                holder.labelText.setText("شبانه");
                break;
            case 1:
                holder.labelText.setText("روزانه");
                break;
            case 7:
                holder.labelText.setText("هفتگی");
                break;
            case 30:
                holder.labelText.setText("ماهیانه");
                break;
            case 60:
                holder.labelText.setText("دو ماهه");
                break;
            case 90:
                holder.labelText.setText("سه ماهه");
                break;
            case 120:
                holder.labelText.setText("چهار ماهه");
                break;
            case 150:
                holder.labelText.setText("پنج ماهه");
                break;
            case 180:
                holder.labelText.setText("شش ماهه");
                break;
            case 300:
                holder.labelText.setText("ده ماهه");
                break;
            case 365:
                holder.labelText.setText("سالیانه");
                break;

        }

        // Comparing with the bound position means the highlight follows the index, not the period
        // value, so a duplicate period elsewhere stays unhighlighted.
        if (selectedPosition == position) { // Selected period color style
            switch (colorMode) {

                case 1:

                    holder.cardView.setBackgroundColor(activity.getResources().getColor(R.color.operator_mci_color));
                    break;

                case 2:

                    holder.cardView.setBackgroundColor(activity.getResources().getColor(R.color.operator_mtn_color));
                    break;

                case 3:

                    holder.cardView.setBackgroundColor(activity.getResources().getColor(R.color.operator_rtl_color));
                    break;
            }

        } else { // Other periods color style
            holder.cardView.setBackgroundColor(activity.getResources().getColor(R.color.operator_unselected_color
            ));
        }

        // The lambda captures the position and period at bind time, together with this holder.
        holder.cardView.setOnClickListener((view) -> onPeriodClicked(position, period, holder, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return PeriodAdapter.this.createHolder(viewGroup, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       PeriodAdapter.this.bindHolder(((PeriodHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PeriodHolder extends RecyclerView.ViewHolder {

        TextView labelText;
        CardView cardView;


        PeriodHolder(View itemView) {
            super(itemView);

            labelText = (TextView) itemView.findViewById(R.id.period_label);
            cardView = (CardView) itemView.findViewById(R.id.period_card);
        }
    }

    private void onPeriodClicked(int position, int period, PeriodHolder holder, View view) {
        // The listener hears of the tap before the selection changes, and it gets the position
        // captured at bind time.
        listener.onItemClick(view, position, period);
        // getAdapterPosition reads the holder's current index instead of the captured one.
        selectedPosition = holder.getAdapterPosition();
        // A full refresh is needed because both the old and the new selected cell must be rebound
        // to swap their colors.
        notifyDataSetChanged();
    }
}
