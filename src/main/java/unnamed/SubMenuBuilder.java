/*
 * Restricted to the library group by its annotation. The single override hands back the submenu
 * rather than the item, so callers add entries straight to it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;

/**
 * MenuBuilder whose addSubMenu creates a regular item and then links a new support-library
 * SubMenuBuilder to it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SubMenuBuilder extends MenuBuilder {

    public SubMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        // addInternal creates the item and adds it to this menu. The cast needs that item to be a
        // MenuItemImpl, because only that type offers setSubMenu.
        MenuItemImpl item = (MenuItemImpl) addInternal(group, id, categoryOrder, title);
        // The full name is required because this class has the same simple name. The new submenu
        // gets this menu as its parent and the item as its anchor.
        android.support.v7.view.menu.SubMenuBuilder subMenu = new android.support.v7.view.menu.SubMenuBuilder(getContext(), this, item);
        item.setSubMenu(subMenu);
        return subMenu;
    }
}
