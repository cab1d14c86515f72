/*
 * Opens a date picker that starts on today and blocks past days. It passes the chosen date to an
 * optional listener as text in year-month-day order, with the month and day padded to two digits.
 */
package com.jalvozo.home.ui.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var onMyDateSetListener: OnMyDateSetListener? = null
    private val TAG = DatePickerFragment::class.java.simpleName

    fun setOnMyDateSetListener(onMyDateSetListener: OnMyDateSetListener?) {
        this.onMyDateSetListener = onMyDateSetListener
    }

    companion object {
        fun newInstance(): DatePickerFragment {
            return DatePickerFragment()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c   = Calendar.getInstance()
        val year: Int    = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val datePicker = DatePickerDialog(activity!!, 0, this, year, month, day)
        // minDate is the current moment, so today can still be picked but earlier days cannot.
        datePicker.datePicker.minDate = System.currentTimeMillis()

        return datePicker
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        Log.d(TAG, "$year $month $day")
        // For example, month index 8 and day 5 give the year followed by "-09-05".
        val selectedDate = "$year-${getMonth(month)}-${getDay(day)}"
        Log.d(TAG, "Date $selectedDate")

        // If no listener was set, the date is only logged.
        onMyDateSetListener?.onMyDateSet(selectedDate)
    }

    private fun getDay(day:Int) : String {
        var strDay = "$day"
        // Only single digits get padded. Days run from 1 to 31, so the result always has two
        // digits.
        if (day <= 9) {
            strDay = "0$day"
        }
        return strDay
    }


    private fun getMonth(month: Int): String {
        // DatePicker months start at zero, so January arrives as 0 and becomes "01".
        val monthOfYear = month + 1
        var strMonth = "$monthOfYear"
        if (monthOfYear <= 9) {
            strMonth = "0$monthOfYear"
        }
        return strMonth
    }

    interface OnMyDateSetListener {

        fun onMyDateSet(date : String)
    }
}
