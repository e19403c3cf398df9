/*
 * Swaps one of Typeface's static font fields, chosen by its field name, for a typeface loaded from
 * an asset file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontHelper {
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // The null target works because the field is static. Any failure, such as a missing
            // asset or an unknown field name, is only logged, and the font is left unchanged.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("Can not set custom font", "Can not set custom font");
        }
    }
}
