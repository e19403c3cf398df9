/*
 * Callback for a click on a list item, passing its position and a tag.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View v, int position,int tag);
}
