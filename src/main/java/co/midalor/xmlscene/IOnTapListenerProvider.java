/*
 * Looks up a click listener by name; implementations must be Serializable.
 */
package co.midalor.xmlscene;

import android.view.View;

import java.io.Serializable;

public interface IOnTapListenerProvider extends Serializable {

    View.OnClickListener getListenerByName(String name);

}
