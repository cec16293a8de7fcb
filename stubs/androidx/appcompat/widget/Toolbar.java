// Stand-in for AndroidX AppCompat's Toolbar, which is served only as an AAR that this Maven and
// aapt build can't use: the framework's android.widget.Toolbar with the inflation constructor.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    /**
     * AppCompat's Context-only and defStyleAttr constructors are absent here.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
