/*
 * The word is drawn after the image in onDraw, so it lies on top, in white, anti-aliased and
 * centred.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shows its content description as a word over its image, fitted to its width.
 */
public class CHLabelImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CHLabelImageView(Context context) {
        this(context, null);
    }

    public CHLabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(getContentDescription())) {
            return;
        }
        String word = getContentDescription().toString();
        // Text starts at 40% of the height and shrinks to 90% of the width when too wide. For
        // example, height 144 gives 57.6 px; a 200 px word in a 144 px wide view then becomes 57.6
        // × 129.6 / 200 ≈ 37.3 px.
        paint.setTextSize(getHeight() * 0.4f);
        float width = paint.measureText(word);
        if (width > getWidth() * 0.9f) {
            paint.setTextSize(paint.getTextSize() * getWidth() * 0.9f / width);
        }
        // Subtracting the negative ascent and the descent, then halving, puts the glyphs' vertical
        // middle at the view's centre.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
