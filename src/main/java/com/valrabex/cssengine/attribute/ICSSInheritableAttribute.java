package com.valrabex.cssengine.attribute;

/**
 * Inheritable properties
 * 可继承属性标记接口
 */
public interface ICSSInheritableAttribute {
}
