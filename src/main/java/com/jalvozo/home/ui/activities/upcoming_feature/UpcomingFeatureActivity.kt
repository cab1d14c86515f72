/*
 * Shows a screen for a feature that is not yet available. A caller builds the launch intent with a
 * title. onCreate then sets up the status bar, the toolbar and a button that closes the screen.
 * Glide loads a bundled drawable as a bitmap and passes it to a custom target, which sizes the
 * image view and then shows the bitmap. The title reaches the screen only through the intent extra
 * that the toolbar setup reads.
 */
package com.jalvozo.home.ui.activities.upcoming_feature

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.R as RootR
import com.jalvozo.root.utils.GreenButtonView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class UpcomingFeatureActivity : BaseActivity() {


    companion object {

        const val EXTRAS_TITLE = "EXTRAS_TITLE"
        /**
         * A null title is stored as is, and the toolbar title view then shows empty text.
         */
        fun getStarterIntent(context: Context, title: String?): Intent {
            val intent = Intent(context, UpcomingFeatureActivity::class.java)
            intent.putExtra(EXTRAS_TITLE, title)
            return intent
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_feature)
        initView()

        // The green button only finishes the activity and does not navigate anywhere else.
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener {
            finish()
        }

        setImage()
    }

    private fun initView() {
        initStatusBar()
        initToolBar()
    }


    private fun initToolBar(){
        val title = intent.getStringExtra(EXTRAS_TITLE)
        findViewById<AppCompatTextView>(R.id.toolBarTitle).apply {
            text = title
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(RootR.drawable.ic_back_arrow_black)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Blanking the action bar's own title leaves only the toolBarTitle view showing text. The
        // !! relies on setSupportActionBar having run on the line above.
        supportActionBar!!.title = ""

        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun setImage() {
        // Using applicationContext ties the Glide request to the application's lifecycle rather
        // than this activity's.
        Glide.with(applicationContext)
            .asBitmap()
            .load(R.drawable.upcoming_feature_image)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Adjust image size based on the original aspect ratio
                    Log.d("ImageTestTrace", "Bitmap Height: ${resource.height} Width: ${resource.width}")

                    val originalImageAspectRatio = resource.width / resource.height.toDouble()

                    Log.d("ImageTestTrace", "OriginalImageAspectRatio: ${originalImageAspectRatio}")

                    // Determine the new size based on the original aspect ratio
                    val newImageHeight = (resource.width/originalImageAspectRatio).toInt()

                    Log.d("ImageTestTrace", "NewImageHeight: ${newImageHeight}")

                    findViewById<AppCompatImageView>(R.id.ivUpComingFeature).apply {
                        // The height goes onto the view's existing layout params before the bitmap
                        // is set.
                        layoutParams.height = newImageHeight
                    }

                    findViewById<AppCompatImageView>(R.id.ivUpComingFeature).setImageBitmap(resource)
                }

                // This is left empty, so the view keeps its bitmap when Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }
            })
    }
}
