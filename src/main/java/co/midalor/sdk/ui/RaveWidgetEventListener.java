/*
 * Callback receiving each event a RaveWidget raises through fireEvent.
 */
package co.midalor.sdk.ui;

public interface RaveWidgetEventListener {
    public void onRaveWidgetEvent(RaveWidget.RaveWidgetEvent event);
}
