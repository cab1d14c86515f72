/*
 * Serves as the parent Activity, giving subclasses locale-wrapped resources, status bar and
 * back-toolbar setup, toasts, Glide image loading, input checks, a connectivity watcher and intent
 * helpers. registerNetworkChangeListener registers an inner receiver for Wi-Fi and connectivity
 * broadcasts. Each broadcast recomputes isOnline and passes the result to whatever listener
 * setNetworkChangeListener stored. unregisterNetworkChangeListener removes the receiver again. A
 * single Snackbar is built lazily for the offline notice and reused after that.
 */
package com.jalvozo.root

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.jalvozo.root.utils.LocaleHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar

/****************************************************************
 * Root of all Activity
 * access point for all Activity
 * Functions that will be available in AppActivity will go here
 ****************************************************************/
open class BaseActivity : AppCompatActivity() {

    /**
     * Created by each registerNetworkChangeListener call; unregisterNetworkChangeListener releases
     * the instance held here.
     */
    private var mOnlineCheckerBroadcastReceiver: OnlineCheckerBroadcastReceiver? = null

    /**
     * While null, connectivity broadcasts are still received but reported to no one.
     */
    private var networkChangeListener: NetworkChangeListener? = null

    private var snackbar: Snackbar? = null


    /**
     * Every resource lookup in this Activity goes through the context that LocaleHelper.onAttach
     * returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * Assigning systemUiVisibility replaces all flags on the decor view, so any flag set earlier
     * is cleared; the light-status-bar flag makes the status bar icons dark.
     */
    open fun initStatusBar() {
        // Force IconStatusBar- not fully compatible different API levels
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations, under the status
     * bar.
     */
    open fun initSplashScreenStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    /**
     * Makes the layout's toolbar (id toolbar) the action bar, with the back arrow that
     * onOptionsItemSelected answers. The title is the layout's own toolBarTitle view, so the action
     * bar's title stays empty.
     */
    fun initBackToolBar() {
        // The layout must contain R.id.toolbar; a missing view fails on this non-null assignment.
        val toolBar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        toolBar.setNavigationIcon(R.drawable.ic_back_arrow_black)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("ClickTest", "Test3")
        // The home item ends this Activity; every item, home included, still goes on to the
        // superclass.
        if (item.itemId == android.R.id.home) { // action bar home icon clicked
            Log.d("ClickTest", "Test4")
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Glide.with(this) ties the load to this Activity's lifecycle; the bitmap is already in
     * memory, so disk caching is off.
     */
    fun loadImage(bitmap: Bitmap, view: AppCompatImageView) {
        val options =
                RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .priority(Priority.HIGH)
        Glide
                .with(this)
                .load(bitmap)
                .apply(options)
                .into(view)
    }

    fun notifyLongMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun notifyShortMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun isNumeric(text: String): Boolean {
        try {
            text.toDouble()
        } catch (e: NumberFormatException) {
            return false
        }
        return true
    }

    /**
     * Only the length is checked: "123456" and "abcdef" pass, and "12345" fails.
     */
    fun isNumValid(text: String): Boolean {
        return text.length > 5
    }

    fun hideKeyBoard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val v = this.currentFocus
        if (v != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    fun registerNetworkChangeListener() {
        val intentFilter = IntentFilter()

        // Both Wi-Fi state broadcasts and the general connectivity broadcast trigger the same
        // recheck.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        mOnlineCheckerBroadcastReceiver = OnlineCheckerBroadcastReceiver()
        registerReceiver(
                mOnlineCheckerBroadcastReceiver,
                intentFilter
        )
    }

    /**
     * Does nothing if registerNetworkChangeListener was never called.
     */
    fun unregisterNetworkChangeListener() {
        mOnlineCheckerBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
    }

    open fun setNetworkChangeListener(networkChangeListener: NetworkChangeListener?) {
        this.networkChangeListener = networkChangeListener
    }

    inner class OnlineCheckerBroadcastReceiver :
            BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent's content is ignored; the state is recomputed from ConnectivityManager on
            // every broadcast.
            if (isOnline()) {
                networkChangeListener?.onChange(true)
            } else {
                networkChangeListener?.onChange(false)
            }
        }
    }

    fun isOnline(): Boolean {
        val connMgr = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23 only an active network with Wi-Fi or cellular transport counts, so an
        // Ethernet-only network, for example, gives false; older versions use
        // NetworkInfo.isConnected.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val network: Network = connMgr.activeNetwork ?: return false
            val actNw: NetworkCapabilities = connMgr.getNetworkCapabilities(network) ?: return false

            when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }

        } else {
            val nwInfo = connMgr.activeNetworkInfo ?: return false
            nwInfo.isConnected
        }
    }


    fun hideSnackBarWhenNetAvailable() {
        // Dismissing keeps the instance, so the next offline notice reuses it.
        if (snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
        }
    }

    fun showSnackBarWhenNetworkNotAvailable(parentLayout: View) {

        // Later calls reshow the first Snackbar, which stays attached to the parentLayout passed
        // when it was built.
        snackbar?.let {
            if (!it.isShown) {
                it.show()
            }
        } ?: run {
            // Indefinite length keeps it visible until hideSnackBarWhenNetAvailable dismisses it;
            // its action opens the system Settings screen.
            snackbar = Snackbar
                    .make(
                            parentLayout,
                            getString(R.string.internet_not_available),
                            Snackbar.LENGTH_INDEFINITE
                    )
                    .setBackgroundTint(ContextCompat.getColor(applicationContext, R.color.white))
                    .setTextColor(ContextCompat.getColor(applicationContext, R.color.black))
                    .setAction(getString(R.string.settings), object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(Settings.ACTION_SETTINGS)
                            startActivity(intent)
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(applicationContext, R.color.primary_color))
            snackbar?.show()
        }
    }

    interface NetworkChangeListener {
        fun onChange(isOnline: Boolean)
    }


    protected fun openBrowser(webSiteUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webSiteUrl))
        val title = "Choose Your Browser"
        val chooser = Intent.createChooser(intent, title)
        // The chooser is started only if some app can view the URL; otherwise the call does
        // nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(chooser)
        }
    }

    protected fun showDialer(contactNo: String) {
        val intentUri = Uri.parse("tel:" + contactNo)
        // ACTION_DIAL only pre-fills the dialer, so no call permission is involved; if no dialer
        // app exists, a short toast is shown.
        val dialerIntent = Intent(Intent.ACTION_DIAL, intentUri)
        try {
            startActivity(dialerIntent)
        } catch (e: ActivityNotFoundException) {
            notifyShortMessage("Error happened.")
        }
    }

    protected fun handleEmailDispatchEvent(addresses: Array<String>, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Addresses are joined with commas into one mailto URI; an empty array leaves only the
        // scheme, and nothing starts if no app resolves the intent.
        intent.setData(Uri.parse("mailto:"+ addresses.joinToString(separator = ","))) // only email apps should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
