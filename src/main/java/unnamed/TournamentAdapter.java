/*
 * Lists tournament types in a RecyclerView, each row with a title and a logo fetched by Picasso
 * from the item's logo value. Tapping a row opens a TournamentFragment in the main fragment
 * container, passes the item's team type id under "tournamentId", and adds the fragment to the
 * back stack. A row slides in only the first time its position is shown, on API levels above 21.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.fenvimex.app555.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentAdapter extends RecyclerView.Adapter<TournamentAdapter.TournamentViewHolder> {
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<TeamType> mTournamentList;

    public TournamentAdapter(Activity activity, List<TeamType> tournamentList) {
        mLayoutInflater = LayoutInflater.from(activity);
        mActivity = activity;
        // A null list becomes an empty one so the count is 0; a non-null list is kept as the same
        // object.
        mTournamentList = tournamentList == null ? new ArrayList<>() : tournamentList;
    }

    /**
     * Highest position animated so far; it starts below 0 so position 0 animates.
     */
    private int lastAnimatedPosition = -1;

    @NonNull
    @Override
    public TournamentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.tournament_layout, viewGroup, false);
        return new TournamentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TournamentViewHolder holder, int position) {
        final TeamType selectedItem = mTournamentList.get(position);
        holder.tournamentName.setText(selectedItem.getTitle());
        // The logo is loaded by Picasso with the Activity context, into the row's own
        // ImageView.
        Picasso.with(mActivity).load(selectedItem.getTypeLogo()).into(holder.imageView);
        // A new listener on each bind captures this row's item, so a recycled view opens the
        // tournament it now shows. mActivity must be an AppCompatActivity for the cast to reach
        // the support fragment manager.
        holder.constraintHolder.setOnClickListener(v -> {
            TournamentFragment tournamentFragment = new TournamentFragment();
            FragmentManager fm = ((AppCompatActivity) mActivity).getSupportFragmentManager();
            Bundle bundleResult = new Bundle();
            bundleResult.putInt("tournamentId", selectedItem.getTeamTypeId());
            tournamentFragment.setArguments(bundleResult);
            FragmentTransaction ft = fm.beginTransaction();
            // Replaces whatever is in main_fragment under the tag "footballPrediction"; the back
            // stack entry uses the same name, so Back returns to this list.
            ft.replace(R.id.main_fragment, tournamentFragment, "footballPrediction");
            ft.addToBackStack("footballPrediction");
            ft.commit();


        });


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            animateItem(holder.itemView, position);
    }

    /**
     * Because of the check against lastAnimatedPosition, scrolling down animates each new row once
     * and scrolling back up plays nothing.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.animation_slide_in_right));
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mTournamentList.size();
    }

    class TournamentViewHolder extends RecyclerView.ViewHolder {
        TextView tournamentName;
        ImageView imageView;
        ConstraintLayout constraintHolder;

        TournamentViewHolder(@NonNull View itemView) {
            super(itemView);
            tournamentName = itemView.findViewById(R.id.tournamentName);
            imageView = itemView.findViewById(R.id.tournamentImage);
            constraintHolder = itemView.findViewById(R.id.productHolder);

        }
    }

}
