/*
 * Stand-in for eightbitlab.com.blurview (BlurView). The real BlurView library is not served by the
 * package repositories this build can reach. This plain version draws its children unblurred.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * FrameLayout that would blur what lies under it; this stand-in keeps the settings and draws its
 * children as they are.
 */
public class BlurView extends FrameLayout {
    private final ControllerSettings mSettings = new ControllerSettings();

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts the blur setup for the given root view; the returned settings chain.
     */
    public ControllerSettings setupWith(ViewGroup rootView) {
        mSettings.rootView = rootView;
        return mSettings;
    }

    /**
     * Blur settings, kept but not used for drawing.
     */
    public static class ControllerSettings {
        ViewGroup rootView;
        Drawable windowBackground;
        BlurAlgorithm blurAlgorithm;
        float blurRadius;

        public ControllerSettings windowBackground(Drawable windowBackground) {
            this.windowBackground = windowBackground;
            return this;
        }

        public ControllerSettings blurAlgorithm(BlurAlgorithm algorithm) {
            this.blurAlgorithm = algorithm;
            return this;
        }

        public ControllerSettings blurRadius(float radius) {
            this.blurRadius = radius;
            return this;
        }
    }
}
