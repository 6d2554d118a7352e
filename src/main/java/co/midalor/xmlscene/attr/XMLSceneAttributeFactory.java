/*
 * Resolves attribute names found in XMLScene layouts to IXMLSceneAttribute implementation classes
 * and builds configured instances of them. A single lazily created instance holds one
 * name-to-class map. The constructor fills that map with the built-in names, and addAttribute or
 * addAttributes can extend it later. create looks a name up in the map, instantiates the class
 * through its no-argument constructor and passes the raw string value to setupValue. Unknown names
 * and failed instantiation both yield null, so callers must handle a null result; a later
 * registration for an existing name replaces the earlier class.
 */
package co.midalor.xmlscene.attr;

import android.text.TextUtils;
import android.util.Pair;

import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.attr.impl.PAutocapitalizationTypeAttribute;
import co.midalor.xmlscene.attr.impl.PAutoresizingMaskAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundColorAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderStyleAttribute;
import co.midalor.xmlscene.attr.impl.PEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PHiddenAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.attr.impl.PImageAttribute;
import co.midalor.xmlscene.attr.impl.PImageSelectedAttribute;
import co.midalor.xmlscene.attr.impl.PImplementerAttribute;
import co.midalor.xmlscene.attr.impl.PKeyboardTypeAttribute;
import co.midalor.xmlscene.attr.impl.PLayoutAttribute;
import co.midalor.xmlscene.attr.impl.PLineBreakModeAttribute;
import co.midalor.xmlscene.attr.impl.PListViewContentType;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.POnTapAttribute;
import co.midalor.xmlscene.attr.impl.PPaddingAttribute;
import co.midalor.xmlscene.attr.impl.PPagingEnabledAttribute;
import co.midalor.xmlscene.attr.impl.PPlaceholderAttribute;
import co.midalor.xmlscene.attr.impl.PPositionAttribute;
import co.midalor.xmlscene.attr.impl.PSecureTextEntryAttribute;
import co.midalor.xmlscene.attr.impl.PSeparatorStyleAttribute;
import co.midalor.xmlscene.attr.impl.PShowsHorizontalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PShowsVerticalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextDecorationAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowOffsetAttribute;
import co.midalor.xmlscene.attr.impl.PTitleEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewControllerInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;

import java.util.Collection;
import java.util.HashMap;

/**
 * Factory is used to create XMLScene attributes. Each XMLScene's attribute atttempt to find
 * right attribute class by key from appropriate HashMap.
 */
public class XMLSceneAttributeFactory
{
   /**
    * Keys are matched exactly and case-sensitively against the attribute name; each class must
    * have a no-argument constructor for create to succeed.
    */
   private final HashMap<String, Class<? extends IXMLSceneAttribute>> attrsHashMap;
   /**
    * Created on the first getInstance call and never replaced afterwards.
    */
   private static XMLSceneAttributeFactory instance;
   private static final String TAG = XMLSceneAttributeFactory.class.getSimpleName();
   /**
    * Guards only the creation of the shared instance; writes to the map lock on the map itself.
    */
   private static final Object syncObject = new Object();

   /**
    * Private so that getInstance is the only way to obtain a factory. The names text and title map
    * to the same class, so both produce a PTextAttribute, while position and origin map to
    * different classes.
    */
   private XMLSceneAttributeFactory()
   {
      attrsHashMap = new HashMap<String, Class<? extends IXMLSceneAttribute>>();
      // init certain attribute's set which should exist in framework
      // size
      attrsHashMap.put("frame", PFrameAttribute.class);
      attrsHashMap.put("size", PSizeAttribute.class);
      // layout
      attrsHashMap.put("layout", PLayoutAttribute.class);
      // text
      attrsHashMap.put("text", PTextAttribute.class);
      // id
      attrsHashMap.put("id", PIdAttribute.class);
      // image
      attrsHashMap.put("image", PImageAttribute.class);
      // text alignment
      attrsHashMap.put("textAlignment", PTextAligmentAttribute.class);
      // text decoration
      attrsHashMap.put("textDecoration", PTextDecorationAttribute.class);
      // placeholder
      attrsHashMap.put("placeholder", PPlaceholderAttribute.class);
      // border style
      attrsHashMap.put("borderStyle", PBorderStyleAttribute.class);
      // secure text entry
      attrsHashMap.put("secureTextEntry", PSecureTextEntryAttribute.class);
      // title
      attrsHashMap.put("title", PTextAttribute.class);
      // onTap
      attrsHashMap.put("onTap", POnTapAttribute.class);
      // position
      attrsHashMap.put("position", PPositionAttribute.class);
      // background image
      attrsHashMap.put("backgroundImage", PBackgroundImageAttribute.class);
      // list view separator style
      attrsHashMap.put("separatorStyle", PSeparatorStyleAttribute.class);
      // list view content type
      attrsHashMap.put("cells", PListViewContentType.class);
      // number of lines
      attrsHashMap.put("numberOfLines", PNumberOfLinesAttribute.class);
      // shows horizontal scroll indicator
      attrsHashMap.put("showsHorizontalScrollIndicator", PShowsHorizontalScrollIndicatorAttribute.class);
      // shows vertical scroll indicator
      attrsHashMap.put("showsVerticalScrollIndicator", PShowsVerticalScrollIndicatorAttribute.class);
      // paging enabled
      attrsHashMap.put("pagingEnabled", PPagingEnabledAttribute.class);
      // xml layout file attribute
      attrsHashMap.put("xmlFile", PXmlFileAttribute.class);
      // image selected
      attrsHashMap.put("image_selected", PImageSelectedAttribute.class);
      //font
      attrsHashMap.put("font", PFontAttribute.class);
      //text color
      attrsHashMap.put("textColor", PTextColorAttribute.class);
      //text shadow color
      attrsHashMap.put("shadowColor", PTextShadowColorAttribute.class);
      //text shadow offset
      attrsHashMap.put("shadowOffset", PTextShadowOffsetAttribute.class);
      // autoresizing mask
      attrsHashMap.put("autoresizingMask", PAutoresizingMaskAttribute.class);
      // keyboard type
      attrsHashMap.put("keyboardType", PKeyboardTypeAttribute.class);
      // autocapitalization type
      attrsHashMap.put("autocapitalizationType", PAutocapitalizationTypeAttribute.class);
      // title edge insets
      attrsHashMap.put("titleEdgeInsets", PTitleEdgeInsetsAttribute.class);
      // view controller insets
      attrsHashMap.put("viewControllerInsets", PViewControllerInsetsAttribute.class);
      // background color
      attrsHashMap.put("backgroundColor", PBackgroundColorAttribute.class);
      // padding attribute
      attrsHashMap.put("padding", PPaddingAttribute.class);
      // origin attribute
      attrsHashMap.put("origin", PViewPositionAttribute.class);
      // animation duration attribute
      attrsHashMap.put("animationDuration", PAnimationDurationAttribute.class);
      // border image
      attrsHashMap.put("borderImage", PBorderImageAttribute.class);
      // edge insets
      attrsHashMap.put("edgeInsets", PEdgeInsetsAttribute.class);
      // line break mode
      attrsHashMap.put("lineBreakMode", PLineBreakModeAttribute.class);
      // implementer
      attrsHashMap.put("implementer", PImplementerAttribute.class);
      // hidden
      attrsHashMap.put("hidden", PHiddenAttribute.class);
   }

   public static XMLSceneAttributeFactory getInstance()
   {
      // The unlocked check skips synchronization once the instance exists; the repeated check
      // inside the lock keeps two threads that both saw null from each building a factory.
      if (instance == null)
      {
         synchronized (syncObject)
         {
            if (instance == null)
            {
               instance = new XMLSceneAttributeFactory();
            }
         }
      }
      return instance;
   }

   /**
    * Create XMLScene attribute.
    *
    * @param attr  - name of attribute
    * @param value - value of attribute
    * @return instance of attribute set up with given value, or null if the attribute is unknown
    * or could not be instantiated
    */
   public IXMLSceneAttribute create(String attr, String value)
   {
      if (TextUtils.isEmpty(attr))
      {
      }
      IXMLSceneAttribute result = null;
      // HashMap accepts a null key, so a null name, or one never registered, finds no class here
      // unless something was registered under it, and ends in the warning branch below.
      Class<? extends IXMLSceneAttribute> attrClass = attrsHashMap.get(attr);
      if (attrClass != null)
      {
         try
         {
            // A fresh object is built on every call, so two create calls never return the same
            // attribute instance.
            result = attrClass.newInstance();
            // setupValue receives the raw string unchanged; any runtime exception it throws is not
            // caught here and reaches the caller.
            result.setupValue(value);
         }
         catch (InstantiationException e)
         {
            // Thrown when the class is abstract, an interface or lacks a no-argument constructor;
            // result was never assigned, so null is returned.
            XMLSceneLog.e(TAG, e.getMessage(), e);
         }
         catch (IllegalAccessException e)
         {
            // Thrown when the class or its constructor is not accessible; as above, null is
            // returned.
            XMLSceneLog.e(TAG, e.getMessage(), e);
         }
      }
      else
      {
         // Unknown names only log a warning; nothing is thrown and the method returns null.
         XMLSceneLog.w(getClass().getSimpleName(), "Unknown attribute: " + attr);
      }
      return result;
   }

   /**
    * Add new attribute class to attributes map.
    *
    * @param key   - name of attribute in layout.
    * @param value - implementation of {@link IXMLSceneAttribute}
    */
   public void addAttribute(final String key, final Class<? extends IXMLSceneAttribute> value)
   {
      // put replaces any class already registered under the key, including built-in names, so this
      // overrides the default implementation for all later create calls.
      synchronized (attrsHashMap)
      {
         attrsHashMap.put(key, value);
      }
   }

   /**
    * Add new attributes classes to attributes map.
    *
    * @param attributes - key - name of attribute in layout. Value - implementation of {@link IXMLSceneAttribute}
    */
   public void addAttributes(Collection<Pair<String, Class<? extends IXMLSceneAttribute>>> attributes)
   {
      // A null or empty collection is ignored without error.
      if (attributes != null && attributes.size() != 0)
      {
         // The whole batch is written under one lock on the map; if two pairs share a name, the
         // later one in iteration order wins.
         synchronized (attrsHashMap)
         {
            for (Pair<String, Class<? extends IXMLSceneAttribute>> attr : attributes)
            {
               // A pair whose second is null is stored as it is; create then finds no class for
               // that name and treats it as unknown.
               attrsHashMap.put(attr.first, attr.second);
            }
         }
      }
   }

   /**
    * Checks key presence only, so it answers true even for a name registered with a null class,
    * which create still treats as unknown.
    */
   public boolean hasAttributeImplementationForName(String attributeName)
   {
      return attrsHashMap.containsKey(attributeName);
   }
}
