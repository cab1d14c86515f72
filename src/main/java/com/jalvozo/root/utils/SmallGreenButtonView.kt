/*
 * Custom view with a left and a right label, inflated from the small green button layout. Each
 * label's text comes from its own SmallGreenButtonView XML attribute and stays null when that
 * attribute is absent.
 */
package com.jalvozo.root.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.jalvozo.root.R

class SmallGreenButtonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.small_green_button_layout, this)
        val tvLeft: AppCompatTextView = findViewById(R.id.tvLeft)
        val tvRight: AppCompatTextView = findViewById(R.id.tvRight)
        val attArray = context.obtainStyledAttributes(attrs, R.styleable.SmallGreenButtonView)
        tvLeft.text = attArray.getString(R.styleable.SmallGreenButtonView_left_btn_text)
        tvRight.text = attArray.getString(R.styleable.SmallGreenButtonView_right_btn_text)
        attArray.recycle()
    }

}
