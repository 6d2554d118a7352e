/*
 * Turns a scene name into a built view: the assets context supplies the scene's builder, and that
 * builder is then built.
 */
package co.midalor.xmlscene;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LayoutFactory {

	private static final String TAG = LayoutFactory.class.getSimpleName();

	/**
	 * Returns null unless context, scene name and assets context are all non-null; otherwise it
	 * builds the scene's root builder with both remaining build arguments null.
	 */
	public BuildingResult createLayout(Context context, String sceneName, IAssetsContext assetsContext) {
		if (context != null && sceneName != null && assetsContext != null) {
			XMLSceneViewBuilder viewBuilder = createViewBuilder(context, sceneName,
					assetsContext);
			BuildingResult result = viewBuilder.build(context, null, null);
			return result;
		}
		return null;
	}

	/**
	 * Delegates the lookup entirely to the assets context, so how the scene is loaded is decided
	 * there.
	 */
	public XMLSceneViewBuilder createViewBuilder(Context context,
			String sceneName, IAssetsContext assetsContext) {
		XMLSceneViewBuilder result = assetsContext.getXmlScene(context,
				sceneName);
		
		return result;
	}

	private XMLSceneViewBuilder createViewBuilder(InputStream inputStream,
			IAssetsContext assetsContext) {
		XMLSceneParseHandler handler = new XMLSceneParseHandler(assetsContext);
		try {
			SAXParser saxParser = SAXParserFactory.newInstance()
					.newSAXParser();
			saxParser.parse(inputStream, handler);
		} catch (Exception e) {
			XMLSceneLog.e(TAG, e.getMessage(), e);
		}
		XMLSceneViewBuilder result = handler.getParseResult();
		handler.release();
		return result;
	}
}
