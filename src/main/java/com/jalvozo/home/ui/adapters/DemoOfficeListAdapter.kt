/*
 * Shows demo offices in a RecyclerView. Each row has a name, an address, an optional distance from
 * the user, and a panel that expands to show the full address, website, contact and e-mail. Lists
 * come in through submitListData, and AsyncListDiffer matches them against the current list by
 * office name; every row read goes through differ.currentList. MyViewHolder fills a row in bind
 * and handles its taps: the header toggles the panel with a height animation, the heart flips
 * isFavorite, and the four detail areas go to ItemSelectionListener. Expansion is stored in each
 * DemoOffice's isExpanded field, and the adapter clears it whenever a row attaches to or detaches
 * from the window, so rows come back collapsed.
 */
package com.jalvozo.home.ui.adapters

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
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.LocationUtils
import com.jalvozo.root.data.demo_office.DemoOffice
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

/**
 * When appLanguage equals "bn", distance numbers are passed through
 * MyLanguageConverter.convertEnglishToBengali before the unit text is added; any other value
 * leaves the digits as they are.
 */
class DemoOfficeListAdapter (
    private val appLanguage: String
)
    : RecyclerView.Adapter<DemoOfficeListAdapter.MyViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before any location, website, contact or e-mail
     * area is tapped, because reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener
    /**
     * Stays null until setUserLatLng is called, and while it is null bind hides every distance.
     * Setting it does not rebind rows on its own, so only rows bound afterwards show a distance.
     */
    private var userLatLng: LatLng? = null

    //diff util
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<DemoOffice>() {
        // Offices are matched by name alone, so two entries with the same officeName are treated
        // as one row that moved or changed.
        override fun areItemsTheSame(oldItem: DemoOffice, newItem: DemoOffice): Boolean {
            return oldItem.officeName.equals(newItem.officeName)
        }

        override fun areContentsTheSame(
            oldItem: DemoOffice,
            newItem: DemoOffice
        ): Boolean {
            // Two matched rows count as unchanged only when every field is equal.
            return oldItem == newItem
        }
    }

    /**
     * The diff runs on a background thread and the result is applied to this adapter. currentList
     * is the list the rows are built from, so positions in clicks and binds index into it.
     */
    var differ = AsyncListDiffer(this, diffUtilsCallBack)

    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_common_list, parent, false
            )
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount " + differ.currentList.size)
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val demoOffice = differ.currentList[position]

        holder.bind(demoOffice)

        // Both branches are needed because holders are recycled: a holder that was last bound as
        // the final row must get its border back when reused higher up.
        if (position == differ.currentList.size - 1) {
            holder.viewBorder.visibility = View.GONE
        }
        else {
            holder.viewBorder.visibility = View.VISIBLE
        }

    }

    /**
     * Passing a new list triggers the diff. Resubmitting the same list instance is ignored by
     * AsyncListDiffer.
     */
    fun submitListData(dataList: List<DemoOffice>) {
        Log.i("AdapterTest", "submitList: products.size is " + dataList.size)
        differ.submitList(dataList)
    }

    /**
     * Inner, so it can read differ, userLatLng, appLanguage and onItemSelectionListener of the
     * enclosing adapter.
     */
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {
        val tvAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvAddress)
        private val tvName: AppCompatTextView = inflatedView.findViewById(R.id.tvName)
        val tvDistance: AppCompatTextView = inflatedView.findViewById(R.id.tvDistance)
        val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)
        private val tvFullAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvFullAddress)
        private val tvWebsiteAddress: AppCompatTextView =
            inflatedView.findViewById(R.id.tvWebsiteAddress)
        private val tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private val tvEmailAddress: AppCompatTextView =
            inflatedView.findViewById(R.id.tvEmailAddress)
        private val ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)
        /**
         * Typed as plain View, so callers can only change its visibility.
         */
        val ivDot: View = inflatedView.findViewById<AppCompatImageView>(R.id.ivDot)
        private val rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        private val llFavorite: LinearLayoutCompat = inflatedView.findViewById(R.id.llFavorite)
        private val rlWebsite: RelativeLayout = inflatedView.findViewById(R.id.rlWebsite)
        private val rlContact: RelativeLayout = inflatedView.findViewById(R.id.rlContact)
        private val rlEmail: RelativeLayout = inflatedView.findViewById(R.id.rlEmail)

        /**
         * One listener object serves all six areas, and onClick tells them apart by view id.
         */
        init {
            llItemLayout.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlLocation.setOnClickListener(this)
            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }

        fun bind(
            data: DemoOffice
        ) {
            tvName.text = data.officeName

            // Distance needs both the user's position and the office's coordinates. Each branch
            // sets tvDistance and ivDot visibility explicitly so a recycled row never keeps an
            // earlier row's distance.
            if (userLatLng != null) {
                if (data.latitude != null && data.longitude != null) {
                    // Distance in meters; shown in kilometers from 1000 m up
                    val distanceInMeters: Int = LocationUtils.calculateDistanceInMeters(
                        userLatitude = userLatLng!!.latitude,
                        userLongitude = userLatLng!!.longitude,
                        destinationLatitude = data.latitude.toString().toDouble(),
                        destinationLongitude = data.longitude.toString().toDouble()
                    )
                    tvDistance.visibility = View.VISIBLE
                    ivDot.visibility = View.VISIBLE

                    // Example: 850 m becomes "850 " followed by the meter_away string.
                    if (distanceInMeters < 1000) {
                        if (appLanguage == "bn") {
                            tvDistance.text = MyLanguageConverter.convertEnglishToBengali(distanceInMeters.toString()) + " " + tvDistance.context.getString(
                                R.string.meter_away
                            )
                        }
                        else {
                            tvDistance.text =
                                distanceInMeters.toString() + " " + tvDistance.context.getString(
                                    R.string.meter_away
                                )
                        }
                    } else {
                        // Integer division drops the remainder, so 2750 m shows as 2 followed by
                        // km_away and 1999 m as 1.
                        if (appLanguage == "bn") {
                            tvDistance.text = MyLanguageConverter.convertEnglishToBengali(
                                (distanceInMeters/1000).toString()
                            ) + " " + tvDistance.context.getString(
                                R.string.km_away
                            )
                        }
                        else {
                            tvDistance.text =
                                (distanceInMeters/1000).toString() + " " + tvDistance.context.getString(
                                    R.string.km_away
                                )
                        }
                    }
                }
                else {
                    tvDistance.visibility = View.GONE
                    ivDot.visibility = View.GONE
                }
            }
            else {
                tvDistance.visibility = View.GONE
                ivDot.visibility = View.GONE
            }



            tvAddress.text = data.address
            tvFullAddress.text = data.address
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvWebsiteAddress.text = ""
            tvWebsiteAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvContact.text = data.phone.toString()
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            // A null e-mail clears the text so a recycled row does not show the previous office's
            // address.
            data.email?.let {
                tvEmailAddress.text = it
                tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } ?: run {
                tvEmailAddress.text = ""
            }


            // Both icons are set explicitly for the same recycling reason.
            if (data.isFavorite) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }
        }

        override fun onClick(view: View) {
            // The position is NO_POSITION while the row is being removed or before a pending
            // layout finishes; indexing currentList with it would fail.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            when (view.id) {
                R.id.llItemLayout -> {
                    toggleLayout(
                        differ.currentList[bindingAdapterPosition].isExpanded,
                        ivArrowRight,
                        llExpandable,
                        bindingAdapterPosition
                    )
                }
                // Flips the flag directly on the object held in currentList and swaps the icon in
                // place, without notifying the adapter or the listener.
                R.id.llFavorite -> {
                    val demoOffice = differ.currentList[bindingAdapterPosition]
                    if (demoOffice.isFavorite) {
                        demoOffice.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    } else {
                        demoOffice.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }
                // The location, website, contact and e-mail areas all forward the tapped view and
                // its office; the receiver tells them apart by view id.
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
         * Reads the stored flag, animates the arrow, swaps the header views, then stores the
         * opposite flag and runs the matching animation. The returned value is the state passed
         * in, not the new one.
         */
        private fun toggleLayout(
            isExpanded: Boolean, arrow: View, llExpandable: LinearLayoutCompat, position: Int
        ): Boolean {
            toggleArrow(arrow, isExpanded)
            if (isExpanded) {
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.VISIBLE
                } else {
                    ivDot.visibility = View.GONE
                }
                tvAddress.visibility = View.VISIBLE
                differ.currentList[position].isExpanded = false
                collapse(llExpandable)
            } else {
                // When expanded with a distance shown, the short address is hidden because the
                // panel repeats it; without a distance it stays visible.
                if (tvDistance.visibility == View.VISIBLE) {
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

        private fun expand(view: View) {
            view.startAnimation(expandAction(view))
        }

        private fun expandAction(view: View): Animation {
            // Measures the hidden panel at the parent's exact width with unbounded height to learn
            // its full content height before animating. The parent must already be laid out, or
            // its width is 0.
            view.measure(
                View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val actualHeight: Int = view.measuredHeight
            // Height is set to 0 before making the view visible so it does not flash at full size
            // on the first frame.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    // Example with actualHeight 400: at 0.25 the height is 100. At the end it
                    // switches to WRAP_CONTENT so later content changes are not clipped to the
                    // measured height.
                    view.layoutParams.height =
                        if (interpolatedTime == 1F) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
            // The duration is the height in dp taken as milliseconds: 300 px at density 2.0 gives
            // 150 ms.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)

            return animation
        }

        private fun collapse(view: View) {
            // Uses the height from the last measure pass, so the panel must have been laid out
            // while visible.
            val actualHeight: Int = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    // The final frame hides the view instead of setting height 0. The next expand
                    // resets the height anyway.
                    if (interpolatedTime == 1F) {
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
         * Rotations are absolute, so repeated calls with the same flag leave the arrow where it
         * is: 0° when collapsing, 180° when expanding, each over 200 ms.
         */
        fun toggleArrow(view: View, isExpanded: Boolean) {
            if (isExpanded) {
                view.animate().setDuration(200).rotation(0f)
            } else {
                view.animate().setDuration(200).rotation(180f)
            }
        }

    }

    interface ItemSelectionListener {
        fun onSelection(view: View, data: DemoOffice)
    }

    /**
     * Detaching collapses the row so a recycled holder is not reused with its panel open.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Attaching collapses again, covering rows whose flag was set while they were off screen.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * The check against 0 skips holders whose position is NO_POSITION (-1).
     */
    private fun collapseAtOnce(holder: MyViewHolder) {
        if (holder.bindingAdapterPosition >= 0) {
            // An expanded row leaving the window is hidden at once, without animation. Its flag is
            // cleared, so it comes back collapsed, with its short address and dot shown again.
            if (differ.currentList[holder.bindingAdapterPosition].isExpanded) {
                holder.llExpandable.visibility = View.GONE
                // Passing true turns the arrow back to 0°.
                holder.toggleArrow(holder.ivArrowRight, true)
                holder.tvAddress.visibility = View.VISIBLE
                // The dot follows the distance: shown only when a distance is shown.
                holder.ivDot.visibility = holder.tvDistance.visibility
                differ.currentList[holder.bindingAdapterPosition].isExpanded = false
            }
        }
    }

}
