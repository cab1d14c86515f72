/*
 * Shows passport offices as collapsible rows in a RecyclerView. The list lives in an
 * AsyncListDiffer, and each row's expanded and favorite state is kept on the PassportOffice
 * objects in differ.currentList, which the holder and adapter change in place. Tapping a row
 * toggles its animated detail section. Tapping the favorite button flips the item's favorite flag.
 * Tapping the location, website, contact or email row goes to an ItemSelectionListener. Distance
 * text depends on the user's position, set through setUserLatLng, and on appLanguage.
 */
package com.jalvozo.home.ui.adapters

import android.annotation.SuppressLint
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.LocationUtils
import com.jalvozo.root.data.passport_office.PassportOffice
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

/**
 * appLanguage is read only in bind, where the value "bn" makes distance numbers go through
 * MyLanguageConverter before the unit string is added.
 */
class PassportOfficeListAdapter(
    private val appLanguage: String
) :
    RecyclerView.Adapter<PassportOfficeListAdapter.MyViewHolder>() {
    /**
     * Stays null until setUserLatLng is called, and while it is null bind hides the distance text
     * and its dot on every row.
     */
    private var userLatLng: LatLng? = null
    /**
     * setOnItemClickListener must be called before any location, website, contact or email row is
     * tapped, because onClick reads this lateinit field for those four views.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<PassportOffice>() {
        override fun areItemsTheSame(oldItem: PassportOffice, newItem: PassportOffice): Boolean {
            // Rows are matched by id, so two offices with the same name stay two rows across list
            // updates.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PassportOffice, newItem: PassportOffice): Boolean {
            // Every field is compared for contents, so an update that keeps the id but changes
            // other fields rebinds the row.
            return oldItem == newItem
        }

    }

    /**
     * The adapter and holder read items only through differ.currentList, so positions refer to the
     * list the differ last committed.
     */
    var differ = AsyncListDiffer(this, diffUtilsCallBack)

    /**
     * Only rows bound after this call show a distance, because rows already on screen are not
     * rebound here.
     */
    fun setUserLatLng(userLatLng: LatLng){
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    interface ItemSelectionListener {
        fun onSelection(
            view: View,
            data: PassportOffice
        )
    }

    /**
     * Collapsing on detach as well as on attach means a recycled holder never carries an open
     * section into another item.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Expansion is reset on both detach and attach, so a row scrolled out and back always shows
     * collapsed, with its short address, one name line and dot. The position check skips holders whose bindingAdapterPosition is -1, meaning not
     * bound to a current item.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * This collapse has no animation. It runs only for an item marked expanded, and it sets the
     * dot to the distance text's visibility, so the dot shows only when a distance does.
     */
    private fun collapseAtOnce(holder: MyViewHolder) {
        if (holder.bindingAdapterPosition >= 0) {
            if (differ.currentList[holder.bindingAdapterPosition].isExpanded) {
                holder.llExpandable.visibility = View.GONE
                holder.toggleArrow(holder.ivArrowRight, true)
                holder.tvAddress.visibility = View.VISIBLE
                holder.tvName.maxLines = 1
                holder.ivDot.visibility = holder.tvDistance.visibility
                differ.currentList[holder.bindingAdapterPosition].isExpanded = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_common_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }

    /**
     * The bottom border is hidden only for the row at the last position, for example position 4 in
     * a five-item list.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data: PassportOffice = differ.currentList[position]
        Log.i("AdapterTest", "onBindViewHolder ${data.passportName}")

        holder.bind(data)
        if (position == differ.currentList.size - 1) {
            // This is the last item, hide the view
            holder.viewBorder.visibility = View.GONE
        } else {
            // This is not the last item, make the view visible
            holder.viewBorder.visibility = View.VISIBLE
        }
    }

    /**
     * AsyncListDiffer computes the diff off the main thread, so currentList and getItemCount keep
     * the old list until the diff has been dispatched.
     */
    fun submitListData(list: List<PassportOffice>) {
        Log.i("AdapterTest", "submitList: products.size is ${list.size}")
        differ.submitList(list)
    }

    /**
     * As an inner class, the holder reads the adapter's differ, userLatLng and listener directly.
     * One onClick handles all six clickable views, and it chooses the action by view id.
     */
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {
        val tvAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvAddress)
        val tvName: AppCompatTextView = inflatedView.findViewById(R.id.tvName)
        val tvDistance: AppCompatTextView = inflatedView.findViewById(R.id.tvDistance)
        val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private var llItemLayout: LinearLayoutCompat
        private val tvFullAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvFullAddress)
        private val tvWebsiteAddress: AppCompatTextView =
            inflatedView.findViewById(R.id.tvWebsiteAddress)
        private val tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private val tvEmailAddress: AppCompatTextView =
            inflatedView.findViewById(R.id.tvEmailAddress)
        private val ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)
        val ivDot: View = inflatedView.findViewById(R.id.ivDot)

        private val rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        private val llFavorite: LinearLayoutCompat = inflatedView.findViewById(R.id.llFavorite)
        private val rlWebsite: RelativeLayout = inflatedView.findViewById(R.id.rlWebsite)
        private val rlContact: RelativeLayout = inflatedView.findViewById(R.id.rlContact)
        private val rlEmail: RelativeLayout = inflatedView.findViewById(R.id.rlEmail)

        /**
         * The whole row, the favorite button and the four action rows all send their clicks to
         * this holder's onClick.
         */
        init {
            llItemLayout = inflatedView.findViewById(R.id.llItemLayout)
            llItemLayout.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlLocation.setOnClickListener(this)
            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: PassportOffice) {
            tvName.text = data.passportName

            // A distance is shown only when the user's position and both office coordinates are
            // present. Every other case sets the distance text and dot to GONE, which a recycled
            // holder needs so it does not keep the last item's distance.
            userLatLng?.let { latLng ->
                if (data.latitude != null && data.longitude != null) {
                    // Each coordinate goes through its string form into Double, so a value whose
                    // text doesn't parse as a number throws NumberFormatException here.
                    val distance = LocationUtils.calculateDistanceInMeters(
                        latLng.latitude,
                        latLng.longitude,
                        data.latitude.toString().toDouble(),
                        data.longitude.toString().toDouble()
                    )
                    tvDistance.visibility = View.VISIBLE
                    ivDot.visibility = View.VISIBLE
                    // A distance of 850 is shown with the meter string. A distance of 2500 shows
                    // 2500 / 1000 with the km string, and that result keeps the type LocationUtils
                    // returns.
                    if (distance < 1000) {
                        if (appLanguage == "bn") {
                            val bengaliNumber = MyLanguageConverter.convertEnglishToBengali(distance.toString())
                            tvDistance.text = "$bengaliNumber ${
                                tvDistance.context.getString(
                                    R.string.meter_away
                                )
                            }"
                        } else {
                            tvDistance.text =
                                "$distance ${tvDistance.context.getString(R.string.meter_away)}"
                        }
                    } else {
                        if (appLanguage == "bn") {
                            val bengaliNumber = MyLanguageConverter.convertEnglishToBengali((distance / 1000).toString())
                            tvDistance.text = "$bengaliNumber ${
                                tvDistance.context.getString(
                                    R.string.km_away
                                )
                            }"
                        } else {
                            tvDistance.text =
                                "${(distance / 1000)} ${tvDistance.context.getString(R.string.km_away)}"
                        }
                    }
                } else {
                    tvDistance.visibility = View.GONE
                    ivDot.visibility = View.GONE
                }
            } ?: kotlin.run {
                tvDistance.visibility = View.GONE
                ivDot.visibility = View.GONE
            }


            // The short address in the header and the full address in the expandable section get
            // the same text.
            tvAddress.text = data.address
            tvFullAddress.text = data.address
            // Assigning paintFlags replaces every flag the text view's paint had, instead of
            // adding the underline to them.
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            tvWebsiteAddress.text = ""
            tvWebsiteAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            tvContact.text = "${data.phone}"
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            tvEmailAddress.text = data.email
            tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // Set favorite icon based on favorite status
            if (data.isFavorite) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }
        }

        override fun onClick(view: View) {
            // A row leaving the list while tapped has no position, and no item to act on.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            when (view.id) {
                R.id.llItemLayout -> {
                    val position = bindingAdapterPosition
                    // toggleLayout receives the item's state before the tap, and it both flips
                    // that state and animates the view.
                    differ.currentList[position].let {
                        toggleLayout(it.isExpanded, ivArrowRight, llExpandable, position)
                    }
                }
                R.id.llFavorite -> {
                    val position = bindingAdapterPosition
                    val data = differ.currentList[position]
                    // Toggle favorite status when clicked
                    if (data.isFavorite) {
                        data.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    } else {
                        data.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }
                // The location, website, contact and email rows all pass the tapped view and its
                // item, so the listener has to tell them apart by view id.
                R.id.rlLocation -> {
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }
                R.id.rlWebsite -> {
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }
                R.id.rlContact -> {
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }
                R.id.rlEmail -> {
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }
            }
        }

        /**
         * Collapsing shows the short address again and shows the dot only when a distance is
         * showing. Expanding always hides the dot and hides the short address only when a distance
         * is showing. The method returns the state from before the toggle.
         */
        private fun toggleLayout(
            isExpanded: Boolean,
            arrow: View,
            llExpandable: LinearLayoutCompat,
            position: Int
        ): Boolean {
            toggleArrow(arrow, isExpanded)
            if (isExpanded) {
                if (tvDistance.isVisible) {
                    ivDot.visibility = View.VISIBLE
                } else {
                    ivDot.visibility = View.GONE
                }
                tvAddress.visibility = View.VISIBLE
                differ.currentList[position].isExpanded = false
                collapse(llExpandable)
            } else {
                if (tvDistance.isVisible) {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.GONE
                } else {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.VISIBLE
                }
                ivDot.visibility = View.GONE
                differ.currentList[position].isExpanded = true
                expand(llExpandable)
            }
            return isExpanded
        }

        /**
         * The name can use two lines while the row is open. collapse and collapseAtOnce set it
         * back to one.
         */
        private fun expand(view: View) {
            tvName.maxLines = 2
            val animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * The section is measured first to get its target height. Its height is then set to 0 and
         * it is made visible, so the animation grows it from nothing.
         */
        private fun expandAction(view: View): Animation {
            view.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val actualHeight = view.measuredHeight
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
            val animation: Animation = object : Animation() {
                // At the final frame the height becomes WRAP_CONTENT, not the measured pixel
                // count, so the section can still resize to its content afterwards.
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                        else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
            // The duration is the height in dp used as milliseconds. For example, 300 px at
            // density 2.0 gives 150 ms.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }

        /**
         * Shrinking starts from the section's last measured height, and the duration is worked out
         * the same way as for expanding.
         */
        private fun collapse(view: View) {
            tvName.maxLines = 1
            val actualHeight = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // At the last frame the section becomes GONE instead of being set to height 0.
                    // The next expand resets the height to 0 before growing it.
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height =
                            actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }
            }
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }

        /**
         * The flag is the state before the change, so collapsing (true) rotates the arrow to 0
         * degrees and expanding (false) rotates it to 180 degrees, both over 200 ms.
         */
        fun toggleArrow(view: View, isExpanded: Boolean) {
            if (isExpanded) {
                view.animate().setDuration(200).rotation(0F)
            } else {
                view.animate().setDuration(200).rotation(180F)
            }
        }
    }
}
