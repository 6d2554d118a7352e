/*
 * Opens a DatePickerDialog preset to a date carried in the arguments as milliseconds, and hands
 * the picked date to a callback set through setCallback.
 */
package co.midalor.sdk.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public interface DatePickerDialogCallback {
        public void setDate(Time time);
    }
    
    private static final String YEAR_PARAM = "YEAR_PARAM";
    private DatePickerDialogCallback mCallback;
    private Time mTime;

    public void setCallback(DatePickerDialogCallback callback) {
		mCallback = callback;
	}

	public static DatePickerFragment getInstance(Time date) {
		Bundle bundle = new Bundle();
		// The full instant in milliseconds is stored under this key, not just the year.
		bundle.putLong(YEAR_PARAM, date.toMillis(false));
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mTime = new Time();
        // Time.set(long) splits the milliseconds into year, month and monthDay, which preset the
        // picker.
        mTime.set(arguments.getLong(YEAR_PARAM));
        
        return new DatePickerDialog(getActivity(), this, 
        		mTime.year,
        		mTime.month,
        		mTime.monthDay);
    }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Time.set takes day, month, year in that order; month is zero-based as the picker reports
		// it. The callback receives this same mTime object on every set.
		mTime.set(day, month, year);
		if(mCallback != null) {
			mCallback.setDate(mTime);
		}
	}
}
