/*
 * Builds a tree of scene view builders from SAX events. Every element becomes a builder named by
 * its qualified name, carrying the shared assets context and one attribute per XML attribute, and
 * is attached as a child of the element still open above it. A stack holds the open elements, and
 * the first element becomes the root result. Read getParseResult before calling release, which
 * clears all state.
 */
package co.midalor.xmlscene;

import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSceneParseHandler extends DefaultHandler {
	private IAssetsContext assetsContext;
	private Stack<XMLSceneViewBuilder> buildersStack = new Stack<XMLSceneViewBuilder>();
	private XMLSceneViewBuilder result;

	public XMLSceneParseHandler(IAssetsContext assetsContext) {
		super();
		this.assetsContext = assetsContext;
	}

	public static XMLSceneViewBuilder defaultResult() {
		XMLSceneViewBuilder result = new XMLSceneViewBuilder();
		result.setViewName(View.class.getSimpleName());
		return result;
	}

	public XMLSceneViewBuilder getParseResult() {
		// If no element was parsed, a plain View builder is returned instead of null.
		return result == null ? defaultResult() : result;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		XMLSceneViewBuilder viewBuilder = new XMLSceneViewBuilder();
		viewBuilder.setViewName(qName);
		viewBuilder.setAssetsContext(assetsContext);
		if (attributes != null) {
			XMLSceneAttributeFactory factory = XMLSceneAttributeFactory
					.getInstance();
			for (int i = 0; i < attributes.getLength(); ++i) {
				IXMLSceneAttribute attr = factory.create(attributes.getQName(i),
						attributes.getValue(i));
				viewBuilder.addAttribute(attr);
			}
		}
		// Only the first element, the document root, sets result; later elements are reached
		// through its children.
		if (result == null) {
			result = viewBuilder;
		}
		XMLSceneViewBuilder parentViewBuilder = null;
		if (!buildersStack.isEmpty()) {
			parentViewBuilder = buildersStack.peek();
		}
		if (parentViewBuilder != null) {
			parentViewBuilder.addChildViewBuilder(viewBuilder);
		}
		buildersStack.push(viewBuilder);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (!buildersStack.isEmpty()) {
			buildersStack.pop();
		}
	}

	public void release() {
		assetsContext = null;
		buildersStack = null;
		result = null;
	}
}
