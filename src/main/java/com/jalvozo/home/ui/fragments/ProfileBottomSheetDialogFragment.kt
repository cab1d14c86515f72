/*
 * Shows the signed-in user's profile as a full-height bottom sheet with a list of options, a
 * language switch and a logout confirmation. setupDialog inflates the layout, hooks up the sheet
 * behaviour, binds the views and wires the listeners. After that, onResume fills in the name,
 * contact, email and photo from AppPreference each time the sheet resumes. Option taps are matched
 * by their localized label and routed to other activities, web pages or the logout dialog.
 * Confirming logout first deletes all Room tasks on an IO thread; only when that succeeds does it
 * sign out of Google, blank the stored login preferences and open sign-in, while picking the other
 * language saves the locale and restarts HomeActivity in a cleared task.
 */
package com.jalvozo.home.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.home.HomeActivity
import com.jalvozo.home.ui.activities.profile.EmergencyContactActivity
import com.jalvozo.home.ui.activities.profile.ProfileActivity
import com.jalvozo.home.ui.activities.profile.SettingsActivity
import com.jalvozo.home.ui.activities.profile.faq.FaqActivity
import com.jalvozo.home.ui.adapters.ProfileOptionsAdapter
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.SmallGreenButtonView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ProfileBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Holds the task-deletion subscription that the logout dialog starts.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Opened on first use; requireContext makes that first use throw if the fragment is not
     * attached.
     */
    private val appDatabase: AppDatabase by lazy { AppDatabase.invoke(requireContext()) }

    // Get a GoogleSignInClient to use with GoogleSignIn.
    private val googleSignInClient: GoogleSignInClient by lazy {
        // Default sign-in options plus email and ID, built lazily because requireContext only
        // works once the fragment is attached.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .build()


        GoogleSignIn.getClient(requireContext(), gso)
    }


    private var allOptionsList: List<String> = ArrayList()

    private lateinit var tvTitle: AppCompatTextView
    private lateinit var tvBmetNo: AppCompatTextView
    lateinit var tvName: AppCompatTextView
    lateinit var tvEmail: AppCompatTextView
    lateinit var tvContact: AppCompatTextView
    lateinit var llCross: LinearLayoutCompat
    lateinit var ivProfileImage: AppCompatImageView
    lateinit var llProfileEdit: LinearLayoutCompat
    lateinit var rvOptionList: RecyclerView
    lateinit var flUserImage: FrameLayout
    lateinit var progressBarProfileImage: ContentLoadingProgressBar
    lateinit var tvLanguageBengali: AppCompatTextView
    lateinit var tvLanguageEnglish: AppCompatTextView

    private lateinit var mAdapter: ProfileOptionsAdapter

    /**
     * Optional host callback; onDone fires when the close button is tapped, and a missing listener
     * is simply skipped through the safe call.
     */
    private var onDialogButtonClickListener: OnDialogButtonClickListener? = null


    /**
     * Maps each state to a label for the debug log and dismisses the fragment once the sheet
     * reaches HIDDEN; states without a branch, such as half-expanded, log an empty label.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                var state = ""
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        state = "DRAGGING"
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        state = "SETTLING"
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        state = "EXPANDED"
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        state = "COLLAPSED"
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        dismiss()
                        state = "HIDDEN"
                    }
                }
                Log.d("BottomSheetTest", "state $state")
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, or the custom bottom-sheet
        // theme is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ProfileBottomSheetDialogTheme)
    }

    override fun onResume() {
        super.onResume()

        // Re-reads the stored profile on every resume, so changed preference values show when the
        // sheet returns to the foreground; the views already exist because setupDialog ran while
        // the dialog was created.
        setUserProfileDetails()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // Inflated without a parent; setContentView then places it inside the bottom-sheet
        // container that initBottomSheetBehaviour reaches through its parent.
        val contentView =
            View.inflate(activity, R.layout.bottom_sheet_profile_dialog, null)
        dialog.setContentView(contentView)

        // Must follow setContentView, because the behaviour is found through the content view's
        // parent, which is null before that call.
        initBottomSheetBehaviour(contentView)


        // Binds every lateinit view, so it has to come before the language setup and the listeners
        // below, which would otherwise throw UninitializedPropertyAccessException.
        initViews(contentView)



        initLanguageSettingsFunctionality()


        // The host is notified before the dismiss, while the dialog is still open.
        llCross.setOnClickListener {
            onDialogButtonClickListener?.onDone()
            dialog.dismiss()
        }

        // Both the edit area and the photo frame open the same profile editing screen.
        llProfileEdit.setOnClickListener {
            navigateToProfileEditActivity()
        }

        flUserImage.setOnClickListener {
            navigateToProfileEditActivity()
        }

        setAdapter()
    }



    private fun navigateToProfileEditActivity() {
        startActivity(ProfileActivity.getStarterIntent(requireContext()))
    }

    /**
     * Fills the header from the login values stored in AppPreference.
     */
    private fun setUserProfileDetails() {
        val imageURL = AppPreference.getString("USER_LOGIN_INFO_IMAGE")
        val name = AppPreference.getString("USER_LOGIN_INFO_FULL_NAME")
        val contactNumber = AppPreference.getString("USER_LOGIN_INFO_CONTACT")
        val email = AppPreference.getString("USER_LOGIN_INFO_EMAIL")
        val isContactNumberVerified = AppPreference.getInteger("USER_LOGIN_INFO_CONTACT_VERIFIED")
        val isEmailVerified = AppPreference.getInteger("USER_LOGIN_INFO_EMAIL_VERIFIED")


        loadImage(imageURL)


        // A null preference leaves the view's current text untouched, while the literal string
        // "null" is shown as blank; for example, "null" becomes an empty name and "abc" is shown
        // as is.
        name?.let {
            if (it == "null") {
                tvName.text = ""
            } else {
                tvName.text = it
            }
        }


        // Same rule as the name: null skips the update and the text "null" blanks it.
        contactNumber?.let {
            if (it == "null") {
                tvContact.text = ""
            } else {
                tvContact.text = it
            }
        }

        // Null, empty or the text "null" hides the email row entirely instead of showing it blank;
        // for example, after logout stores "" as the email, the row is gone.
        if (email.isNullOrEmpty()) {
            tvEmail.visibility = View.GONE
        } else {
            if (email == "null") {
                tvEmail.visibility = View.GONE
            } else {
                tvEmail.visibility = View.VISIBLE
                tvEmail.text = email
            }
        }
    }


    private fun setAdapter() {
        // The adapter gets the localized labels in display order, and its clicks come back as that
        // label text.
        mAdapter = ProfileOptionsAdapter(requireContext(), getOptionList())

        rvOptionList.layoutManager = LinearLayoutManager(rvOptionList.context)

        rvOptionList.itemAnimator = DefaultItemAnimator()
        rvOptionList.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : ProfileOptionsAdapter.ItemSelectionListener {
            override fun onSelection(option: String) {
                // Routing is by label, so it depends on the adapter returning exactly the strings
                // built in getOptionList.
                dispatchOptionItemClick(option)
            }
        })
    }


    /**
     * Compares the tapped label case-insensitively with the strings for the current locale; a
     * label that matches none of the branches does nothing.
     */
    private fun dispatchOptionItemClick(option: String) {

        when {
            option.equals(getString(R.string.profile_option_emergency_contact), true) -> {
                startActivity(EmergencyContactActivity.getStarterIntent(requireContext()))
            }
            option.equals(getString(R.string.logout), true) -> {
                showLogoutDialog()
            }
            option.equals(getString(R.string.profile_option_frequently_asked_questions), true) -> {
                startActivity(FaqActivity.getStarterIntent(requireContext()))
            }
            option.equals(getString(R.string.profile_option_settings), true) -> {
                // Resets the shared companion flag before the settings screen opens.
                hasAppLanguageChanged = false
                startActivity(SettingsActivity.getStarterIntent(requireContext()))
            }
            option.equals(getString(R.string.profile_option_terms_of_service), true) -> {
                // Starts with the Bengali page and switches to the other page for any language
                // code other than "bn"; for example, "en" gets the second URL.
                var mUrl = "http://203.0.113.10/migration-info/mi-policy_bn.php"

                val mLanguageCode = LocaleHelper.getLanguage(requireContext())
                if (!mLanguageCode.contentEquals("bn")) {
                    mUrl = "http://203.0.113.10/migration-info/mi-policy.php"
                }

                startActivity(Actions.navigateToViewInWebViewActivity(
                    requireContext(),
                    "privacy",
                    getString(R.string.profile_option_terms_of_service),
                    mUrl
                ))
            }
            // Uses the same language choice as the terms entry; only the title passed to the web
            // view differs.
            option.equals(getString(R.string.profile_option_privacy_policy), true) -> {
                var mUrl = "http://203.0.113.10/migration-info/mi-policy_bn.php"

                val mLanguageCode = LocaleHelper.getLanguage(requireContext())
                if (!mLanguageCode.contentEquals("bn")) {
                    mUrl = "http://203.0.113.10/migration-info/mi-policy.php"
                }

                startActivity(Actions.navigateToViewInWebViewActivity(
                    requireContext(),
                    "privacy",
                    getString(R.string.profile_option_privacy_policy),
                    mUrl
                ))
            }
        }

    }

    /**
     * Runs only after the task table has been emptied; the Google sign-out is started but not
     * awaited before the preferences are cleared and sign-in opens.
     */
    private fun logoutNow() {
        signOutFromGoogle()
        removeUserLoginInfo()
        startActivity(
            Actions.navigateToSignInActivity(
                requireContext()
            )
        )
    }

    /**
     * The Task that signOut returns is ignored, so its result is not checked here.
     */
    private fun signOutFromGoogle() {
        googleSignInClient.signOut()
    }

    @SuppressLint("CheckResult")
    private fun deleteAllTasksFromRoomDB() {
        // Deletion runs on an IO thread. On completion the tasks flag is reset and logout
        // proceeds; on error DeleteAllTasksErrorConsumer only logs, and the user stays signed in.
        compositeDisposable.add(
            appDatabase.taskDao().deleteAllTasks()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // Reset before logoutNow, so the stored flag no longer says tasks exist
                        // once the table is empty.
                        AppPreference.setBoolean("HAS_TASKS_CREATED", false)
                        logoutNow()
                        Log.d("AppDbTesting", "deleteAllTasksFromRoomDB All tasks deleted")
                    }, DeleteAllTasksErrorConsumer
                )
        )
    }

    /**
     * Overwrites each login key with a blank value ("", 0 or false) instead of removing it, so
     * later reads get those blanks rather than null; the onboarding flag is reset as well.
     */
    private fun removeUserLoginInfo() {
        AppPreference.setBoolean("ON_BOARDING_SCREENS_ARE_SHOWN", false)
        AppPreference.setBoolean("IS_LOGIN", false)
        AppPreference.setString("USER_ID", "")
        AppPreference.setString("SESSION_KEY", "")

        AppPreference.setString("USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID", "")
        AppPreference.setInteger("USER_LOGIN_INFO_COUNTRY_SELECTED", 0)
        AppPreference.setInteger("USER_LOGIN_INFO_JOB_SELECTED", 0)
        AppPreference.setInteger("USER_LOGIN_INFO_GENDER_SELECTED", 0)
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", "")
        AppPreference.setString("USER_LOGIN_INFO_IMAGE", "")
        AppPreference.setString("USER_LOGIN_INFO_CONTACT", "")
        AppPreference.setString("USER_LOGIN_INFO_EMAIL", "")
        AppPreference.setInteger("USER_LOGIN_INFO_EMAIL_VERIFIED", 0)
        AppPreference.setInteger("USER_LOGIN_INFO_CONTACT_VERIFIED", 0)
        AppPreference.setString("USER_LOGIN_INFO_SESSION_KEY", "")
        AppPreference.setBoolean("USER_LOGIN_INFO_HAS_PASSWORD", false)
        AppPreference.setInteger("USER_LOGIN_INFO_STATUS", 0)


        // The new-bulletin counter is cleared along with the login data.
        AppPreference.setInteger("NUMBER_OF_NEW_BULLETINS", 0)
    }


    /**
     * The order here is the display order, with logout as the last entry.
     */
    private fun getOptionList(): List<String> {
        val optionList: MutableList<String> = ArrayList()

        optionList.add(getString(R.string.profile_option_emergency_contact))
        optionList.add(getString(R.string.profile_option_frequently_asked_questions))
        optionList.add(getString(R.string.profile_option_settings))
        optionList.add(getString(R.string.profile_option_terms_of_service))
        optionList.add(getString(R.string.profile_option_privacy_policy))
        optionList.add(getString(R.string.logout))

        return optionList
    }

    /**
     * Skips loading when the URL is null or contains "default" in any letter case, for example
     * "Default_avatar.png", which leaves the layout's image in place; otherwise it shows the
     * progress bar until Glide reports a result either way.
     */
    private fun loadImage(imageURL: String?) {
        Log.d("ImageLoadTest", "ImageURl: $imageURL")

        if (imageURL?.contains("default", true) == true) {
            return
        }

        imageURL?.let {
            progressBarProfileImage.visibility = View.VISIBLE

            // The application context makes the request application-scoped, not tied to this
            // fragment's lifecycle.
            Glide.with(requireContext().applicationContext)
                .load(it)
                .apply(
                    RequestOptions().centerCrop().diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).priority(Priority.HIGH)
                )
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_profile_image_large).error(R.drawable.ic_user_profile_image_large))
                .listener(object : RequestListener<Drawable?> {
                    // Returning false lets Glide still put the error drawable into the view; this
                    // handler only hides the spinner.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBarProfileImage.visibility = View.GONE
                        return false
                    }

                    // Returning false lets Glide set the loaded drawable on ivProfileImage itself.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBarProfileImage.visibility = View.GONE
                        return false
                    }
                }).into(ivProfileImage)
        }
    }

    private fun initBottomSheetBehaviour(contentView: View) {
        // These casts expect the content view to sit in a CoordinatorLayout child that carries a
        // BottomSheetBehavior, as BottomSheetDialog sets up; any other parent throws
        // ClassCastException.
        val parent = contentView.parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>

        // Peek at the full screen height so the sheet opens fully expanded
        behavior.peekHeight =
            (requireActivity().resources.displayMetrics.heightPixels * 1.0).toInt()
        // The callback is added each time setupDialog runs.
        behavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
    }

    private fun initViews(contentView: View) {
        tvTitle = contentView.findViewById(R.id.tvTitle)
        tvBmetNo = contentView.findViewById(R.id.tvBmetNo)
        tvName = contentView.findViewById(R.id.tvName)
        tvEmail = contentView.findViewById(R.id.tvEmail)
        tvContact = contentView.findViewById(R.id.tvContact)
        llCross = contentView.findViewById(R.id.llCross)
        ivProfileImage = contentView.findViewById(R.id.ivProfileImage)
        llProfileEdit = contentView.findViewById(R.id.llProfileEdit)
        flUserImage = contentView.findViewById(R.id.flUserImage)
        rvOptionList = contentView.findViewById(R.id.rvOptionList)
        progressBarProfileImage = contentView.findViewById(R.id.progressBarProfileImage)
        tvLanguageBengali = contentView.findViewById(R.id.tvLanguageBengali)
        tvLanguageEnglish = contentView.findViewById(R.id.tvLanguageEnglish)
    }

    private fun showLogoutDialog() {
        // lifecycleOwner ties the dialog to the hosting activity's lifecycle rather than to this
        // fragment's.
        val mDialog = MaterialDialog(requireContext())
            .customView(R.layout.dialog_logout_layout, scrollable = true, horizontalPadding = false)
            .cornerRadius(10F)
            .lifecycleOwner(requireActivity())
            .debugMode(false)

        mDialog.show()

        // The two buttons are looked up inside the dialog's custom layout after it is shown.
        val mDialogLayout = mDialog.getCustomView()

        val smallGreenButtonView: SmallGreenButtonView =
            mDialogLayout.findViewById(R.id.smallGreenButtonView)

        val flLeft: FrameLayout = smallGreenButtonView.findViewById(R.id.flLeft)
        val flRight: FrameLayout = smallGreenButtonView.findViewById(R.id.flRight)

        // The left button only dismisses. The right button starts logout by clearing the task
        // table first and does not dismiss this dialog itself.
        flLeft.setOnClickListener(LogoutDialogDismissListener(mDialog))
        flRight.setOnClickListener {
            deleteAllTasksFromRoomDB()
        }
    }





    /**
     * Highlights the current language first. After that, each button acts only when its code
     * differs from the current locale, so tapping the already selected language does nothing.
     */
    private fun initLanguageSettingsFunctionality() {
        setSelectedLanguage()

        tvLanguageBengali.setOnClickListener {
            val mLanguageCode = LocaleHelper.getLanguage(
                context
            )

            if (!mLanguageCode.contentEquals("bn")) {
                // The locale is saved and Home restarted first; the toggle then recolours this
                // sheet's two buttons.
                setLanguage("bn")
                toggleLanguageSettingsView("bn")
            }
        }

        tvLanguageEnglish.setOnClickListener {
            val mLanguageCode = LocaleHelper.getLanguage(
                context
            )

            if (!mLanguageCode.contentEquals("en")) {
                setLanguage("en")
                toggleLanguageSettingsView("en")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setLanguage(languageCode: String) {
        // Applies the locale through LocaleHelper, then restarts Home so the screens are rebuilt
        // in the new language.
        LocaleHelper.setLocale(activity, languageCode)
        navigateToHomeActivity()
    }

    /**
     * Any code other than "bn" highlights English. The selected button gets white text on
     * shape_selected_bg, and the other gets primary-colour text with its background removed
     * (resource 0).
     */
    private fun toggleLanguageSettingsView(languageCode: String) {
        if (languageCode == "bn") {
            tvLanguageBengali.setTextColor(
                ContextCompat.getColor(
                    requireContext().applicationContext,
                    R.color.white
                )
            )
            tvLanguageBengali.setBackgroundResource(R.drawable.shape_selected_bg)
            tvLanguageEnglish.setTextColor(
                ContextCompat.getColor(
                    requireContext().applicationContext,
                    R.color.primary_color
                )
            )
            tvLanguageEnglish.setBackgroundResource(0)
        } else {
            tvLanguageBengali.setTextColor(
                ContextCompat.getColor(
                    requireContext().applicationContext,
                    R.color.primary_color
                )
            )
            tvLanguageBengali.setBackgroundResource(0)
            tvLanguageEnglish.setTextColor(
                ContextCompat.getColor(
                    requireContext().applicationContext,
                    R.color.white
                )
            )
            tvLanguageEnglish.setBackgroundResource(R.drawable.shape_selected_bg)
        }
    }

    /**
     * Treats any stored code other than "bn" as English; an exception is only printed, which
     * leaves both buttons as the layout styled them.
     */
    private fun setSelectedLanguage() {
        try {
            val mLanguageCode =
                LocaleHelper.getLanguage(
                    requireContext().applicationContext
                )

            if (mLanguageCode.contentEquals("bn")) {
                toggleLanguageSettingsView("bn")
            } else {
                toggleLanguageSettingsView("en")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }



    private fun navigateToHomeActivity() {
        val intent = HomeActivity.getStarterIntent(requireActivity())
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Assigning flags replaces the CLEAR_TOP added above, so Home starts with NEW_TASK and
        // CLEAR_TASK, which empties the existing task first.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK


        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * The host sets this after creating the fragment; only onDone is invoked in this class.
     */
    fun setDialogButtonClickListener(onDialogButtonClickListener: OnDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener
    }

    interface OnDialogButtonClickListener {
        fun onDone()
        fun onCancel()
    }

    companion object {
        /**
         * Companion flag shared by all instances in the process; this class only sets it to false,
         * when settings is opened.
         */
        var hasAppLanguageChanged = false

        /**
         * Plain no-argument construction; no arguments bundle is attached.
         */
        fun newInstance(): ProfileBottomSheetDialogFragment {
            return ProfileBottomSheetDialogFragment()
        }
    }
}
