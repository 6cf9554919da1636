/*
 * Tints drawable resources in one colour.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ImageHelperUtils {

    /** A copy of the drawable, tinted in the given colour. */
    public static Drawable getDrawableInColor(Context context, int drawableId, int color) {
        // mutate gives this drawable its own state, so the filter does not tint other uses of the
        // same resource; SRC_IN keeps the shape and replaces its colours.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
