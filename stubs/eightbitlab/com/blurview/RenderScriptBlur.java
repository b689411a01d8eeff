/*
 * Stand-in for eightbitlab.com.blurview (RenderScriptBlur). The real BlurView library is not served by the
 * package repositories this build can reach. This plain version draws its children unblurred.
 */
package eightbitlab.com.blurview;

import android.content.Context;

/**
 * RenderScript blur algorithm; here it only stands for the choice and does no work.
 */
public class RenderScriptBlur implements BlurAlgorithm {

    public RenderScriptBlur(Context context) {
    }
}
