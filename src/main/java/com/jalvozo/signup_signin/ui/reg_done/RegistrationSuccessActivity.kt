/*
 * Shows a registration success screen with an image and a green button, then moves on to country
 * selection when the button is tapped or 2000 ms after the screen resumes, whichever comes first.
 * onCreate sets up the button, the status bar and the image load. onResume and onPause start and
 * cancel the delayed post on splashHandler, so the timer only runs while the screen is in front.
 * Both routes use one navigation method, which starts the next activity and finishes this one.
 */
package com.jalvozo.signup_signin.ui.reg_done

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.widget.AppCompatImageView

import com.jalvozo.root.BaseActivity
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.utils.GreenButtonView
import com.jalvozo.signup_signin.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class RegistrationSuccessActivity : BaseActivity() {

    private val splashHandler = Handler(Looper.getMainLooper())

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, RegistrationSuccessActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_success)

        // A tap navigates at once. The finish() that follows leads to onPause, which drops the
        // pending timer so navigation does not run a second time.
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener {
            navigateToSelectCountriesActivity()
        }
        initStatusBar()
        setImage()
    }

    override fun onResume() {
        super.onResume()

        startSplashTimer()
    }

    override fun onPause() {
        super.onPause()
        // onResume posts it again, so only one timer is ever pending, and none once this screen
        // has moved on.
        splashHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Posts to the main looper, so navigation runs on the UI thread 2000 ms after each onResume,
     * unless the screen pauses first.
     */
    private fun startSplashTimer() {
        splashHandler.postDelayed({
            navigateToSelectCountriesActivity()
        }, 2000)
    }

    private fun navigateToSelectCountriesActivity() {
        startActivity(Actions.navigateToSelectCountriesActivity(this))
        // Finishing removes this screen from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    // setting image from drawable to AppCompatImageView Screen Image
    private fun setImage() {

        findViewById<AppCompatImageView>(R.id.ivSuccessImage).let {
            // The drawable is loaded as a Bitmap into a custom target rather than straight into
            // the view, so the view's height can be set before the image is shown.
            Glide.with(it.context).asBitmap()
                .load(R.drawable.reg_success_image)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {

                        Log.d(
                            "ImageTestTrace",
                            "Bitmap Height: ${resource.height} Width: ${resource.width}"
                        )
                        // The division is done in doubles so it is not truncated; a 1080 x 720
                        // bitmap gives 1.5.
                        val originalImageAspectRatio =
                            resource.width.toDouble() / resource.height.toDouble()
                        Log.d("ImageTestTrace", "OriginalImageAspectRatio: $originalImageAspectRatio")
                        // Dividing the width by that ratio gives back the bitmap's own height:
                        // 1080 / 1.5 = 720 px.
                        val newImageHeight = resource.width / originalImageAspectRatio
                        Log.d("ImageTestTrace", "NewImageHeight: ${newImageHeight.toInt()}")

                        // setting image height
                        findViewById<AppCompatImageView>(R.id.ivSuccessImage).layoutParams.height =
                            newImageHeight.toInt()

                        findViewById<AppCompatImageView>(R.id.ivSuccessImage).setImageBitmap(
                            resource
                        )
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
