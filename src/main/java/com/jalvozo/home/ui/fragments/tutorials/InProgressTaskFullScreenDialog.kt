/*
 * Shows a full-screen tutorial overlay about an in-progress task. Tapping the button, the parent
 * layout, the top card or the bottom card dismisses the dialog. It then calls onNextClick, but
 * only if a listener was set beforehand. The style is applied in onCreate, and the full-screen
 * size is set in onStart.
 */
package com.jalvozo.home.ui.fragments.tutorials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.jalvozo.home.R
import com.jalvozo.root.utils.GreenButtonViewSmallText

class InProgressTaskFullScreenDialog : DialogFragment() {
    private lateinit var rlParentLayout: RelativeLayout
    private lateinit var cvTopView: CardView
    private lateinit var cvBottomView: CardView
    /**
     * Set only through setButtonClickListener. The isInitialized checks let taps simply close the
     * dialog when no listener was given.
     */
    private lateinit var buttonCLickListener: ButtonCLickListener

    /**
     * Call this after constructing the dialog and before the user can tap. A dialog recreated by
     * the system has no listener until it is set again.
     */
    fun setButtonClickListener(listener: ButtonCLickListener) {
        buttonCLickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, so it must stay in onCreate.
        setStyle(
            STYLE_NORMAL,
            R.style.TutorialFullScreenDialog
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v= inflater.inflate(R.layout.dialog_task_in_progress_layout, container, false)

        val btnNext = v.findViewById<GreenButtonViewSmallText>(R.id.greenButtonView)

        // The dialog closes before onNextClick runs.
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }

                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })

        // The parent layout and both cards close the dialog the same way as the button, so a tap
        // anywhere on the overlay advances it.
        rlParentLayout = v.findViewById(R.id.rlParentLayout)
        cvTopView = v.findViewById(R.id.cvTopView)
        cvBottomView = v.findViewById(R.id.cvBottomView)

        rlParentLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }

                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })

        cvTopView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }

                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })

        cvBottomView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }

                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })

        return v
    }




    override fun onStart() {
        super.onStart()
        // The dialog is available from onStart onward. Setting the window to MATCH_PARENT in both
        // directions makes the overlay fill the screen instead of wrapping its content.
        if (dialog != null) {
            dialog!!.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    interface ButtonCLickListener {
        fun onNextClick()
        fun onBackClick()
    }
}
