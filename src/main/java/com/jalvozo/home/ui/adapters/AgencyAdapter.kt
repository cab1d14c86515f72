/*
 * A RecyclerView adapter that lists agencies, where each row shows a name, a short address and an
 * optional distance from the user, and expands on tap to show full address, website, contact and
 * email. Lists go in through submitListData into an AsyncListDiffer, and every read of a row's
 * data goes through differ.currentList. Expanded and favorite state live as mutable flags on the
 * AgencyData objects in that list, and the view holder changes them in place without resubmitting.
 * Clicks on location, website, contact and email rows are passed to the ItemSelectionListener,
 * which must be set before any of those can be clicked.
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
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

class AgencyAdapter(private val appLanguage: String) :
    RecyclerView.Adapter<AgencyAdapter.MyViewHolder>() {

    /**
     * Stays null until setUserLatLng is called, and while null every row hides its distance and
     * dot; setting it does not notify the adapter, so only rows bound afterwards show a distance.
     */
    private var userLatLng: LatLng? = null

    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    interface ItemSelectionListener {
        fun onSelection(view: View, data: AgencyData)
    }

    /**
     * lateinit with no default, so a click on a location, website, contact or email row before
     * setOnItemClickListener is called throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    /**
     * Rows are matched by a case-sensitive agencyName comparison, and contents count as unchanged
     * whenever the ids match, so a new item with the same name and id but other changed fields is
     * not rebound.
     */
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<AgencyData>() {
        override fun areItemsTheSame(oldItem: AgencyData, newItem: AgencyData): Boolean {
            return oldItem.agencyName.equals(newItem.agencyName, ignoreCase = false)
        }

        override fun areContentsTheSame(oldItem: AgencyData, newItem: AgencyData): Boolean {
            return oldItem.id == newItem.id
        }
    }
    /**
     * Holds the list currently shown; submitList diffs against it off the main thread and then
     * sends the insert, remove, move and change calls to this adapter.
     */
    var differ: AsyncListDiffer<AgencyData> = AsyncListDiffer(this, diffUtilsCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_common_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = differ.currentList[position]
        holder.bind(data)
        // The divider under the row is hidden only on the last row of the current list.
        if (position == differ.currentList.size - 1) {
            holder.viewBorder.visibility = View.GONE
        } else {
            holder.viewBorder.visibility = View.VISIBLE
        }
    }

    fun submitListData(dataList: List<AgencyData>) {
        Log.i("AdapterTest", "submitList: products.size is ${dataList.size}")
        differ.submitList(dataList)
    }

    // Collapse an expanded item when it scrolls out of view
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    // Show a re-attached item in its collapsed state
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Resets a row to its collapsed look with no animation, using the same visibility rules that
     * toggleLayout uses when collapsing.
     */
    private fun collapseAtOnce(holder: MyViewHolder) {
        // Flags are changed directly on the list items, so the differ is not told and no rebind
        // follows; the short address, dot and one-line name come back here as collapsing shows them.
        if (holder.bindingAdapterPosition >= 0 && differ.currentList[holder.bindingAdapterPosition].isExpanded) {
            holder.llExpandable.visibility = View.GONE
            holder.toggleArrow(holder.ivArrowRight, true)
            holder.tvAddress.visibility = View.VISIBLE
            // The dot mirrors the distance text, so it comes back only for rows that have a
            // distance to show.
            holder.ivDot.visibility = holder.tvDistance.visibility
            holder.tvAgencyName.maxLines = 1
            differ.currentList[holder.bindingAdapterPosition].isExpanded = false
        }
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {

        val tvAgencyName: AppCompatTextView = inflatedView.findViewById(R.id.tvName)
        val tvDistance: AppCompatTextView = inflatedView.findViewById(R.id.tvDistance)
        val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)

        val tvAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvAddress)
        val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private val llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)

        private val tvFullAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvFullAddress)
        private val tvWebsiteAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvWebsiteAddress)
        private val tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private val tvEmailAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvEmailAddress)
        private val llFavorite: LinearLayoutCompat = inflatedView.findViewById(R.id.llFavorite)
        private val ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)

        private val rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)
        val ivDot: View = inflatedView.findViewById<AppCompatImageView>(R.id.ivDot)
        private val rlWebsite: RelativeLayout = inflatedView.findViewById(R.id.rlWebsite)
        private val rlContact: RelativeLayout = inflatedView.findViewById(R.id.rlContact)
        private val rlEmail: RelativeLayout = inflatedView.findViewById(R.id.rlEmail)
        /**
         * Listeners are attached once per holder and not on each bind, and onClick tells the views
         * apart by id.
         */
        init {
            llItemLayout.setOnClickListener(this)
            rlLocation.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }

        fun bind(data: AgencyData) {
            tvAgencyName.text = data.agencyName

            // Each of userLatLng, latitude and longitude must be non-null; if any one is null, its
            // run branch hides both the distance and the dot.
            userLatLng?.let { userLatLng ->
                data.latitude?.let { latitude ->
                    data.longitude?.let { longitude ->
                        val distanceMeters = LocationUtils.calculateDistanceInMeters(
                            userLatLng.latitude, userLatLng.longitude, latitude, longitude
                        )
                        tvDistance.visibility = View.VISIBLE
                        ivDot.visibility = View.VISIBLE

                        // Under 1000 metres, e.g. 850, the value is shown with the meter_away
                        // string; from 1000 up it is divided by 1000 and shown with km_away.
                        if (distanceMeters < 1000) {
                            // For Bengali, the digits of the number go through MyLanguageConverter
                            // before the localized suffix is appended with a space.
                            if (appLanguage == "bn") {
                                tvDistance.text = MyLanguageConverter.convertEnglishToBengali(distanceMeters.toString())
                                    .plus(" ")
                                    .plus(tvDistance.context.getString(R.string.meter_away))
                            } else {
                                tvDistance.text = "$distanceMeters ${tvDistance.context.getString(R.string.meter_away)}"
                            }

                        } else {
                            if (appLanguage == "bn") {
                                tvDistance.text = MyLanguageConverter.convertEnglishToBengali((distanceMeters / 1000).toString())
                                    .plus(" ")
                                    .plus(tvDistance.context.getString(R.string.km_away))
                            } else {
                                tvDistance.text = "${distanceMeters / 1000} ${tvDistance.context.getString(R.string.km_away)}"
                            }

                        }

                    } ?: run {
                        tvDistance.visibility = View.GONE
                        ivDot.visibility = View.GONE
                    }
                } ?: run {
                    tvDistance.visibility = View.GONE
                    ivDot.visibility = View.GONE
                }
            } ?: run {
                tvDistance.visibility = View.GONE
                ivDot.visibility = View.GONE
            }

            tvAddress.text = data.address
            tvFullAddress.text = data.address
            // Assigning paintFlags replaces the whole flag set rather than adding to it, so
            // underline is the only flag left on the text's paint.
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            if (!(data.websiteAddress).isNullOrEmpty()) {
                tvWebsiteAddress.text = data.websiteAddress
                tvWebsiteAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } else {
                // Cleared here so a recycled holder does not keep the website of the agency it
                // showed before.
                tvWebsiteAddress.text = ""
            }

            tvContact.text = data.mobile ?: ""
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            data.email?.let { email ->
                tvEmailAddress.text = email
                tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } ?: run {
                // Same clearing as the website, so a null email never leaves a previous row's
                // address on screen.
                tvEmailAddress.text = ""
            }

            // The icon reflects the model flag, which onClick changes in place when the favorite
            // area is tapped.
            if (data.isFavorite) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }
        }


        override fun onClick(view: View?) {
            val bindingPosition = bindingAdapterPosition
            // Skips clicks that land while the holder has no adapter position.
            if (bindingPosition == RecyclerView.NO_POSITION) return
            when (view?.id) {
                R.id.llItemLayout -> {
                    // The current expanded flag is read from the list item, not from the views, so
                    // the arrow, layout and flag stay in step.
                    toggleLayout(
                        differ.currentList[bindingPosition].isExpanded,
                        ivArrowRight,
                        llExpandable,
                        bindingPosition
                    )
                }

                R.id.llFavorite -> {
                    // Changes the favorite flag on the shared list object and swaps the icon; the
                    // differ is not told, no rebind follows, and no listener is called.
                    val model = differ.currentList[bindingPosition]
                    if (model.isFavorite) {
                        model.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)

                    } else {
                        model.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }

                R.id.rlLocation, R.id.rlWebsite, R.id.rlContact, R.id.rlEmail -> {
                    // The clicked view is passed on so the listener can tell from its id which of
                    // the four actions was chosen; view is non-null here because its id matched.
                    onItemSelectionListener.onSelection(view!!, differ.currentList[bindingPosition])
                }
            }
        }

        /**
         * isExpanded is the state before the tap: true collapses the row and false expands it, and
         * the same value is returned.
         */
        private fun toggleLayout(isExpanded: Boolean, arrow: View, llExpandable: LinearLayoutCompat, position: Int): Boolean {
            toggleArrow(arrow, isExpanded)
            if (isExpanded) {
                // When collapsing, the dot comes back only if a distance is shown, and the short
                // address is always shown again.
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.VISIBLE
                } else {
                    ivDot.visibility = View.GONE
                }
                tvAddress.visibility = View.VISIBLE
                differ.currentList[position].isExpanded = false

                collapse(llExpandable)
            } else {
                // When expanding, the short address is hidden if a distance is shown and kept if
                // not, so the row is not left empty on the collapsed line; the dot is hidden
                // either way.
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
            tvAgencyName.maxLines = 2
            val animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * Measuring at the parent's exact width with no height limit gives the full height of the
         * expanded content before the height is forced to 0 and the view is made visible.
         */
        private fun expandAction(view: View): Animation {
            view.measure(
                View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val actualHeight = view.measuredHeight
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    // Height grows linearly with the animation, and at the end is set to
                    // WRAP_CONTENT so later content changes can still resize the view.
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }

            }
            // Duration is the height in dp taken as milliseconds, e.g. 300 px at density 2 gives
            // 150 ms.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }

        private fun collapse(view: View) {
            tvAgencyName.maxLines = 1
            // Uses the height from the last layout pass, the fully expanded height, as the
            // starting point for shrinking.
            val actualHeight = view.measuredHeight
            val animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation
                ) {
                    // At the end the view becomes GONE instead of being left at a height of zero.
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height =
                            actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }

                }

            }
            // Uses the same dp-as-milliseconds timing as expandAction, so expanding and collapsing
            // a given row take the same time.
            animation.duration =
                (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }

        /**
         * isExpanded true means the row is collapsing, so the arrow turns back to 0 degrees;
         * otherwise it turns to 180 degrees over 200 ms.
         */
        fun toggleArrow(view: View, isExpanded: Boolean) {
            if (isExpanded) {
                view.animate().setDuration(200).rotation(0f)
            } else {
                view.animate().setDuration(200).rotation(180f)
            }
        }
    }
}
