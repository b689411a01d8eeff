/*
 * A fully transparent gradient, all three colors being 0, whose only use is a rounded shape of the
 * given corner radius.
 */
package valmelio.memopad.colornote.permission.dialog.ui;

import android.graphics.drawable.GradientDrawable;

public class RoundedCornersDrawable extends GradientDrawable {

    public RoundedCornersDrawable(final int radius) {
        super(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0, 0, 0});
        setCornerRadius(radius);
    }
}
