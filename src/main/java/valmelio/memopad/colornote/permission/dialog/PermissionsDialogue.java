/*
 * Copies a Builder's values, inflates the layout in onCreate and wires two buttons. One asks the
 * system for whichever Constants.PERMIS entries are still denied; the other hands the root view
 * and this dialog to the caller's continue callback. Only the activity is required; without other
 * calls there is no message, no callback, no blur and the Phone row stays hidden. Results of the
 * permission request go to the activity's permission-result callback under
 * Constants.RP_ALL_PERMISSION, not to this dialog.
 */
package valmelio.memopad.colornote.permission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import valmelio.memopad.colornote.R;
import valmelio.memopad.colornote.permission.dialog.ui.CustomBlurDialogue;
import valmelio.memopad.colornote.tools.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that guides the user to the permissions of Constants.PERMIS. Its panel is a
 * CustomBlurDialogue set up on the activity's decor view.
 */
public class PermissionsDialogue extends Dialog {

    /**
     * Values for requirePhone; only REQUIRED is tested, so any other value hides the Phone row.
     */
    public static final int NOTREQUIRED = 101;
    public static final int REQUIRED = 102;

    private Activity mActivity;
    private String mMessage;
    private int mIcon;
    private int mRequirePhone;
    private OnContinueClicked mOnContinueClicked;
    private View mDecorView;

    /**
     * Fields are copied here, so setter calls on the Builder after build() do not reach this
     * dialog.
     */
    private PermissionsDialogue(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mMessage = builder.message;
        mIcon = builder.icon;
        mRequirePhone = builder.requirePhone;
        mOnContinueClicked = builder.onContinueClicked;
        mDecorView = builder.decorView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's own layout_ attributes are not applied; the root
        // must be a CustomBlurDialogue for the cast below to succeed.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permissions, null);
        setContentView(root);
        // The panel draws its own rounded background, so the window's frame is made transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Without a decor view the blur setup is skipped and the panel is shown as inflated.
        if (mDecorView != null) {
            ((CustomBlurDialogue) root).create(mDecorView, 10f);
        }

        ((ImageView) root.findViewById(R.id.iv_permission_icon)).setImageResource(mIcon);
        ((TextView) root.findViewById(R.id.tv_permission_message)).setText(mMessage);

        // Example: a Builder left at its NOTREQUIRED default hides this row, so the button below
        // cannot be tapped even though its listener is set.
        root.findViewById(R.id.layout_permission_phone)
                .setVisibility(mRequirePhone == REQUIRED ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.btn_permission_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMissingPermissions();
            }
        });

        // With no callback set this button does nothing, not even dismiss; the callback receives
        // the dialog and must dismiss it itself if needed.
        root.findViewById(R.id.btn_permission_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContinueClicked != null) {
                    mOnContinueClicked.onClick(root, PermissionsDialogue.this);
                }
            }
        });
    }

    /**
     * Asks the system for those permissions of Constants.PERMIS not granted yet. When all are
     * granted there is nothing to ask (the system rejects an empty request).
     */
    private void requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : Constants.PERMIS) {
            // Checked on each tap, so a permission granted since the dialog opened is not asked
            // again; with three entries of which one is granted, two are requested.
            if (ContextCompat.checkSelfPermission(mActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]),
                    Constants.RP_ALL_PERMISSION);
        }
    }

    /**
     * Called from the continue button's click listener, on the main thread, with the inflated root
     * and this dialog.
     */
    public interface OnContinueClicked {
        void onClick(View rootView, Dialog dialog);
    }

    /**
     * Each setter returns the builder for chaining; every build() call makes a new dialog over the
     * current values.
     */
    public static class Builder {
        private Activity activity;
        private String message;
        private int icon;
        private int requirePhone = NOTREQUIRED;
        private OnContinueClicked onContinueClicked;
        private View decorView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A drawable resource id.
         */
        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * REQUIRED shows the Phone row; NOTREQUIRED hides it.
         */
        public Builder setRequirePhone(int requirePhone) {
            this.requirePhone = requirePhone;
            return this;
        }

        public Builder setOnContinueClicked(OnContinueClicked onContinueClicked) {
            this.onContinueClicked = onContinueClicked;
            return this;
        }

        /**
         * A view containing android.R.id.content, such as the activity's decor view.
         */
        public Builder setDecorView(View decorView) {
            this.decorView = decorView;
            return this;
        }

        public PermissionsDialogue build() {
            return new PermissionsDialogue(this);
        }
    }

    public static class Units {
        public static int dpToPx(Context context, int dp) {
            // Scales by display density and rounds to the nearest int; for example 10 dp at
            // density 2.625 is 26.25, giving 26 px.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
