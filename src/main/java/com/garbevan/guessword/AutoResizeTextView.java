package com.garbevan.guessword;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from a largest size until it fits the view. The largest size is
 * the one from the layout until setTextSizeFull sets another.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 1;

    private float maxTextSize;
    private boolean singleLine = false;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    /**
     * size is in units of density, which the callers take as the screen height / 580, so the
     * text keeps its share of the screen on every device.
     */
    public void setTextSizeFull(float size, float density) {
        maxTextSize = size * density;
        fitText();
    }

    public void setTextAutoSize(String text) {
        setText(text);
        fitText();
    }

    /**
     * With true the text stays on one line and only its width decides the size.
     */
    public void SetSigleLineAutoResize(boolean value) {
        singleLine = value;
        setSingleLine(value);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * Steps down one pixel at a time from the largest size to the first that fits, or to the
     * smallest size. A view that has no size yet keeps the largest size; onSizeChanged fits it
     * once it is laid out.
     */
    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = maxTextSize;

        if (width > 0 && height > 0) {
            String text = getText().toString();
            TextPaint paint = new TextPaint(getPaint());
            while (size > MIN_TEXT_SIZE && !fits(text, paint, size, width, height))
                size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE));
    }

    private boolean fits(String text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        if (singleLine)
            return paint.measureText(text) <= width && paint.getFontSpacing() <= height;

        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
