/*
 * Shows job listings in a RecyclerView, where each row can expand an animated details section with
 * a rotating arrow, toggle a favorite, or report taps on its two side areas to a listener. Lists
 * arrive through submitListData and are diffed off the main thread by an AsyncListDiffer. Its
 * currentList is the one source for the item count, for binding and for click handling. Expansion
 * and favorite state live as mutable flags on the JobData items themselves, and both the holder
 * and the attach/detach hooks read and write those flags directly.
 */
package com.jalvozo.home.ui.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.data.job_search.JobData
import com.jalvozo.root.utils.FlagUtils
import com.google.android.gms.maps.model.LatLng

class JobListAdapter : RecyclerView.Adapter<JobListAdapter.MyViewHolder>() {

    /**
     * Left uninitialized until setOnItemClickListener is called; a tap on flLeft or flRight before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    /**
     * Rows count as the same item when their ids match; contents count as unchanged only when
     * every field is equal, so a row whose fields change under the same id is rebound by the diff.
     */
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<JobData>() {
        override fun areItemsTheSame(oldItem: JobData, newItem: JobData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: JobData, newItem: JobData): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Holds the list on screen: submitList computes the diff against the previous list and
     * dispatches the resulting insert, remove, move and change notifications to this adapter,
     * after which currentList reflects the new data.
     */
    var differ = AsyncListDiffer(this, diffUtilsCallBack)

    private var userLatLng: LatLng? = null

    fun setUserLatLng(userLatLng: LatLng) {
        this.userLatLng = userLatLng
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): JobListAdapter.MyViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_job_list, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = differ.currentList[position]
        Log.i("AdapterTest", "onBindViewHolder ${data.id}")
        holder.bind(data)
        // The last row hides its bottom divider and every other row shows it; with three items,
        // position 2 gets GONE while positions 0 and 1 get VISIBLE. Both branches are needed
        // because holders are recycled across positions.
        if (position == differ.currentList.size - 1) {
            holder.viewBorder.visibility = View.GONE
        } else {
            holder.viewBorder.visibility = View.VISIBLE
        }
    }

    fun submitListData(dataList: List<JobData>) {
        Log.i("AdapterTest", "submitList: products.size is ${dataList.size}")
        // AsyncListDiffer ignores a second submit of the same list instance, so changed data has
        // to come in as a new List object.
        differ.submitList(dataList)
    }

    /**
     * When an expanded row leaves the window, its details section is hidden, its arrow goes back
     * to 0 degrees and the item's flag is cleared, so expansion does not survive scrolling off
     * screen. The >= 0 check skips holders with no adapter position (NO_POSITION is -1), which
     * would otherwise index currentList out of range.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.bindingAdapterPosition >= 0 && differ.currentList[holder.bindingAdapterPosition].isExpanded) {
            holder.llExpandable.visibility = View.GONE
            holder.toggleArrow(holder.ivArrowRight, true)
            differ.currentList[holder.bindingAdapterPosition].isExpanded = false
        }
    }

    /**
     * Runs the same reset on attach, covering a holder that comes back while its item is still
     * flagged expanded.
     */
    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.bindingAdapterPosition >= 0 && differ.currentList[holder.bindingAdapterPosition].isExpanded) {
            holder.llExpandable.visibility = View.GONE
            holder.toggleArrow(holder.ivArrowRight, true)
            differ.currentList[holder.bindingAdapterPosition].isExpanded = false
        }
    }

    /**
     * Click handling is registered once in init on four views and dispatched in onClick by view
     * id, so one listener serves whichever item the holder is currently bound to.
     */
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {
        private val tvJobTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvJobTitle)
        private val tvPostedBy: AppCompatTextView = inflatedView.findViewById(R.id.tvPostedBy)
        private val tvCountryEmoji: EmojiTextView = inflatedView.findViewById(R.id.tvCountryEmoji)
        private val tvCountryName: AppCompatTextView = inflatedView.findViewById(R.id.tvCountryName)
        private val tvJobDescription: AppCompatTextView =
            inflatedView.findViewById(R.id.tvJobDescription)
        val ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        val llExpandable: LinearLayoutCompat = inflatedView.findViewById(R.id.llExpandable)
        private var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)
        private val ivFavorite: AppCompatImageView = inflatedView.findViewById(R.id.ivFavorite)
        private val rlLocation: RelativeLayout = inflatedView.findViewById(R.id.rlLocation)
        private val flLeft: FrameLayout = inflatedView.findViewById(R.id.flLeft)
        private val flRight: FrameLayout = inflatedView.findViewById(R.id.flRight)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)

        init {
            llItemLayout.setOnClickListener(this)
            ivFavorite.setOnClickListener(this)
            flLeft.setOnClickListener(this)
            flRight.setOnClickListener(this)
        }

        /**
         * Sets only text and the favorite icon; the visibility of the expandable section and the
         * arrow rotation are left to the attach and detach hooks.
         */
        fun bind(data: JobData) {
            tvJobTitle.text = data.jobTitle
            tvPostedBy.text = data.jobPostedBy
            tvCountryEmoji.text = FlagUtils.countryCodeToEmoji(data.jobCountryCode.toString())
            tvCountryName.text = data.jobCountry
            tvJobDescription.text = data.jobDescription
            if (data.isFavorite) {
                ivFavorite.setImageResource(R.drawable.ic_favorite)
            } else {
                ivFavorite.setImageResource(R.drawable.ic_un_favorite)
            }
        }

        override fun onClick(view: View) {
            // Returns early while the holder has no adapter position, for example after its item
            // was removed but before the next layout, so currentList is never indexed with -1.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val id = view.id
            if (id == R.id.llItemLayout) {
                val position = bindingAdapterPosition
                toggleLayout(differ.currentList[position].isExpanded, ivArrowRight, llExpandable, position)
            } else if (id == R.id.ivFavorite) {
                val position = bindingAdapterPosition
                val data = differ.currentList[position]

                // The flag is flipped on the item object inside currentList and the icon is
                // updated directly without notifying the adapter; a later bind reads the new state
                // from that same object.
                if (data.isFavorite) {
                    data.isFavorite = false
                    ivFavorite.setImageResource(R.drawable.ic_un_favorite)
                } else {
                    data.isFavorite = true
                    ivFavorite.setImageResource(R.drawable.ic_favorite)
                }
            } else if (id == R.id.flLeft) {
                // Both side areas call the same callback and pass the tapped view, so the listener
                // tells them apart by view id.
                onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
            } else if (id == R.id.flRight) {
                onItemSelectionListener.onSelection(view, differ.currentList[bindingAdapterPosition])
            }

        }

        /**
         * Receives the state before the tap. It rotates the arrow from that state, flips the
         * item's flag, runs the matching animation and returns the old state. For a collapsed row
         * (false), the arrow turns to 180 degrees and the section expands.
         */
        private fun toggleLayout(
            isExpanded: Boolean,
            arrow: View,
            llExpandable: LinearLayoutCompat,
            position: Int
        ): Boolean {
            toggleArrow(arrow, isExpanded)
            if (isExpanded) {
                differ.currentList[position].isExpanded = false
                collapse(llExpandable)
            } else {
                differ.currentList[position].isExpanded = true
                expand(llExpandable)
            }
            return isExpanded
        }


        private fun expand(view: View) {
            val animation: Animation = expandAction(view)
            view.startAnimation(animation)
        }

        /**
         * Measures with the parent's width fixed and the height unconstrained, which gives the
         * full content height even while the view is GONE. It then starts the view at height 0 and
         * VISIBLE so the animation can grow it. On the last frame the height becomes WRAP_CONTENT
         * rather than the measured pixels, so later content changes can still resize it.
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
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    view.layoutParams.height =
                        if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (actualHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            // Duration scales with the content height in dp
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
            return animation
        }


        private fun collapse(view: View) {
            // Starts from the height of the last measure pass and subtracts the elapsed fraction
            // each frame, so a 400 px section is 200 px at the halfway point. The last frame sets
            // GONE instead of height 0; expandAction resets the height to 0 before growing it
            // again.
            val actualHeight = view.measuredHeight
            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    if (interpolatedTime == 1f) {
                        view.visibility = View.GONE
                    } else {
                        view.layoutParams.height =
                            actualHeight - (actualHeight * interpolatedTime).toInt()
                        view.requestLayout()
                    }
                }
            }
            // Pixels divided by density give the duration in milliseconds, so a 300 px section at
            // density 2.0 collapses in 150 ms.
            animation.duration = (actualHeight / view.context.resources.displayMetrics.density).toLong()
            view.startAnimation(animation)
        }


        /**
         * Rotates to an absolute angle over 200 ms, with true giving 0 degrees and false giving
         * 180 degrees, so calling it twice with the same flag leaves the arrow where it is.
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
     * Callback for taps on a row's left or right area; it receives the tapped view and the item
     * bound to that row.
     */
    interface ItemSelectionListener {
        fun onSelection(view: View, data: JobData)
    }

}
