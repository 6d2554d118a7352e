/*
 * Resolves references used by scenes into strings, bitmaps, nested scene builders, typefaces and
 * raw file streams, with each lookup taking an Android Context; implementations must be
 * Serializable.
 */
package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;
import java.io.Serializable;

public interface IAssetsContext extends Serializable {

	CharSequence getString(Context context, CharSequence reference);

	Bitmap getImage(Context context, String reference);

	XMLSceneViewBuilder getXmlScene(Context context, String reference);

	Typeface getFont(Context context, String fontName, int style);

	InputStream getFile(Context context, String fileName);

}
