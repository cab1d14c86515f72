/*
 * Converts digits, and in dates also weekday and month names, between English and Bengali, picking
 * the direction from the language that LocaleHelper reports for the given Context. The three
 * locale-aware entry points read that language code and hand the string to one of four converters.
 * The digit converters swap characters one at a time. The date converters first try to replace
 * whole space-separated words from a name table, and otherwise swap the digits inside each word.
 * The object keeps no state: every converter builds its lookup maps afresh on each call, so calls
 * may come in any order.
 */
package com.jalvozo.root.utils

import android.content.Context
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

object MyLanguageConverter {
    /**
     * Picks the direction from the language code: "bn" turns English digits into Bengali ones and
     * "en" turns Bengali digits into English ones. Any other code gives an empty string rather
     * than the input, so callers get nothing back for unsupported languages.
     */
    public fun convertToAppLang(context: Context?,unconvertedString:String):String{
        when(LocaleHelper.getLanguage(context)){
            "bn" -> return convertEnglishToBengali(unconvertedString)
            "en" -> return convertBengaliToEnglish(unconvertedString)
            else -> return ""
        }
    }

    /**
     * Unlike convertToAppLang, this never returns an empty string: outside "bn" the input comes
     * back untouched. For example, "১২৩" typed in the Bengali UI becomes "123", ready for numeric
     * parsing.
     */
    public fun convertInputNumbersToEnglish(context: Context?,inputText: String): String {
        val isAppInBanglaLang = LocaleHelper.getLanguage(context) == "bn"
        return if (isAppInBanglaLang){
            convertBengaliToEnglish(inputText)
        }else{
            inputText
        }
    }

    /**
     * Same language switch as convertToAppLang, but it routes to the date converters, so weekday
     * and month names are translated as well as digits; other language codes again yield an empty
     * string.
     */
    public fun convertToAppLangForDate(context: Context?,unconvertedString:String):String{
        when(LocaleHelper.getLanguage(context)){
            "bn" -> return convertEnglishDateBangla(unconvertedString)
            "en" -> return convertBanglaDateEnglish(unconvertedString)
            else -> return ""
        }

    }

    /**
     * Stops at the first character whose Unicode block is BENGALI; an empty string, or one with no
     * such character, returns false.
     */
    fun textContainsBengaliChar(text: String): Boolean{
        for (c in text.toCharArray()){
            if(    Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BENGALI){
                return true
            }
        }
        return false
    }

    /**
     * A new encoder is created on every call, and the result is true only if every character of v
     * can be encoded as US-ASCII.
     */
    fun isPureAscii(v: String?): Boolean {
        val asciiEncoder: CharsetEncoder = Charset.forName("US-ASCII").newEncoder() // or "ISO-8859-1" for ISO Latin 1
        return asciiEncoder.canEncode(v)
    }

    /**
     * Only the ten ASCII digits are in the map, so every other character, including separators,
     * passes through unchanged: "12:30" becomes "১২:৩০".
     */
    fun convertEnglishToBengali(str: String): String {
        // Map for English to Bengali number conversion
        val numbersMap: MutableMap<Char, Char> = object : HashMap<Char, Char>() {
            init {
                put('1', '১')
                put('2', '২')
                put('3', '৩')
                put('4', '৪')
                put('5', '৫')
                put('6', '৬')
                put('7', '৭')
                put('8', '৮')
                put('9', '৯')
                put('0', '০')
            }
        }
        val out = StringBuilder()
        for (ch in str.toCharArray()) {
            if (numbersMap.containsKey(ch)) {
                out.append(numbersMap[ch])
            } else {
                out.append(ch)
            }
        }
        return out.toString()
    }

    /**
     * Mirror of convertEnglishToBengali: only the ten Bengali digits are replaced, and all other
     * characters are copied as they are.
     */
    fun convertBengaliToEnglish(str: String): String {
        // Map for Bengali to English number conversion
        val numbersMap: MutableMap<Char, Char> = object : HashMap<Char, Char>() {
            init {
                put('১', '1')
                put('২', '2')
                put('৩', '3')
                put('৪', '4')
                put('৫', '5')
                put('৬', '6')
                put('৭', '7')
                put('৮', '8')
                put('৯', '9')
                put('০', '0')
            }
        }
        val out = StringBuilder()
        for (ch in str.toCharArray()) {
            if (numbersMap.containsKey(ch)) {
                out.append(numbersMap[ch])
            } else {
                out.append(ch)
            }
        }
        return out.toString()
    }

    /**
     * Bengali keys are matched only as whole words, and a trailing comma is part of the word,
     * which is why each name also has a comma variant. A word such as "রবি;" matches no key, so
     * only its digits would be converted.
     */
    fun convertBanglaDateEnglish(str: String): String {
        // Map for Bengali to English number conversion
        val numbersMap: MutableMap<Char, Char> = object : HashMap<Char, Char>() {
            init {
                put('১', '1')
                put('২', '2')
                put('৩', '3')
                put('৪', '4')
                put('৫', '5')
                put('৬', '6')
                put('৭', '7')
                put('৮', '8')
                put('৯', '9')
                put('০', '0')
            }
        }

        // Map for month and weekday name conversion
        val wordMap: MutableMap<String, String> = object : HashMap<String, String>() {
            init {
                put("রবি", "Sun")
                put("সোম", "Mon")
                put("মঙ্গল", "Tue")
                put("বুধ", "Wed")
                put("বৃহস্পতি", "Thu")
                put("শুক্র", "Fri")
                put("শনি", "Sat")

                put("রবি,", "Sun,")
                put("সোম,", "Mon,")
                put("মঙ্গল,", "Tue,")
                put("বুধ,", "Wed,")
                put("বৃহস্পতি,", "Thu,")
                put("শুক্র,", "Fri,")
                put("শনি,", "Sat,")

                put("জানু.", "Jan")
                put("ফেব্রু.", "Feb")
                put("এপ্রি.", "Apr")
                put("মা.", "Mar")
                put("মে", "May")
                put("জুন", "Jun")
                put("জুল.", "Jul")
                put("আগ.", "Aug")
                put("সেপ.", "Sep")
                put("অক্টো.", "Oct")
                put("নভে.", "Nov")
                put("ডিসে.", "Dec")

                put("জানু\u09dfারি", "January")
                put("ফেব্রু\u09dfারী", "February")
                put("এপ্রিল", "April")
                put("মার্চ", "March")
                put("মে", "May")
                put("জুন", "June")
                put("জুলাই", "July")
                put("আগস্ট", "August")
                put("সেপ্টেম্বর", "September")
                put("অক্টোবর", "October")
                put("নভেম্বর", "November")
                put("ডিসেম্বর", "December")

                put("জানু\u09dfারি,", "January,")
                put("ফেব্রু\u09dfারী,", "February,")
                put("এপ্রিল,", "April,")
                put("মার্চ,", "March,")
                put("মে,", "May,")
                put("জুন,", "June,")
                put("জুলাই,", "July,")
                put("আগস্ট,", "August,")
                put("সেপ্টেম্বর,", "September,")
                put("অক্টোবর,", "October,")
                put("নভেম্বর,", "November,")
                put("ডিসেম্বর,", "December,")
            }
        }

        // Each word is emitted followed by one space, whichever branch handles it; the trim at the
        // end removes the extra trailing space.
        val out = java.lang.StringBuilder()
        // Splitting on a single space means two spaces in a row produce an empty word, which is
        // not in the table and so adds just a space; interior spacing is kept.
        for (word in str.split(" ".toRegex())
            .toTypedArray()) {
            // A whole-word match replaces the word entirely and skips digit conversion, which the
            // table's keys never contain anyway.
            if (wordMap.containsKey(word)) {
                out.append(wordMap[word]).append(" ")
            } else {
                // The space is appended to the word here, so the digit loop writes the separator
                // itself instead of a separate append.
                for (ch in (word + " ").toCharArray()) {
                    if (numbersMap.containsKey(ch)) {
                        out.append(numbersMap[ch])
                    } else {
                        out.append(ch)
                    }
                }
            }
        }

        // Trims every character at or below the space character from both ends, so leading and
        // trailing spaces from the input are dropped as well as the one added after the last word.
        return out.toString().trim { it <= ' ' }
    }

    /**
     * Trace for "Mon, 5 Jan": "Mon," is a key and gives "সোম, ", "5" is not a key so its digit is
     * swapped to give "৫ ", and "Jan" gives "জানু. ". After trimming, the result is "সোম, ৫
     * জানু.".
     */
    fun convertEnglishDateBangla(str: String): String {
        // Map for English to Bengali number conversion
        val numbersMap: MutableMap<Char, Char> = object : HashMap<Char, Char>() {
            init {
                put('1', '১')
                put('2', '২')
                put('3', '৩')
                put('4', '৪')
                put('5', '৫')
                put('6', '৬')
                put('7', '৭')
                put('8', '৮')
                put('9', '৯')
                put('0', '০')
            }
        }

        // Map for month and weekday name conversion
        val wordMap: MutableMap<String, String> = object : HashMap<String, String>() {
            init {
                put("Sun", "রবি")
                put("Mon", "সোম")
                put("Tue", "মঙ্গল")
                put("Wed", "বুধ")
                put("Thu", "বৃহস্পতি")
                put("Fri", "শুক্র")
                put("Sat", "শনি")

                put("Sun,", "রবি,")
                put("Mon,", "সোম,")
                put("Tue,", "মঙ্গল,")
                put("Wed,", "বুধ,")
                put("Thu,", "বৃহস্পতি,")
                put("Fri,", "শুক্র,")
                put("Sat,", "শনি,")

                put("Jan", "জানু.")
                put("Feb", "ফেব্রু.")
                put("Apr", "এপ্রি.")
                put("Mar", "মা.")
                put("May", "মে")
                put("Jun", "জুন")
                put("Jul", "জুল.")
                put("Aug", "আগ.")
                put("Sep", "সেপ.")
                put("Oct", "অক্টো.")
                put("Nov", "নভে.")
                put("Dec", "ডিসে.")

                put("January", "জানু\u09dfারি")
                put("February", "ফেব্রু\u09dfারী")
                put("April", "এপ্রিল")
                put("March", "মার্চ")
                put("May", "মে")
                put("June", "জুন")
                put("July", "জুলাই")
                put("August", "আগস্ট")
                put("September", "সেপ্টেম্বর")
                put("October", "অক্টোবর")
                put("November", "নভেম্বর")
                put("December", "ডিসেম্বর")

                put("January,", "জানু\u09dfারি,")
                put("February,", "ফেব্রু\u09dfারী,")
                put("April,", "এপ্রিল,")
                put("March,", "মার্চ,")
                put("May,", "মে,")
                put("June,", "জুন,")
                put("July,", "জুলাই,")
                put("August,", "আগস্ট,")
                put("September,", "সেপ্টেম্বর,")
                put("October,", "অক্টোবর,")
                put("November,", "নভেম্বর,")
                put("December,", "ডিসেম্বর,")
            }
        }

        // Output is built word by word. A matched word is written as its translation plus a space,
        // and an unmatched word goes through the per-character digit swap with its trailing space.
        val out = java.lang.StringBuilder()
        for (word in str.split(" ".toRegex())
            .toTypedArray()) {
            if (wordMap.containsKey(word)) {
                out.append(wordMap[word]).append(" ")
            } else {
                for (ch in (word + " ").toCharArray()) {
                    if (numbersMap.containsKey(ch)) {
                        out.append(numbersMap[ch])
                    } else {
                        out.append(ch)
                    }
                }
            }
        }

        // Matches the Bengali-to-English version: the trim removes the space appended after the
        // last word, along with any whitespace or control characters at either end of the input.
        return out.toString().trim { it <= ' ' }
    }

}
