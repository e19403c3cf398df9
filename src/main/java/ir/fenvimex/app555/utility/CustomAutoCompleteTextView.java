/*
 * Autocomplete text field that writes a chosen suggestion back by casting it to String, so adapter
 * items must be strings or selection throws ClassCastException.
 */
package ir.fenvimex.app555.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return (String) selectedItem;
    }
}
