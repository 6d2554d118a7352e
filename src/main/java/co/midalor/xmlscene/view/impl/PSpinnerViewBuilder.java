/*
 * Builds a "spinner-view": an indeterminate PProgressBar. Its "image" attribute supplies the
 * animation frames and "animationDuration" their total duration.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ProgressBar;

import co.midalor.xmlscene.ui.view.PProgressBar;

public class PSpinnerViewBuilder extends AbsPConcreteViewBuilder<ProgressBar> {

	@Override
	protected ProgressBar createNewView(Context context) {
		PProgressBar out = new PProgressBar(context);
		out.setIndeterminate(true);
		return out;
	}
}
