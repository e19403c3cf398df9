/*
 * Lists top-up transactions in a RecyclerView, one row per TopupTransaction. Each bind fills in
 * the phone number, the USSD text, an amount grouped by thousands with a rial suffix, a date
 * rebuilt through PersianDate from a timestamp string, a status label and colour, the transaction
 * id, and the charge name coloured by operator. The view holder keeps the charge-name text colours
 * the layout started with, so each bind can restore them before applying an operator colour. Rows
 * slide in once per position on API levels above 21.
 */
package unnamed;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ir.fenvimex.app555.R;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private Activity mActivity;
    private LayoutInflater inflater;
    private List<TopupTransaction> mTransactionList;

    public TransactionAdapter(Activity activity, List<TopupTransaction> transactionList) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        // A null list is swapped for an empty one; a non-null list is used without copying.
        mTransactionList = transactionList == null ? new ArrayList<>() : transactionList;
    }

    /**
     * -1 means nothing has animated yet, so position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View transactionView = inflater.inflate(R.layout.transaction_layout, viewGroup, false);
        return new TransactionViewHolder(transactionView);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder TransactionViewHolder, int i) {
        final TopupTransaction selectedItem = mTransactionList.get(i);
        TransactionViewHolder.phoneText.setText(selectedItem.getPhoneNumber());
        TransactionViewHolder.ussdText.setText(selectedItem.getUssdDialer());
        DecimalFormat formatter = new DecimalFormat("###,###,###");

        String financialAmount = formatter.format(selectedItem.getAmount());
        // An amount of 50000 shows as "50,000 ریال", using the default locale's grouping
        // separator.
        TransactionViewHolder.amountText.setText(financialAmount + " ریال");
        // getRequestedDate must look like "YYYY-MM-DDThh:mm:ss.fff". Splitting on "T" gives the
        // date and time halves; a value with no "T" makes dateSplit[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] dateSplit = selectedItem.getRequestedDate().split("T");
        PersianDate persianDate = new PersianDate();
        // The year, month and day strings go to PersianDate.setDate in that order; with fewer than
        // two dashes, dateParts[2] throws ArrayIndexOutOfBoundsException.
        String[] dateParts = dateSplit[0].split("-");
        persianDate.setDate(dateParts[0], dateParts[1], dateParts[2]);
        // The dot is escaped because split takes a regex. timeParts[0] keeps "hh:mm:ss" and drops
        // the fraction, and a time with no dot is kept whole.
        String[] timeParts = dateSplit[1].split("\\.");

        // The row shows PersianDate's year, month and day joined as Y/M/D, then a dash and the
        // time, as in Y/M/D-hh:mm:ss.
        TransactionViewHolder.TVDate.setText(persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay() + "-" + timeParts[0]);
        // Only "successful" and "unsuccessful" set text and colour. Any other status clears the
        // text a recycled view last held.
        switch (selectedItem.getStatus()) {
            case "successful":
                TransactionViewHolder.TVStatus.setText("موفق");
                TransactionViewHolder.TVStatus.setTextColor(mActivity.getResources().getColor(R.color.MICROSOFT_DARK_GREEN));
                break;
            case "unsuccessful":
                TransactionViewHolder.TVStatus.setText("ناموفق");
                TransactionViewHolder.TVStatus.setTextColor(mActivity.getResources().getColor(R.color.MICROSOFT_DARK_RED));
                break;
            default:
                TransactionViewHolder.TVStatus.setText("");
        }
        TransactionViewHolder.TVTransactionId.setText(String.valueOf(selectedItem.getTransactionId()));

        // The name is compared with the literal text "null", not a null reference. That text shows
        // the "deleted" label instead of a name. The layout's colour comes first, so a recycled
        // view drops the last row's operator colour.
        TransactionViewHolder.TVChargeName.setTextColor(TransactionViewHolder.chargeNameColor);
        // A null topup name, as opposed to the text "null", would throw NullPointerException from
        // equals.
        if (!selectedItem.getTopupName().equals("null")) {
            TransactionViewHolder.TVChargeName.setText(String.valueOf(selectedItem.getTopupName()));
            // Operators 1, 2 and 3 each pick a colour. Other values keep the layout's colour.
            if (selectedItem.getOperator() == 1)
                TransactionViewHolder.TVChargeName.setTextColor(mActivity.getResources().getColor(R.color.MCI_COLOR));
            else if (selectedItem.getOperator() == 2)
                TransactionViewHolder.TVChargeName.setTextColor(mActivity.getResources().getColor(R.color.MTN_COLOR));
            else if (selectedItem.getOperator() == 3)
                TransactionViewHolder.TVChargeName.setTextColor(mActivity.getResources().getColor(R.color.RTL_COLOR));
        } else
            TransactionViewHolder.TVChargeName.setText("حذف شده");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            animateItem(TransactionViewHolder.itemView, i);
    }

    /**
     * The slide-in plays only for positions past the highest one animated so far.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_slide_in_right));
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mTransactionList.size();
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView ussdText;
        TextView phoneText;
        TextView amountText;
        TextView TVStatus;
        TextView TVTransactionId;
        TextView TVDate;
        TextView TVChargeName;
        ColorStateList chargeNameColor;
        ConstraintLayout constraintHolder;

        TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
            TVChargeName = itemView.findViewById(R.id.TVChargeCarrier);
            // Read right after inflation, before any bind sets a colour, so it holds the layout's
            // own text colours for the reset in onBindViewHolder.
            chargeNameColor = TVChargeName.getTextColors();
            // The view ids differ from the field names: ussdText reads TVPrice, phoneText reads
            // TVProductName and amountText reads TVTotalPrice.
            ussdText = itemView.findViewById(R.id.TVPrice);
            phoneText = itemView.findViewById(R.id.TVProductName);
            amountText = itemView.findViewById(R.id.TVTotalPrice);
            TVStatus = itemView.findViewById(R.id.TVStatus);
            TVTransactionId = itemView.findViewById(R.id.TVTransactionId);
            TVDate = itemView.findViewById(R.id.TVDate);
            constraintHolder = itemView.findViewById(R.id.productHolder);

        }
    }

}
