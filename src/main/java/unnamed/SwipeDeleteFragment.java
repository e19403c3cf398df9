/*
 * Lists the records from AppDatabaseHelper.getFavoriteCharges, with swipe-left deletion behind a
 * confirmation dialog, under a header whose back arrow finishes the host activity. onCreateView
 * inflates the contact_list_view layout into rootView, then setupHeader and setupList read their
 * views from it. Confirming a swipe deletes the database row keyed by the record's getKind() value
 * and removes it from the items list the dialog handlers share. The activity finishes once the
 * adapter reports no rows, and cancelling rebinds the row so it returns to view. A non-null but
 * empty list still gets an adapter and shows no message.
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

public class SwipeDeleteFragment extends Fragment
{
    /**
     * Set once in onCreateView; every view lookup goes through it.
     */
    private View               rootView;
    /**
     * Set whenever the loaded list is non-null, even when it is empty.
     */
    private PackageAdapter2 adapter;

    public static SwipeDeleteFragment newInstance()
    {
        return new SwipeDeleteFragment ( );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState )
    {
        rootView = inflater.inflate ( R.layout.contact_list_view , container , false );
        setupHeader ( );
        setupList ( );
        // The root view takes the touch stream so that its ACTION_UP can be turned into a click.
        rootView.setOnTouchListener ( ( v , event ) -> handleTouch ( v , event ) );
        return rootView;
    }

    /**
     * Returns true only for ACTION_DOWN, which keeps the rest of the gesture coming here.
     * ACTION_UP performs a click and returns false, like every other action.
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
        // The cast requires the view's context to be an AppCompatActivity.
        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );
        final ImageView   back     = rootView.findViewById ( R.id.back );
        final TextView    textView = rootView.findViewById ( R.id.header_title );
        // Fixed header title text for this screen.
        textView.setText ( "\u062a\u06a9\u0631\u0627\u0631 \u0634\u0627\u0631\u0698" );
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
        recyclerView.setHasFixedSize ( true );
        recyclerView.setLayoutManager ( new LinearLayoutManager ( rootView.getContext ( ) ) );

        // Loaded through the shared helper instance; a null result leaves the list without an
        // adapter.
        final ArrayList < ServiceInfo > items = AppDatabaseHelper
                .getInstance ( GC.getInstance ( )
                                 .getAppContext ( ) )
                .getFavoriteCharges ( );
        if ( items != null )
        {
            adapter = new PackageAdapter2( items , activity );
            recyclerView.setAdapter ( adapter );
        }

        // No drag directions and only LEFT swipes.
        final ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback ( 0 , ItemTouchHelper.LEFT )
        {
            @Override
            public boolean onMove ( RecyclerView recyclerView , RecyclerView.ViewHolder viewHolder , RecyclerView.ViewHolder target )
            {
                return false;
            }

            @Override
            public void onSwiped ( RecyclerView.ViewHolder viewHolder , int direction )
            {
                // Read once here and captured by the dialog handlers, which all use this position.
                final int position = viewHolder.getAdapterPosition ( );
                if ( direction == ItemTouchHelper.LEFT )
                {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder ( activity );
                    alertDialog.setMessage ( getString ( R.string.delete_item_msg ) );
                    // Nothing is deleted until the positive button is pressed. The cancel listener
                    // and the negative button both restore the row instead.
                    alertDialog.setPositiveButton ( getString ( R.string.delete ) , ( dialog , which ) -> removeSavedItem ( items , position , activity , dialog , which ) )
                               .setOnCancelListener ( dialog -> onCancelDialog ( position , dialog ) )
                               .setNegativeButton ( getString ( R.string.cancel ) , ( dialog , which ) -> onNegativeDialog ( position , dialog , which ) )
                               .show ( );
                }
            }

            // The record at pos is read before items.remove shifts the following rows, and
            // notifyItemRemoved follows the removal so the adapter's count matches the list.
            // Example: with rows 0 to 2 and pos 0, the getKind() value of row 0 goes to
            // deleteFavoriteCharge, and the other two rows move up to 0 and 1.
            private void removeSavedItem ( ArrayList < ServiceInfo > items , int pos , AppCompatActivity context , DialogInterface dialog , int which )
            {
                if ( items != null )
                {
                    final ServiceInfo serviceInfo = items.get ( pos );

                    AppDatabaseHelper.getInstance ( GC.getInstance ( ).getAppContext ( ) )
                                     .deleteFavoriteCharge ( serviceInfo.getKind ( ) );
                    items.remove ( pos );
                    adapter.notifyItemRemoved ( pos );
                    if ( adapter.getItemCount ( ) == 0 ) context.finish ( );
                }
            }

            // Rebinds the swiped row so ItemTouchHelper draws it back in place. It then rebinds
            // from pos onward, using the full item count as the range length.
            private void onCancelDialog ( int pos , DialogInterface dialog )
            {
                adapter.notifyItemChanged ( pos );
                adapter.notifyItemRangeChanged ( pos , adapter.getItemCount ( ) );
            }

            // Same rebinding, for the cancel button.
            private void onNegativeDialog ( int pos , DialogInterface dialog , int which )
            {
                adapter.notifyItemChanged ( pos );
                adapter.notifyItemRangeChanged ( pos , adapter.getItemCount ( ) );
            }
        };
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper ( itemTouchHelperCallback );
        // Until the helper is attached, the callback never receives swipes.
        itemTouchHelper.attachToRecyclerView ( recyclerView );
    }
}
