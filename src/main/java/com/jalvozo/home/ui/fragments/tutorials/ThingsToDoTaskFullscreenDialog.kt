/*
 * Shows a full-screen tutorial dialog with a fixed list of task shortcuts, then hands control back
 * to the host on a tap. onCreate applies the dialog theme, onCreateView inflates the layout, fills
 * the list and wires the taps, and onStart stretches the window to the whole screen. Taps on the
 * green button, the parent layout, either card or any list row all take one path: dismiss the
 * dialog, then call onNextClick on the listener if setButtonClickListener supplied one.
 */
package com.jalvozo.home.ui.fragments.tutorials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.adapters.ThingsToDoTasksAdapter
import com.jalvozo.root.local_storage.Task
import com.jalvozo.root.utils.GreenButtonViewSmallText

class ThingsToDoTaskFullscreenDialog : DialogFragment() {
    private lateinit var rvThingsToDoTasks: RecyclerView
    private lateinit var rlParentLayout: RelativeLayout
    private lateinit var cvTopView: CardView
    private lateinit var cvBottomView: CardView
    /**
     * Every handler checks isInitialized before using this field, because reading an unassigned
     * lateinit property throws rather than yielding null.
     */
    private lateinit var buttonCLickListener: ButtonCLickListener

    /**
     * Optional: a dialog the system restores (after a rotation, say) has no listener, and a tap
     * then only closes it.
     */
    fun setButtonClickListener(buttonCLickListener: ButtonCLickListener){
        this.buttonCLickListener = buttonCLickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style must be set here, before the framework builds the dialog, or the dialog keeps
        // its default theme.
        setStyle(STYLE_NORMAL, R.style.TutorialFullScreenDialog)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment places the returned view into the
        // dialog itself.
        var root = inflater.inflate(R.layout.dialog_things_to_do_layout, container, false)
        rvThingsToDoTasks = root.findViewById(R.id.rvThingsToDoTasks)
        setThingsToDoTasksAdapter()
        val greenButtonView = root.findViewById<View>(R.id.greenButtonView) as GreenButtonViewSmallText
        greenButtonView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The dialog is dismissed before the host hears of it, so onNextClick runs with
                // this dialog already closing; the safe call covers a fragment with no dialog.
                dialog?.dismiss()
                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })
        rlParentLayout = root.findViewById<RelativeLayout>(R.id.rlParentLayout)
        cvTopView = root.findViewById<CardView>(R.id.cvTopView)
        cvBottomView = root.findViewById<CardView>(R.id.cvBottomView)
        // A tap on the parent layout's own area is handled exactly like a tap on the green button.
        rlParentLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog?.dismiss()
                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })
        cvTopView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog?.dismiss()
                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })
        cvBottomView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog?.dismiss()
                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })
        return root
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, so its window exists here, and the MATCH_PARENT size set
        // afterwards is applied each time the fragment starts.
        if (dialog != null) {
            //NOTE: This is to ensure that dialog expands full screen
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }


    private fun setThingsToDoTasksAdapter() {
        val thingsToDoTasksAdapter: ThingsToDoTasksAdapter =
            ThingsToDoTasksAdapter(getTaskList())
        rvThingsToDoTasks.layoutManager = LinearLayoutManager(rvThingsToDoTasks.context)
        rvThingsToDoTasks.setItemAnimator(DefaultItemAnimator())
        rvThingsToDoTasks.adapter = thingsToDoTasksAdapter
        rvThingsToDoTasks.isNestedScrollingEnabled = false
        // Position and task are ignored, so selecting any row does the same as the green button.
        thingsToDoTasksAdapter.setOnItemClickListener(object : ThingsToDoTasksAdapter.ItemSelectionListener{
            override fun onSelection(position: Int, task: Task) {
                dialog?.dismiss()
                if(::buttonCLickListener.isInitialized){
                    buttonCLickListener.onNextClick()
                }
            }
        })
    }


    /**
     * Builds a new list on each call with four entries in this order: training center, passport
     * office, agency selection, then the all-steps entry. getString needs the fragment attached,
     * which holds during onCreateView.
     */
    private fun getTaskList(): MutableList<Task> {
        var taskList: MutableList<Task> = mutableListOf()
        taskList.add(
            Task(
                2, getString(R.string.task_item_training_center),
                "/home/fav_training_center?",
                R.drawable.ic_task_training_centres, null, 0
            )
        )
        taskList.add(
            Task(
                3, getString(R.string.task_item_passport_office),
                "/home/fav_passport_office?",
                R.drawable.ic_task_passport_office, null, 0
            )
        )
        taskList.add(
            Task(4, getString(R.string.task_item_select_an_agency),
                "/recruitment/list1?", R.drawable.ic_task_agencies,
                null, 0
            )
        )
        taskList.add(Task(0, getString(R.string.task_item_all_steps), "", R.drawable.ic_task_all_steps, null, 0))
        return taskList
    }

    /**
     * This dialog calls only onNextClick, once per dismissing tap and after the dismiss.
     */
    public interface ButtonCLickListener{
        fun onNextClick()
        fun onBackClick()
    }
}
