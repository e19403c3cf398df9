/*
 * Binds a list of name/icon items to static rows that show a title and one icon, with no click
 * handling or animation.
 */
package unnamed;

import ir.fenvimex.app555.R;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    private LayoutInflater inflater;
    private Activity activity;
    private List<NameCountHolder> items;


    public OptionAdapter(Activity activity, List<NameCountHolder> optionHolderList) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The list is stored as given with no null check, so it must be non-null: getItemCount
        // calls size() on it directly.
        items = optionHolderList;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        NameCountHolder singleItem = items.get(position);
        holder.titleText.setText(singleItem.getName());
        // Each item must carry a valid drawable resource id.
        holder.iconView.setImageResource(singleItem.getIconId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView, secondIconView;
        ConstraintLayout container;

        OptionViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.option_title);
            iconView = itemView.findViewById(R.id.option_icon);
            secondIconView = itemView.findViewById(R.id.option_second_icon);
            container = itemView.findViewById(R.id.row_container);
        }
    }
}
