package com.norrivo.android.commons.flow;

import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import com.google.inject.Singleton;

/**
 * Sets a text so that it flows around an image at the top left of its view.
 */
@Singleton
public class FlowTextHelper {

  /**
   * The lines beside an image of the given size are indented by its width plus the extra padding;
   * the lines below it use the full width. A 0x0 image just sets the text.
   */
  public void flowText(String text, int imageWidth, int imageHeight, TextView view, int extraPadding) {
    if (imageWidth <= 0 || imageHeight <= 0) {
      view.setText(text);
      return;
    }

    Paint.FontMetricsInt metrics = view.getPaint().getFontMetricsInt();
    int lineHeight = Math.max(1, metrics.descent - metrics.ascent);
    // Every line that starts beside the image is indented, so a partly covered line counts too.
    int lines = (int) Math.ceil(imageHeight / (float) lineHeight);

    SpannableString spannable = new SpannableString(text);
    spannable.setSpan(new FlowMarginSpan(lines, imageWidth + extraPadding), 0, spannable.length(),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    view.setText(spannable);
  }

  private static class FlowMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
    private final int lines;
    private final int margin;

    FlowMarginSpan(int lines, int margin) {
      this.lines = lines;
      this.margin = margin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
      // "first" is true for the first getLeadingMarginLineCount() lines of the paragraph.
      return first ? margin : 0;
    }

    @Override
    public int getLeadingMarginLineCount() {
      return lines;
    }

    @Override
    public void drawLeadingMargin(android.graphics.Canvas c, Paint p, int x, int dir, int top,
        int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }
  }
}
