/*
 * A stateless dialog callback whose confirm action only dismisses the dialog passed to it.
 */
package com.alroza.xinfeng.ui.vip

import com.alroza.xinfeng.common.widgets.MessageDialog
import com.alroza.xinfeng.common.widgets.MessageDialog.Callback2

/**
 * As an object it is one shared instance, so any number of dialogs can be given it as their
 * callback.
 */
internal object DismissClickListener : Callback2 {
    override fun onConfirm(dialog: MessageDialog) {
        dialog.dismiss()
    }
}
