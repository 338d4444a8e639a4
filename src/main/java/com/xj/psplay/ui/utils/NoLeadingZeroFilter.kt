/*
 * Rejects edits that would leave a leading zero or more digits than mMax has.
 */
package com.xj.psplay.ui.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 过滤EditText输入，位数不超过mMax的位数
 * 拦截0开头的输入
 */
class NoLeadingZeroFilter constructor(private val mMax: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            // Builds the text the edit would produce: kept prefix, inserted part, kept suffix.
            val sourceText: CharSequence = dest.subSequence(0, dstart)
            val sourceText2: CharSequence = source.subSequence(start, end)
            val sourceText3: CharSequence = dest.subSequence(dend, dest.length)
            val text = "${sourceText}${sourceText2}${sourceText3}"

            // 01、02、03之类的解析成数值都是对的,主要判断类似0123的，直接拦截不合法，改为输入1
            if (text.startsWith("0") && text != "0") {
                // At the start the input is swapped for "1": typing 0 before "5" gives "15";
                // anywhere else the edit is dropped.
                return if (dstart > 0) "" else "1"
            }
            val number = text.toLong()
            val length = text.length
            // Only the digit count is checked: with mMax 100, 999 is still accepted.
            if (length > mMax.toString().length) return ""

        } catch (e: NumberFormatException) {
            return ""
        }
        return null // 不改变输入
    }

}
