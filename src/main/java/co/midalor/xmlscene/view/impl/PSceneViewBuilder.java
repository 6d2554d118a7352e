/*
 * Builds the "scene" element, the root of a scene file: a relative layout like "view".
 */
package co.midalor.xmlscene.view.impl;

public class PSceneViewBuilder extends PRelativeLayoutBuilder {
}
