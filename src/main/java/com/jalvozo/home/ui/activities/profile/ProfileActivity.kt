/*
 * Shows and edits the signed-in user's profile. The text fields are filled once from
 * AppPreference, while the selected countries and skills are fetched through ProfileViewModel on
 * every resume and shown in two wrapping lists. Every request goes through the view model, whose
 * single LiveData feeds consumeResponse, which tells the replies apart by their requestType
 * string. A new photo passes through a permission check, a chooser dialog, and a camera or gallery
 * intent; onActivityResult then compresses the file and uploads it, with myImage carrying the
 * camera's target file across that round trip. Saving validates the fields, sends only the filled
 * ones, stores the returned profile in AppPreference and closes the screen.
 */
package com.jalvozo.home.ui.activities.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredCountry
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredJob
import com.jalvozo.home.data.selected_skills_country.SelectedSkillsCountriesGetResponse
import com.jalvozo.home.ui.adapters.SelectedCountriesAdapter
import com.jalvozo.home.ui.adapters.SelectedSkillsAdapter
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.image.ImageUtils
import com.jalvozo.root.data.image.MyImage
import com.jalvozo.root.data.image.RealPathUtil
import com.jalvozo.root.data.profile.ProfileUpdateData
import com.jalvozo.root.data.profile.ProfileUpdateResponse
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.EmailCheck
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.io.IOException

/**
 * The activity is its own click listener, so onClick dispatches every registered view by its id.
 */
class ProfileActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: ProfileViewModel

    private lateinit var mSelectedCountriesAdapter: SelectedCountriesAdapter
    private lateinit var mSelectedSkillsAdapter: SelectedSkillsAdapter
    /**
     * Backing list handed to the countries adapter; it is cleared and refilled in place before
     * notifyDataSetChanged, so the instance itself must never be replaced.
     */
    private val countryList: MutableList<ExpatDesiredCountry> = mutableListOf()
    /**
     * Backing list for the skills adapter, kept under the same in-place rule as countryList.
     */
    private val skillList: MutableList<ExpatDesiredJob> = mutableListOf()
    /**
     * Cached profile image URL, read from AppPreference and handed to loadImage.
     */
    private var image: String? = null
    private var name: String? = null
    private var mobileNo: String? = null
    private var email: String? = null
    private var mobileVerified: Int? = null
    private var emailVerified: Int? = null
    /**
     * Holds the elevation state last applied, so the scroll listener calls setElevation only when
     * the view crosses the top, not on every scroll event.
     */
    private var isToolBarElevated = false

    /**
     * askCameraPermissions checks these by index 0 to 2, so all three entries are required in this
     * array.
     */
    private val picturePermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Set by openCamera just before the camera starts, or restored in onCreate; onActivityResult
     * reads its imageFile when the capture returns.
     */
    private lateinit var myImage: MyImage

    companion object {
        /**
         * Request codes that onActivityResult compares against; only the camera and gallery codes
         * have a branch there, so coming back from the settings screen does nothing.
         */
        private const val CAMERA_ACTION_REQUEST_CODE = 100
        private const val CAMERA_PERMISSION_SETTING_REQUEST_CODE = 101
        private const val GALLERY_ACTION_REQUEST_CODE = 102

        /**
         * Builds the explicit intent other screens use to open this one; it carries no extras.
         */
        fun getStarterIntent(
            context: Context
        ): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }

    /**
     * Order matters: setContentView must come before any synthetic view access, the adapters must
     * exist before a fetch can reset them, and initViewModel must finish here because onResume
     * calls the view model right after.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // A camera capture started before the process was killed still needs its file
        savedInstanceState?.getSerializable("MY_IMAGE")?.let { myImage = it as MyImage }
        initView()
        initUserProfileDetails()
        initListeners()
        initViewModel()
    }

    /**
     * The "MY_IMAGE" key must match the one read in onCreate; the isInitialized check skips saving
     * when no capture has started.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::myImage.isInitialized) outState.putSerializable("MY_IMAGE", myImage)
    }

    /**
     * Both adapters are built here, before onResume's fetch, because the reset methods call
     * notifyDataSetChanged on them.
     */
    private fun initView() {
        initStatusBar()
        initToolBar()
        setCountriesAdapter()
        setSkillsAdapter()
    }

    /**
     * Runs on every resume, not only on first create, so returning from the country or skill
     * search screens refetches the selected lists. The profile fields are filled once, in
     * onCreate, so what the user has typed meanwhile stays.
     */
    override fun onResume() {
        super.onResume()
        fetchSelectedSkillsCountries()
    }

    /**
     * Each string key must be present in AppPreference, since a missing one makes the !! throw.
     * The verified flags are read as integers.
     */
    private fun initUserProfileDetails() {
        image = AppPreference.getString("USER_LOGIN_INFO_IMAGE")!!
        name = AppPreference.getString("USER_LOGIN_INFO_FULL_NAME")!!
        mobileNo = AppPreference.getString("USER_LOGIN_INFO_CONTACT")!!
        email = AppPreference.getString("USER_LOGIN_INFO_EMAIL")!!
        mobileVerified = AppPreference.getInteger("USER_LOGIN_INFO_CONTACT_VERIFIED")
        emailVerified = AppPreference.getInteger("USER_LOGIN_INFO_EMAIL_VERIFIED")
        loadImage(image)

        // A stored literal "null" is shown as an empty field rather than as the word; for example,
        // a saved name "null" leaves etName blank.
        name?.let {
            if (it == "null")
                etName.setText("")
            else
                etName.setText(it)
        }
        mobileNo?.let {
            if (it == "null")
                etPhoneNo.setText("")
            else
                etPhoneNo.setText(it)
        }
        email?.let {
            if (it == "null")
                etEmail.setText("")
            else
                etEmail.setText(it)
        }
    }

    private fun initListeners() {
        // The image frame and the change-picture text start the same photo flow.
        flUserImage.setOnClickListener(this)
        tvChangePicture.setOnClickListener(this)
        ivGreenButtonView.setOnClickListener(this)
        tvEditCountries.setOnClickListener(this)
        tvEditSkills.setOnClickListener(this)

        // Elevate the app bar only while the content is scrolled away from the top
        scrollView.viewTreeObserver.addOnScrollChangedListener(
            ViewTreeObserver.OnScrollChangedListener {
                // The listener is registered on the view tree observer, so the synthetic lookup is
                // checked for null before scrollY is read.
                if (scrollView != null) {
                    if (scrollView.scrollY == 0) {
                        if (isToolBarElevated) {
                            isToolBarElevated = false
                            ViewCompat.setElevation(appbar, 0f)
                        }
                    } else {
                        if (!isToolBarElevated) {
                            isToolBarElevated = true
                            // Worked case: scrollY goes from 0 to 12 and elevation is set once;
                            // further scrolling changes nothing until scrollY returns to 0, which
                            // sets it back to 0f.
                            ViewCompat.setElevation(appbar, 30f)
                        }
                    }
                }

            })
    }

    private fun initViewModel() {
        // ViewModelProvider(this) returns the same instance after a configuration change, so a
        // reply to a request still in flight reaches the recreated activity.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        // Observing with this activity as owner delivers replies only while it is started, and
        // every status of every request lands in consumeResponse.
        viewModel.apiResponseResponse.observe(this, Observer { response -> consumeResponse(response) })
    }

    /**
     * Builds the request from the stored session values; fcmToken, imeiNo, sessionKey and userId
     * must all be stored, or the !! throws.
     */
    private fun fetchSelectedSkillsCountries() {
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")!!
        viewModel.sendSelectedSkillsCountriesRequest(fcmToken!!, imeiNo!!, sessionKey!!, userId)
    }

    /**
     * Views whose ids are not listed fall into the empty else branch.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.flUserImage, R.id.tvChangePicture -> {
                askCameraPermissions()
            }
            R.id.tvEditCountries -> {
                startActivity(SearchCountriesActivity.getStarterIntent(this))
            }
            R.id.tvEditSkills -> {
                startActivity(SearchSkillsActivity.getStarterIntent(this))
            }
            R.id.ivGreenButtonView -> {
                validateInputs()
            }
            else -> {}
        }
    }

    /**
     * The action bar title is set to empty because the visible title is drawn by toolBarTitle.
     * Clearing stateListAnimator on API 21 and above removes the app bar's default elevation
     * animation, so only the scroll listener changes elevation.
     */
    private fun initToolBar() {
        toolBarTitle.text = getString(R.string.edit_profile)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appbar.stateListAnimator = null
        }
    }

    /**
     * Sends the full name stored in AppPreference along with the photo, not the text currently in
     * etName.
     */
    private fun updateProfileImage(userImage: File) {
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")!!
        val fullName = AppPreference.getString("USER_LOGIN_INFO_FULL_NAME")!!
        viewModel.sendProfileImageUpdateRequest(fcmToken!!, imeiNo!!, sessionKey!!, userId, fullName, userImage)
    }

    /**
     * LOADING shows the spinner, and every other status hides it. On SUCCESS, requestType picks
     * the cast: ONE carries the selected countries and skills, TWO a photo upload reply, and THREE
     * a profile save reply. A success with any other requestType only hides the spinner.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        when (apiResponse.status) {

            Status.LOADING -> {
                showProgressBar()
            }

            Status.SUCCESS -> {
                hideProgressBar()
                when (apiResponse.requestType) {
                    "REQUEST_TYPE_ONE" -> {
                        val data = apiResponse.data as SelectedSkillsCountriesGetResponse
                        setSelectedSkillsCountriesData(data)
                    }
                    "REQUEST_TYPE_TWO" -> {
                        val response = apiResponse.data as ProfileUpdateResponse
                        // Shows the uploaded image and stores its URL so the next visit loads it;
                        // a null img makes loadImage do nothing.
                        loadImage(response.data?.img)
                        AppPreference.setString("USER_LOGIN_INFO_IMAGE", response.data?.img)
                        apiResponse.message?.let {
                            notifyLongMessage(it)
                        }
                    }
                    "REQUEST_TYPE_THREE" -> {
                        val data = apiResponse.data as ProfileUpdateResponse
                        // The profile is written to AppPreference before finish, so the screen
                        // that comes back reads the new values.
                        storeProfileDetails(data.data!!)
                        finish()
                    }
                }
            }

            Status.FAILED -> {
                hideProgressBar()
                apiResponse.message?.let {
                    notifyLongMessage(it)
                }
            }

            Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let {
                    notifyLongMessage(it)
                }
            }

            else -> {

            }

        }
    }

    /**
     * A null list leaves the shown one as it is, null entries are dropped, and an empty list
     * clears the shown one.
     */
    private fun setSelectedSkillsCountriesData(data: SelectedSkillsCountriesGetResponse) {
        data.expatSkillsCountriesData?.let { expatSkillsCountriesData ->

            expatSkillsCountriesData.expatDesiredCountry?.let {
                resetCountriesAdapter(it.filterNotNull())
            }

            expatSkillsCountriesData.expatDesiredJob?.let {
                resetSkillsAdapter(it.filterNotNull())
            }
        }
    }

    /**
     * Flexbox in ROW with WRAP lays the items out left to right and wraps them onto new lines.
     * Nested scrolling is disabled so the outer scrollView does the scrolling and its scroll
     * listener sees the movement.
     */
    private fun setCountriesAdapter() {
        mSelectedCountriesAdapter = SelectedCountriesAdapter(this, countryList)

        rvCountriesList.apply {
            val layoutManager = FlexboxLayoutManager(this@ProfileActivity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.alignItems = AlignItems.CENTER
            this.layoutManager = layoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = mSelectedCountriesAdapter
        }

        rvCountriesList.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the visible list and also refills SelectedItemsHolder.selectedCountries, so that
     * shared holder mirrors what the server returned.
     */
    private fun resetCountriesAdapter(itemList: List<ExpatDesiredCountry>) {
        countryList.clear()
        countryList.addAll(itemList)
        SelectedItemsHolder.selectedCountries.clear()
        if (itemList.isNotEmpty())
            SelectedItemsHolder.selectedCountries.addAll(itemList)
        mSelectedCountriesAdapter.notifyDataSetChanged()
    }

    /**
     * Same layout setup as the countries list, applied to the skills list.
     */
    private fun setSkillsAdapter() {
        mSelectedSkillsAdapter = SelectedSkillsAdapter(this, skillList)

        rvSkillsList.apply {
            val layoutManager = FlexboxLayoutManager(this@ProfileActivity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.alignItems = AlignItems.CENTER
            this.layoutManager = layoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = mSelectedSkillsAdapter
        }
        rvSkillsList.setNestedScrollingEnabled(false);
    }

    /**
     * Mirrors resetCountriesAdapter for jobs, refilling SelectedItemsHolder.selectedJobs.
     */
    private fun resetSkillsAdapter(itemList: List<ExpatDesiredJob>) {
        skillList.clear()
        skillList.addAll(itemList)
        SelectedItemsHolder.selectedJobs.clear()
        if (itemList.isNotEmpty())
            SelectedItemsHolder.selectedJobs.addAll(itemList)
        mSelectedSkillsAdapter.notifyDataSetChanged()
    }

    /**
     * Only non-null fields overwrite stored values. For example, a reply with email null keeps the
     * email already stored, while a new fullName replaces the old one.
     */
    private fun storeProfileDetails(profileData: ProfileUpdateData) {
        profileData.let {
            it.img?.let { it1 -> AppPreference.setString("USER_LOGIN_INFO_IMAGE", it1) }
            Log.d("ProfileTest", "UserFullName Test: ${it.fullName} ${it.email} ${it.mobile}")
            it.fullName?.let { it1 -> AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", it1) }
            it.mobile?.let { it1 -> AppPreference.setString("USER_LOGIN_INFO_CONTACT", it1) }
            it.email?.let { it1 -> AppPreference.setString("USER_LOGIN_INFO_EMAIL", it1) }
            it.mobileVerified?.let { it1 -> AppPreference.setInteger("USER_LOGIN_INFO_CONTACT_VERIFIED", it1) }
            it.emailVerified?.let { it1 -> AppPreference.setInteger("USER_LOGIN_INFO_EMAIL_VERIFIED", it1) }
        }
    }

    /**
     * Each field is trimmed; an empty field becomes null and is left out of the request, and a
     * filled one is checked. The first failing field sets its error and returns false, leaving the
     * error state of later fields as it was. onClick ignores the Boolean.
     */
    private fun validateInputs(): Boolean {
        hideKeyBoard()
        var inputName: String? = etName.text?.trim().toString()
        var inputEmail: String? = etEmail.text?.trim().toString()
        var inputPhoneNo: String? = etPhoneNo.text?.trim().toString()
        var inputOldPassword: String? = etOldPassword.text?.trim().toString()
        var inputNewPassword: String? = etNewPassword.text?.trim().toString()

        if (inputName.isNullOrEmpty()) {
            tilName.error = null
            inputName = null
        } else {
            // For example, "Al" (2 characters) is rejected, while "Ali" passes.
            if (inputName.length < 3) {
                tilName.error = getString(R.string.enter_your_full_name)
                return false
            } else
                tilName.error = null
        }

        if (inputEmail.isNullOrEmpty()) {
            tilEmail.error = null
            inputEmail = null
        } else {
            if (!EmailCheck.isEmailValid(inputEmail)) {
                tilEmail.error = getString(R.string.invalid_email_address)
                return false
            } else
                tilEmail.error = null
        }

        if (inputPhoneNo.isNullOrEmpty()) {
            tilPhoneNo.error = null
            inputPhoneNo = null
        } else {
            // For example, "123" is rejected, while "1234" passes.
            if (inputPhoneNo.length < 4) {
                tilPhoneNo.error = getString(R.string.invalid_mobile_no)
                return false
            } else
                tilPhoneNo.error = null
        }

        // An empty old password drops both passwords from the request. An old password of 1 to 3
        // characters is rejected. With an old password of 4 or more characters, the new one must
        // be non-empty, and its length is not checked.
        if (inputOldPassword.isNullOrEmpty()) {
            tilOldPassword.error = null
            tilNewPassword.error = null
            inputOldPassword = null
            inputNewPassword = null
        } else {
            if (inputOldPassword.length < 4) {
                tilOldPassword.error = getString(R.string.password_at_least_four_digits)
                return false
            } else {
                // The request goes out only if etNewPassword holds a new password.
                if (inputNewPassword.isNullOrEmpty()) {
                    tilNewPassword.error = getString(R.string.password_did_not_match)
                    return false
                } else {
                    tilOldPassword.error = null
                    tilNewPassword.error = null
                }
            }
        }

        // Sends the validated values, with null for every blank field and null for the last two
        // arguments; the reply arrives as REQUEST_TYPE_THREE in consumeResponse.
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")!!
        viewModel.sendProfileUpdateRequest(fcmToken!!, imeiNo!!, sessionKey!!, userId,
            inputName, inputEmail, inputPhoneNo, inputNewPassword, inputOldPassword,
            null, null)
        return true
    }

    /**
     * A null URL, or one containing "default" in any case, keeps the image already shown and shows
     * no spinner; for example, ".../Default_avatar.png" is skipped. applicationContext ties the
     * Glide request to the app rather than to this activity's lifecycle.
     */
    private fun loadImage(imageUrl: String?) {
        Log.d("ImageLoadTest", "ImageURl: ${imageUrl}")
        imageUrl?.let {
            if (!it.contains("default", true)) {
                progressBarProfileImage.visibility = View.VISIBLE
                val requestOptions = RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                Glide.with(applicationContext)
                    .load(it)
                    .apply(requestOptions)
                    .apply(
                            RequestOptions.placeholderOf(R.drawable.ic_user_profile_image_large)
                            .error(R.drawable.ic_user_profile_image_large)
                    )
                    .listener(object : RequestListener<Drawable?> {
                        // Hides the spinner and returns false so Glide still shows the error
                        // drawable itself.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBarProfileImage.visibility = View.GONE
                            return false
                        }

                        // Returns false so Glide still places the loaded drawable into
                        // ivProfileImage.
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBarProfileImage.visibility = View.GONE
                            return false
                        }
                    })
                    .into(ivProfileImage)
            }
        }
    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }

    /**
     * The chooser opens directly only when all three permissions are already granted; if even one
     * is missing, Dexter requests them.
     */
    private fun askCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this, picturePermissions[0]) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, picturePermissions[1]) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, picturePermissions[2]) == PackageManager.PERMISSION_GRANTED
        ) {
            showIntentChooserDialog()
        } else {
            requestPermission()
        }
    }

    /**
     * Dexter reports once the system prompt is answered. If all permissions are granted, the
     * chooser opens. Permanent denial is checked separately and opens the settings dialog.
     * onSameThread delivers the callbacks on the calling thread.
     */
    private fun requestPermission() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        showIntentChooserDialog()
                        Log.d("PermissionTest", "PermissionTesting  onPermissionGranted")
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest?>?,
                    token: PermissionToken
                ) {
                    Log.d("PermissionTest", "PermissionTesting  onPermissionRationaleShouldBeShown")
                    // Continues without showing a rationale, so the system prompt appears again.
                    token.continuePermissionRequest()
                }
            })
            .onSameThread()
            .check()
    }

    /**
     * Any choice other than "CAMERA", including null, opens the gallery.
     */
    fun showIntentChooserDialog() {
        chooseHowToTakeImage(this, object : IntentChooserInterface {
            override fun onChoose(intentType: String?) {
                if (intentType.equals("CAMERA")) {
                    openCamera()
                } else {
                    openGallery()
                }
            }
        })
    }

    /**
     * The custom layout must contain the galleryIntent and cameraIntent image views. Each click
     * reports its source and then dismisses the dialog, and Cancel only dismisses it.
     */
    private fun chooseHowToTakeImage(context: Context, intentChooserInterface: IntentChooserInterface) {
        val dialog =
            MaterialDialog(this).show {
                customView(R.layout.chooser_intent_layout)
                title(R.string.choose_image)
                negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }
            }
        val customView: View = dialog.getCustomView()
        val galleryImageIntent = customView.findViewById<ImageView>(R.id.galleryIntent)
        val cameraImageIntent = customView.findViewById<ImageView>(R.id.cameraIntent)
        galleryImageIntent.setOnClickListener {
            intentChooserInterface.onChoose("GALLERY")
            dialog.dismiss()
        }
        cameraImageIntent.setOnClickListener {
            intentChooserInterface.onChoose("CAMERA")
            dialog.dismiss()
        }
    }

    /**
     * Callback that receives the chosen source as "CAMERA" or "GALLERY".
     */
    interface IntentChooserInterface {
        fun onChoose(intentType: String?)
    }

    /**
     * Both buttons cancel the dialog, and only the positive button goes on to open the app
     * settings.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
        builder.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's details page in system settings, identified by its package name.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, CAMERA_PERMISSION_SETTING_REQUEST_CODE)
    }

    /**
     * Nothing happens if no app can handle the capture intent or if ImageUtils fails to create the
     * file with an IOException.
     */
    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            val photoFile: File? = try {
                myImage = ImageUtils.createImageFile(this)
                myImage.imageFile
            } catch (ex: IOException) {
                // Error occurred while creating the File
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                Log.d("ImageCapturingTest", "${applicationContext.packageName}.com.jalvozo.home.Fileprovider")
                // The authority string must match the one the FileProvider is registered under, or
                // getUriForFile throws IllegalArgumentException.
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                        "${applicationContext.packageName}.com.jalvozo.home.utils.GenericFileProvider",
                    it
                )
                // Grants read and write access on the content URI to every activity that can
                // handle the capture intent, so whichever camera app the user picks can write the
                // photo.
                val resInfoList = packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // With EXTRA_OUTPUT, the full image is written into the file, so the camera branch
                // of onActivityResult reads myImage and not the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_ACTION_REQUEST_CODE)
            }
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_ACTION_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick arrives without RESULT_OK and is ignored.
        if (requestCode == CAMERA_ACTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (myImage.imageFile != null) {
                Log.d("ImageCapturingTest", "1 ImagePath: ${myImage.currentImagePath}")
                // compressToFile returns a separate, smaller file, and that file is the one
                // uploaded.
                val compressedImageFile = Compressor(this).compressToFile(myImage.imageFile)
                updateProfileImage(compressedImageFile)
            }
        } else if (requestCode == GALLERY_ACTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val contentURI = data.data
                // Throws if the result has no URI. A URI that cannot be resolved to a file path
                // (a photo that cannot be read) gets a message instead of an upload.
                val imagePath = RealPathUtil.getRealPath(this, contentURI!!)
                    ?: return notifyShortMessage(getString(R.string.something_went_wrong))
                val file = File(imagePath)
                Log.d("ImageCapturingTest", "2 ImagePath: $imagePath")
                // The gallery image is compressed into a new file before upload, just as in the
                // camera branch.
                val fileCompressed = Compressor(this).compressToFile(file)
                updateProfileImage(fileCompressed)
            }
        }
    }
}
