/*
 * Holds one view's background: either a color or an image path, plus an optional tile mode, size
 * and position. setupValue fills the color or the path from a single string, and the size,
 * position and repeat attributes push their parts in through setters and repeat. applyTo then
 * builds one drawable from this state and sets it on the view. clone and override copy only the
 * fields that differ from their unset values.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.attribute.CSSBackgroundRepeat.TileMode;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.drawable.CSSBitmapDrawable;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSBackground implements ICSSAttribute {

    /**
     * Sentinel for "no color". clone, applyTo and override treat a color equal to it as unset, so
     * a parsed "#80000000", which has the same value, is ignored as well.
     */
    public static final int COLOR_DEFAULT_VALUE = 0x80000000;

    public enum Repeat {BOTH, X, Y, NO}

    private static final String blankStr = "";

    public static final TileMode TILE_MODE_DEFAULT_VALUE = TileMode.Repeat;

    private CSSDimension width;
    private CSSDimension height;
    private CSSDimension positionX;
    private CSSDimension positionY;

    private TileMode tileMode = TILE_MODE_DEFAULT_VALUE;
    /**
     * Starts at the sentinel, so a new background adds no color until setupValue or setColor gives
     * it one.
     */
    private Integer color = COLOR_DEFAULT_VALUE;
    private String path;

    @Override
    public CSSBackground clone() {
        // Width and height are shared with the copy, while the positions are deep-cloned. Fields
        // that are null or at the sentinel keep the new object's defaults.
        CSSBackground out = new CSSBackground();
        if (width != null)
            out.width = width;
        if (height != null)
            out.height = height;
        if (tileMode != null)
            out.tileMode = tileMode;
        if (color != COLOR_DEFAULT_VALUE)
            out.color = color;
        if (path != null)
            out.path = path;
        if (positionX != null)
            out.positionX = positionX.clone();
        if (positionY != null)
            out.positionY = positionY.clone();
        return out;
    }

    public CSSBackground repeat(TileMode tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    /**
     * Prints the two size dimensions through their toString; an unset side prints as "null".
     */
    @Override
    public String getValue() {
        return width + " " + height;
    }

    @Override
    public void applyTo(CSSStyle params, View view) {

        // The color drawable is built first. If an image then loads from path, it replaces the
        // color, so the image wins when setters have given both.
        Drawable d = null;
        if (color != COLOR_DEFAULT_VALUE) {

            // In the layout editor the color is set straight on the view, and the method returns
            // before any image or tiling work.
            if (view.isInEditMode()) {
                view.setBackgroundColor(color);
                return;
            }

            d = new ColorDrawable(color);
        }
        if (path != null) {

            if (view.isInEditMode()) {
                return;
            }

            Bitmap image = CSSEngine.assetsContext()
            .getImage(view.getContext(), path);
            // When the image can't be loaded, d stays the color drawable or null. With null, the
            // view's background is left untouched.
            if(image != null) {

                d = new CSSBitmapDrawable(view.getContext()
                .getResources(), image);
            }
        }
        // Tiling only affects bitmap drawables; a plain ColorDrawable skips this block.
        if (tileMode != null && d instanceof BitmapDrawable) {

            BitmapDrawable bkgnd = (BitmapDrawable) d;

            switch (tileMode) {

                case Repeat:
                    bkgnd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                break;
                // Sets only the X axis, so the Y axis keeps whatever mode the drawable already
                // had.
                case RepeatX:
                    bkgnd.setTileModeX(Shader.TileMode.REPEAT);
                break;
                case RepeatY:
                    bkgnd.setTileModeY(Shader.TileMode.REPEAT);
                break;
                case NoRepeat:
                    // Passing null for both axes turns tiling off, so the bitmap is drawn once.
                    bkgnd.setTileModeXY(null, null);
                break;
                case Fill:
                    break;
                default:
                    int gravity = Gravity.FILL;
                    bkgnd.setGravity(gravity);
                break;
            }
        }

        if (d != null) {

            // Size and position are handed only to CSSBitmapDrawable, which resolves them when
            // drawing.
            if (d instanceof CSSBitmapDrawable) {

                ((CSSBitmapDrawable) d).setSize(width, height);
                ((CSSBitmapDrawable) d).setPosition(positionX, positionY);
            }
            CSSUtil.setViewBackground(view, d);
        }
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {

    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {

    }

    @Override
    public void setupValue(String attr) {

        // A null or empty value leaves the current color and path as they were.
        if (!TextUtils.isEmpty(attr)) {
            try {
                // A value that parses as a color clears any image path, so only one source stays
                // active.
                color = Color.parseColor(attr);
                path = null;
            } catch (IllegalArgumentException e) {
                //image
                path = attr.replace("url(", blankStr)
                .replace(")", blankStr).replace("../", blankStr);
                color = COLOR_DEFAULT_VALUE;
            }
        }
    }

    @Override
    public void override(ICSSAttribute other) {
        // Throws ClassCastException for any other attribute type. Copies each set field of this
        // object onto the other; tileMode has a non-null default, so it is copied unless it was
        // set to null.
        CSSBackground bck = (CSSBackground) other;
        if (width != null)
            bck.width = width;
        if (height != null)
            bck.height = height;
        if (positionX != null)
            bck.positionX = positionX;
        if (positionY != null)
            bck.positionY = positionY;
        if (tileMode != null)
            bck.tileMode = tileMode;
        if (color != COLOR_DEFAULT_VALUE)
            bck.color = color;
        if (path != null)
            bck.path = path;
    }

    public TileMode getTileMode() {
        return tileMode;
    }

    public Integer getColor() {
        return color;
    }

    public String getPath() {
        return path;
    }

    public CSSDimension getPositionX() {
        return positionX;
    }

    public CSSDimension getPositionY() {
        return positionY;
    }

    public CSSDimension getWidth() {
        return width;
    }

    public CSSDimension getHeight() {
        return height;
    }

    public void setTileMode(TileMode tileMode) {
        this.tileMode = tileMode;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionX(CSSDimension positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(CSSDimension positionY) {
        this.positionY = positionY;
    }

    public void setWidth(CSSDimension width) {
        this.width = width;
    }

    public void setHeight(CSSDimension height) {
        this.height = height;
    }
    public void position(CSSDimension x, CSSDimension y) {
        this.positionX = x;
        this.positionY = y;
    }

    public void setSize(CSSDimension width, CSSDimension height) {
        this.width = width;
        this.height = height;
    }
}
