/*
 * Bottom sheet that lists the host HomeActivity's tasks except the first, and hands a tapped task
 * back to that activity. setupDialog inflates the layout, sizes the sheet, wires the cross control
 * and then builds the list. The sheet copies allTasksList when the adapter is built, so it shows
 * the tasks as they were when the dialog was set up. Tapping the cross calls onDone on the
 * optional listener and then dismisses. Dragging the sheet fully away also dismisses it, but
 * without that callback.
 */
package com.jalvozo.home.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.home.HomeActivity
import com.jalvozo.home.ui.adapters.ThingsToDoTasksAdapter
import com.jalvozo.root.local_storage.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AllStepsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private lateinit var mAdapter: ThingsToDoTasksAdapter
    /**
     * This is optional. When it is null, the cross still dismisses the dialog and only the
     * callback is skipped.
     */
    private var onDialogButtonClickListener: OnDialogButtonClickListener? = null

    /**
     * Both views are assigned in setupDialog, so reading either one before then throws.
     */
    lateinit var llCross: LinearLayoutCompat
    lateinit var rvAllStepsList: RecyclerView

    fun setDialogButtonClickListener(onDialogButtonClickListener: OnDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener
    }

    companion object {
        fun newInstance(): AllStepsBottomSheetDialogFragment {
            return AllStepsBottomSheetDialogFragment()
        }
    }

    //BottomSheetDialogFragment  style
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ProfileBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val view = View.inflate(
            activity, R.layout.bottom_sheet_all_steps_dialog, null
        )

        // This must come before initBottomSheetBehaviour. The view only gets its parent, whose
        // layout params carry the BottomSheetBehavior, once it is the dialog's content.
        dialog.setContentView(view)

        initBottomSheetBehaviour(view)

        llCross = view.findViewById(R.id.llCross)
        rvAllStepsList = view.findViewById(R.id.rvAllStepsList)

        llCross.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                onDialogButtonClickListener?.onDone()

                dialog.dismiss()
            }
        })

        // Runs after rvAllStepsList is looked up, because setAdapter configures it.
        setAdapter()

    }

    private fun setAdapter() {
        mAdapter = ThingsToDoTasksAdapter(getAllStepsList())

        rvAllStepsList.layoutManager = LinearLayoutManager(rvAllStepsList.context)
        rvAllStepsList.itemAnimator = DefaultItemAnimator()
        rvAllStepsList.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : ThingsToDoTasksAdapter.ItemSelectionListener {
            // The position is ignored and only the task goes to the host. The host must be a
            // HomeActivity, or the cast throws ClassCastException.
            override fun onSelection(position: Int, task: Task) {
                (activity as HomeActivity).getAllInProgressTasks(task)
            }
        })
    }

    // All tasks except the first one
    private fun getAllStepsList(): List<Task> {
        // For example, with four tasks, indices 1 to 3 are copied and give three rows. A list that
        // is empty or has one task gives an empty sheet.
        val list = arrayListOf<Task>()
        (activity as HomeActivity).allTasksList.forEachIndexed { index, task ->
            if (index != 0) {
                list.add(task)
            }
        }
        return list
    }

    interface OnDialogButtonClickListener {
        fun onCancel()
        fun onDone()
    }

    private fun initBottomSheetBehaviour(view: View) {
        val mBottomSheetBehavior = ((view.parent as View).layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
        // The peek height is 84.3 percent of the screen height. On a screen 2000 px tall, 2000 ×
        // 0.843 = 1686 px after toInt truncates.
        mBottomSheetBehavior.peekHeight =
            (activity!!.resources.displayMetrics.heightPixels.toDouble() * 0.843).toInt()

        if (mBottomSheetBehavior != null && mBottomSheetBehavior is BottomSheetBehavior<*>) {
            mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    /**
     * This property is set when the fragment is constructed, so it already exists when setupDialog
     * registers it, even though it is declared further down.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // This value only feeds the debug log. It stays empty for any state not listed
                // below, such as half-expanded.
                var bottomSheetBehaviorState = ""
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> bottomSheetBehaviorState = "COLLAPSED"

                    BottomSheetBehavior.STATE_DRAGGING -> bottomSheetBehaviorState = "DRAGGING"

                    BottomSheetBehavior.STATE_EXPANDED -> bottomSheetBehaviorState = "EXPANDED"

                    // Dragging the sheet to hidden closes the fragment without calling onDone.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        bottomSheetBehaviorState = "HIDDEN"
                        dismiss()
                    }

                    BottomSheetBehavior.STATE_SETTLING -> bottomSheetBehaviorState = "SETTLING"
                }
                Log.d(
                    "BottomSheetTest",
                    "state $bottomSheetBehaviorState"
                )
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }
}
