/*
 * Shows a list of BillPayment records as rows inflated from row_bill_payment, and lets the user
 * delete a row after confirming in a dialog. onBindViewHolder passes each row to bindCard.
 * bindCard fills the row's texts and icons, builds a dialog whose OK button calls deleteRecentBill
 * and then removes the entry from the list, and starts a slide-in animation on newer platforms.
 * The constructor keeps the list it is given by reference, so a deletion also removes the entry
 * from the caller's list. lastAnimatedPosition is shared by all binds, so each position slides in
 * at most once.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

public class ChargeCardAdapter extends RecyclerView.Adapter<ChargeCardAdapter.ChargeCardViewHolder> {
    /**
     * Highest position that has already slid in. It starts at -1 so that position 0 is the first
     * to animate, and it only ever grows.
     */
    private int lastAnimatedPosition = -1;
    private LayoutInflater inflater;
    private List<BillPayment> items;
    private Activity activity;

    public ChargeCardAdapter(Activity activity, List<BillPayment> items) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;

        // A null list becomes an empty one, so getItemCount returns 0 instead of failing on the
        // first layout pass.
        if (items == null) this.items = new ArrayList<>();
        else this.items = items;
    }

    @Override
    public ChargeCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChargeCardViewHolder holder, int position) {
        bindCard(holder, position);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the row's layout params resolve against it.
     */
    public ChargeCardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bill_payment, parent, false);
        return new ChargeCardViewHolder(view);
    }


    /**
     * Holders are recycled, so every view's text, visibility and icon is set on each bind. Nothing
     * from an earlier item may be left over.
     */
    public void bindCard(final ChargeCardViewHolder holder, final int position) {
        final BillPayment item = items.get(position);
        // bind bill title
        holder.titleText.setText("پرداخت قبض " + item.getBillType());

        // bind amount
        holder.amountText.setText(item.getAmount() + " ریال");

        // The two-part rows show only when both parts are non-empty. For example, part one "1234"
        // with an empty part two hides both part rows and shows the single-text row instead.
        if (item.getPartOne().equals("") || item.getPartTwo().equals("")) {
            holder.rowOne.setVisibility(View.GONE);
            holder.firstPartText.setVisibility(View.GONE);
            holder.rowTwo.setVisibility(View.GONE);
            holder.secondPartText.setVisibility(View.GONE);


            holder.rowThree.setVisibility(View.VISIBLE);
            holder.singleText.setVisibility(View.VISIBLE);


            holder.singleText.setText(item.getSingleText());
        } else {
            // Both parts are present, so the single-text row is hidden. A recycled holder may
            // still have it visible from an earlier item.
            holder.rowOne.setVisibility(View.VISIBLE);
            holder.firstPartText.setVisibility(View.VISIBLE);
            holder.rowTwo.setVisibility(View.VISIBLE);
            holder.secondPartText.setVisibility(View.VISIBLE);


            holder.rowThree.setVisibility(View.GONE);
            holder.singleText.setVisibility(View.GONE);


            holder.firstPartText.setText(item.getPartOne());
            holder.secondPartText.setText(item.getPartTwo());
        }

        holder.descriptionText.setText(item.getDescription());

        Log.d("cardNumber", item.getCardNumber().equals("") ? "" : GC.getInstance().maskCardNumber(item.getCardNumber()).toString());

        // An empty card number skips the card lookup entirely and shows a fixed label with the
        // warning icon.
        if (item.getCardNumber().equals("")) {
            holder.cardText.setText("خرید از جیب");
            holder.bankIcon.setImageResource(R.mipmap.ic_warning);
        } else {
            StringBuilder maskedCardNumber = GC.getInstance().maskCardNumber(item.getCardNumber());
            holder.cardText.setText(maskedCardNumber);

            // The icon id comes from getCardInfo for this card number. It is checked against 0
            // below before being loaded.
            LabelCountHolder cardBank = GC.getInstance().getCardInfo(item.getCardNumber());

            // An icon id of 0 means no bank icon: a recycled
            // holder's earlier icon is cleared.
            if (cardBank.getIconResId() != 0) {
                holder.bankIcon.setImageDrawable(ContextCompat.getDrawable(GC.getInstance().getAppContext(), cardBank.getIconResId()));
            } else {
                holder.bankIcon.setImageDrawable(null);
            }
        }

        holder.logoIcon.setImageResource(R.mipmap.ic_bill_logo);

        // A new dialog is built on every bind, one per bound row. The listeners below capture this
        // dialog, the item and the bind-time position.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the dialog_message layout itself is drawn,
        // and it animates with DialogWindowAnimation.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        dialog.setContentView(R.layout.dialog_message);

        TextView txtDialog = dialog.findViewById(R.id.textView_dialog);
        ImageView imgDialog = dialog.findViewById(R.id.imageView);
        Button btnOK = dialog.findViewById(R.id.button_ok);
        Button btnCancel = dialog.findViewById(R.id.button_cancel);
        imgDialog.setImageResource(R.mipmap.ic_dialog_delete);

        // The database helper is created here but used only when OK is pressed.
        final AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());

        // Tapping the delete icon only asks for confirmation. Nothing is deleted until OK is
        // pressed.
        holder.deleteIcon.setOnClickListener(view -> {
            txtDialog.setText("آیا از حذف این رکورد اطمینان دارید؟");
            dialog.show();
        });

        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // The database row is deleted by id first, then the dialog closes, and then the in-memory
        // list and the RecyclerView are updated.
        btnOK.setOnClickListener(view -> {
            db.deleteRecentBill(item.getId());
            dialog.dismiss();
            // The range change after the removal makes the later rows rebind, so their listeners
            // pick up shifted positions. For example, removing position 2 of 5 leaves 4 items and
            // calls notifyItemRangeChanged(2, 4).
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        });

        // The comparison is strictly greater, so API 21 itself gets no animation.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    /**
     * A position animates only when it is past every position already animated. After rows 0 to 5
     * have slid in, rebinding row 3 does nothing, while row 6 animates and becomes the new mark.
     */
    private void animateItem(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            itemView.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * All child views are looked up once per inflated row, so binding does no repeated
     * findViewById calls.
     */
    class ChargeCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * rowOne, rowTwo and rowThree are the row labels. bindCard shows and hides each one
         * together with its text: rowOne with firstPartText, rowTwo with secondPartText and
         * rowThree with singleText.
         */
        TextView titleText, amountText, cardText, firstPartText, secondPartText, descriptionText,
                singleText, rowOne, rowTwo, rowThree;
        ImageView logoIcon, bankIcon, deleteIcon;
        ConstraintLayout cardContainer;

        ChargeCardViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_cartone_tilte);
            amountText = view.findViewById(R.id.txt_cartone_meblegh);
            cardText = view.findViewById(R.id.txt_cartone_number);
            firstPartText = view.findViewById(R.id.txt_cartone_part_one);
            secondPartText = view.findViewById(R.id.txt_cartone_part_two);
            descriptionText = view.findViewById(R.id.txt_cartone_description);
            cardContainer = view.findViewById(R.id.card_cartone);
            singleText = view.findViewById(R.id.txt_cartone);
            rowOne = view.findViewById(R.id.txt_cartone_row_one);
            rowTwo = view.findViewById(R.id.txt_cartone_row_two);
            rowThree = view.findViewById(R.id.txt_cartone_row_three);
            deleteIcon = view.findViewById(R.id.img_cart_delete);
            logoIcon = view.findViewById(R.id.img_logo);
            bankIcon = view.findViewById(R.id.img_cartone);

        }
    }
}
