/*
 * Shows a swipe-to-delete list of the records returned by
 * AppDatabaseHelper.getFavoriteInternetPacks, under a header whose back arrow finishes the host
 * activity. onCreateView inflates the layout into rootView first, and only then do setupHeader and
 * setupList look up their views in it. A left swipe opens a confirm dialog. Confirming deletes the
 * record from the database by its getFourth() value and removes it from the items list that the
 * dialog handlers share. Cancelling or dismissing rebinds the row so it returns to view. The
 * activity finishes once the adapter reports no rows.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;

public class ContactListFragment extends Fragment
{
    /**
     * Set in onCreateView; every view lookup in setupHeader and setupList goes through it.
     */
    View                   rootView;
    /**
     * Assigned only when the loaded list is non-empty; the swipe dialog handlers dereference it.
     */
    RechargeOfferAdapter adapter;

    public static ContactListFragment newInstance()
    {
        return new ContactListFragment ( );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        rootView = inflater.inflate ( R.layout.contact_list_view , container , false );
        setupHeader ( );
        setupList ( );
        // Lets the root view receive touches: handleTouch claims the gesture on ACTION_DOWN and
        // turns ACTION_UP into a click.
        rootView.setOnTouchListener ( ( v , event ) -> handleTouch ( v , event ) );
        return rootView;
    }

    /**
     * Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view. ACTION_UP
     * calls performClick, then breaks to the final return false. Every other action returns false
     * through default.
     */
    private static boolean handleTouch ( View v , MotionEvent event )
    {
        switch ( event.getAction ( ) )
        {
            case MotionEvent.ACTION_DOWN :
            {
                return true;
            }
            case MotionEvent.ACTION_UP :
            {
                v.performClick ( );
            }
            break;
            default :
            {
                return false;
            }
        }
        return false;
    }

    private void setupHeader ( )
    {
        // The cast requires the view's context to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );
        final ImageView   back     = rootView.findViewById ( R.id.back );
        final TextView    textView = rootView.findViewById ( R.id.header_title );
        // Fixed header title text for this screen.
        textView.setText ( "\u062a\u06a9\u0631\u0627\u0631 \u0628\u0633\u062a\u0647" );
        back.setOnClickListener(v -> finishActivity(activity, v));
    }

    private static void finishActivity ( AppCompatActivity context , View v )
    {
        context.finish ( );
    }

    private void setupList ( )
    {
        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );

        final RecyclerView recyclerView = rootView.findViewById ( R.id.rv_contact_list );
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize ( true );
        recyclerView.setLayoutManager ( new LinearLayoutManager ( rootView.getContext ( ) ) );

        // Read through the shared helper instance. A null result leaves the list without an
        // adapter, and an empty one only shows a message.
        final ArrayList < CounterRecord > items = AppDatabaseHelper
                .getInstance ( GC.getInstance ( )
                                 .getAppContext ( ) )
                .getFavoriteInternetPacks ( );

        if ( items != null )
        {
            if ( items.size ( ) == 0 )
            {
                GC.getInstance ( ).showSnackbar ( activity , getString ( R.string.you_dont_have_saved_internet_package ) );
            }
            else
            {
                adapter = new RechargeOfferAdapter ( items , activity );
                recyclerView.setAdapter ( adapter );
            }
        }

        // Drag directions 0 and swipe direction LEFT: rows cannot be dragged, only swiped left.
        final ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback ( 0 , ItemTouchHelper.LEFT )
        {
            @Override
            public boolean onMove ( RecyclerView recyclerView , RecyclerView.ViewHolder viewHolder , RecyclerView.ViewHolder target )
            {
                // Refusing every move keeps the order fixed.
                return false;
            }

            @Override
            public void onSwiped ( RecyclerView.ViewHolder viewHolder , int direction )
            {
                // Captured at swipe time and reused by all three dialog handlers below.
                final int position = viewHolder.getAdapterPosition ( );
                if ( direction == ItemTouchHelper.LEFT )
                {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder ( activity );
                    alertDialog.setMessage ( getString ( R.string.delete_item_msg ) );
                    // Nothing is deleted until the positive button is pressed; the swiped row
                    // stays out of view until one of the three handlers runs.
                    alertDialog.setPositiveButton ( getString ( R.string.delete ) , ( dialog , which ) -> removeItem ( items , position , activity , dialog , which ) )
                               .setOnCancelListener ( dialog -> onCancelDialog ( position , dialog ) )
                               .setNegativeButton ( getString ( R.string.cancel ) , ( dialog , which ) -> onNegativeDialog ( position , dialog , which ) )
                               .show ( );
                }
            }

            // The record at pos is read before items.remove shifts later rows down, and
            // notifyItemRemoved follows the removal so the adapter's count matches the list.
            // Example: with 3 rows and pos 1, the getFourth() id of row 1 is deleted from the
            // database, items shrinks to 2, and row 1 is animated out.
            private void removeItem ( ArrayList < CounterRecord > items , int pos , AppCompatActivity context , DialogInterface dialog , int which )
            {
                if ( items != null )
                {
                    final int packageId = items.get ( pos )
                                                .getFourth ( );
                    AppDatabaseHelper.getInstance ( GC.getInstance ( ).getAppContext ( ) )
                                     .deleteFavoriteInternetPack ( packageId );
                    items.remove ( pos );
                    adapter.notifyItemRemoved ( pos );
                    if ( adapter.getItemCount ( ) == 0 ) context.finish ( );
                }
            }

            // Dismissing without a button rebinds the swiped row so ItemTouchHelper redraws it in
            // place. It then rebinds from pos on, using the full item count as the range length.
            private void onCancelDialog ( int pos , DialogInterface dialog )
            {
                adapter.notifyItemChanged ( pos );
                adapter.notifyItemRangeChanged ( pos , adapter.getItemCount ( ) );
            }

            // Same rebinding as onCancelDialog, for the cancel button.
            private void onNegativeDialog ( int pos , DialogInterface dialog , int which )
            {
                adapter.notifyItemChanged ( pos );
                adapter.notifyItemRangeChanged ( pos , adapter.getItemCount ( ) );
            }
        };
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper ( itemTouchHelperCallback );
        // Connects the swipe callback to this list; until it is attached, swipes do nothing.
        itemTouchHelper.attachToRecyclerView ( recyclerView );
    }
}
