/*
 * Base class for FrameLayout widgets built from scene XML and styled with CSS, each holding its
 * own RaveSceneContext. Every constructor creates that scene context and the listener list before
 * calling the subclass's init. Because of that order, init can already use loadSceneXML,
 * findViewByXMLId, applyCSS, getCSSEngine and addOnTapListener. Subclasses raise events with
 * fireEvent, which hands a RaveWidgetEvent to each registered listener in order of registration.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.midalor.sdk.RaveSceneContext;

import com.valrabex.cssengine.CSSEngine;

import java.util.ArrayList;
import java.util.List;

public abstract class RaveWidget extends FrameLayout {
    private RaveSceneContext sceneContext;

    private List<RaveWidgetEventListener> listeners;

    /**
     * Plain holder of an event type and its data string; the fields are public and can be changed
     * after creation.
     */
    static class RaveWidgetEvent {

        public RaveWidgetEvent(String evtType, String evtData) {
            this.eventType = evtType;
            this.eventData = evtData;
        }

        public String eventType;
        public String eventData;

        public String getEventType() {
            return this.eventType;
        }

        public void setEventType(String evtType) {
            this.eventType = evtType;
        }

        public String getEventData() {
            return this.eventData;
        }

        public void setEventData(String evtData) {
            this.eventData = evtData;
        }
    }

    public RaveWidget(Context context) {
        super(context);

        localInit();
        this.init();
    }

    public RaveWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        localInit();
        this.init();
    }

    public RaveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        localInit();
        this.init();
    }

    private void localInit() {
        this.sceneContext = new RaveSceneContext(getContext());
        listeners = new ArrayList<RaveWidgetEventListener>();
    }

    /**
     * Runs inside the superclass constructor, so subclass fields set by initializers or by the
     * subclass constructor body are not yet assigned when it executes.
     */
    abstract protected void init();

    protected void loadSceneXML(String fileName) {
        this.sceneContext.loadSceneXML(fileName, this);
    }

    protected View findViewByXMLId(String xmlId) {
        return this.sceneContext.findViewByXMLId(xmlId);
    }

    protected void applyCSS(String fileName, ViewGroup root) {
        this.sceneContext.applyCSS(fileName, root);
    }

    public void addOnTapListener(String actionName, View.OnClickListener listener) {
        this.sceneContext.addOnTapListener(actionName, listener);
    }

    protected CSSEngine getCSSEngine() {
        return this.sceneContext.getCSSEngine();
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each event twice.
     */
    public void addEventListener(RaveWidgetEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A fresh event object is built for each listener, so one listener changing it does not affect
     * what the next listener sees.
     */
    protected void fireEvent(String eventType, String eventData) {
        for (RaveWidgetEventListener listener : this.listeners) {
            listener.onRaveWidgetEvent(new RaveWidgetEvent(eventType, eventData));
        }
    }
}
