/*
 * EditText subclass with only the code and XML-inflation constructors, adding no behaviour of its
 * own.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CHEditText extends EditText {

    public CHEditText(Context context) {
        super(context);
    }

    public CHEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
