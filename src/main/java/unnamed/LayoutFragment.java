/*
 * Fragment that inflates whatever layout resource id newInstance stored in its arguments under
 * layoutid, and adds no view logic of its own.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment frag = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutid", layoutResId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, as with an instance not made through newInstance, no view is created.
        if (getArguments() != null) {
            return inflater.inflate(getArguments().getInt("layoutid", -1), container, false);
        } else {
            return null;
        }
    }
}
