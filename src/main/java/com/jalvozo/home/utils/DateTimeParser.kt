/*
 * Turns timestamps of the form yyyy-MM-dd HH:mm:ss into display strings and compares them with the
 * current time. Each parse method splits the text, loads the numbers into a Calendar in the
 * default time zone, and formats them with a US-locale pattern whose dash separates the date and
 * time halves of a DateTime. isMeetingTimeOver and getTimeDifference instead parse the whole
 * string and measure it against the current time cut to whole seconds.
 */
package com.jalvozo.home.utils

import android.util.Log
import com.jalvozo.home.data.DateTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateTimeParser {

    /**
     * Needs a space, two dashes and two colons: fewer parts throw IndexOutOfBoundsException and
     * non-digits throw NumberFormatException. The result is a full month name with day, and a
     * 24-hour time such as 14:05.
     */
    fun parseDateTimeInHourOfDay(dateTime: String): DateTime {
        val dateTimeStringParts = dateTime.split(" ")
        val date = dateTimeStringParts[0]
        val time = dateTimeStringParts[1]

        val dateParts = date.split("-")
        val timeParts = time.split(":")

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, dateParts[0].toInt())
        // Calendar months start at 0, so month 06 is stored as 5; the lenient default Calendar
        // rolls month 13 into the next year instead of rejecting it.
        calendar.set(Calendar.MONTH, dateParts[1].toInt() - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dateParts[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, timeParts[0].toInt())
        calendar.set(Calendar.MINUTE, timeParts[1].toInt())
        calendar.set(Calendar.SECOND, timeParts[2].toInt())

        val formattedDate = calendar.time


        val dateFormat = SimpleDateFormat("MMMM dd-HH:mm", Locale.US)

        // The pattern has one dash, and US month names and digits contain none, so the split gives
        // exactly two parts.
        val dateFormatParts = dateFormat.format(formattedDate).split("-")
        Log.d("DateTimeTest", "Date: ${dateFormatParts[0]} Time: ${dateFormatParts[1]}")

        return DateTime(dateFormatParts[0], dateFormatParts[1])
    }

    /**
     * Gives a short month name with day and year, and a 12-hour time: 14:05:00 becomes 02:05 PM.
     */
    fun parseDateTimeInHour(dateTime: String): DateTime {
        val dateTimeStringParts = dateTime.split(" ")
        val date = dateTimeStringParts[0]
        val time = dateTimeStringParts[1]

        val dateParts = date.split("-")
        val timeParts = time.split(":")

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, dateParts[0].toInt())
        calendar.set(Calendar.MONTH, dateParts[1].toInt() - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dateParts[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, timeParts[0].toInt())
        calendar.set(Calendar.MINUTE, timeParts[1].toInt())
        calendar.set(Calendar.SECOND, timeParts[2].toInt())

        val formattedDate = calendar.time


        val dateFormat = SimpleDateFormat("dd MMM, yyyy-hh:mm aa", Locale.US)

        val dateFormatParts = dateFormat.format(formattedDate).split("-")
        Log.d("DateTimeTest", "Date: ${dateFormatParts[0]} Time: ${dateFormatParts[1]}")

        return DateTime(dateFormatParts[0], dateFormatParts[1])
    }

    /**
     * Like parseDateTimeInHour, but the date half leaves out the year.
     */
    fun parseMyDateTime(dateTime: String): DateTime {
        val dateTimeStringParts = dateTime.split(" ")
        val date = dateTimeStringParts[0]
        val time = dateTimeStringParts[1]

        val dateParts = date.split("-")
        val timeParts = time.split(":")

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, dateParts[0].toInt())
        calendar.set(Calendar.MONTH, dateParts[1].toInt() - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dateParts[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, timeParts[0].toInt())
        calendar.set(Calendar.MINUTE, timeParts[1].toInt())
        calendar.set(Calendar.SECOND, timeParts[2].toInt())

        val formattedDate = calendar.time


        val dateFormat = SimpleDateFormat("dd MMM-hh:mm aa", Locale.US)

        val dateFormatParts = dateFormat.format(formattedDate).split("-")
        Log.d("DateTimeTest", "Date: ${dateFormatParts[0]} Time: ${dateFormatParts[1]}")

        return DateTime(dateFormatParts[0], dateFormatParts[1])
    }

    /**
     * Produces the same output as parseDateTimeInHour, but writes no log line.
     */
    private fun parseMeetingDateTime(dateTime: String): DateTime {
        val dateTimeStringParts = dateTime.split(" ")
        val date = dateTimeStringParts[0]
        val time = dateTimeStringParts[1]

        val dateParts = date.split("-")
        val timeParts = time.split(":")

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, dateParts[0].toInt())
        calendar.set(Calendar.MONTH, dateParts[1].toInt() - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dateParts[2].toInt())
        calendar.set(Calendar.HOUR_OF_DAY, timeParts[0].toInt())
        calendar.set(Calendar.MINUTE, timeParts[1].toInt())
        calendar.set(Calendar.SECOND, timeParts[2].toInt())

        val formattedDate = calendar.time


        val dateFormat = SimpleDateFormat("dd MMM, yyyy-hh:mm aa", Locale.US)

        val dateFormatParts = dateFormat.format(formattedDate).split("-")

        return DateTime(dateFormatParts[0], dateFormatParts[1])
    }


    /**
     * Uses the default locale and time zone; an unparseable start throws ParseException. Only a
     * strictly earlier meeting counts as over, so one in the current second is not.
     */
    @Throws(ParseException::class)
    fun isMeetingTimeOver(meetingDateTime: String): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val meetingDate = simpleDateFormat.parse(meetingDateTime)


        val calendar = Calendar.getInstance()
        // Formatting and re-parsing drops the current milliseconds, so both sides compare at
        // whole-second precision.
        val currentDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.time))
        Log.d("DateTimeTest", "$meetingDateTime  $meetingDate" + " currentDate $currentDate")
        return meetingDate.before(currentDate)
    }

    /**
     * Pads one-digit values with a zero: 7 gives 07, while 42 stays 42.
     */
    fun twoDigitString(number: Int): String {
        return when {
            number == 0 -> {
                "00"
            }
            number / 10 == 0 -> {
                "0$number"
            }
            else -> {
                number.toString()
            }
        }
    }

    /**
     * Milliseconds from now until the meeting, using the same truncated current time: a meeting 90
     * seconds ahead gives 90000, and a past one is negative.
     */
    @Throws(ParseException::class)
    fun getTimeDifference(meetingDateTime: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val meetingDate = simpleDateFormat.parse(meetingDateTime)


        val calendar = Calendar.getInstance()
        val currentDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.time))

        return meetingDate.time - currentDate.time
    }
}
