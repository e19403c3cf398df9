/*
 * Shows purchases in a RecyclerView, each row giving a title and an amount grouped by thousands.
 * Binding only sets text, and rows have no click handling. Each position slides in once, on API
 * levels above 21.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ir.fenvimex.app555.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<Purchase> mPurchaseList;
    public PurchaseAdapter(Activity activity, List<Purchase> purchaseList) {
        mLayoutInflater = LayoutInflater.from(activity);
        mActivity = activity;
        // A null list is replaced by an empty one so getItemCount returns 0; otherwise the
        // caller's list is used in place.
        mPurchaseList = purchaseList == null ? new ArrayList<>() : purchaseList;
    }

    /**
     * Starts at -1 so the first bound row, position 0, counts as new and animates.
     */
    private int mLastAnimatedPosition = -1;
    @NonNull
    @Override
    public PurchaseAdapter.PurchaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PurchaseAdapter.PurchaseViewHolder(mLayoutInflater.inflate(R.layout.purchase_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseAdapter.PurchaseViewHolder holder, int i) {
        final Purchase selectedItem = mPurchaseList.get(i);
        // An amount of 250000 displays as "250,000", using the default locale's grouping
        // separator.
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String financialAmount = formatter.format(selectedItem.getAmount());
        holder.TVPrice.setText(financialAmount);
        holder.TVTitle.setText(selectedItem.getTitle());


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            animateItem(holder.itemView, i);
    }

    /**
     * Positions at or below the highest already animated are skipped, so each position animates at
     * most once for this adapter instance.
     */
    private void animateItem(View view, int position) {
        if (position > mLastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_slide_in_right));
            mLastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mPurchaseList.size();
    }

    /**
     * Views are found once per inflated row and reused on every rebind.
     */
    class PurchaseViewHolder extends RecyclerView.ViewHolder {
        TextView TVPrice;
        TextView TVTitle;
        ConstraintLayout constraintHolder;

        PurchaseViewHolder(@NonNull View itemView) {
            super(itemView);
            TVPrice = itemView.findViewById(R.id.purchase_amount);
            TVTitle = itemView.findViewById(R.id.purchase_title);
            constraintHolder = itemView.findViewById(R.id.productHolder);

        }
    }

}
