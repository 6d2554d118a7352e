/*
 * Keeps a map of style qualifiers, one per identifier, merged from CSS given as text, a stream, a
 * file or an assets context, and applies styles built from them to Android views. Every load path
 * parses into a collection of qualifiers and passes it to addQualifiers, where a repeated
 * identifier is merged into the stored entry instead of replacing it. applyToHierarchy walks a
 * view tree parent first, handing the engine to each CSSLayout and applying the style CSSUtil
 * resolves for each view. The scale settings and the assets context wrapper are static, so all
 * engine instances share them.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.view.CSSLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

public class CSSEngine {
    public static enum ScaleMode {
        DIPS, FIXED
    }

    /**
     * Key for View.setTag(int, Object); CSSUtil reads a view's parsed CSSViewStyle from this slot
     * and stores it there after parsing the plain tag.
     */
    public static final int        CSS_ENGINE_VIEW_TAG_KEY = 2143637929;
    /**
     * Static and final: setAssetsContext swaps the delegate inside this one wrapper, and
     * assetsContext() returns the wrapper, not the context that was set.
     */
    private static final CSSAssetsContextDefaultWrapper assetsContextWrapper = new CSSAssetsContextDefaultWrapper();
    private static final Object    syncObject              = new Object();

    /** Holds the current scale mode */
    public static ScaleMode        scaleMode               = ScaleMode.FIXED;

    /**
     * Reference screen's height
     *  */
    public static int              fixedScaleHeight        = 0;
    /**
     * Text scale ratio
     *  */
    public static float            textScaleHeight         = 0.64f;

    private HashMap<CSSQualifierIdentifier, Qualifier> qualifiers = new HashMap<CSSQualifierIdentifier, Qualifier>();

    public static CSSAssetsContext assetsContext() {
        return assetsContextWrapper;
    }

    public static void setAssetsContext(CSSAssetsContext cssAssetsContext) {
        assetsContextWrapper.setAssetsContext(cssAssetsContext);
    }

    public void loadText(String cssText) {
        addQualifiers(CSSParser.parseText(cssText));
    }

    public void loadFromAssetsContext(Context context, String path) {
        addQualifiers(assetsContextWrapper.getCss(context, path));
    }

    public void loadStream(InputStream cssStream) {
        addQualifiers(CSSParser.parseStream(cssStream));
    }

    /**
     * Parses the passed file with CSS data
     */
    public void loadFile(File cssFile) {
        try {
            addQualifiers(CSSParser.parseFile(cssFile));
        } catch (FileNotFoundException e) {
            // Read and parse failures are only printed; the engine keeps whatever qualifiers it
            // already had.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addQualifiers(Collection<Qualifier> parsedQ) {
        if (parsedQ == null || parsedQ.size() == 0) {
            return;
        }
        for (Qualifier q : parsedQ) {
            addQualifier(q);
        }
    }

    public void addQualifier(Qualifier toAdd) {
        if (toAdd == null) {
            return;
        }
        Qualifier q = qualifiers.get(toAdd.identifier);
        if (q == null) {
            // The map stores a copy, so later inherit calls leave the caller's object as it was.
            Qualifier toPut = new Qualifier(toAdd);
            qualifiers.put(toPut.identifier, toPut);
        } else {
            q.inherit(toAdd);
        }
    }

    public void applyToHierarchy(View view) {
        if (view == null) {
            return;
        }
        // The engine is handed to a CSSLayout before its own style is resolved and before any of
        // its children is visited.
        if (view instanceof CSSLayout) {
            ((CSSLayout) view).setEngine(this);
        }
        applyToView(view);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                applyToHierarchy(v);
            }
        }
    }

    public void applyToView(View view) {
        if (view == null) {
            return;
        }
        CSSUtil.getStyleForView(this, view).apply(view);
    }

    /**
     * Only the engine's map is emptied; styles that CSSUtil has already cached in views are left
     * as they are.
     */
    public void clear() {
        qualifiers.clear();
    }

    /**
     * Returns null for an identifier that was never loaded.
     */
    public Qualifier getQualifier(CSSQualifierIdentifier identifier) {
        return qualifiers.get(identifier);
    }
}
