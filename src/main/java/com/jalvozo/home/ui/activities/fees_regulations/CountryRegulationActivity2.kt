/*
 * Displays one regulation entry from the "TITLE" and "REG_TX" intent extras, both rendered as HTML
 * into the title and guidelines views. If either extra is missing or blank, a short toast appears,
 * the guidelines view is hidden, and the title keeps its layout text. The back image button goes
 * through onBackPressed, which only calls the base implementation.
 */
package com.jalvozo.home.ui.activities.fees_regulations

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity

class CountryRegulationActivity2 : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_regulation)

        val title  = intent.getStringExtra("TITLE")
        val regulationText  = intent.getStringExtra("REG_TX")

        // isNullOrBlank treats absent, empty and whitespace-only extras the same way, so both
        // values must contain text before anything is rendered.
        if (title.isNullOrBlank() || regulationText.isNullOrBlank()){
            Toast.makeText(this, getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            findViewById<AppCompatTextView>(R.id.textViewGuidelines).visibility = View.GONE
        } else{
            val textTitle = findViewById<TextView>(R.id.textTitle)
            // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
            // single-argument fromHtml.
            textTitle.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(title)
            }
            val textViewGuidelines = findViewById<AppCompatTextView>(R.id.textViewGuidelines)
            textViewGuidelines.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(regulationText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(regulationText)
            }
        }




        findViewById<ImageButton>(R.id.imagebutton_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                this@CountryRegulationActivity2.onBackPressed()
            }

        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


}
