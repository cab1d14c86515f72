/*
 * Shows a list of embassies in a RecyclerView. Each row has a name, an address, an optional
 * distance from the user, a favorite icon and a details panel that opens and closes. Lists arrive
 * through submitListData into an AsyncListDiffer, and every bind, click and attach reads the
 * differ's currentList. The expanded and favorite flags live on the Embassies objects themselves,
 * and clicks flip them in place. Taps on location, website, contact and email go to the
 * ItemSelectionListener; row and favorite taps are handled inside the holder.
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
import com.jalvozo.root.data.embassies.Embassies
import com.jalvozo.root.utils.MyLanguageConverter
import com.google.android.gms.maps.model.LatLng

class EmbassyListAdapter(private val appLanguage: String) :
    RecyclerView.Adapter<EmbassyListAdapter.MyViewHolder>() {

    /**
     * Stays null until setUserLatLng is called; while it is null, every bound row hides its
     * distance and dot.
     */
    private var userLatLng: LatLng?=null
    /**
     * lateinit, so a tap on location, website, contact or email before setOnItemClickListener is
     * called throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    /**
     * Nothing is notified here, so rows already bound keep their old distance text until they are
     * bound again.
     */
    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    /**
     * Rows are matched by mission name, and a matched row counts as unchanged only while every
     * field stays equal, so edits to a kept embassy are redrawn by a list submit.
     */
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<Embassies>() {
        override fun areItemsTheSame(oldItem: Embassies, newItem: Embassies): Boolean {
            return oldItem.mission_name.equals(newItem.mission_name)
        }

        override fun areContentsTheSame(oldItem: Embassies, newItem: Embassies): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * Diffs each submitted list against the last one off the main thread and posts the row changes
     * to this adapter; until then, currentList still holds the previous list.
     */
    var differ = AsyncListDiffer(this, diffUtilsCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemViews = LayoutInflater.from(parent.context).inflate(
            R.layout.item_common_list,
            parent,
            false
        )

        return MyViewHolder(itemViews)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }


    /**
     * The holder may be recycled, so the divider is set on every bind: it is hidden on the last
     * row and shown on every other row. With 5 rows, only position 4 loses it.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data=differ.currentList[position]
        holder.bind(data)

        if(position==differ.currentList.size-1){
            holder.getViewBorder().visibility=View.GONE
        }else{
            holder.getViewBorder().visibility=View.VISIBLE
        }
    }

    /**
     * AsyncListDiffer ignores a list that is the same instance as the current one, so edits must
     * come as a new list object to be redrawn.
     */
    fun submitListData(dataList: List<Embassies>) {
        Log.i("AdapterTest", "submitList: products.size is ${dataList.size}")
        differ.submitList(dataList)
    }

    inner class MyViewHolder(inflatedView: View) :
        RecyclerView.ViewHolder(inflatedView), View.OnClickListener {
        val tvAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvAddress)
        private val tvName: AppCompatTextView = inflatedView.findViewById(R.id.tvName)
        val tvDistance: AppCompatTextView = inflatedView.findViewById(R.id.tvDistance)
        private val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        private val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)
        private val tvFullAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvFullAddress)
        private val tvWebsiteAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvWebsiteAddress)
        private val tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private val tvEmailAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvEmailAddress)

        private val ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)

        private val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)
        val ivDot: View = inflatedView.findViewById(R.id.ivDot)

        private val rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        private val llFavorite: LinearLayoutCompat = inflatedView.findViewById(R.id.llFavorite)
        private val rlWebsite: RelativeLayout = inflatedView.findViewById(R.id.rlWebsite)
        private val rlContact: RelativeLayout = inflatedView.findViewById(R.id.rlContact)
        private val rlEmail: RelativeLayout = inflatedView.findViewById(R.id.rlEmail)


        fun getIvArrowRight(): AppCompatImageView {
            return ivArrowRight
        }

        fun getLlExpandable(): LinearLayoutCompat {
            return llExpandable
        }

        fun getViewBorder(): View{
            return viewBorder
        }

        /**
         * The expansion state is not applied here; collapseAtOnce resets it when the holder is
         * attached or detached.
         */
        fun bind(data: Embassies) {
            tvName.text = data.mission_name

            // A distance needs the user's position and both coordinates. Each coordinate is turned
            // into text and parsed as a Double, so a value that is not numeric throws
            // NumberFormatException.
            if(null!=userLatLng){
                if(data.latitude !=null && data.longitude!=null){
                    val distanceInMeters=LocationUtils.calculateDistanceInMeters(userLatLng!!.latitude,userLatLng!!.longitude,"${data.latitude}".toDouble(),"${data.longitude}".toDouble())

                    tvDistance.visibility=View.VISIBLE
                    ivDot.visibility=View.VISIBLE

                    // Below 1000 the raw meter value is shown; otherwise it is divided by 1000 and
                    // labelled in kilometers. For "bn", the number text is first passed through
                    // MyLanguageConverter.convertEnglishToBengali.
                    if(distanceInMeters<1000){
                        if (appLanguage.equals("bn")) {
                            tvDistance.text="${MyLanguageConverter.convertEnglishToBengali("$distanceInMeters")} ${tvDistance.context.getString(R.string.meter_away)}"
                        } else {
                            tvDistance.text="$distanceInMeters ${tvDistance.context.getString(R.string.meter_away)}"
                        }
                    }else{
                        if (appLanguage.equals("bn")) {
                            tvDistance.text="${MyLanguageConverter.convertEnglishToBengali("${distanceInMeters/1000}")} ${tvDistance.context.getString(R.string.km_away)}"
                        } else {
                            tvDistance.text="${distanceInMeters/1000} ${tvDistance.context.getString(R.string.km_away)}"
                        }
                    }

                }else{
                    ivDot.visibility=View.GONE
                    tvDistance.visibility=View.GONE
                }
            }else{
                ivDot.visibility=View.GONE
                tvDistance.visibility=View.GONE
            }

            tvAddress.text = data.address
            tvFullAddress.text = data.address
            tvFullAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvWebsiteAddress.text = ""
            tvWebsiteAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            tvContact.text = "${data.phone}"
            tvContact.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            // A null email clears the text, so a recycled row never shows the previous embassy's
            // address.
            data.email?.let {
                tvEmailAddress.text = it
                tvEmailAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            } ?: run {
                tvEmailAddress.text = ""
            }


            if (data.isFavorite) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }

        }

        /**
         * Every clickable area shares this holder as its listener, and onClick tells them apart by
         * view id.
         */
        init {
            llItemLayout.setOnClickListener(this)
            llFavorite.setOnClickListener(this)
            rlLocation.setOnClickListener(this)
            rlWebsite.setOnClickListener(this)
            rlContact.setOnClickListener(this)
            rlEmail.setOnClickListener(this)

        }

        override fun onClick(view: View?) {
            // The position is NO_POSITION while the row is being removed or before the next
            // layout; reading currentList then would index out of range.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            when (view?.id) {
                R.id.llItemLayout -> {
                    val index = bindingAdapterPosition
                    toggleLayout(
                        differ.currentList[index].isExpanded,
                        ivArrowRight,
                        llExpandable,
                        index
                    )
                }
                // The favorite flag is changed on the item object and the icon is swapped
                // directly, with no adapter notify call.
                R.id.llFavorite -> {
                    val index = bindingAdapterPosition
                    val data = differ.currentList[index]
                    if (data.isFavorite) {
                        data.isFavorite = false
                        ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                    } else {
                        data.isFavorite = true
                        ivFavorite.setImageResource(R.drawable.ic_favorite)
                    }
                }
                R.id.rlLocation -> {
                    onItemSelectionListener.onSelection(view!!, differ.currentList[bindingAdapterPosition])
                }
                R.id.rlWebsite -> {
                    onItemSelectionListener.onSelection(view!!, differ.currentList[bindingAdapterPosition])
                }
                R.id.rlContact -> {
                    onItemSelectionListener.onSelection(view!!, differ.currentList[bindingAdapterPosition])
                }
                R.id.rlEmail -> {
                    onItemSelectionListener.onSelection(view!!, differ.currentList[bindingAdapterPosition])
                }
            }

        }

        //View: arrow, LinearLayout: ll
        private fun toggleLayout(
            isLayoutExpand: Boolean,
            arrow: View,
            ll: LinearLayoutCompat,
            index: Int
        ): Boolean {
            // Rotates the arrow to 0 degrees when closing and to 180 when opening, over 200 ms.
            toggleArrow(arrow, isLayoutExpand)
            if (isLayoutExpand) {
                // Collapsing brings back the short address, and the dot only when a distance is
                // shown.
                if(tvDistance.visibility==View.VISIBLE){
                    ivDot.visibility=View.VISIBLE
                }else{
                    ivDot.visibility=View.GONE
                }
                tvAddress.visibility=View.VISIBLE
                differ.currentList[index].isExpanded = false
                collapse(ll)
            } else {
                // When the panel opens, the short address is hidden only if a distance is shown;
                // the dot is hidden either way.
                if(tvDistance.visibility==View.VISIBLE){
                    ivDot.visibility=View.GONE
                    tvAddress.visibility=View.GONE
                }else{
                    ivDot.visibility=View.GONE
                    tvAddress.visibility=View.VISIBLE
                }
                 ivDot.visibility=View.GONE
                differ.currentList[index].isExpanded = true
                expand(ll)
            }
            return isLayoutExpand
        }

        private fun expand(view: View) {
            val animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * Measures the panel at the parent's exact width with no height limit to find its full
         * height. Then it sets the height to 0 and makes the panel visible, so the panel grows
         * from nothing instead of flashing open.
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
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // At the final frame the height becomes WRAP_CONTENT rather than a fixed pixel
                    // value, so the panel can still resize to its content later.
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            // 1dp/ms
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()

            view.startAnimation(animation)
            return animation
        }

        /**
         * Starts from the height the panel had from its last layout pass. Example: with 300 px and
         * interpolatedTime 0.5, the height set is 300 - 150 = 150 px.
         */
        private fun collapse(view: View) {
            val actualHeight = view.measuredHeight

            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // At the final frame the panel is hidden rather than set to a 0 height.
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height =
                            actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }
            }

            // 1dp/ms
            animation.duration =
                (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }

        fun toggleArrow(view: View, isLayoutExpanded: Boolean) {
            if (isLayoutExpanded) {
                view.animate().setDuration(200).rotation(0f)
            } else {
                view.animate().setDuration(200).rotation(180f)
            }
        }
    }

    /**
     * Receives the tapped view and its Embassies item, so one callback serves all four action
     * areas.
     */
    interface ItemSelectionListener {
        fun onSelection(view: View, data: Embassies)
    }

    /**
     * Rows that are expanded when leaving the window are collapsed without animation, so a
     * recycled holder never shows a stale open panel, and their short address and dot come back. A
     * position below 0 means no bound row, so it is skipped.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Attaching collapses too, so a row bound while its item was flagged expanded starts closed.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        collapseAtOnce(holder)
    }

    /**
     * Runs without animation: it hides the panel, resets the arrow to 0 degrees and clears the
     * item's flag. The dot copies the distance's visibility, matching what toggleLayout shows when
     * it collapses a row.
     */
    private fun collapseAtOnce(holder: MyViewHolder) {
        if (holder.bindingAdapterPosition >= 0 && differ.currentList[holder.bindingAdapterPosition].isExpanded) {
            holder.getLlExpandable().visibility = View.GONE
            holder.toggleArrow(holder.getIvArrowRight(), true)
            holder.tvAddress.visibility = View.VISIBLE
            holder.ivDot.visibility = holder.tvDistance.visibility
            differ.currentList[holder.bindingAdapterPosition].isExpanded = false
        }
    }

}
