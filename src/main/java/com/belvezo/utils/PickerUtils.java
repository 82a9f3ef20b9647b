package com.belvezo.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Date and time pickers (Android's own dialogs) that report the choice, or the cancel, to a
 * listener. Months are counted from 1, as they are written.
 */
public class PickerUtils {

    public interface DateSelectListener {
        void onCancel();

        void onDateSelected(int year, int month, int day);
    }

    public interface TimeSelectListener {
        void onCancel();

        void onTimeSelected(int hour, int minute);
    }

    public static void showDatePicker(Activity activity, boolean cancelable, String title, int year, int month, int day,
                                      final DateSelectListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                listener.onDateSelected(year, month + 1, dayOfMonth);
            }
        }, year, month - 1, day);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showTimePicker(Activity activity, boolean cancelable, String title, int hour, int minute,
                                      boolean is24HourView, final TimeSelectListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeSelected(hourOfDay, minute);
            }
        }, hour, minute, is24HourView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
