/*
 * Builds and drives a navigation drawer whose list is a RecyclerView of menu items loaded from
 * resource arrays. onCreateView inflates the layout and attaches a touch listener that turns taps
 * into item clicks. onResume then reads titles and icons into the static arrays, builds the items
 * with buildMenuItems and binds the adapter. A tap first notifies the listener given to
 * setListener, then opens a screen or a share chooser chosen by position, then closes the drawer,
 * so setListener and setupDrawer must both run before the first tap. openDrawer and closeDrawer
 * act on the END edge and copy its state into the static drawerOpen flag.
 */
package ir.fenvimex.app555.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.GC;

import java.util.ArrayList;
import java.util.List;

import unnamed.NameCountHolder;
import unnamed.OptionAdapter;
import unnamed.PrefsHelper;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Shared by all instances and filled only in onResume; buildMenuItems reads both, so it fails
     * on a null array if it is called before the first resume.
     */
    private static String[] titles;
    private static int[] iconIds;

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;

    private DrawerLayout drawerLayout;
    private View rootView;
    private View drawerView;

    private OnDrawerItemSelectedListener listener;
    public static boolean drawerOpen;

    /**
     * Pairs each title with the icon at the same index, so iconIds must hold at least as many
     * entries as titles. Extra icons are ignored, and an empty title array gives an empty list.
     */
    public static List<NameCountHolder> buildMenuItems() {
        List<NameCountHolder> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            NameCountHolder item = new NameCountHolder();
            item.setName(titles[i]);
            item.setIconId(iconIds[i]);
            items.add(item);
        }
        return items;
    }


    public void setListener(OnDrawerItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is cast to AppCompatActivity, so the fragment must be hosted by one.
        final Context context = rootView.getContext();
        AppCompatActivity activity = (AppCompatActivity) context;
        // Both arrays are read again on every resume, so resource changes such as a locale switch
        // show up without recreating the view.
        titles = getResources().getStringArray(R.array.option_item_titles);
        final TypedArray icons = getResources().obtainTypedArray(R.array.option_item_icons);
        int len = icons.length();
        iconIds = new int[len];
        for (int i = 0; i < len; i++) {
            // An entry that is not a resource reference yields 0 instead of throwing.
            iconIds[i] = icons.getResourceId(i, 0);
        }
        // Recycled only after every id has been copied into iconIds, since a TypedArray cannot be
        // read once it is recycled.
        icons.recycle();
        OptionAdapter itemAdapter = new OptionAdapter(activity, buildMenuItems());
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflating view layout
        this.rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // A clickable, focusable root takes the touches that miss the list, so they do not fall
        // through to the content behind the open drawer.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        recyclerView = rootView.findViewById(R.id.layout_nav_drawer_list);

        // setup progress dialog...
        final AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال بارگذاری...");
        progressDialog.setCancelable(false);


        // Touch event listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // The listener is called without a null check, so it must be set before any item
                // is tapped.
                listener.onItemSelected(view, position);

                // Positions are tied to the order of the resource arrays, so reordering those
                // arrays changes which screen each row opens. Each screen is BaseActivity with a
                // "container" extra that names the content to show.
                if (position == 0) {

                    // Rows 0, 1 and 4 read the "not_registered" preference, defaulting to false,
                    // and send unregistered users to the register container instead.
                    if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
                    } else {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "profile"));
                    }
                } else if (position == 1) {
                    if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
                    } else {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "jib"));
                    }
                } else if (position == 2) {
                    startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "reseller"));
                } else if (position == 3) {
                    startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "notification"));
                } else if (position == 4) {
                    if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "register"));
                    } else {
                        startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "transaction"));
                    }
                } else if (position == 5) {
                    // Row 5 sends plain text through a system chooser, with the app name as
                    // subject, instead of opening an app screen.
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String shareBody = "شارژ سریع و آسان";
                    shareBody += "\n" + "آدرس وب سایت:";
                    shareBody += "\n" + Uri.parse("www.topupapp.example").toString();
                    shareBody += "\n" + "دانلود از مایکت:";
                    shareBody += "\n" + "goo.gl/example";
                    shareBody += "\n" + "صفحه اینستاگرام ما را فالو کنید و جایزه برنده شوید:";
                    shareBody += "\n" + "instagram.com/topupapp";
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(share, "اشتراک از طریق"));
                } else if (position == 6) {
                    startActivity(new Intent(activity, BaseActivity.class).putExtra("container", "aboutUs"));
                }

                // Runs for every position, including any beyond 6 that opens nothing; drawerView
                // comes from setupDrawer, which must have run first.
                drawerLayout.closeDrawer(drawerView);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        return rootView;
    }

    public void openDrawer() {
        // The check makes repeated calls harmless and keeps drawerOpen in step with the drawer on
        // the END edge.
        if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.openDrawer(GravityCompat.END);
            drawerOpen = true;
        }
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            drawerOpen = false;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void setupDrawer(int id, DrawerLayout layout) {
        // Looks the view up in the hosting activity, not in this fragment's layout, so id must
        // belong to the activity's views and onCreateView must already have run.
        drawerView = ((AppCompatActivity) rootView.getContext()).findViewById(id);
        drawerLayout = layout;
    }

    public interface OnDrawerItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    /**
     * Detects taps and long presses over the RecyclerView's children without consuming any event,
     * so scrolling keeps working.
     */
    static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;

        private OnItemClickListener listener;

        RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the
                    // finger-up of a single tap, which is the signal onInterceptTouchEvent waits
                    // for before firing a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    // A long press arrives through the detector callback and uses the child under
                    // the press point; a press between rows finds no child and is dropped.
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // Every event is fed to the detector, and only a completed tap over a child triggers
            // onItemClick with that child's position.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                listener.onItemClick(childView, recyclerView.getChildPosition(childView));
            }
            // Returning false means the listener never intercepts, so the RecyclerView and its
            // children still receive the full event stream.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }}
