/*
 * Collects attributes per state name and applies them to a view, to its measure pass and to its
 * layout. apply uses the default state first and then the active state. If the active state
 * changes the background, a pressed StateListDrawable is built. adjustLayout resets the shared box
 * fields before each attribute adjusts them, and the attributes read and write that box through
 * this object.
 */
package com.valrabex.cssengine.style;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.attribute.ICSSInheritableAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CSSStyle {
  /**
   * Positioning modes kept in the positioning field, which starts as STATIC.
   */
  public final static int STATIC = 0;
  public final static int RELATIVE = 1;
  public final static int ABSOLUTE = 2;

  public int positioning = STATIC;
  /**
   * These fields form a working box. adjustLayout overwrites them on each call, and then each
   * attribute changes them in turn.
   */
  public int parentLeft;
  public int parentTop;
  public int parentRight;
  public int parentBottom;
  public int elementWidth;
  public int elementHeight;
  public int left;
  public int top;
  public int right;
  public int bottom;

  /**
   * Maps a state name to its attributes. The default state uses the empty name.
   */
  public final HashMap<String, Set<ICSSAttribute>> stateAttributes = new HashMap<>();

  /**
   * Adds a list of attributes
   *
   * @param states     state name
   * @param attributes the attributes
   */
  public void addAttributes(final String states, final Collection<ICSSAttribute> attributes) {
    if (states != null && attributes != null && attributes.size() != 0) {
      for (final ICSSAttribute attribute : attributes) {
        addAttribute(states, attribute);
      }
    }
  }


  /**
   * Adds the given attribute to the internal store
   *
   * @param states    state name
   * @param attribute the attribute
   */
  public void addAttribute(final String states, final ICSSAttribute attribute) {
    // Adding an attribute of a class already present in the set calls the incoming attribute's
    // override with the stored one and adds nothing. This way, additions through this method keep
    // at most one attribute per class for each state.
    final Set<ICSSAttribute> attributes = stateAttributes.get(states);
    if (attributes != null) {
      for (final ICSSAttribute value : attributes) {
        if (attribute.getClass().equals(value.getClass())) {
          // Overwrite existing value
          attribute.override(value);
          return;
        }
      }
      // A clone is stored, not the caller's instance.
      attributes.add(attribute.clone());
    } else {
      final HashSet<ICSSAttribute> cssAttributes = new HashSet<>();
      stateAttributes.put(states, cssAttributes);
      cssAttributes.add(attribute.clone());
    }
  }

  public void apply(final View dst) {
    if (dst != null) {
      applyAttributes(stateAttributes.get(States.Default.stateName), dst);

      // The background is captured before and after the active attributes run. A change in
      // identity means the active state set its own background.
      final Drawable notPressedDrawable = dst.getBackground();
      applyAttributes(stateAttributes.get(States.Active.stateName), dst);
      final Drawable pressedDrawable = dst.getBackground();

      if (pressedDrawable != notPressedDrawable) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry must come before the wildcard, because StateListDrawable uses the
        // first entry that matches and the wildcard matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, dst.getBackground());
        stateListDrawable.addState(StateSet.WILD_CARD, notPressedDrawable);
        CSSUtil.setViewBackground(dst, stateListDrawable);
      }
    }
  }

  private void applyAttributes(final Set<ICSSAttribute> attributes, final View dst) {
    if (attributes != null) {
      for (final ICSSAttribute attribute : attributes) {
        attribute.applyTo(this, dst);
        // Inheritable attributes are also applied to every descendant, each time with this style.
        if (attribute instanceof ICSSInheritableAttribute) {
          applyAttributeToEveryChild(attribute, dst);
        }
      }
    }
  }


  /**
   * Recurses depth-first through nested ViewGroups. A non-group view stops the recursion.
   */
  private void applyAttributeToEveryChild(final ICSSAttribute attribute, final View child) {
    if (child instanceof ViewGroup) {
      final ViewGroup viewGroup = (ViewGroup) child;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        final View view = viewGroup.getChildAt(i);
        attribute.applyTo(this, view);
        applyAttributeToEveryChild(attribute, view);
      }
    }
  }

  public void adjustMeasure(final String state, final View view, final CSSMeasureParams measureParams) {
    final Set<ICSSAttribute> attributes = stateAttributes.get(state);
    if (attributes != null) {
      for (final ICSSAttribute attribute : attributes) {
        attribute.adjustMeasure(view, measureParams);
      }
    }
  }

  /**
   * Adjusts the layout of the specified view
   *
   * @param state the current state in which the style is
   * @param child the layouted child
   */
  public void adjustLayout(final String state,
                           final View child,
                           final Rect parentBounds,
                           final int childWidth,
                           final int childHeight,
                           final int naturalTop) {
    parentLeft = parentBounds.left;
    parentTop = parentBounds.top;
    parentRight = parentBounds.right;
    parentBottom = parentBounds.bottom;

    elementWidth = childWidth;
    elementHeight = childHeight;

    // The box starts at the parent's left edge and the natural top. For parent bounds
    // (10,0,310,400), a 100x50 child and naturalTop 20, this gives left 10, top 20, right 110 and
    // bottom 70.
    left = parentLeft;
    top = naturalTop;
    right = left + elementWidth;
    bottom = top + elementHeight;

    final Set<ICSSAttribute> attributes = stateAttributes.get(state);
    if (attributes != null) {
      // The set is a HashSet, so attributes that change the same box fields run in no fixed order.
      for (final ICSSAttribute attribute : attributes) {
        attribute.adjustLayout(child, this);
      }
    }
  }
}
