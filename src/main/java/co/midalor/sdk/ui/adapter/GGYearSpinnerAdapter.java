/*
 * Supplies a spinner adapter that lists years in descending order, from yearTo at position 0 down
 * to yearFrom at the last position, and shows each row as a plain TextView whose text and view id
 * are both that year.
 */
package co.midalor.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class GGYearSpinnerAdapter extends BaseAdapter {
    private int yearFrom;
    private int yearTo;

    public GGYearSpinnerAdapter(int yearFrom) {
        // The upper bound defaults to the current year on the device clock when the adapter is
        // built.
        this(yearFrom, Calendar.getInstance().get(Calendar.YEAR));
    }

    public GGYearSpinnerAdapter(int yearFrom, int yearTo) {
        this.yearFrom = yearFrom;
        this.yearTo = yearTo;
    }

    @Override
    public int getCount() {
        // Both bounds are inclusive, so yearFrom 1990 and yearTo 2000 give 11 rows.
        return yearTo - yearFrom + 1;
    }

    @Override
    public String getItem(int position) {
        // Position counts down from yearTo: with yearTo 2000, position 3 gives "1997".
        return String.valueOf(yearTo - position);
    }

    @Override
    public long getItemId(int position) {
        return yearTo - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView result = (TextView)convertView;
        if (result == null) {
            result = new TextView(parent.getContext());
        }
        result.setText(getItem(position));
        result.setId((int) getItemId(position));
        return result;
    }
}
