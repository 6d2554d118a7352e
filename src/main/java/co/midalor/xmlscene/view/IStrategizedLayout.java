/*
 * Lets a layout object be given an IViewLayoutStrategy through one setter.
 */
package co.midalor.xmlscene.view;

import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;

public interface IStrategizedLayout {

    void setLayoutStrategy(IViewLayoutStrategy strategy);

}
