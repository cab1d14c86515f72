/*
 * Shows a confirmation bottom sheet whose title, body and two button labels come from the fragment
 * arguments filled by newInstance. setupDialog inflates the layout and makes it the dialog
 * content. It then hooks a callback that dismisses the sheet once it is dragged to hidden, and
 * copies the four strings into text views. Either button first notifies the optional
 * OnDialogButtonClickListener, set through setDialogButtonClickListener, and then dismisses the
 * dialog. Creating the fragment any other way leaves the argument strings missing, so setupDialog
 * fails on its casts.
 */
package com.jalvozo.root.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.jalvozo.root.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CommonBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * These four are filled only in setupDialog from the arguments, and reading any of them before
     * then throws.
     */
    private lateinit var title: String
    private lateinit var bodyMessage: String
    private lateinit var positiveText: String
    private lateinit var negativeText: String
    /**
     * Stays null until setDialogButtonClickListener runs, and until then the buttons only dismiss.
     */
    private var onDialogButtonClickListener: OnDialogButtonClickListener? = null

    /**
     * The BottomSheetBehavior's callback for state changed/slide events.
     * Dismisses the dialog once the user drags the bottom sheet down until it is hidden, see more
     * [BottomSheetBehavior.BottomSheetCallback]
     */
    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            // Only the hidden state dismisses, so dragging to any other state leaves the dialog
            // open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(view: View, v: Float) {}
    }

    fun setDialogButtonClickListener(onDialogButtonClickListener: OnDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run here, before the dialog is built, for the sheet theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView =
            View.inflate(activity, R.layout.bottom_sheet_dialog_layout, null).apply {
                // Content is set before initBottomSheetBehaviour because that method reads this
                // view's parent, which exists only once the view is attached.
                dialog.setContentView(this)
                initBottomSheetBehaviour(this)
                // The cast throws when the argument is absent, so every key written in newInstance
                // is required.
                title = arguments?.getString(EXTRAS_ON_TITLE) as String
                bodyMessage = arguments?.getString(EXTRAS_BODY_MESSAGE) as String
                positiveText = arguments?.getString(EXTRAS_POSITIVE_TEXT) as String
                negativeText = arguments?.getString(EXTRAS_NEGATIVE_TEXT) as String

                // Inside apply these lookups search the inflated layout, not the fragment.
                val tvTitle: AppCompatTextView = findViewById(R.id.tvTitle)
                val tvBodyMessage: AppCompatTextView = findViewById(R.id.tvBodyMessage)
                val tvDone: AppCompatTextView = findViewById(R.id.tvDone)
                val tvCancel: AppCompatTextView = findViewById(R.id.tvCancel)

                tvTitle.text = title
                tvBodyMessage.text = bodyMessage
                tvDone.text = positiveText
                tvCancel.text = negativeText

                tvDone.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The listener runs before dismissal, so it is called while the dialog is
                        // still showing.
                        onDialogButtonClickListener?.onDone()
                        dialog.dismiss()
                    }
                })

                tvCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        onDialogButtonClickListener?.onCancel()
                        dialog.dismiss()
                    }
                })
            }
    }

    /**
     * Expects the content's parent to carry CoordinatorLayout params, otherwise the casts throw. A
     * missing or different behavior just skips registering the callback.
     */
    private fun initBottomSheetBehaviour(contentView: View) {

        // Set the bottomSheet BottomSheetBehavior.BottomSheetCallback for callback:
        val layoutParams =
            (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }


    interface OnDialogButtonClickListener {
        fun onDone()
        fun onCancel()
    }

    companion object {

        /**
         * These keys are shared by newInstance and setupDialog, so renaming one side alone breaks
         * the lookup.
         */
        private const val EXTRAS_ON_TITLE = "TITLE"
        private const val EXTRAS_BODY_MESSAGE = "BODY_MESSAGE"
        private const val EXTRAS_POSITIVE_TEXT = "POSITIVE_TEXT"
        private const val EXTRAS_NEGATIVE_TEXT = "NEGATIVE_TEXT"


        /**
         * Creates the dialog with the given texts stored in its arguments.
         */
        fun newInstance(title: String, bodyMessage: String, positiveText: String, negativeText:String):CommonBottomSheetDialogFragment{
            return CommonBottomSheetDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(EXTRAS_ON_TITLE, title)
                bundle.putString(EXTRAS_BODY_MESSAGE, bodyMessage)
                bundle.putString(EXTRAS_POSITIVE_TEXT, positiveText)
                bundle.putString(EXTRAS_NEGATIVE_TEXT, negativeText)
                arguments = bundle
            }
        }
    }
}
