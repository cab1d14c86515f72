/*
 * Shows medical centres in a RecyclerView whose rows expand to reveal the full address, website,
 * contact, email and a nested list of tests. Lists arrive through submitListData and are diffed by
 * an AsyncListDiffer, whose currentList is what every bind and click reads. Expansion and
 * favourite state live on the MedicalCenter objects themselves: taps flip isExpanded or isFavorite
 * in place and change the views directly, without notifying the adapter. A row's expanded flag is
 * cleared whenever its holder is attached or detached, and taps on location, website, contact or
 * email go to the registered ItemSelectionListener.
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.LocationUtils
import com.jalvozo.root.data.medical_centre.MedicalCenter
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

/**
 * appLanguage decides the digit script for distances; only the exact value "bn" triggers
 * conversion.
 */
class MedicalCentreListAdapter(
    private val appLanguage: String
) : RecyclerView.Adapter<MedicalCentreListAdapter.MyViewHolder>() {

    /**
     * Receives the tapped view together with the row's item, so one callback serves four tap
     * targets and the receiver tells them apart by view id.
     */
    interface ItemSelectionListener {
        fun onSelection(view: View, data: MedicalCenter)
    }

    /**
     * Must be set through setOnItemClickListener before any location, website, contact or email
     * tap, because reading an unset lateinit property throws.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener
    /**
     * Null until setUserLatLng is called, and while null every bound row hides its distance and
     * dot. Setting it does not rebind, so only rows bound afterwards show distances.
     */
    private var userLatLng: LatLng? = null

    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    /**
     * Tells AsyncListDiffer which rows moved, were inserted or removed, and which must be rebound
     * when a new list is submitted.
     */
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<MedicalCenter>() {
        override fun areItemsTheSame(
            oldItem: MedicalCenter,
            newItem: MedicalCenter
        ): Boolean {
            // Rows count as the same item when their ids match, so two centres sharing a name stay
            // two rows when diffing.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: MedicalCenter,
            newItem: MedicalCenter
        ): Boolean {
            // Contents count as unchanged only when every field matches, so a new object with the
            // same id but another address or favourite state is rebound.
            return oldItem == newItem
        }

    }

    /**
     * Positions from bindingAdapterPosition index into currentList. A new list holding the same
     * object instances keeps their isExpanded and isFavorite flags, since those are stored on the
     * objects.
     */
    var differ: AsyncListDiffer<MedicalCenter> = AsyncListDiffer(this, diffUtilsCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val inflatedView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_medical_centre_list,
            parent,
            false
        )
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest","getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = differ.currentList[position]
        Log.i("AdapterTest","onBindViewHolder ${data.medicalCenterName}")
        holder.bind(data)
        // Only the last row hides its bottom border; for a list of 3, position 2 hides it while
        // positions 0 and 1 show it.
        if (position == differ.currentList.size - 1) {
            holder.viewBorder.visibility = View.GONE
        } else {
            holder.viewBorder.visibility = View.VISIBLE
        }
    }

    fun submitListData(dataList: List<MedicalCenter>) {
        Log.i("AdapterTest","submitList: products.size is ${dataList.size}")
        // The diff can finish after this call returns, so currentList may still hold the old list
        // right afterwards.
        differ.submitList(dataList)
    }

    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Collapse the view when it is not visible to the screen
        collapseAtOnce(holder)
    }

    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Collapse the view when it is reappear to the screen
        collapseAtOnce(holder)
    }

    private fun collapseAtOnce(holder: MyViewHolder) {
        // Does nothing for a holder with no position or whose item is already collapsed, and uses
        // no animation, unlike collapse. The dot copies the distance text's visibility, so it only
        // comes back when a distance is shown.
        if (holder.bindingAdapterPosition >= 0 && differ.currentList[holder.bindingAdapterPosition].isExpanded) {
            // A holder leaving or re-entering the window is forced back to collapsed, short address,
            // one name line and dot included, so a recycled holder never shows an expanded row.
            holder.llExpandable.visibility = View.GONE
            holder.toggleArrow(holder.ivArrowRight, true)
            holder.tvAddress.visibility = View.VISIBLE
            holder.tvName.setMaxLines(1)
            holder.ivDot.visibility = holder.tvDistance.visibility
            differ.currentList[holder.bindingAdapterPosition].isExpanded = false
        }
    }

    /**
     * Finds every child view once per holder and routes all six clickable areas to its own
     * onClick, which dispatches on view id.
     */
    inner class MyViewHolder(inflatedView: View)
        : RecyclerView.ViewHolder(inflatedView), View.OnClickListener {

        val tvAddress: AppCompatTextView
        val tvName: AppCompatTextView
        val tvDistance: AppCompatTextView
        val ivArrowRight: AppCompatImageView
        val llExpandable: LinearLayoutCompat
        private var rlItemLayout: RelativeLayout
        private var rlLocation: RelativeLayout
        private val tvFullAddress: AppCompatTextView
        private val tvWebsiteAddress: AppCompatTextView
        private val tvContact: AppCompatTextView
        private val tvEmailAddress: AppCompatTextView
        private val tvNoTestFound: AppCompatTextView
        private val rvMedicalTestList: RecyclerView
        private val ivFavorite: AppCompatImageView
        val viewBorder:View
        val ivDot: View
        private val llFavorite: LinearLayoutCompat

        private val rlWebsite: RelativeLayout
        private val rlContact: RelativeLayout
        private val rlEmail: RelativeLayout

        init {
            tvAddress = inflatedView.findViewById(R.id.tvAddress)
            tvName = inflatedView.findViewById(R.id.tvName)
            tvDistance = inflatedView.findViewById(R.id.tvDistance)
            ivArrowRight = inflatedView.findViewById(R.id.ivArrowRight)
            llExpandable = inflatedView.findViewById(R.id.llExpandable)
            rlItemLayout = inflatedView.findViewById(R.id.rlItemLayout)
            rlLocation = inflatedView.findViewById(R.id.rlLocation)
            tvFullAddress = inflatedView.findViewById(R.id.tvFullAddress)
            tvWebsiteAddress = inflatedView.findViewById(R.id.tvWebsiteAddress)
            tvContact = inflatedView.findViewById(R.id.tvContact)
            tvEmailAddress = inflatedView.findViewById(R.id.tvEmailAddress)
            tvNoTestFound = inflatedView.findViewById(R.id.tvNoTestFound)
            rvMedicalTestList = inflatedView.findViewById(R.id.rvMedicalTestList)
            ivFavorite = inflatedView.findViewById(R.id.ivFavorite)
            viewBorder = inflatedView.findViewById(R.id.viewBorder)
            ivDot = inflatedView.findViewById<AppCompatImageView>(R.id.ivDot)
            llFavorite = inflatedView.findViewById(R.id.llFavorite)

            rlWebsite = inflatedView.findViewById(R.id.rlWebsite)
            rlContact = inflatedView.findViewById(R.id.rlContact)
            rlEmail = inflatedView.findViewById(R.id.rlEmail)

            rlItemLayout.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlLocation.setOnClickListener(this)

            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }

        /**
         * Shows a distance only when the user location and both of the centre's coordinates are
         * known; any missing value hides the distance and dot. bind leaves llExpandable and the
         * arrow untouched, so a reused holder keeps whatever panel and arrow state its views were
         * last left in.
         */
        fun bind(data: MedicalCenter) {
            tvName.text = data.medicalCenterName
            userLatLng?.let { userLatLngNotNull ->

                var dataLatitude = data.latitude
                var dataLongitude = data.longitude

                if (dataLatitude != null && dataLongitude != null) {
                    val distance = LocationUtils.calculateDistanceInMeters(
                        userLatLngNotNull.latitude,
                        userLatLngNotNull.longitude,
                        dataLatitude,
                        dataLongitude
                    )

                    tvDistance.visibility = View.VISIBLE
                    ivDot.visibility = View.VISIBLE

                    // Below 1000 the value is shown in metres; from 1000 up it is distance divided
                    // by 1000 with the km string, so 850 shows 850 with the metre string and 2500
                    // shows 2500 / 1000 computed in distance's own type.
                    if (distance < 1000) {
                        // For "bn" the number text is passed through convertEnglishToBengali; the
                        // unit always comes from string resources, joined by one space.
                        tvDistance.text = "${
                            if (appLanguage == "bn") MyLanguageConverter.convertEnglishToBengali(distance.toString()) else distance.toString()
                        } ${
                            tvDistance.context.getString(
                                R.string.meter_away
                            )
                        }"
                    } else {
                        tvDistance.text = "${
                            if (appLanguage == "bn") MyLanguageConverter.convertEnglishToBengali((distance / 1000).toString()) else (distance / 1000).toString()
                        } ${
                            tvDistance.context.getString(
                                R.string.km_away
                            )
                        }"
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
            // setPaintFlags replaces the whole flag set with just the underline flag, and it is
            // reapplied on every bind.
            tvFullAddress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

            tvWebsiteAddress.text = ""
            tvWebsiteAddress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

            tvContact.text = data.phone
            tvContact.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

            tvEmailAddress.text = data.email
            tvEmailAddress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

            // A null or String value in tests means there is no list, so the test list is cleared
            // and the "no test found" text is shown; any other value is cast to List<String>.
            data.tests.let {
                if (it != null && it !is String) {
                    setMedicalTestListAdapter(it as List<String>)
                    tvNoTestFound.visibility = View.GONE
                } else {
                    rvMedicalTestList.adapter = null
                    tvNoTestFound.visibility = View.VISIBLE
                }
            }

            // Reads the flag a favourite tap may have flipped in place, so a rebound row shows the
            // latest state.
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
                // The item's stored flag, not the panel's visibility, decides whether this tap
                // expands or collapses.
                R.id.rlItemLayout -> toggleLayout(
                    differ.currentList[bindingAdapterPosition].isExpanded,
                    ivArrowRight,
                    llExpandable,
                    bindingAdapterPosition
                )

                R.id.llFavorite -> {
                    // Flips the flag on the list item itself and swaps the icon at once; no
                    // listener is called and the adapter is not notified, so only this holder
                    // shows the change until the row is rebound.
                    val bindPosition = bindingAdapterPosition

                    val data = differ.currentList[bindPosition]
                    if (data.isFavorite) {
                        data.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    } else {
                        data.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }

                R.id.rlLocation->{
                    // Location, website, contact and email taps all forward the same way, so the
                    // listener distinguishes them by the view passed in.
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }

                R.id.rlWebsite->{
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }

                R.id.rlContact->{
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }

                R.id.rlEmail->{
                    onItemSelectionListener.onSelection(
                        view,
                        differ.currentList[bindingAdapterPosition]
                    )
                }
            }
        }

        /**
         * Each call builds a new adapter, layout manager and item animator, so every bind replaces
         * the nested list wholesale.
         */
        private fun setMedicalTestListAdapter(list: List<String>) {
            val medicalTestListAdapter = MedicalTestListAdapter(list)
            val linearLayoutManager = LinearLayoutManager(rvMedicalTestList.context)
            rvMedicalTestList.layoutManager = linearLayoutManager
            rvMedicalTestList.itemAnimator = DefaultItemAnimator()
            rvMedicalTestList.adapter = medicalTestListAdapter
        }

        /**
         * Takes the current state, rotates the arrow, updates the dot and short address, stores
         * the opposite state on the item and animates the panel. Collapsing restores the short
         * address and shows the dot only if a distance is visible; expanding hides the dot and,
         * when a distance is shown, the short address too.
         */
        private fun toggleLayout(
            isExpanded: Boolean,
            arrow: View,
            llExpandable: LinearLayoutCompat,
            position: Int
        ): Boolean {
            toggleArrow(arrow, isExpanded)

            if (isExpanded) {
                if (tvDistance.visibility==View.VISIBLE){
                    ivDot.visibility = View.VISIBLE
                }else{
                    ivDot.visibility = View.GONE
                }
                tvAddress.visibility = View.VISIBLE
                differ.currentList[position].isExpanded = false
                collapse(llExpandable)
            } else {
                if (tvDistance.visibility==View.VISIBLE){
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.GONE
                }else{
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
            // Lets the name wrap to two lines while expanded; collapse and collapseAtOnce put it
            // back to one.
            tvName.setMaxLines(2)
            val animation: Animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * Measures the panel to learn its full height, then sets height 0 and makes it visible so
         * the animation can grow it. Each frame sets height to measured height times progress, so
         * 200 at 0.5 gives 100, and the last frame switches to WRAP_CONTENT so the panel then
         * sizes to its content.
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
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation?
                ) {
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            // Duration is the height in dp taken as milliseconds: 300 px at density 2 gives 150
            // ms, so taller panels take longer.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }

        /**
         * Shrinks from the panel's last measured height and hides it on the final frame. The small
         * height left by the last partial frame does not matter, because expandAction resets
         * height to 0 before showing the panel again.
         */
        private fun collapse(view: View) {
            tvName.setMaxLines(1)
            val actualHeight = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation?
                ) {
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height = actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }
            }
            // Uses the same dp-as-milliseconds rule as expandAction, so collapsing takes as long
            // as expanding for the same height.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }

        /**
         * 0 degrees is the collapsed look and 180 the expanded one, each over 200 ms. toggleLayout
         * passes the state being left, so an expanded row that collapses gets true and turns to 0.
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
