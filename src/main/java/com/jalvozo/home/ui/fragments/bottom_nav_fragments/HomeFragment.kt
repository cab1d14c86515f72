/*
 * Builds the home screen. onCreate recolors the activity's status bar and reads two optional
 * string arguments. onCreateView then inflates the layout, colors part of the title, fills two
 * horizontal option lists and wires click listeners. Both list adapters and onClick pass numeric
 * option IDs to dispatchItemClick, which maps each ID to an activity to start. IDs with no branch
 * there (9, 10, 11 and 13) start nothing. The option lists are rebuilt from string resources each
 * time the view is created, so titles follow the current locale.
 */
package com.jalvozo.home.ui.fragments.bottom_nav_fragments

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.demo_office.DemoOfficeListActivity
import com.jalvozo.home.ui.activities.destination_reporting.DestinationReportingActivity
import com.jalvozo.home.ui.activities.fees_regulations.CountryRegulationsActivity
import com.jalvozo.home.ui.activities.medical_centre.MedicalCentreActivity
import com.jalvozo.home.ui.activities.passport_office.PassportOfficeListActivity
import com.jalvozo.home.ui.activities.training_centre.TrainingCentreListActivity
import com.jalvozo.home.ui.activities.upcoming_feature.UpcomingFeatureActivity
import com.jalvozo.home.ui.adapters.new_home.HomeOptionAdapter
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.MyLanguageConverter

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them. Both sides
 * must use the same key.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment(), View.OnClickListener {
    /**
     * Set from arguments in onCreate. Stays null when the fragment has no arguments bundle or the
     * bundle lacks the key.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned in setServiceOptionAdapter during onCreateView. Reading it before the first
     * onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapterServiceOptions: HomeOptionAdapter
    /**
     * Assigned in setMyInformationOptionAdapter during onCreateView, with the same lateinit rule
     * as the service adapter.
     */
    private lateinit var mAdapterMyInformationOptions: HomeOptionAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses requireActivity and requireContext, so it relies on the fragment being attached,
        // which holds once onCreate runs.
        changeStatusBarColor()
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home_layout, container, false)


        // Each helper looks up views in the freshly inflated view passed here rather than through
        // getView, because getView stays null until onCreateView returns.
        setAppTitle(view)

        setServiceOptionAdapter(view)

        setMyInformationOptionAdapter(view)

        initListeners(view)


        return view
    }


    private fun changeStatusBarColor(){
        // Below API 21 Window.statusBarColor does not exist, so the status bar keeps its existing
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop API 21
            // The window must not have FLAG_TRANSLUCENT_STATUS for statusBarColor to take effect,
            // so the flag is cleared first.
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.new_home_bg_color)
        }
    }

    /**
     * Colors one slice of the localized title with single_character_color. The slice is index 6
     * only for English, and indices 7 to 8 otherwise.
     */
    private fun setAppTitle(view : View){
        val str = getString(R.string.ami_probashi)
        val ss1 = SpannableString(str)

        // Any language value other than "en" takes the else branch. Span bounds must lie within
        // the string, or SpannableString.setSpan throws IndexOutOfBoundsException.
        if (LocaleHelper.getLanguage(requireContext()) == "en") {
            ss1.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.single_character_color
                    )
                ), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            // End 9 is exclusive, so with SPAN_EXCLUSIVE_EXCLUSIVE the two characters at indices 7
            // and 8 get the color.
            ss1.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.single_character_color
                    )
                ), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        view.findViewById<AppCompatTextView>(R.id.tvAppTitle).text = ss1
    }

    /**
     * Builds the service list, attaches its adapter and click routing, then writes the item count
     * into the view-all label.
     */
    private fun setServiceOptionAdapter(view : View){

        val optionItems = getServiceOptionList()
        mAdapterServiceOptions = HomeOptionAdapter(optionItems)


        view.findViewById<RecyclerView>(R.id.rvServiceOptions).apply {
            // Turning off nested scrolling keeps this horizontal list out of the parent's
            // nested-scroll handling.
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            adapter = mAdapterServiceOptions
        }

        // Clicks go to dispatchItemClick with the item's own ID, so the IDs assigned in
        // getServiceOptionList decide where each tile leads.
        mAdapterServiceOptions.setOnItemClickListener(object : HomeOptionAdapter.ItemSelectionListener{
            override fun onSelection(optionItem: OptionItem) {
                dispatchItemClick(optionItem.optionID, optionItem)
            }

        })

        // The count is the list size: 7 with the current list, which gives "View all (7)".
        setViewAllText(view, optionItems.size)
    }


    private fun setViewAllText(view : View, counter : Int){

        // For "bn", the count's digits go through MyLanguageConverter before being formatted.
        // Every other language shows the plain Int.toString digits.
        if (LocaleHelper.getLanguage(requireContext()) == "bn"){
            view.findViewById<AppCompatTextView>(R.id.tvViewAllOne).text = "View all (${MyLanguageConverter.convertEnglishToBengali(counter.toString())})"
        }else{
            view.findViewById<AppCompatTextView>(R.id.tvViewAllOne).text = "View all (${counter})"
        }

    }

    /**
     * Same setup as the service list, but this list has no view-all label.
     */
    private fun setMyInformationOptionAdapter(view: View){

        mAdapterMyInformationOptions = HomeOptionAdapter(getMyInformationOptionList())

        view.findViewById<RecyclerView>(R.id.rvMyInformationOptions).apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapterMyInformationOptions
        }

        mAdapterMyInformationOptions.setOnItemClickListener(object : HomeOptionAdapter.ItemSelectionListener{
            override fun onSelection(optionItem: OptionItem) {
                dispatchItemClick(optionItem.optionID, optionItem)
            }

        })
    }

    /**
     * IDs 4 to 10, in display order. dispatchItemClick handles 4 to 8; 9 and 10 match no branch.
     */
    private fun getServiceOptionList() : List<OptionItem>{
        return ArrayList<OptionItem>().apply {
            add(OptionItem(4, getString(R.string.new_option_title_agencies), R.drawable.ic_new_option_agencies))
            add(OptionItem(5, getString(R.string.new_option_title_medical_centers), R.drawable.ic_new_option_medical_centres))
            add(OptionItem(6, getString(R.string.new_option_title_passport_office), R.drawable.ic_new_option_passport_offices))
            add(OptionItem(7, getString(R.string.new_option_title_training_centers), R.drawable.ic_new_option_training_centres))
            add(OptionItem(8, getString(R.string.new_option_title_demo_office), R.drawable.ic_new_option_demo_office))
            add(OptionItem(9, getString(R.string.new_option_title_embassies_near_me), R.drawable.ic_new_option_embassies))
            add(OptionItem(10, getString(R.string.new_option_title_money_transfer), R.drawable.ic_new_option_money_transfer))
        }
    }

    /**
     * IDs 11 to 13. Only 12 has a branch in dispatchItemClick.
     */
    private fun getMyInformationOptionList() : List<OptionItem>{
        return ArrayList<OptionItem>().apply {
            add(OptionItem(11, getString(R.string.new_option_title_agency_fees), R.drawable.ic_new_home_agency_fees))
            add(OptionItem(12, getString(R.string.new_option_title_country_regulations), R.drawable.ic_new_option_country_regulations))
            add(OptionItem(13, getString(R.string.new_option_title_document_checklist), R.drawable.ic_new_option_documents_checlist))
        }
    }

    /**
     * All four views share this fragment as their listener, and onClick tells them apart by view
     * ID.
     */
    private fun initListeners(view: View){
        view.findViewById<LinearLayoutCompat>(R.id.llBulletinsHolder).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.flStartApplication).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.flDestinationReporting).setOnClickListener(this)
        view.findViewById<LinearLayoutCompat>(R.id.llViewAllOne).setOnClickListener(this)
    }

    /**
     * A null view gives a null ID, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            // This branch and the view-all branch below are empty, so taps on those views start
            // nothing.
            R.id.llBulletinsHolder -> {
            }

            R.id.llViewAllOne -> {
            }

            R.id.flStartApplication -> {
                // Reuses option ID 1 with no item. Branch 1 never reads optionItem, so null is
                // acceptable there.
                dispatchItemClick(1, null)
            }

            R.id.flDestinationReporting -> {
                startActivity(DestinationReportingActivity.getStarterIntent(requireContext()))
            }
        }
    }

    private fun navigateToApplicationHomePageActivity(){
        startActivity(Actions.navigateToApplicationHomePageActivity(requireContext()))
    }

    /**
     * Central router from option ID to destination activity. Each branch builds its intent with
     * requireContext, so it must run while the fragment is attached.
     */
    private fun dispatchItemClick(optionID : Int, optionItem: OptionItem?){
        when(optionID){
            1 -> {
                navigateToApplicationHomePageActivity()
            }

            // These IDs need the item's title. With a null optionItem, let is skipped and nothing
            // starts.
            2, 3 -> {
                optionItem?.let {
                    navigateToUpcomingFeatureActivity(it.title)
                }

            }

            4 -> {
                startActivity(AgencyListActivity.getStarterIntent(requireContext()))
            }

            5 -> {
                startActivity(MedicalCentreActivity.getStarterIntent(requireContext()))
            }

            6 -> {
                startActivity(PassportOfficeListActivity.getStarterIntent(requireContext()))
            }

            7 -> {
                startActivity(TrainingCentreListActivity.getStarterIntent(requireContext()))
            }

            8 -> {
                startActivity(DemoOfficeListActivity.getStarterIntent(requireContext()))
            }

            12 -> {
                startActivity(CountryRegulationsActivity.getStarterIntent(requireContext()))
            }
        }
    }

    /**
     * The title becomes part of the starter intent for the upcoming-feature screen.
     */
    private fun navigateToUpcomingFeatureActivity(title : String){
        startActivity(UpcomingFeatureActivity.getStarterIntent(requireContext(), title))
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                // Arguments are set on the new instance before it is attached, so onCreate can
                // read them back under the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
