/*
 * A RecyclerView adapter that turns a list of string pairs into campaign rows. It inflates one row
 * layout per holder and, on each bind, copies the pair's two values into the row's title and
 * description views. The list it is given is read in place on every bind and count.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.fenvimex.app555.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of active campaigns: the title (first value, c_title) over the description (second value,
 * c_description).
 */
public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> {

    private LayoutInflater inflater;
    private List<StringPairHolder> items;

    public CampaignAdapter(Activity activity, List<StringPairHolder> items) {
        inflater = LayoutInflater.from(activity);
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing; a given
        // list is kept by reference, so later changes to it show once the adapter is notified.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the row's layout params resolve.
        View view = inflater.inflate(R.layout.row_campaign, parent, false);
        return new CampaignViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CampaignViewHolder holder, int position) {
        StringPairHolder item = items.get(position);
        holder.titleText.setText(item.getFirstValue());
        holder.descriptionText.setText(item.getSecondValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CampaignViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descriptionText;

        CampaignViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind of that holder.
            titleText = itemView.findViewById(R.id.campaignTitle);
            descriptionText = itemView.findViewById(R.id.campaignDescription);
        }
    }
}
