/*
 * A BlurView used as a dialog backdrop: the attribute-taking constructors clip it to rounded
 * corners of 15 dp, and create() attaches a window's content view as the blur source with
 * RenderScriptBlur. Callers build or inflate it first, then call create() with a root view and a
 * blur radius.
 */
package valmelio.memopad.colornote.permission.dialog.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import valmelio.memopad.colornote.permission.dialog.PermissionsDialogue;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

public class CustomBlurDialogue extends BlurView {

    public CustomBlurDialogue(final Context context) {
        super(context);

        // The one-argument constructor does not call initCorners, so a view built this way in code
        // keeps square corners.
        init();
    }

    public CustomBlurDialogue(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        initCorners(context);
    }

    public CustomBlurDialogue(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initCorners(context);
    }

    private void init() {
    }

    private void initCorners(final Context context) {
        setRoundedCorners(PermissionsDialogue.Units.dpToPx(context, 15));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * view must hold android.R.id.content as a ViewGroup, such as a window's decor view; view's
     * own background is handed over as the window background drawn beneath the blurred content.
     */
    public void create(final View view, final float radius) {
        final ViewGroup contentView =
                (ViewGroup) view.findViewById(android.R.id.content);

        final Drawable windowBackground = view.getBackground();
        setupWith(contentView)
                .windowBackground(windowBackground)
                .blurAlgorithm(new RenderScriptBlur(getContext()))
                .blurRadius(radius);
    }

    /**
     * Below API 21 nothing changes; from API 21 the transparent rounded drawable supplies the
     * outline, and clipping to it rounds the blurred content too.
     */
    private void setRoundedCorners(final int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RoundedCornersDrawable(radius));
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(true);
        }
    }
}
