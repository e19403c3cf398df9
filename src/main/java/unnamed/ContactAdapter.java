/*
 * Shows saved contacts in a RecyclerView, each row giving a name, a phone number, a credit amount
 * grouped by thousands, and an operator label and colour chosen from the item's text code. Each
 * bind also builds an edit dialog, a delete-confirmation dialog and a database helper for that
 * row, then wires the row's buttons to them. Editing saves a new title and redraws the row;
 * confirming a delete removes the record from the database and from the list. Tapping the row body
 * replaces the main fragment container with a recharge screen for that contact, and each position
 * slides in the first time it is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<ItemDetail> mContactList;
    /**
     * Highest position that has played its slide-in; -1 means none has yet, so position 0
     * animates.
     */
    private int mLastAnimatedPosition = -1;

    public ContactAdapter(Activity activity, List<ItemDetail> contactList) {
        mLayoutInflater = LayoutInflater.from(activity);
        mActivity = activity;
        // A null list becomes an empty one so getItemCount never dereferences null; a non-null
        // list is used in place, not copied.
        mContactList = contactList == null ? new ArrayList<>() : contactList;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ContactViewHolder(mLayoutInflater.inflate(R.layout.contact_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder contactViewHolder, int i) {
        final ItemDetail selectedItem = mContactList.get(i);
        contactViewHolder.contactPhone.setText(selectedItem.getSubtitle());
        // Groups digits by thousands using the default locale's separator, so a count of 1500000
        // becomes "1,500,000".
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String financialAmount = formatter.format(selectedItem.getCount());
        contactViewHolder.contactCredit.setText(financialAmount);
        contactViewHolder.contactName.setText(selectedItem.getTitle());

        // getText holds the operator code "1", "2" or "3". Each code sets the label text and one
        // colour for the label, the phone text and the side line; any other code sets none of
        // them. A null code throws NullPointerException in the String switch.
        switch (selectedItem.getText()) {
            case "1":
                contactViewHolder.contactProvider.setText("همراه اول");
                contactViewHolder.contactProvider.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MCI_COLOR_TEXT));
                contactViewHolder.contactPhone.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MCI_COLOR_TEXT));
                contactViewHolder.greenLine.setBackgroundColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MCI_COLOR_TEXT));
                break;
            case "2":
                contactViewHolder.contactProvider.setText("ایرانسل");
                contactViewHolder.contactProvider.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MTN_COLOR));
                contactViewHolder.contactPhone.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MTN_COLOR));
                contactViewHolder.greenLine.setBackgroundColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.MTN_COLOR));
                break;
            case "3":
                contactViewHolder.contactProvider.setText("رایتل");
                contactViewHolder.contactProvider.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.RTL_COLOR_TEXT));
                contactViewHolder.contactPhone.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.RTL_COLOR_TEXT));
                contactViewHolder.greenLine.setBackgroundColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.RTL_COLOR_TEXT));
                break;
        }

        // Fresh dialogs are built on every bind, so each set of listeners below captures this
        // row's item and position.
        Dialog dialogEditContact = new Dialog(mActivity);
        // The feature must be requested before setContentView.
        dialogEditContact.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogEditContact.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEditContact.getWindow().getAttributes().windowAnimations = R.style.Animation;
        dialogEditContact.setContentView(R.layout.edit_contact_dialog);
        EditText edtDialogEditContact = dialogEditContact.findViewById(R.id.contactNameText);
        Button btnDialogEditContact = dialogEditContact.findViewById(R.id.btnEditContact);

        Dialog dialogDeleteConfirm = new Dialog(mActivity);
        dialogDeleteConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDeleteConfirm.getWindow().getAttributes().windowAnimations = R.style.Animation;
        dialogDeleteConfirm.setContentView(R.layout.alert_delete);
        TextView tvDialogDeleteMessage = dialogDeleteConfirm.findViewById(R.id.deleteMessage);
        ImageView ivDialogDeleteIcon = dialogDeleteConfirm.findViewById(R.id.deleteIcon);
        Button btnDialogDeleteConfirm = dialogDeleteConfirm.findViewById(R.id.btnDeleteYes);
        Button btnDialogDeleteCancel = dialogDeleteConfirm.findViewById(R.id.btnDeleteNo);
        ivDialogDeleteIcon.setImageResource(R.mipmap.contact);


        // One helper is built per bind on the application context, and the edit and delete lambdas
        // below share it.
        AppDatabaseHelper db = new AppDatabaseHelper(GC.getInstance().getAppContext());

        contactViewHolder.editButton.setOnClickListener(v -> {
            edtDialogEditContact.setText(selectedItem.getTitle());
            dialogEditContact.show();
        });
        // The recharge fragment receives the keys contactName, contactId, contactPhoneNumber and
        // contactOperator. mActivity must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        contactViewHolder.constraintHolder.setOnClickListener(v -> {
            ContactRechargeFragment resellerFragment = ContactRechargeFragment.newInstance();
            Bundle bundleResult = new Bundle();
            bundleResult.putString("contactName", selectedItem.getTitle());
            bundleResult.putInt("contactId", selectedItem.getIndex());
            bundleResult.putString("contactPhoneNumber", selectedItem.getSubtitle());
            bundleResult.putString("contactOperator",selectedItem.getText());
            resellerFragment.setArguments(bundleResult);
            FragmentTransaction fragmentTransaction = ((AppCompatActivity) mActivity).getSupportFragmentManager()
                    .beginTransaction();
            // Replacing under the tag "reseller" and adding to the back stack lets Back return to
            // this list.
            fragmentTransaction.replace(R.id.main_fragment, resellerFragment, "reseller")
                    .addToBackStack("reseller");
            fragmentTransaction.commit();
        });
        btnDialogEditContact.setOnClickListener(v -> {
            // The item object is changed in place first, then written to the database, and then
            // the row at the captured index is redrawn.
            selectedItem.setTitle(edtDialogEditContact.getText().toString());
            db.updateItemDetail(selectedItem, db);
            notifyItemChanged(i);
            dialogEditContact.dismiss();

        });
        contactViewHolder.deleteButton.setOnClickListener(v -> {
            tvDialogDeleteMessage.setText("آیا از حذف این مخاطب اطمینان دارید؟");
            dialogDeleteConfirm.show();
        });
        btnDialogDeleteCancel.setOnClickListener(view -> dialogDeleteConfirm.dismiss());
        // The steps run in order: database delete, dialog dismissed, list entry removed, then the
        // view told of the removal.
        btnDialogDeleteConfirm.setOnClickListener(view -> {
            db.deleteItemDetail(selectedItem, db);
            dialogDeleteConfirm.dismiss();
            mContactList.remove(i);
            notifyItemRemoved(i);
            // Rebinding every row from i onward refreshes the positions their listeners captured,
            // which have shifted down by one after the removal.
            notifyItemRangeChanged(i, mContactList.size());
        });
        // The slide-in runs only on API levels above 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            animateItem(contactViewHolder.itemView, i);
    }

    /**
     * Animates a row only when its position is beyond any animated before, so scrolling back up or
     * rebinding an earlier row plays nothing.
     */
    private void animateItem(View view, int position) {
        if (position > mLastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_slide_in_right));
            mLastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    /**
     * Holds a row's views, looked up once per inflated layout; constraintHolder is the
     * productHolder container whose tap opens the recharge screen.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView contactCredit;
        TextView contactPhone;
        TextView contactProvider;
        TextView contactName;
        View greenLine;
        ImageView editButton;
        ImageView deleteButton;
        ConstraintLayout constraintHolder;

        ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            contactCredit = itemView.findViewById(R.id.contactCredit);
            contactPhone = itemView.findViewById(R.id.contactPhone);
            contactName = itemView.findViewById(R.id.contactName);
            contactProvider = itemView.findViewById(R.id.contactProvider);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            constraintHolder = itemView.findViewById(R.id.productHolder);
            greenLine = itemView.findViewById(R.id.greenLine);

        }
    }

}
