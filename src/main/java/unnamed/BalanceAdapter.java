/*
 * Shows code/name items as tappable rows. A tap reads the stored number and password, fetches a
 * range for the item's code in the background, and then shows that range in a dialog. The
 * constructor builds one progress dialog that every tap reuses. rangeRequest keeps the latest
 * tap's subscription so onDetachedFromRecyclerView can dispose it. The request callbacks run on
 * the main thread, where they dismiss the progress dialog and fill or show the range dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<CodeNameHolder> items;
    private ProgressDialog progressDialog;
    /**
     * Set in onSubscribe. Each tap replaces it, so only the most recent request can be disposed on
     * detach.
     */
    private Disposable rangeRequest;
    /**
     * Highest position animated so far; the start value of -1 lets position 0 animate on its first
     * bind.
     */
    private int lastPosition = -1;


    public BalanceAdapter(Activity con, List<CodeNameHolder> codeNameHolders) {
        inflater = LayoutInflater.from(con);
        activity = con;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (codeNameHolders == null)
            items = new ArrayList<>();
        else
            items = codeNameHolders;

        // One non-cancelable progress dialog is shared by every tap; only the request callbacks,
        // or the adapter leaving its list, dismiss it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_drawing_type, parent, false);
        return new BalanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {
        CodeNameHolder singleItem = items.get(position);
        holder.titleText.setText(singleItem.getName());
        // The lambda captures the item bound at this position, so a recycled row opens the item it
        // currently shows.
        holder.container.setOnClickListener(data -> onItemClick(singleItem , data));


        // The slide-in runs only above API 21; LOLLIPOP itself is excluded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            animateItem(holder.itemView, position);
        }
    }

    private void onItemClick(CodeNameHolder singleItem , View view) {
        showRangeDialog(singleItem.getCode(), singleItem.getName());
    }

    private void animateItem(View view, int position) {
        // Only positions past the highest one seen animate. Binding 0 through 5 slides each row
        // in, and scrolling back to 3 shows it without a slide.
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

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The list is gone or replaced: a pending range request shows no dialog any more.
        if (rangeRequest != null)
            rangeRequest.dispose();
        progressDialog.dismiss();
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ConstraintLayout container;

        BalanceViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.row_container);
        }
    }

    private void showRangeDialog(final int type, final String title) {
        // Both values default to "1" and go through Long.parseLong below. A stored value that is
        // not a whole number throws NumberFormatException before any request starts.
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        // Shown before the dialog is built; one of the request callbacks below dismisses it.
        progressDialog.show();
        final TextView titleText, fromText, toText;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogWindowAnimation;
        dialog.setContentView(R.layout.dialog_drawing_range);
        titleText = dialog.findViewById(R.id.title);
        fromText = dialog.findViewById(R.id.range_from);
        toText = dialog.findViewById(R.id.range_to);


        // The call subscribes on the IO scheduler and delivers on the main thread, so the
        // callbacks can touch the dialog views directly.
        ServiceClient.getInstance(activity).getChancesById
                (Long.parseLong(number), Long.parseLong(password), type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        rangeRequest = d;
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((Response<LoyaltyRange>) response);
                    }

                    public void handleResponse(Response<LoyaltyRange> response) {
                        try {
                            // Views are filled only for HTTP 200 with a body. Any other response
                            // leaves them as the layout defines them, and the progress dialog
                            // stays up until onComplete.
                            if (response.code() == 200 && response.body() != null) {
                                progressDialog.dismiss();
                                titleText.setText(title);
                                fromText.setText(String.valueOf(response.body().getFromNo()));
                                toText.setText(String.valueOf(response.body().getToNo()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress dialog closes; the range dialog is not
                        // shown, because onComplete does not follow an error.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                        // The range dialog appears only when the stream completes, after onNext
                        // has had its chance to fill the fields.
                        dialog.show();
                    }
                });

    }
}
