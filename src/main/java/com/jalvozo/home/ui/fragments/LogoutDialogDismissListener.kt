/*
 * Click listener that just dismisses the MaterialDialog it was built with; the logout dialog uses
 * it for its left button.
 */
package com.jalvozo.home.ui.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

internal class LogoutDialogDismissListener(private val dialog: MaterialDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
