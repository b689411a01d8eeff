/*
 * Adds one TextWatcher from each of the three constructors and, after every edit, tells a single
 * optional callback whether the text is non-empty. Edits made while no callback is set are not
 * reported later, because the watcher forwards only when one exists.
 */
package valmelio.memopad.colornote.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells a callback, after each change of its text, whether it holds any text.
 */
public class ClearEditText extends EditText {

    private TextChangeCallBack mTextChangeCallBack;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: deleting the last remaining character leaves length 0, so the callback
                // receives false; typing one character sends true.
                if (mTextChangeCallBack != null) {
                    mTextChangeCallBack.textChangeCallBack(s.length() > 0);
                }
            }
        });
    }

    /**
     * A later call replaces the earlier callback; passing null stops the reports.
     */
    public void setTextChangeCallBack(TextChangeCallBack textChangeCallBack) {
        mTextChangeCallBack = textChangeCallBack;
    }

    public interface TextChangeCallBack {
        void textChangeCallBack(boolean isHaveChars);
    }
}
