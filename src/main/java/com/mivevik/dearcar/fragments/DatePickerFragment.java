/*
 * Shows a DatePickerDialog preset to the date passed to newInstance in "yyyy-MM-dd" form, and
 * hands the chosen date back in the same form to the listener given to setListener. composeDate
 * and parseDate convert between that string and Calendar fields. onCreate copies the argument into
 * mCurrentDate before onCreateDialog reads it. A date picked while no listener is set is dropped.
 */
package com.mivevik.dearcar.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for picking a date, passed back as "yyyy-MM-dd" through {@link DatePickerListener}.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
    private static final String TAG = "DatePickerFragment";
    /**
     * Key under which newInstance stores the date in the arguments Bundle and onCreate reads it
     * back.
     */
    private static final String ARG_DATE = "arg_date";

    public static DatePickerFragment newInstance(String date) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString(DatePickerFragment.ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    private String mCurrentDate;
    private DatePickerListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mCurrentDate = getArguments().getString(ARG_DATE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        // On a ParseException c keeps the Calendar.getInstance() value, so an unparseable argument
        // opens the picker on today.
        try {
            c = parseDate(mCurrentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes, so it is
        // passed on unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Kept only in a field, not in the arguments, so a recreated fragment has no listener until
     * this is called again.
     */
    public void setListener(DatePickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener != null){
            mListener.onDatePicked(composeDate(year,month, dayOfMonth));
        }
    }

    /**
     * The picker's month is zero-based, hence month+1; month and day are padded to two digits and
     * the year is not, e.g. (2016, 2, 5) gives "2016-03-05".
     */
    public static final String composeDate(int year, int month, int dayOfMonth){
        return year+"-"
                + ((month+1) < 10 ? "0"+(month+1) : ""+(month+1)) + "-"
                + (dayOfMonth < 10 ? "0"+dayOfMonth : ""+dayOfMonth);
    }

    /**
     * Parses a "yyyy-MM-dd" string to that day at local midnight and throws ParseException when
     * the text does not match the pattern.
     */
    public static final Calendar parseDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date selectedDate = sdf.parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        return calendar;
    }

    public interface DatePickerListener{
        void onDatePicked(String date);
    }
}
