/*
 * Lists phone numbers in a RecyclerView and lets a tap on a row copy that number into an EditText
 * owned by the caller. Each stored string is shown and copied with a leading "0" added. Rows slide
 * in the first time their position appears, on API levels above 21.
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
import android.widget.EditText;
import android.widget.TextView;

import ir.fenvimex.app555.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdapter extends RecyclerView.Adapter<PhoneNumberAdapter.PhoneNumberViewHolder> {
    private Activity mActivity;
    private LayoutInflater inflater;
    private List<String> mPhoneNumberList;
    /**
     * The target field supplied by the caller; each row tap overwrites its whole text.
     */
    private EditText editText;

    public PhoneNumberAdapter(Activity activity, List<String> phoneNumberList, EditText editText) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.editText = editText;
        // A null list becomes an empty one; a non-null list is used as is.
        mPhoneNumberList = phoneNumberList == null ? new ArrayList<>() : phoneNumberList;
    }

    private int lastAnimatedPosition = -1;

    @NonNull
    @Override
    public PhoneNumberAdapter.PhoneNumberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View phoneNumberView = inflater.inflate(R.layout.phone_numbers_layout, viewGroup, false);
        return new PhoneNumberAdapter.PhoneNumberViewHolder(phoneNumberView);
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneNumberAdapter.PhoneNumberViewHolder phoneNumberViewHolder, int i) {
        final int selectedItem = i;
        // Stored numbers lack the leading zero, so a stored "123" displays as "0123".
        phoneNumberViewHolder.phoneNumberText.setText("0" + mPhoneNumberList.get(i));
        phoneNumberViewHolder.constraintHolder.setOnClickListener(v -> {
            // The list is read at tap time through the bound index, so the copied number is
            // whatever that index holds then.
            editText.setText("0" + mPhoneNumberList.get(selectedItem));
        });


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            animateItem(phoneNumberViewHolder.itemView, i);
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
        return mPhoneNumberList.size();
    }

    class PhoneNumberViewHolder extends RecyclerView.ViewHolder {
        TextView phoneNumberText;
        TextView TVTitle;
        ConstraintLayout constraintHolder;

        PhoneNumberViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneNumberText = itemView.findViewById(R.id.phone_number_text);
            TVTitle = itemView.findViewById(R.id.TVTitle);
            constraintHolder = itemView.findViewById(R.id.productHolder);

        }
    }

}
