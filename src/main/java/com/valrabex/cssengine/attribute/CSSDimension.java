/*
 * Parses one CSS length into a CSSUnitValue and resolves it against a parent measure. Subclasses
 * reuse it for edge offsets. setupValue accepts "auto", position keywords as percentages, and
 * numbers with a %, px or em suffix; calcValue then delegates to the unit value. The view hooks do
 * nothing here, so a plain dimension only stores a value.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSDimension implements ICSSAttribute {

    private static final String BOTTOM = "bottom";
    private static final String RIGHT = "right";
    private static final String TOP = "top";
    private static final String LEFT = "left";
    private static final String CENTER = "center";
    private static final String pxStr = "px", emStr = "em";
    private static final String BLANK_STR = "";
    private static final String percentStr = "%";
    protected CSSUnitValue unitValue = CSSUnitValue.AUTO;

    @Override
    public CSSDimension clone() {
        CSSDimension out = new CSSDimension();
        // The copy gets its own unit value, while override passes the same instance to the target.
        out.unitValue = unitValue.clone();
        return out;
    }

    @Override
    public void override(ICSSAttribute other) {
        if (other != null && other instanceof CSSDimension) {
            ((CSSDimension) other).unitValue = this.unitValue;
        }
    }

    @Override
    public void applyTo(CSSStyle params, View view) {
        //nothing
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams params) {
        //nothing
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
        //nothing
    }

    @Override
    public void setupValue(String attr) {

        // "auto" matches in any case, but the position keywords below must be lower case.
        if (attr == null || "auto".equalsIgnoreCase(attr)) {
            unitValue = CSSUnitValue.AUTO;
        } else {

            CSSDimensionType unitType = CSSDimensionType.UNKNOWN;
            boolean parsed = parseStringConstant(attr);

            if (!parsed) {

                // The percent check comes first, so "50%" becomes 50 PERCENT.
                if (attr.endsWith(percentStr)) {

                    attr = attr.substring(0, attr.lastIndexOf(percentStr));
                    unitType = CSSDimensionType.PERCENT;
                } else if (attr.endsWith(pxStr)) {

                    attr = attr.substring(0, attr.lastIndexOf(pxStr));
                    unitType = CSSDimensionType.EXACT;
                } else if (attr.endsWith(emStr)) {

                    attr = attr.substring(0, attr.lastIndexOf(emStr));
                    unitType = CSSDimensionType.EM;
                }

                float value;

                try {
                    // A number with no known suffix keeps UNKNOWN, as in "12" giving 12 UNKNOWN.
                    // An unparsable remainder becomes 0: "5pt" and "abc" both give 0 UNKNOWN.
                    value = Float.parseFloat(attr);
                } catch (NumberFormatException e) {
                    value = 0;
                }

                unitValue = new CSSUnitValue(value, unitType);
            }
        }
    }

    /**
     * Returns true when attr is a position keyword and sets unitValue as a percentage: left or top
     * give 0%, center or an empty string give 50%, right or bottom give 100%.
     */
    private boolean parseStringConstant(String attr) {

        boolean percentUnit = true;

        CSSDimensionType valueType = CSSDimensionType.PERCENT;

        if (LEFT.equals(attr) || TOP.equals(attr)) {

            unitValue = new CSSUnitValue(0, valueType);
        } else if (CENTER.equals(attr) || BLANK_STR.equals(attr)) {

            unitValue = new CSSUnitValue(50, valueType);
        } else if (RIGHT.equals(attr) || BOTTOM.equals(attr)) {
            unitValue = new CSSUnitValue(100, valueType);
        } else {
            percentUnit = false;
        }
        return percentUnit;
    }

    @Override
    public String getValue() {
        return unitValue.toString();
    }

    public float calcValue(int parentMeasure) {
        return unitValue.calcValue(parentMeasure);
    }

    public CSSUnitValue getUnitValue() {
        // Hands out a copy, so callers can't change this dimension's value through it.
        return unitValue == null ? null : unitValue.clone();
    }

    @Override
    public String toString() {
        // Falls back to a field dump when unitValue is null, because getValue would call toString
        // on null.
        if (unitValue == null)
            return "CSSDimension{" +
            "unitValue=" + unitValue +
            '}';
        return getValue();
    }
}
