/*
 * Menu model for a bottom navigation bar. It refuses submenus, allows at most five items and marks
 * each added item exclusively checkable, so checking one item unchecks the others in its group.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.SubMenu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BottomNavigationMenu extends MenuBuilder {

  public BottomNavigationMenu(Context context) {
    super(context);
  }

  @Override
  public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
    throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
  }

  @Override
  public MenuItem addInternal(int group, int id, int order, CharSequence title) {
    // The new item is counted before it is added. With four items, 4 + 1 = 5 is allowed; with five
    // items, 6 > 5 throws before the menu changes.
    if (size() + 1 > 5) {
      throw new IllegalArgumentException(
              "Maximum number of items supported by BottomNavigationView is "
                      + 5
                      + ". Limit can be checked with BottomNavigationView#getMaxItemCount()");
    }
    // Change notifications are held until the item is marked exclusive-checkable, so listeners
    // hear about it only in its final state.
    stopDispatchingItemsChanged();
    MenuItem item = super.addInternal(group, id, order, title);
    if (item instanceof MenuItemImpl) {
      ((MenuItemImpl) item).setExclusiveCheckable(true);
    }
    startDispatchingItemsChanged();
    return item;
  }
}
