package com.quarelia.rootcheck;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that types its text out one character at a time, one every character delay. A new
 * animateText replaces the text still being typed.
 */
public class Typewriter extends TextView {
    private CharSequence mText = "";
    private int mIndex;
    private long mDelay = 150;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(mText.subSequence(0, ++mIndex));
            if (mIndex < mText.length()) {
                postDelayed(characterAdder, mDelay);
            }
        }
    };

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        removeCallbacks(characterAdder);
        postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
