package com.rallalia.magnet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.rallalia.magnet.listener.IDateSetListener;
import com.rallalia.magnet.models.Filters;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month picker for the report search: a DatePickerDialog bounded by the filters' financial years,
 * 1 April of the first to 31 March after the last. The picked date goes to the hosting activity's
 * IDateSetListener with this picker's type.
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String ARG_TYPE = "type";
	private static final String ARG_FILTERS = "filters";

	private int selectedYear, selectedMonth, selectedDay;
	private boolean isDateSet = false;

	public static SelectDateFragment newInstance(int type, Filters filters) {
		SelectDateFragment fragment = new SelectDateFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putSerializable(ARG_FILTERS, filters);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar shown = Calendar.getInstance();
		if (isDateSet)
			shown.set(selectedYear, selectedMonth, selectedDay);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));

		// No bounds before the filter reply has arrived.
		Filters filters = (Filters) getArguments().getSerializable(ARG_FILTERS);
		if (filters != null) {
			dialog.getDatePicker().setMinDate(new GregorianCalendar(filters.getMinYear(),
					Calendar.APRIL, 1).getTimeInMillis());
			dialog.getDatePicker().setMaxDate(new GregorianCalendar(filters.getMaxYear(),
					Calendar.MARCH, 31).getTimeInMillis());
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		selectedYear = year;
		selectedMonth = monthOfYear;
		selectedDay = dayOfMonth;
		isDateSet = true;
		((IDateSetListener) getActivity()).onDateSetListener(getArguments().getInt(ARG_TYPE),
				year, monthOfYear, dayOfMonth);
	}

	/**
	 * Months counted from year 0, so a later month always gives a larger number.
	 */
	public int getSelectedDate() {
		return selectedYear * 12 + selectedMonth;
	}

	public boolean getIsDateSet() {
		return isDateSet;
	}

	public void resetPicker() {
		isDateSet = false;
	}
}
