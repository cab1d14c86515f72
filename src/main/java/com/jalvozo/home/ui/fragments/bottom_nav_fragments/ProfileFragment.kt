/*
 * Shows the profile screen in the bottom navigation by inflating a fixed layout. When the fragment
 * is created it also recolours the hosting activity's status bar, and it reads two optional
 * strings from the arguments bundle that newInstance builds.
 */
package com.jalvozo.home.ui.fragments.bottom_nav_fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jalvozo.home.R

/**
 * Bundle keys that newInstance writes and onCreate reads back, so the two must stay in step.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProfileFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeStatusBarColor()
        // Arguments are null when the fragment is built with its bare constructor rather than
        // newInstance, and both params then stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_profile_layout, container, false)
        return view
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS is required, since statusBarColor has no effect while that
     * flag is set. The change applies to the whole activity window, so it stays after this
     * fragment is replaced.
     */
    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(),R.color.primary_color)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProfileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
