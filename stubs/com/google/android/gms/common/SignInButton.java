// Stand-in for the Google sign-in button: a plain clickable frame showing the word "Google".
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        this(context, null);
    }

    /**
     * This shows a plain white frame with the word "Google" and no logo, while the real button
     * draws branded sign-in art.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD0D0D0));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        setBackground(background);
        setClickable(true);
        TextView label = new TextView(context);
        label.setText("Google");
        label.setTextColor(0xFF333333);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
