/*
 * Draws a bitmap using optional CSS width, height and position, in the manner of background-size
 * and background-position. setSize and setPosition store the dimensions, and draw reads them on
 * each call. If none of the four is set, drawing falls back to the plain BitmapDrawable behaviour.
 * Otherwise draw works out a destination box from the bounds, scales any missing side to keep the
 * aspect ratio, and crops the source so the output fits the bounds.
 */
package com.valrabex.cssengine.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.valrabex.cssengine.attribute.CSSDimension;
import com.valrabex.cssengine.dimension.CSSUnitValue;

import java.io.InputStream;

public class CSSBitmapDrawable extends BitmapDrawable {
  /**
   * A null dimension means that attribute was not set; draw treats all four being null as a
   * special case.
   */
  private CSSDimension height;
  private CSSDimension width;
  private CSSDimension positionX;
  private CSSDimension positionY;
  /**
   * These two rectangles are reused by every draw call so no new objects are made while drawing.
   */
  private Rect dst;
  private Rect src;

  public CSSBitmapDrawable(final Resources res) {
    super(res);
    init();
  }

  public CSSBitmapDrawable(final Resources res, final Bitmap bitmap) {
    super(res, bitmap);
    init();
  }

  public CSSBitmapDrawable(final Resources res, final String filepath) {
    super(res, filepath);
    init();
  }

  public CSSBitmapDrawable(final Resources res, final InputStream is) {
    super(res, is);
    init();
  }

  /**
   * Every constructor calls this, so src and dst are never null when draw runs.
   */
  private void init() {
    src = new Rect();
    dst = new Rect();
  }

  @Override
  public void draw(final Canvas canvas) {
    if (height == null && width == null && positionX == null && positionY == null) {
      super.draw(canvas);
      return;
    }

    int dstX = 0;
    int dstY = 0;
    int dstW = getBitmap().getWidth();
    int dstH = getBitmap().getHeight();
    final Rect bounds = getBounds();

    if (width != null) {
      if (width.getUnitValue() == CSSUnitValue.AUTO) {
        dstW = getIntrinsicWidth();
      } else {
        dstW = (int) width.calcValue(bounds.width());
      }

      // When only the width is given, the height keeps the bitmap's ratio. For example, a 200x100
      // bitmap at 50% of 300-wide bounds gives dstW 150 and dstH 100*150/200 = 75.
      if (height == null) {
        dstH = (int) (((float) (getBitmap().getHeight() * dstW)) / getBitmap().getWidth());
      }
    }

    if (height != null) {
      if (height.getUnitValue() == CSSUnitValue.AUTO) {
        dstH = getIntrinsicHeight();
      } else {
        dstH = (int) height.calcValue(bounds.height());
      }

      if (width == null) {
        dstW = (int) (((float) (getBitmap().getWidth() * dstH)) / getBitmap().getHeight());
      }
    }

    // The offset is the position measured in the bounds minus the same position measured in the
    // image. With 50%, bounds 300 and dstW 150, that gives 150 - 75 = 75, which centres the image.
    if (positionX != null) {
      dstX = (int) (positionX.calcValue(bounds.width()) - positionX.calcValue(dstW));
    }

    if (positionY != null) {
      dstY = (int) (positionY.calcValue(bounds.height()) - positionY.calcValue(dstH));
    }

    src.set(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
    dst.set(dstX, dstY, dstX + dstW, dstY + dstH);

    // If the image is wider than the bounds, only the share of the source that fits is drawn. For
    // a 200-wide bitmap scaled to 600 in 300-wide bounds, src.right becomes 100 and dst is cut to
    // the bounds width.
    if (dstW > bounds.width()) {
      src.right = (int) (src.right * (((float) bounds.width()) / dstW));
      dst.right = dstX + bounds.width();
    }

    if (dstH > bounds.height()) {
      src.bottom = (int) (src.bottom * (((float) bounds.height()) / dstH));
      dst.bottom = dstY + bounds.height();
    }

    canvas.drawBitmap(getBitmap(), src, dst, null);
  }

  private boolean isEmpty(Object[] array) {
    if (array != null) {
      for (Object val : array) {
        if (val != null) {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  /**
   * The values are only stored here; they take effect on the next draw call.
   */
  public void setPosition(CSSDimension x, CSSDimension y) {
    positionX = x;
    positionY = y;
  }

  public void setSize(CSSDimension width, CSSDimension height) {
    this.width = width;
    this.height = height;
  }
}
