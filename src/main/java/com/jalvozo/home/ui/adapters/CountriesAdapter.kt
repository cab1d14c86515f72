/*
 * Shows DesiredCountry items as tappable rows, each with a flag emoji and a name, and lets the
 * user pick up to three of them. Lists come in through submitListData and are held by an
 * AsyncListDiffer, which every position lookup reads from. Each bind checks the shared
 * SelectedItemsHolder.mSelectedCountries to choose a style, and a tap adds the row's country to
 * that list or removes it, then restyles the row at once. When three countries are already chosen,
 * tapping a fourth calls the ToastDisplayListener, so setToastDisplayListener must be called
 * before rows can be tapped.
 */
package com.jalvozo.home.ui.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.root.data.desired_country.DesiredCountry
import com.jalvozo.root.utils.FlagUtils

class CountriesAdapter(private val mContext: Context): RecyclerView.Adapter<CountriesAdapter.MyViewHolder>() {

    /**
     * Reading this before setToastDisplayListener has run throws
     * UninitializedPropertyAccessException, which happens on the limit branch of
     * changeItemBackgroundColor.
     */
    private lateinit var toastDisplayListener: ToastDisplayListener

    //Keeping track of items using the diffUtilsCallBack
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<DesiredCountry>() {
        // Rows with equal titles count as the same item, so the diff can report a move or change
        // instead of a remove and insert.
        override fun areItemsTheSame(oldItem: DesiredCountry, newItem: DesiredCountry): Boolean {
            return oldItem.title == newItem.title
        }

        // Only id is compared, so a change to another field such as code, with the same title and
        // id, does not rebind the row.
        override fun areContentsTheSame(oldItem: DesiredCountry, newItem: DesiredCountry): Boolean {
            return oldItem.id == newItem.id
        }
    }

    var differ: AsyncListDiffer<DesiredCountry> = AsyncListDiffer(this,diffUtilsCallBack)

    fun setToastDisplayListener(toastDisplayListener: ToastDisplayListener) {
        this.toastDisplayListener = toastDisplayListener
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val view = inflatedView
        private var tvCountryName: AppCompatTextView = view.findViewById(R.id.tvCountryName)
        private var rlShapeView: RelativeLayout = view.findViewById(R.id.rlShapeView)
        var llItemLayout: LinearLayoutCompat = view.findViewById(R.id.llItemLayout)
        private val tvCountryEmoji: EmojiTextView = view.findViewById(R.id.tvCountryEmoji)

        fun bind(data : DesiredCountry){

            tvCountryName.text = data.title
            // A string template turns a null code into the text "null" before FlagUtils converts
            // it.
            tvCountryEmoji.text = FlagUtils.countryCodeToEmoji("${data.code}")

            // Style comes from the shared selection list on every bind, so a recycled holder never
            // keeps the previous row's look.
            if(isItemSelected(data)){
                rlShapeView.setBackgroundResource(R.drawable.shape_selected_item_bg)
                tvCountryName.setTextColor(ContextCompat.getColor(mContext.applicationContext,R.color.white))
            } else {
                rlShapeView.setBackgroundResource(R.drawable.shape_round_stroke_bg)
                tvCountryName.setTextColor(ContextCompat.getColor(mContext.applicationContext,R.color.primary_color))
            }

            // The position is read when the tap happens, not at bind time, so it follows any moves
            // made since the last bind.
            llItemLayout.setOnClickListener { onItemClick(adapterPosition) }
        }

        internal fun onItemClick(position: Int){
            if (position == RecyclerView.NO_POSITION) return
            val country = differ.currentList[position]
            val isSelected = isItemSelected(country)
            Log.d("IsItemSelected", isSelected.toString())
            changeItemBackgroundColor(isSelected, country)
        }

        // highlight the item
        private fun changeItemBackgroundColor(isSelected: Boolean, selectedItem: DesiredCountry){
            // With three selected, tapping a selected row removes it and leaves two, while tapping
            // an unselected row adds nothing and shows the toast.
            if(isSelected){
                // If the item is already selected, deselect it and remove from the global list
                SelectedItemsHolder.mSelectedCountries.remove(selectedItem)
                rlShapeView.setBackgroundResource(R.drawable.shape_round_stroke_bg)
                tvCountryName.setTextColor(ContextCompat.getColor(mContext.applicationContext,R.color.primary_color))
            } else if(SelectedItemsHolder.mSelectedCountries.size < 3){
                // If the item is not selected, add it to the selected items list
                SelectedItemsHolder.mSelectedCountries.add(selectedItem)
                rlShapeView.setBackgroundResource(R.drawable.shape_selected_item_bg)
                tvCountryName.setTextColor(ContextCompat.getColor(mContext.applicationContext,R.color.white))
            } else {
                toastDisplayListener.showToast()
            }
        }

        // checking the item whether it is selected or not
        private fun isItemSelected(item: DesiredCountry): Boolean {
            // Membership uses DesiredCountry's equals and scans the whole shared list.
            for (selectedItem in SelectedItemsHolder.mSelectedCountries) {
                if (item == selectedItem) {
                    return true
                }
            }
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder  {
        // attachToRoot is false because RecyclerView attaches the row itself, but the parent still
        // supplies the layout params.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_country_search, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest", "getItemCount ${differ.currentList.size}")
        return differ.currentList.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val country = differ.currentList[position]
        Log.i("AdapterTest", "onBindViewHolder ${country.title}")
        holder.bind(country)
    }


    fun submitListData(dataList: List<DesiredCountry>) {
        Log.i("AdapterTest", "submitList: products.size is ${dataList.size}")
        // The diff runs off the main thread and updates are sent to this adapter when it finishes;
        // submitting the same list instance again is ignored.
        differ.submitList(dataList)

    }

    /**
     * Lets the host show a message when a tap would go over the three-country limit.
     */
    interface ToastDisplayListener {
        fun showToast()
    }
}
