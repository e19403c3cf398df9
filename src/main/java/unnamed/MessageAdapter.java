/*
 * Shows stored messages in a RecyclerView, one row per ProductInfo, with its title, body, URL and
 * a reformatted timestamp. onCreateViewHolder and onBindViewHolder pass to createHolder and
 * bindHolder, which inflate row_message and fill a MessageHolder. Each bind also builds a
 * delete-confirmation dialog. Its yes button removes the entry through AppDatabaseHelper and from
 * the items list, then tells the RecyclerView which rows changed. Rows slide in once, in
 * increasing position order, as tracked by lastAnimatedPosition.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import ir.fenvimex.app555.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.utility.GC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter {

    private List<ProductInfo> items;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Highest position animated so far; -1 means none yet, so row 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;


    public MessageAdapter(Activity activity, List<ProductInfo> items) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        // A null list becomes an empty one so getItemCount and bindHolder never dereference null;
        // a non-null list is kept by reference, so later removals change the caller's list too.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public MessageHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.row_message, viewGroup, false);
        return new MessageHolder(view);
    }

    public void bindHolder(final MessageHolder holder, final int position) {
        final ProductInfo productInfo = items.get(position);

        holder.titleText.setText(productInfo.getFirst());
        holder.bodyText.setText(productInfo.getSecond());
        holder.urlText.setText(productInfo.getThird());

        // Read timestamp to create and apply Date object
        SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // getFourth must hold epoch milliseconds as a decimal string; anything else makes
        // parseLong throw NumberFormatException and the bind fails.
        calendar.setTimeInMillis(Long.parseLong(productInfo.getFourth()));
        String timeStamp = dateFormat.format(calendar.getTime());
        // The pattern gives text of the form yyyy-MM-dd'T'HH:mm:ss, so splitting on the literal T
        // puts the date at index 0 and the HH:mm:ss time at index 1.
        String[] dateAndTime = timeStamp.split("T");
        PersianDate persianDate = new PersianDate();
        String[] date = dateAndTime[0].split("-");
        // The year, month and day strings go to PersianDate, whose getters then supply the date
        // parts shown after the time.
        persianDate.setDate(date[0], date[1], date[2]);

        holder.timeText.setText(dateAndTime[1] + "  " + persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay());

        // Create dialog for delete confirmation
        final Dialog notifyDialog = new Dialog(activity);
        notifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notifyDialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        notifyDialog.setContentView(R.layout.dialog_message);
        final TextView notifyText = notifyDialog.findViewById(R.id.textView_dialog);
        ImageView notifyIcon = notifyDialog.findViewById(R.id.imageView);
        Button yesButton = notifyDialog.findViewById(R.id.button_ok);
        Button noButton = notifyDialog.findViewById(R.id.button_cancel);
        notifyIcon.setImageResource(R.mipmap.ic_delete_message);

        // A new dialog and database helper are built on every bind, and the listeners below
        // capture them along with this row's productInfo and position.
        final AppDatabaseHelper databaseHelper = new AppDatabaseHelper(GC.getInstance().getAppContext());

        // Tapping the delete icon only opens the confirmation; the row is removed only from the
        // yes button.
        holder.deleteIcon.setOnClickListener(
                ((view) ->
                        showNotifyDialog(notifyText, notifyDialog, view)));
        noButton.setOnClickListener(((view) -> hideNotifyDialog(notifyDialog, view)));
        yesButton.setOnClickListener(
                ((view) ->
                        deleteMessage(databaseHelper, productInfo, notifyDialog, position, view)));

        // The entry animation runs only above API level 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateEntry(holder.itemView, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return MessageAdapter.this.createHolder(viewGroup, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       MessageAdapter.this.bindHolder(((MessageHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MessageHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView bodyText;
        TextView timeText;
        TextView urlText;
        ConstraintLayout container;
        ImageView deleteIcon;

        MessageHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            bodyText = itemView.findViewById(R.id.message_body);
            timeText = itemView.findViewById(R.id.message_time);
            urlText = itemView.findViewById(R.id.message_url);
            deleteIcon = itemView.findViewById(R.id.message_delete);
            container = itemView.findViewById(R.id.row_container);
        }
    }

    private static void showNotifyDialog(TextView notifyText, Dialog notifyDialog, View view) {
        notifyText.setText("آیا از حذف این پیام اطمینان دارید؟");
        notifyDialog.show();
    }

    private static void hideNotifyDialog(Dialog notifyDialog, View view) {
        notifyDialog.dismiss();
    }

    /**
     * Deletes the message by its code through the helper, closes the dialog, then removes the same
     * index from items.
     */
    private void deleteMessage(AppDatabaseHelper databaseHelper, ProductInfo productInfo, Dialog dialog, int itemPosition, View view) {
        databaseHelper.deleteNotification(productInfo.getCode(), databaseHelper);
        dialog.dismiss();
        // The list must shrink before the notify calls so the RecyclerView sees the new count when
        // it relayouts.
        items.remove(itemPosition);
        notifyItemRemoved(itemPosition);
        // Rebinding the rows from itemPosition onward refreshes the position each row's listeners
        // captured, so a later delete on a shifted row uses its new index.
        notifyItemRangeChanged(itemPosition, items.size());
    }

    private void animateEntry(View target, int position) {
        // Only positions beyond the highest one seen animate: after rows 0 to 5 have slid in,
        // rebinding row 3 while scrolling back shows no animation.
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.row_slide_in);
            target.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }
}
