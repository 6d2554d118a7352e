/*
 * Orders attributes by priority ascending, Low first; attributes that are not prioritized, or that
 * report null, rank as Medium.
 */
package co.midalor.xmlscene.attr;

import java.util.Comparator;

public class AttributeComparator implements
		Comparator<IXMLSceneAttribute> {

	@Override
	public int compare(IXMLSceneAttribute lhs, IXMLSceneAttribute rhs) {
		AttributePriority leftPriority = getPriority(lhs);
		AttributePriority rightPriority = getPriority(rhs);
		// Enum compareTo follows declaration order, so an Urgent attribute sorts after a Low one.
		return leftPriority.compareTo(rightPriority);
	}

	private AttributePriority getPriority(IXMLSceneAttribute lhs) {
		AttributePriority result = null;
		if (lhs instanceof IXMLScenePrioritizedAttribute) {
			IXMLScenePrioritizedAttribute prioritizedAttribute = (IXMLScenePrioritizedAttribute) lhs;
			result = prioritizedAttribute.getPriority();
		}
		if (result == null) {
			result = AttributePriority.Medium;
		}
		return result;
	}

}
