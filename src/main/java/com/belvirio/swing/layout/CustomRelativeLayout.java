package com.belvirio.swing.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Root of the popup layout: it takes the back key pressed inside the popup before the activity
 * sees it, and passes its release on to the EventPasser.
 */
public class CustomRelativeLayout extends RelativeLayout {
    private EventPasser eventPasser;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventPasser(EventPasser eventPasser) {
        this.eventPasser = eventPasser;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.eventPasser != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.eventPasser.onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface EventPasser {
        void onBackKey();
    }
}
