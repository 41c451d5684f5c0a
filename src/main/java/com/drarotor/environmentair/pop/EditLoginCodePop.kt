/*
 * Shows a centered popup with a blurred background and a text field, passes the entered text to
 * the caller's listener when OK is tapped, and tells a separate listener when dismiss() is called.
 */
package com.drarotor.environmentair.pop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import com.drarotor.environmentair.R
import razerdp.basepopup.BasePopupWindow

class EditLoginCodePop(context: Context) : BasePopupWindow(context) {

    /**
     * Both views are looked up in the content view, so the layout given by onCreateContentView
     * must contain these ids.
     */
    private val edLoginCode: EditText = contentView.findViewById(R.id.edLoginCode)
    private val btn_ok: TextView = contentView.findViewById(R.id.btn_ok)

    interface OnBtnClickListener {
        fun clickOk(loginCode: String)
    }

    interface OnDismissListener {
        fun onDismiss()
    }
    var listener: OnBtnClickListener? = null
    var disListener: OnDismissListener? = null

    init {
        setBlurBackgroundEnable(true)
        setPopupGravity(Gravity.CENTER)

        btn_ok.setOnClickListener {
            // The text is passed as typed, even when empty, and the popup stays open, so closing
            // it is up to the listener.
            listener?.clickOk(edLoginCode.text.toString())
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultAlphaAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultAlphaAnimation(false)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_editlogincode)
    }

    /**
     * Returns this so the call can be chained before showing the popup.
     */
    fun changeOkBtnText(str: String): EditLoginCodePop {
        this.btn_ok.setText(str)
        return this
    }

    override fun dismiss() {
        super.dismiss()
        // The dismiss listener runs only after the base class has started dismissing.
        disListener?.onDismiss()
    }
}
