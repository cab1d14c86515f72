/*
 * Hosts the home screen. It inflates the layout, records a first bulletin for new users, and
 * connects the bottom navigation bar to the navigation host so the tabs switch destinations.
 * initView must run after setContentView, because it looks up views and the NavHostFragment in
 * that layout.
 */
package com.jalvozo.home.ui.activities.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.local_storage.Task
import com.jalvozo.root.preference.AppPreference
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.reactivex.disposables.CompositeDisposable

class NewHomeActivity : BaseActivity() {

    /**
     * Becomes 1 when the activity opens for a new user; otherwise it stays 0.
     */
    private var initialCounterValue = 0

    private var viewModel: HomeViewModel? = null
    private var taskStatusNothing: String? = null
    var allTasksList: List<Task> = ArrayList()
    var inProgressTasksList: List<Task> = ArrayList()
    private var thingsToDoTasksList: List<Task> = ArrayList()
    private var completedTasksList: List<Task> = ArrayList()
    private val compositeDisposable = CompositeDisposable()
    private val appDatabase by lazy { AppDatabase(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_new)

        initView()
    }

    private fun initView() {
        initStatusBar()

        // Only a true IS_NEW_USER extra sets the stored new-bulletin count to 1. A missing or
        // false extra leaves the preference untouched.
        if(intent.hasExtra(IS_NEW_USER) && intent.getBooleanExtra(IS_NEW_USER, false)) {
            AppPreference.setInteger("NUMBER_OF_NEW_BULLETINS", 1)
            initialCounterValue = 1
        }

        initNavFragmentContainerView()

    }

    /**
     * The cast throws if R.id.nav_host_fragment is absent from the layout or holds another
     * fragment type.
     */
    private fun initNavFragmentContainerView() {
        // Find the NavHostFragment
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Get the NavController from the NavHostFragment
        val navController = navHostFragment.navController
        // Connect the BottomNavigationView with the NavController
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottomNavigationView),
            navController
        )
    }

    companion object{
        const val IS_NEW_USER = "IS_NEW_USER"
        /**
         * The intent carries no extras; callers add IS_NEW_USER themselves to trigger the new-user
         * setup in initView.
         */
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, NewHomeActivity::class.java)
        }
    }


}
