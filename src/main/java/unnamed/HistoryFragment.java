/*
 * Shows the rows returned by AppDatabaseHelper.getResellerContacts in a reversed list, or an
 * empty-state text when there are none, under a header whose back arrow finishes the host
 * activity. setupViews loads and binds the rows in onCreateView. onResume reloads them into a
 * fresh ContactAdapter, so on first display they are read twice. The clear-history button only
 * posts a notice dialog through the main-looper handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment
{

    private View                    rootView;
    private AppDatabaseHelper dataManager;
    /**
     * Replaced as a whole on each load; it starts as an empty list, so it is not null before
     * setupViews runs.
     */
    private                                   List <ItemDetail> historyItems = new ArrayList <> ( );
    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current callback
     * returns.
     */
    private Handler                           handler        = new Handler ( Looper.getMainLooper ( ) );

    public static HistoryFragment newInstance ( )
    {
        return new HistoryFragment ( );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        rootView = inflater.inflate ( R.layout.history_layout , container , false );
        setupViews ( );
        setupHeader ( );
        return rootView;
    }

    private void setupViews ( )
    {
        final RecyclerView historyRecyclerView = rootView.findViewById ( R.id.history_recycler_view );
        final TextView     empty               = rootView.findViewById ( R.id.txt_empty_history );
        final Button       deleteHistory       = rootView.findViewById ( R.id.btn_clear_history );

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager ( rootView.getContext ( ) );
        // With reverseLayout, adapter position 0 is laid out at the bottom and later rows above
        // it, so the last row of historyItems appears at the top.
        linearLayoutManager.setReverseLayout ( true );
        linearLayoutManager.setStackFromEnd ( true );

        historyRecyclerView.setLayoutManager ( linearLayoutManager );

        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );

        // A new helper is built here rather than taken from getInstance, and another in onResume.
        dataManager = new AppDatabaseHelper ( GC.getInstance ( ).getAppContext ( ) );
        historyItems = dataManager.getResellerContacts ( );
        // getResellerContacts must not return null, since size() is called on it directly. When
        // the list is empty, no adapter is attached and only the empty-state text shows.
        if ( historyItems.size ( ) == 0 )
        {
            empty.setVisibility ( View.VISIBLE );
        }
        else
        {
            empty.setVisibility ( View.GONE );
            final ContactAdapter adapter = new ContactAdapter ( activity , historyItems );
            historyRecyclerView.setAdapter ( adapter );
        }

        deleteHistory.setOnClickListener ( v -> onClearHistoryClicked ( activity , v ) );
    }

    private static void showNotice ( AppCompatActivity activity )
    {
        DialogHelper.showDialog ( activity , activity.getString ( R.string.history_page_notice ) , R.mipmap.ic_notice );
    }

    private void onClearHistoryClicked ( AppCompatActivity activity , View v )
    {
        // Posting defers the dialog until after this click callback returns.
        handler.post ( ( ) -> showNotice ( activity ) );
    }

    private void setupHeader ( )
    {
        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );
        final ImageView   back     = rootView.findViewById ( R.id.back );
        final TextView    textView = rootView.findViewById ( R.id.header_title );
        // Fixed header title text for this screen.
        textView.setText ( "\u062f\u06a9\u0647" );
        back.setOnClickListener(v -> finishActivity(activity, v));
    }

    private static void finishActivity ( AppCompatActivity context , View v )
    {
        context.finish ( );
    }

    @Override
    public void onResume ( )
    {
        super.onResume ( );
        // Every resume rereads the rows into historyItems through a new helper instance, and
        // shows them.
        dataManager = new AppDatabaseHelper ( GC.getInstance ( ).getAppContext ( ) );
        historyItems = dataManager.getResellerContacts ( );
        // Visibility is recomputed from the reloaded list. swapAdapter with false keeps the
        // current views instead of recycling them all before the new adapter binds.
        rootView.findViewById ( R.id.txt_empty_history ).setVisibility ( historyItems.size ( ) == 0 ? View.VISIBLE : View.GONE );
        ( ( RecyclerView ) rootView.findViewById ( R.id.history_recycler_view ) ).swapAdapter ( new ContactAdapter ( getActivity ( ) , historyItems ) , false );
    }
}
