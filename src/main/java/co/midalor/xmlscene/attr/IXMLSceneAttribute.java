/*
 * One scene attribute that holds a value set from its string and can act on a scene builder, on
 * concrete builders before their view is made, and on a build result.
 */
package co.midalor.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public interface IXMLSceneAttribute {
	
	void setupValue(String stringValue);

	void apply(Context context, XMLSceneViewBuilder viewBuilder);

	void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentBuilder);

	public void apply(BuildingResult buildingResult);
	
}
