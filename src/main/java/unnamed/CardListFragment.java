/*
 * Shows the stored messages that AppDatabaseHelper.getNotifications returns in a vertical
 * RecyclerView, or a placeholder text when there are none, under a header whose image button
 * closes the hosting activity. onCreateView inflates the layout and then wires the list and the
 * header, and both read their views from rootView, so rootView must be set first.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

public class CardListFragment extends Fragment {

    private View rootView;
    /**
     * Starts empty and is replaced by the list the helper returns; a size of 0 chooses the
     * placeholder path instead of an adapter.
     */
    private List<ProductInfo> messages = new ArrayList<>();

    private AppDatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        initRecycler();
        initHeader();
        return rootView;
    }

    private void initRecycler() {
        RecyclerView recycler = rootView.findViewById(R.id.recyclerView5);
        TextView emptyListMessage = rootView.findViewById(R.id.txt7);
        recycler.setLayoutManager( new LinearLayoutManager(rootView.getContext()));
        // The cast needs the inflating context to be an AppCompatActivity; any other context
        // throws ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        databaseHelper = new AppDatabaseHelper(GC.getInstance().getAppContext());
        messages = databaseHelper.getNotifications();
        // With no rows no adapter is set, so the recycler stays blank until onResume swaps one in.
        if(messages.size() == 0) {
            emptyListMessage.setVisibility(View.VISIBLE);
        } else {
            emptyListMessage.setVisibility(View.GONE);
            MessageAdapter messageAdapter = new MessageAdapter(activity, messages);
            recycler.setAdapter(messageAdapter);
        }
    }

    private void initHeader() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        ImageView backButton = rootView.findViewById(R.id.img6);
        TextView header = rootView.findViewById(R.id.txt24);
        header.setText("پیام ها");
        backButton.setOnClickListener((View v) -> {
            closeActivity(activity, v);
        });
    }

    /**
     * Ends the whole hosting activity rather than popping a fragment; the clicked view is not
     * used.
     */
    private static void closeActivity(AppCompatActivity activity, View v) {
        activity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the rows on every resume and shows them, so messages stored while the screen was
        // away appear.
        databaseHelper = new AppDatabaseHelper(GC.getInstance().getAppContext());
        messages = databaseHelper.getNotifications();
        rootView.findViewById(R.id.txt7).setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
        ((RecyclerView) rootView.findViewById(R.id.recyclerView5)).swapAdapter(new MessageAdapter(getActivity(), messages), false);
    }
}
