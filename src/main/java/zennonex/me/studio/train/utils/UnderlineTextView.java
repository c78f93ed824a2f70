/*
 * Shows its text underlined by adding the underline paint flag in both constructors.
 */
package zennonex.me.studio.train.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows its text underlined, like a link.
 */
public class UnderlineTextView extends TextView {

    public UnderlineTextView(Context context) {
        super(context);
        // OR-ing adds the underline flag and keeps any flags the paint already had, such as
        // antialiasing.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
