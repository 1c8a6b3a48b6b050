package com.ralnevio.facesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The camera screen's hint text: shown while it has a hint, hidden without one.
 */
public final class NotificationTextView extends AppCompatTextView {

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param hint the hint to show, or null (or empty) to hide it
     */
    public void setHintText(String hint) {
        setText(hint);
        setVisibility(hint == null || hint.isEmpty() ? INVISIBLE : VISIBLE);
    }
}
