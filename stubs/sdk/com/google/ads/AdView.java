// Stand-in for the Google AdMob SDK's com.google.ads.AdView: draws a grey "Ad placeholder" box
// and only records load requests; it shows no real ads and makes no network calls.
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {

    private static final String TEXT = "Ad placeholder";

    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdRequest lastRequest;
    private int loadCount;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        text.setColor(Color.rgb(0x33, 0x33, 0x33));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        loadCount++;
        invalidate();
    }

    /** How many times loadAd was called, for tests. */
    public int getLoadCount() {
        return loadCount;
    }

    /** A banner keeps its own height, whatever room its container offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        float y = getHeight() / 2f - (text.descent() + text.ascent()) / 2f;
        canvas.drawText(TEXT, getWidth() / 2f, y, text);
    }
}
