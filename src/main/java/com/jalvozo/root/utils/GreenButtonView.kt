/*
 * Custom view that inflates the green button layout into itself and sets its label from the
 * GreenButtonView text attribute given in XML.
 */
package com.jalvozo.root.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.jalvozo.root.R

class GreenButtonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.green_button_with_custom_shadow, this)
        val tvButtonText: AppCompatTextView = findViewById(R.id.tvButtonText)
        val attArray = context.obtainStyledAttributes(attrs, R.styleable.GreenButtonView)
        tvButtonText.text = attArray.getString(R.styleable.GreenButtonView_text)
        // The typed array is recycled once read; a missing text attribute leaves the label null.
        attArray.recycle()
    }

}
