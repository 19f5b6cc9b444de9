/*
 * Immutable value holding one screen's width and height in pixels and in dp, as measured by
 * ScreenHelper.
 */
package com.norrivo.android.commons.device;

/**
 * A small disposable helper class wrapping screen info.
 * 
 */
public class ScreenInfo {

  private final int widthPx;

  private final int heightPx;

  private final float widthDp;

  private final float heightDp;

  /**
   * Package-private, so instances come from ScreenHelper or other code in this package.
   */
  ScreenInfo(int widthPx, int heightPx, float widthDp, float heightDp) {
    this.widthPx = widthPx;
    this.heightPx = heightPx;
    this.widthDp = widthDp;
    this.heightDp = heightDp;
  }

  public int getWidthPx() {
    return widthPx;
  }

  public int getHeightPx() {
    return heightPx;
  }

  public float getWidthDp() {
    return widthDp;
  }

  public float getHeightDp() {
    return heightDp;
  }

}
