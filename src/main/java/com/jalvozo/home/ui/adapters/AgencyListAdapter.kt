/*
 * Shows paged agency rows with a name, an optional distance and an address, and lets each row
 * expand with an animated height change to reveal full address, website, contact and email details
 * plus a favorite toggle. Paging supplies the AgencyData items, diffed by AgencyComparator, and
 * the holder's bind fills the views using the optional user location. A single onClick routes row
 * clicks by view id: expand, collapse and favorite are handled in place, and the other actions go
 * to the registered listener. Expansion and favorite state live in each item's isExpanded and
 * isFavorite flags, which are changed in place; attach and detach reset expanded rows, and
 * getFavoriteIDs reads the favorite flags back.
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
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.LocationUtils
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

/**
 * appLanguage is compared with "bn" at bind time to choose how distance numbers are rendered.
 */
class AgencyListAdapter(
        private val appLanguage: String
) : PagingDataAdapter<AgencyData, AgencyListAdapter.MyViewHolder>(AgencyComparator) {

    /**
     * Stays null until setUserLatLng is called; while null, every bound row hides its distance and
     * dot.
     */
    private var userLatLng: LatLng? = null

    // listener notified when an item's action is selected
    private lateinit var onItemSelectionListener: ItemSelectionListener
    /**
     * The listener receives the clicked view, so a receiver can tell a location, website, contact
     * or email tap apart by its id.
     */
    interface ItemSelectionListener {
        fun onSelection(view: View?, data: AgencyData)
    }

    /*
    * Location used to show the distance to each agency
    * */
    fun setUserLatLng(userLatLng: LatLng) {
        // No rebind is requested here, so the new location only appears in rows bound after this
        // call.
        this.userLatLng = userLatLng
    }

    // set listener
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        // This must be called before any location, website, contact or email tap, because onClick
        // reads the lateinit field and would throw if it were still unset.
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_common_list,
                parent,
                false
        )
        return MyViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Items are non-null here only because the adapter never shows placeholders; a null item
        // would throw at this point.
        val data = getItem(position)!!
        Log.i("AdapterTest","onBindViewHolder ${data.agencyName}")
        holder.bind(data)

        // The divider is hidden only on the row at the current last position, so the final row has
        // no bottom border.
        if (position == itemCount - 1) {
            holder.viewBorder.visibility = View.GONE
        } else {
            holder.viewBorder.visibility = View.VISIBLE
        }
    }

    /**
     * Click handling runs through this holder as a single OnClickListener attached in init, with
     * the target view's id choosing the action.
     */
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
            View.OnClickListener {
        var tvAgencyName: AppCompatTextView = inflatedView.findViewById(R.id.tvName)
        var tvDistance: AppCompatTextView = inflatedView.findViewById(R.id.tvDistance)
        var tvAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvAddress)
        private var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)
        val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private var tvFullAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvFullAddress)
        private var tvWebsiteAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvWebsiteAddress)
        private var tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private var tvEmailAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvEmailAddress)
        private var llFavorite: LinearLayoutCompat = inflatedView.findViewById(R.id.llFavorite)
        private var ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)
        private var rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)
        var ivDot: View = inflatedView.findViewById(R.id.ivDot)

        private var rlWebsite: RelativeLayout = inflatedView.findViewById(R.id.rlWebsite)
        private var rlContact: RelativeLayout = inflatedView.findViewById(R.id.rlContact)
        private var rlEmail: RelativeLayout = inflatedView.findViewById(R.id.rlEmail)

        /**
         * These six views share this holder's onClick; tvFullAddress and the icons inside them are
         * not registered separately.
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

            // A distance is shown only when both the user location and the agency's coordinates
            // are present; otherwise both branches below hide the text and its dot.
            userLatLng?.let { userLatLng ->
                //Distance
                val lat1: Double = userLatLng.latitude
                val lon1: Double = userLatLng.longitude

                var alertDistance = 0
                if (data.latitude != null && data.longitude != null) {
                    alertDistance = LocationUtils.calculateDistanceInMeters(
                            lat1,
                            lon1,
                            data.latitude!!,
                            data.longitude!!
                    )
                    tvDistance.visibility = View.VISIBLE
                    ivDot.visibility = View.VISIBLE
                    // Under 1000 m the value is shown in meters; otherwise integer division
                    // truncates it to whole kilometers, so 2750 m becomes "2" with the km suffix
                    // and 999 m stays "999" meters.
                    if (alertDistance < 1000) {
                        // For "bn", the number string goes through
                        // MyLanguageConverter.convertEnglishToBengali before the localized unit is
                        // appended.
                        if (appLanguage == "bn") {
                            tvDistance.setText(
                                    MyLanguageConverter.convertEnglishToBengali(alertDistance.toString())
                                            .plus(" ${tvDistance.context.getString(R.string.meter_away)}")
                            )
                        } else {
                            tvDistance.text =
                                    "${alertDistance} ${tvDistance.context.getString(R.string.meter_away)}"
                        }
                    } else {
                        if (appLanguage == "bn") {
                            tvDistance.setText(
                                    MyLanguageConverter.convertEnglishToBengali((alertDistance / 1000).toString())
                                            .plus(" ${tvDistance.context.getString(R.string.km_away)}")
                            )
                        } else {
                            tvDistance.text =
                                    "${(alertDistance / 1000)} ${tvDistance.context.getString(R.string.km_away)}"
                        }
                    }
                } else {
                    tvDistance.visibility = View.GONE
                    ivDot.visibility = View.GONE
                }
            } ?: run {
                tvDistance.visibility = View.GONE
                ivDot.visibility = View.GONE
            }
            tvAddress.text = data.address
            tvFullAddress.text = data.address
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // Empty or null website and email values set empty text, so a recycled holder does not
            // keep the previous row's values.
            if (!data.websiteAddress.isNullOrEmpty()) {
                tvWebsiteAddress.text = data.websiteAddress
                tvWebsiteAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } else {
                tvWebsiteAddress.text = ""
            }

            tvContact.text = data.mobile ?: ""
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            data.email?.let {
                tvEmailAddress.text = it
                tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } ?: run {
                tvEmailAddress.text = ""
            }

            // A null isFavorite counts as not favorite.
            if (data.isFavorite == true) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }
        }


        override fun onClick(view: View?) {
            // Clicks that land while the holder has no adapter position, such as during removal or
            // before layout, are ignored rather than indexing getItem.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            when (view?.id) {
                // Expansion depends on the item's stored isExpanded flag, not on the view's
                // current visibility, so the flag and the views must stay in step.
                R.id.llItemLayout -> {
                    val position = bindingAdapterPosition
                    val data = getItem(position)!!
                    toggleLayout(
                            data.isExpanded,
                            ivArrowRight,
                            llExpandable,
                            bindingAdapterPosition
                    )
                }

                // Favorite state is flipped on the item object and the icon is swapped directly,
                // with no rebind; getFavoriteIDs later reads these same flags.
                R.id.llFavorite -> {
                    val position = bindingAdapterPosition
                    val data = getItem(position)!!
                    if (data.isFavorite == true) {
                        data.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    } else {
                        data.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }

                R.id.rlLocation -> {
                    onItemSelectionListener.onSelection(view, getItem(bindingAdapterPosition)!!)
                }

                R.id.rlWebsite -> {
                    onItemSelectionListener.onSelection(view, getItem(bindingAdapterPosition)!!)
                }

                R.id.rlContact -> {
                    onItemSelectionListener.onSelection(view, getItem(bindingAdapterPosition)!!)
                }

                R.id.rlEmail -> {
                    onItemSelectionListener.onSelection(view, getItem(bindingAdapterPosition)!!)
                }
            }
        }

        /**
         * The passed isExpanded is the state before the toggle, and that value is returned.
         */
        private fun toggleLayout(
                isExpanded: Boolean,
                arrow: View,
                mLinearLayout: LinearLayoutCompat,
                position: Int
        ): Boolean {
            toggleArrow(arrow, isExpanded)
            if (isExpanded) {
                // When collapsing, the dot comes back only if a distance is showing, because it
                // separates the distance from the short address.
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.VISIBLE
                } else {
                    ivDot.visibility = View.GONE
                }

                tvAddress.visibility = View.VISIBLE
                getItem(bindingAdapterPosition)!!.isExpanded = false
                collapse(mLinearLayout)
            } else {
                // When expanding with a distance visible, the short address is hidden because the
                // full address appears in the expanded section.
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.GONE
                } else {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.VISIBLE
                }

                ivDot.visibility = View.GONE
                getItem(bindingAdapterPosition)!!.isExpanded = true
                expand(mLinearLayout)
            }
            return isExpanded
        }

        private fun expand(view: View) {
            tvAgencyName.maxLines = 2
            val animation: Animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * The view is measured at its parent's exact width with an unspecified height to find its
         * full content height, then reset to zero height before it becomes visible so it grows
         * from nothing.
         */
        private fun expandAction(view: View): Animation {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val actualHeight = view.measuredHeight
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                        interpolatedTime: Float,
                        t: Transformation
                ) {
                    // On the final frame the height becomes WRAP_CONTENT instead of the measured
                    // pixels, so later content changes can still resize the section.
                    view.layoutParams.height =
                            if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
            // The duration scales with height in dp: for example, 300 px at density 2.0 gives 150
            // ms.
            animation.duration =
                    (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }

        private fun collapse(view: View) {
            tvAgencyName.maxLines = 1
            // The starting height is the measured height from the last layout pass, which the
            // frames shrink linearly toward zero.
            val actualHeight = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                        interpolatedTime: Float,
                        t: Transformation
                ) {
                    // On the last frame the section is set to GONE instead of height zero, so it
                    // takes no layout space.
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height =
                                actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }
            }
            animation.duration =
                    (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }

        /**
         * Arrow rotation encodes state: 0 degrees when collapsed and 180 when expanded. The
         * ViewPropertyAnimator starts by itself over 200 ms.
         */
        fun toggleArrow(view: View, isExpanded: Boolean) {
            if (isExpanded) {
                view.animate().setDuration(200).rotation(0f)
            } else {
                view.animate().setDuration(200).rotation(180f)
            }
        }
    }

    /**
     * A detached expanded row is reset to collapsed with no animation, and its flag is cleared; its
     * short address, dot and one-line name come back as collapsing shows them. A reused holder then
     * matches the stored state.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Attaching runs the same reset as detaching, so a row scrolled back into view always appears
     * collapsed.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    private fun collapseAtOnce(holder: MyViewHolder) {
        // A position below zero means the holder is not bound to an item, so there is nothing to
        // reset.
        if (holder.bindingAdapterPosition >= 0) {
            val data = getItem(holder.bindingAdapterPosition)!!
            if (data.isExpanded) {
                holder.llExpandable.visibility = View.GONE
                holder.toggleArrow(holder.ivArrowRight, true)
                holder.tvAddress.visibility = View.VISIBLE
                // The dot mirrors the distance text's visibility, matching the collapsed look that
                // toggleLayout produces.
                holder.ivDot.visibility = holder.tvDistance.visibility
                holder.tvAgencyName.maxLines = 1
                getItem(holder.bindingAdapterPosition)!!.isExpanded = false
            }
        }
    }

    /**
     * This returns the loaded items whose isFavorite is true, in adapter order. Calling getItem
     * for each position also tells Paging that those positions were accessed, which may prompt it
     * to load more pages.
     */
    fun getFavoriteIDs():  List<AgencyData> {
        val favoriteIds = mutableListOf<AgencyData>()
        for (position in 0 until itemCount) {
            val data = getItem(position)!!
            if (data.isFavorite == true)
                favoriteIds.add(data)
        }
        return favoriteIds
    }

    /**
     * Identity is the id field, while content equality compares agencyName only. An update that
     * changes only other fields, such as the address or favorite flag, is not treated as a content
     * change.
     */
    object AgencyComparator : DiffUtil.ItemCallback<AgencyData>() {
        override fun areItemsTheSame(oldItem: AgencyData, newItem: AgencyData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AgencyData, newItem: AgencyData): Boolean {
            return oldItem.agencyName == newItem.agencyName
        }
    }
}
