package com.valrabex.cssengine.style;

import com.valrabex.cssengine.CSSStyleBlock;

import java.util.HashMap;
import java.util.Map;

public class Qualifier {

  private final Map<String, CSSStyleBlock> states;
  public final CSSQualifierIdentifier identifier;

  public Qualifier(final String qualifierString) {
    // A capacity of 2 with load factor 1 fits the usual default and active states without
    // rehashing.
    this.states = new HashMap<>(2, 1);
    final CSSQualifierParams qualifierParams = CSSQualifierParams.parse(qualifierString);
    this.identifier = qualifierParams.identifier;

    // Each qualifier starts with one empty block for its parsed state.
    states.put(qualifierParams.state, new CSSStyleBlock());
  }

  public Qualifier(final Qualifier other) {
    if (other == null) {
      this.states = new HashMap<>();
      this.identifier = new CSSQualifierIdentifier("", CSSSelector.TYPE);
    } else {
      // The blocks are copied through inherit, so the other qualifier is never changed.
      this.states = new HashMap<>();
      this.identifier = new CSSQualifierIdentifier(other.identifier);
      inherit(other);
    }
  }

  /**
   * Inherits the states of the given qualifier
   *
   * @param otherQualifier the other qualifier
   */
  public void inherit(final Qualifier otherQualifier) {
    if (otherQualifier != null) {
      for (final String state : otherQualifier.states.keySet()) {
        CSSStyleBlock block = this.states.get(state);
        if (block == null) {
          // A state missing here gets a block of its own, never the other qualifier's.
          block = new CSSStyleBlock();
          this.states.put(state, block);
        }
        block.addAttributesFromBlock(otherQualifier.states.get(state));
      }
    }
  }

  /**
   * Add attributes for this state
   *
   * @param state      the state name
   * @param styleBlock style block
   */
  public void addAttributes(final String state, final CSSStyleBlock styleBlock) {
    CSSStyleBlock block = this.states.get(state);
    if (block == null) {
      block = new CSSStyleBlock();
      this.states.put(state, block);
    }
    block.addAttributesFromBlock(styleBlock);
    // The background is rebuilt after each merge so it reflects the combined attributes.
    block.setupBackground();
  }

  /**
   * Fills the {@link CSSStyle} with its attributes
   *
   * @param style the style object
   */
  public void fillStyle(final CSSStyle style) {
    if (style != null) {
      for (final String state : states.keySet()) {
        // Every state block writes into the style under its own state name.
        states.get(state).apply(state, style);
      }
    }
  }

  /**
   * Return a style block for the state
   *
   * @param state the state name
   * @return the style block (can be empty never null)
   */
  public CSSStyleBlock getStyleBlock(final String state) {
    // A fresh copy is returned, so callers cannot change the stored block; an unknown state gives
    // an empty block.
    final CSSStyleBlock out = new CSSStyleBlock();
    final CSSStyleBlock methodState = states.get(state);
    if (methodState != null) {
      out.addAttributesFromBlock(methodState);
    }
    return out;
  }
}
