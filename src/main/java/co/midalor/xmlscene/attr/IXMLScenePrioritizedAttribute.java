/*
 * Attribute that reports a priority; AttributeComparator reads it and treats null as Medium.
 */
package co.midalor.xmlscene.attr;

public interface IXMLScenePrioritizedAttribute extends IXMLSceneAttribute {
	
	AttributePriority getPriority();

}
