/*
 * Shows training centres as RecyclerView rows, each with a name, an optional distance from the
 * user, a short address and a panel that slides open to show the full address, website, phone,
 * email and a favourite toggle. Lists arrive through submitListData into an AsyncListDiffer, and
 * every later lookup reads differ.currentList by the holder's binding position. Expanded and
 * favourite state are kept as flags on the list items themselves, so the adapter and every holder
 * share them. setUserLatLng should be called before rows are bound, and setOnItemClickListener
 * before any action row is tapped, because the listener is lateinit and reading it unset throws.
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
import com.jalvozo.root.data.training_centre.TrainingCentre
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

class TrainingCentreListAdapter(private val appLanguage: String) : RecyclerView.Adapter<TrainingCentreListAdapter.MyViewHolder>() {

    /**
     * Set through setOnItemClickListener; it is only read when a location, website, contact or
     * email row is tapped.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    /**
     * Stays null until setUserLatLng is called, and while null every bound row hides its distance
     * and dot. Setting it does not notify the adapter, so rows already on screen keep their old
     * distance state until they are bound again.
     */
    private var userLatLng: LatLng? = null

    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(
        onItemSelectionListener: ItemSelectionListener,
    ) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    /**
     * A row leaving the window is collapsed, with its short address, one name line and dot back,
     * and its isExpanded flag on the shared list item is cleared, so the panel never reopens when
     * the holder is reused.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Attaching collapses as well, so a holder that comes back onto the screen never shows an open
     * panel whose animation was interrupted.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Resets the row at once, with no animation, and only when its item is marked expanded; rows
     * that are already closed are left alone.
     */
    private fun collapseAtOnce(holder: MyViewHolder) {
        // A holder that is not bound reports NO_POSITION, which is -1, so this check keeps the
        // list lookup from going out of range.
        if (holder.bindingAdapterPosition >= 0) {
            if (differ.currentList[holder.bindingAdapterPosition].isExpanded) {
                holder.llExpandable.visibility = View.GONE
                holder.toggleArrow(holder.ivArrowRight, true)
                holder.tvAddress.visibility = View.VISIBLE
                holder.tvName.maxLines = 1
                // The dot follows the distance text, so a row with no known distance gets no dot
                // back.
                holder.ivDot.visibility = holder.tvDistance.visibility
                differ.currentList[holder.bindingAdapterPosition].isExpanded = false
            }
        }
    }

    /**
     * Receives taps for the whole row and its five action areas through a single onClick and tells
     * them apart by view id.
     */
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {

        val tvAddress: AppCompatTextView = itemView.findViewById(R.id.tvAddress)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val tvDistance: AppCompatTextView = itemView.findViewById(R.id.tvDistance)
        val ivArrowRight: AppCompatImageView = itemView.findViewById(R.id.ivArrowRight)
        val llExpandable: LinearLayoutCompat = itemView.findViewById(R.id.llExpandable)
        private var llItemLayout: LinearLayoutCompat = itemView.findViewById(R.id.llItemLayout)
        private val tvFullAddress: AppCompatTextView = itemView.findViewById(R.id.tvFullAddress)
        private val tvWebsiteAddress: AppCompatTextView = itemView.findViewById(R.id.tvWebsiteAddress)
        private val tvContact: AppCompatTextView = itemView.findViewById(R.id.tvContact)
        private val ivFavorite: AppCompatImageView = itemView.findViewById(R.id.ivFavorite)
        private val tvEmailAddress: AppCompatTextView = itemView.findViewById(R.id.tvEmailAddress)
        val viewBorder: View = itemView.findViewById(R.id.viewBorder)
        val ivDot: View = itemView.findViewById(R.id.ivDot)
        private val rlLocation: RelativeLayout = itemView.findViewById(R.id.rlLocation)
        private val llFavorite: LinearLayoutCompat = itemView.findViewById(R.id.llFavorite)
        private val rlWebsite: RelativeLayout = itemView.findViewById(R.id.rlWebsite)
        private val rlContact: RelativeLayout = itemView.findViewById(R.id.rlContact)
        private val rlEmail: RelativeLayout = itemView.findViewById(R.id.rlEmail)

        init {
            llItemLayout.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlLocation.setOnClickListener(this)
            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)
        }

        fun bind(data: TrainingCentre) {
            tvName.text = data.officeName
            // Distance is shown only when the user's location and both of the centre's coordinates
            // are present; otherwise both the distance and its dot are hidden.
            if (userLatLng!=null && data.latitude!=null && data.longitude!=null) {

                val distance = LocationUtils.calculateDistanceInMeters(userLatLng!!.latitude,
                    userLatLng!!.longitude, data.latitude.toString().toDouble(),
                    data.longitude.toString().toDouble())
                tvDistance.visibility = View.VISIBLE
                ivDot.visibility = View.VISIBLE
                // Distances below 1000 are shown with the meter_away text, for example 850.
                // Anything from 1000 up, including exactly 1000, is divided by 1000 and shown with
                // km_away.
                if (distance < 1000) {
                    // For the "bn" language the number string is passed through
                    // MyLanguageConverter before the unit text is added.
                    if (appLanguage == "bn") {
                        tvDistance.text =
                            MyLanguageConverter.convertEnglishToBengali(
                                distance.toString()
                            ) + " " + tvDistance.context.getString(R.string.meter_away)
                    } else {
                        tvDistance.text =
                            distance.toString() + " " + tvDistance.context.getString(R.string.meter_away)
                    }
                } else {
                    if (appLanguage == "bn") {
                        tvDistance.text =
                            MyLanguageConverter.convertEnglishToBengali(
                                (distance / 1000).toString()
                            ) + " " + tvDistance.context.getString(R.string.km_away)
                    } else {
                        tvDistance.text =
                            (distance / 1000).toString() + " " + tvDistance.context.getString(R.string.km_away)
                    }
                }
            }else{
                tvDistance.visibility = View.GONE
                ivDot.visibility = View.GONE
            }

            tvAddress.text = data.address
            tvFullAddress.text = data.address
            // Assigning paintFlags replaces the whole flag set with underline alone, rather than
            // adding underline to the existing flags.
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvWebsiteAddress.text = data.websiteAddress
            tvWebsiteAddress.paintFlags =Paint.UNDERLINE_TEXT_FLAG
            tvContact.text = data.mobile.toString()
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            tvEmailAddress.text = data.email
            tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            // The icon is set on every bind because holders are reused, and a recycled view would
            // otherwise keep the previous item's heart.
            if(data.isFavorite){
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            }else{
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }

        }

        override fun onClick(view: View) {
            // A row leaving the list while tapped has no position, and no item to act on.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            // The row itself and the favourite area are handled here. The four contact-style areas
            // pass the tapped view and its item on to the listener.
            when (view.id) {
                R.id.llItemLayout -> {
                    val data = differ.currentList[bindingAdapterPosition]
                    val position = bindingAdapterPosition
                    // Passes the item's current flag, and toggleLayout flips it; for example, a
                    // closed row (false) ends up open with its flag set to true.
                    toggleLayout(data.isExpanded, ivArrowRight, llExpandable, position)
                }
                R.id.llFavorite -> {
                    val position = bindingAdapterPosition
                    val data = differ.currentList[position]
                    // Only the item flag and the icon change here; neither the listener nor the
                    // adapter is told.
                    if(data.isFavorite){
                        data.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    }else{
                        data.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }

                R.id.rlLocation -> {
                    onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
                }

                R.id.rlWebsite -> {
                    onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
                }

                R.id.rlContact -> {
                    onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
                }
                R.id.rlEmail -> {
                    onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
                }
            }

        }

        /**
         * Returns the state it was given, not the new one, and its one caller ignores the result.
         */
        private fun toggleLayout(
            isExpanded: Boolean, view: View, layoutExpand: LinearLayoutCompat, position: Int
        ): Boolean {
            toggleArrow(view, isExpanded)
            // The row was open, so it closes: the dot returns only if a distance is shown, the
            // short address comes back, and the flag is cleared before the animation starts.
            if (isExpanded) {
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.VISIBLE
                } else {
                    ivDot.visibility = View.GONE
                }
                tvAddress.visibility = View.VISIBLE
                differ.currentList[position].isExpanded = false
                collapse(layoutExpand)
            } else {
                // The row is opening, so the dot is hidden. The short address is hidden only when
                // a distance line is present.
                if (tvDistance.visibility == View.VISIBLE) {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.GONE
                } else {
                    ivDot.visibility = View.GONE
                    tvAddress.visibility = View.VISIBLE
                }
                ivDot.visibility = View.GONE
                differ.currentList[position].isExpanded = true
                expand(layoutExpand)
            }
            return isExpanded
        }

        private fun expand(view: View) {
            // The name may wrap to two lines while the panel is open; collapse sets it back to
            // one.
            tvName.maxLines = 2
            view.startAnimation(this.expandAction(view))
        }

        private fun expandAction(view: View): Animation {
            // Measures the panel to learn its full height before it is shrunk to 0 and made
            // visible, so the animation grows it from nothing up to that height.
            view.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val actualHeight = view.measuredHeight
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float, t: Transformation
                ) {
                    // On the last frame the height is set to WRAP_CONTENT, so the panel ends at
                    // its natural size rather than at a fixed pixel count.
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }
            // The duration scales with height in dp. For example, a 300 px panel at density 2.0 is
            // 150 dp, which gives 150 ms.
            animation.duration =
                (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }

        private fun collapse(view: View) {
            tvName.maxLines = 1
            // Uses the height from the last layout pass, so the panel must already have been laid
            // out open.
            val actualHeight = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(
                    interpolatedTime: Float, t: Transformation
                ) {
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        // The panel shrinks in step with the animation; for example, a 200 px
                        // panel at time 0.25 is 200 − 50 = 150 px. On the final frame it is set to
                        // GONE instead.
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
         * Open rows turn the arrow by 180 degrees and closed rows turn it back to 0, over 200 ms;
         * collapseAtOnce passes true so the arrow returns to rest.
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
     * This method is used to set adapter data
     */
    fun submitListData(list: List<TrainingCentre>) {
        // The list is handed to AsyncListDiffer, which computes the changes away from the main
        // thread and then updates currentList and the rows.
        Log.i("AdapterTest", "submitList: products.size is ${list.size}")
        differ.submitList(list)
    }

    /**
     * This is a differ callback we need to pass in the constructor of async-list-differ
     */
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<TrainingCentre>() {
        override fun areItemsTheSame(
            oldItem: TrainingCentre,
            newItem: TrainingCentre
        ): Boolean {
            // Items with the same id count as the same centre, so a changed record is updated in
            // place instead of being removed and inserted again.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: TrainingCentre,
            newItem: TrainingCentre
        ): Boolean {
            // Contents are compared with equals, and a row is rebound only when this returns
            // false.
            return oldItem == newItem
        }
    }

    /**
     * This has to come after diffUtilsCallBack, because Kotlin runs property initialisers in order
     * and an earlier line would receive an unset callback.
     */
    var differ = AsyncListDiffer(this, diffUtilsCallBack)


    /**
     * The onCreateViewHolder method is called if there is a need for a new Viewholder.
     * In this method, we inflate the item layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TrainingCentreListAdapter.MyViewHolder {
        // The parent is passed with attachToRoot set to false, so the item's layout params come
        // from the RecyclerView while RecyclerView itself attaches the view.
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_common_list, parent, false)
        )
    }

    /**
     * The highest number of items that the adapter can display. In our case, it’s the training centre list size
     */
    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }

    /**
     * This method binds a single item to the viewHolder and hides the border of the last item.
     */
    override fun onBindViewHolder(
        holder: TrainingCentreListAdapter.MyViewHolder,
        position: Int
    ) {

        val data = differ.currentList[position]
        Log.i("AdapterTest", "onBindViewHolder ${data.officeName}")
        holder.bind(data)

        // Only the final row hides its bottom border; for example, in a list of five items that is
        // position 4.
        if (position == differ.currentList.size - 1) {
            holder.viewBorder.visibility = View.GONE
        } else {
            holder.viewBorder.visibility = View.VISIBLE
        }

    }

    /**
     * The tapped view is passed along so that the receiver can tell from its id whether the
     * location, website, contact or email row was chosen.
     */
    interface ItemSelectionListener {
        fun onSelection(view: View, data: TrainingCentre)
    }
}
