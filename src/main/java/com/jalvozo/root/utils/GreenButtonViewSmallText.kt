/*
 * Works like the green button view but inflates the small-text layout. It still reads its label
 * from the GreenButtonView styleable text attribute, so both views share one XML attribute.
 */
package com.jalvozo.root.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.jalvozo.root.R

class GreenButtonViewSmallText(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.green_button_small_text, this)
        val tvButtonText: AppCompatTextView = findViewById(R.id.tvButtonText)
        val attArray = context.obtainStyledAttributes(attrs, R.styleable.GreenButtonView)
        tvButtonText.text = attArray.getString(R.styleable.GreenButtonView_text)
        attArray.recycle()
    }
}
