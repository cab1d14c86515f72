/*
 * Maps a Task to the drawable resource shown as its icon, keyed only by taskID; ids 0 through 12
 * each have a drawable, and any other id yields null.
 */
package com.jalvozo.home.utils

import com.jalvozo.home.R
import com.jalvozo.root.local_storage.Task

object TaskIconUtils {

    /**
     * The result is nullable, so callers must handle a missing icon: taskID 13 or -1, for example,
     * returns null.
     */
    fun getTaskIcon(task: Task): Int?{
        when(task.taskID){
            0 -> return R.drawable.ic_task_all_steps
            1 -> return R.drawable.ic_task_application
            2 -> return R.drawable.ic_task_training_centres
            3 -> return R.drawable.ic_task_passport_office
            4 -> return R.drawable.ic_task_agencies
            5 -> return R.drawable.ic_task_medical_centres
            6 -> return R.drawable.ic_task_job_search
            7 -> return R.drawable.ic_task_fees_and_regulations
            8 -> return R.drawable.ic_task_money_transfer
            9 -> return R.drawable.ic_task_document_wallet
            10 -> return R.drawable.ic_task_demo_office
            11 -> return R.drawable.ic_task_destination_reporting
            12 -> return R.drawable.ic_embassy_2
            else -> return null
        }
    }
}
