// Stand-in for the native video player's control bar: an empty FrameLayout that accepts the app's
// listeners and anchor; it is never shown, so the listeners are never called.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnchorView(View view) {
    }

    public void setmSizeChangeListener(View.OnClickListener l) {
    }

    public void setOnShownListener(OnShownListener l) {
    }

    public void setOnHiddenListener(OnHiddenListener l) {
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
