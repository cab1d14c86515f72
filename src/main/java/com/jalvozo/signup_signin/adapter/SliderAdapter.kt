/*
 * Feeds a RecyclerView of onboarding slides. Binding fills only the title and description; the
 * image waits until the holder's view is attached and laid out. Once laid out, the image view's
 * size is stored in adapter-wide fields and the slide's URL is fetched as a bitmap through Glide.
 * When the bitmap arrives, the view's height is set so the image keeps its aspect ratio at the
 * stored width. A progress circle shows from the start of each load until it succeeds or fails.
 */
package com.jalvozo.signup_signin.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.SliderData
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The list is read by position, so its order is the slide order and its size is the item count.
 */
class SliderAdapter(private val dataList: ArrayList<SliderData>) :
    RecyclerView.Adapter<SliderAdapter.MyViewHolder>() {
    /**
     * Shared by every holder: it keeps the width measured at the most recent layout and stays 0
     * until the first one.
     */
    private var sliderImageWidth: Int = 0
    private var sliderImageHeight: Int = 0

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_on_boarding_slider_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only text is set here; the image is loaded later from onViewAttachedToWindow.
        holder.bind(dataList[position])
    }

    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each attach registers a fresh listener, because the view's width and height read as 0
        // until layout has run.
        holder.ivSliderImage.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes it fire once per attach rather than on every
                // later layout pass.
                holder.ivSliderImage.viewTreeObserver.removeOnGlobalLayoutListener(this)

                sliderImageWidth = holder.ivSliderImage.width
                sliderImageHeight = holder.ivSliderImage.height

                Log.d("ImageTestTrace", "Height: $sliderImageHeight and Width: $sliderImageWidth")
                // The position is read at layout time, so it reflects the holder's current item
                // rather than the one captured at bind.
                val data = dataList[holder.bindingAdapterPosition]
                holder.loadImage(data.sliderImage)
            }
        })

    }

    inner class MyViewHolder(inflatedView: View) :
        RecyclerView.ViewHolder(inflatedView) {
        var ivSliderImage: AppCompatImageView = inflatedView.findViewById(R.id.ivSliderImage)
        private var progressCircular: ContentLoadingProgressBar =
            inflatedView.findViewById(R.id.progressCircular)
        private val tvSliderTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvSliderTitle)
        private val tvSliderContent: AppCompatTextView =
            inflatedView.findViewById(R.id.tvSliderContent)
        // The holder's last image load, cleared before the next one so a late result of the
        // previous page cannot land on this one.
        private var imageTarget: CustomTarget<Bitmap>? = null
        fun bind(data: SliderData) {
            tvSliderTitle.text = data.sliderTitle
            tvSliderContent.text = data.sliderDesc
        }

        /**
         * Called only from the layout listener, after sliderImageWidth has been measured.
         */
        fun loadImage(sliderImageUrl: String?) {
            progressCircular.visibility = View.VISIBLE


            // ALL keeps both the fetched source and decoded results in the disk cache, and HIGH
            // priority moves these requests ahead of others.
            val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)

            imageTarget?.let { Glide.with(ivSliderImage.context).clear(it) }
            imageTarget = Glide.with(ivSliderImage.context)
                .asBitmap()
                .apply(requestOptions)
                .load(sliderImageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        progressCircular.visibility = View.GONE
                        Log.d(
                            "ImageTestTrace",
                            "Bitmap Height: ${bitmap.height} Width: ${bitmap.width}"
                        )

                        // Calculate the new height based on the aspect ratio of the original image
                        val originalImageAspectRatio = bitmap.width.toDouble() / bitmap.height
                        Log.d("ImageTestTrace", "OriginalImageAspectRatio: $originalImageAspectRatio")
                        // For a 1200x800 bitmap the ratio is 1.5, so a measured width of 1080
                        // gives a height of 720.
                        val newImageHeight = (sliderImageWidth / originalImageAspectRatio).toInt()
                        Log.d("ImageTestTrace", "NewImageHeight: $newImageHeight")
                        val layoutParams = ivSliderImage.layoutParams
                        // The existing params object is changed in place, and setting the bitmap
                        // afterwards shows the image at that height.
                        layoutParams.height = newImageHeight
                        ivSliderImage.setImageBitmap(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // On failure only the spinner is hidden; the view keeps whatever height
                        // and image it already had.
                        progressCircular.visibility = View.GONE
                    }

                    // A cleared load's bitmap goes back to Glide, so the view lets go of it.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        ivSliderImage.setImageDrawable(placeholder)
                    }
                })
        }
    }
}
