/*
 * Binds wallet transactions to rows, choosing layout and icons from one type string fixed at
 * construction. Transfer and currency rows show the phone with an in or out arrow picked by the
 * amount's sign. Cash-in and cash-out rows show a cash icon with a fixed arrow. Every row also
 * gets a date built through PersianDate from the transaction's timestamp, a thousands-grouped
 * absolute amount with a unit word, and the reference id.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<WalletTransaction> items;
    private int lastPosition = -1;
    /**
     * One of "transfer", "currency", "cashIn" or "cashOut" selects the row style for the whole
     * list.
     */
    private String type;


    public TransactionHistoryAdapter(Activity activity, List<WalletTransaction> transactions, String type) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.type = type;
        // A null list becomes an empty one, so getItemCount returns 0.
        if (transactions == null)
            items = new ArrayList<>();
        else
            items = transactions;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_wallet_transaction, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        WalletTransaction transaction = items.get(position);
        switch (type) {
            case "transfer":
            case "currency":
                holder.titleText.setVisibility(View.VISIBLE);
                holder.cashIcon.setVisibility(View.GONE);
                holder.titleText.setText(transaction.getPhone());
                // Negative amounts are outgoing and get the cash-out arrow; zero and positive
                // amounts get the cash-in arrow.
                if (transaction.getAmount() < 0)
                    holder.arrowIcon.setImageResource(R.mipmap.ic_cash_out);
                else holder.arrowIcon.setImageResource(R.mipmap.ic_cash_in);
                break;

            case "cashIn":
                holder.titleText.setVisibility(View.GONE);
                holder.cashIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.mipmap.ic_cash_in);
                break;

            case "cashOut":
                holder.titleText.setVisibility(View.GONE);
                holder.cashIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.mipmap.ic_cash_out);
                break;
        }

        // Keeps the text before the first "T" and splits it on "-". A timestamp shaped like
        // Y-M-DThh:mm:ss yields the Y, M and D parts, passed to setDate in that order.
        String[] dateParts = transaction.getDateAdded().split("T")[0].split("-");
        PersianDate persianDate = new PersianDate();
        persianDate.setDate(dateParts[0], dateParts[1], dateParts[2]);
        holder.dateText.setText(persianDate.getDay() + "/" + persianDate.getMonthName() + "/" + persianDate.getYear());
        if (transaction.getAmount() < 0) {
            // Strips the sign through its text form. For example, -1500 becomes "-1500", which
            // splits into "" and "1500", so index 1 gives 1500 and the formatter shows "1,500".
            String[] amountParts = String.valueOf(transaction.getAmount()).split("-");
            DecimalFormat formatter = new DecimalFormat("###,###,###");

            String yourFormattedString = formatter.format(Integer.valueOf(amountParts[1]));
            // Only the "currency" type uses the first unit word; every other type uses the second.
            if (type.equals("currency")) {
                holder.amountText.setText(yourFormattedString + " دینار");

            } else {
                holder.amountText.setText(yourFormattedString + " ریال");
            }
        } else {
            DecimalFormat formatter = new DecimalFormat("###,###,###");
            String yourFormattedString = formatter
                    .format(transaction.getAmount());
            if (type.equals("currency")) {
                holder.amountText.setText(yourFormattedString + " دینار");
            } else {
                holder.amountText.setText(yourFormattedString + " ریال");
            }

        }

        // The reference id is shown as plain text with no grouping.
        holder.referenceText.setText(String.valueOf(transaction.getRefId()));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    private void animateItem(View view, int position) {
        // Each position slides in only the first time it exceeds the highest position already
        // animated.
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

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView amountText;
        TextView titleText;
        TextView dateText;
        TextView referenceText;
        ImageView arrowIcon;
        ConstraintLayout container;
        ImageView cashIcon;

        TransactionViewHolder(View itemView) {
            super(itemView);

            amountText = itemView.findViewById(R.id.history_amount);
            titleText = itemView.findViewById(R.id.history_title);
            dateText = itemView.findViewById(R.id.history_date);
            referenceText = itemView.findViewById(R.id.history_reference);
            arrowIcon = itemView.findViewById(R.id.history_arrow);
            container = itemView.findViewById(R.id.row_container);
            cashIcon = itemView.findViewById(R.id.history_cash_icon);


        }
    }
}
