package com.bralefen.pk.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.ixvavan.kuaiya.R

/**
 * Before applying to a link the user picks how to take part: the modes that the H5 page offers
 * (argument "data", a PreviewLiveH5Bean) with the current one marked. skipRelease keeps a host's
 * running camera when the dialog closes.
 */
class PreviewLiveDialog : DialogFragment() {

    private var listener: OnVirtualLiveSelectListener? = null
    var skipRelease = false
        private set

    fun setListener(listener: OnVirtualLiveSelectListener?) {
        this.listener = listener
    }

    fun setSkipRelease(skip: Boolean) {
        skipRelease = skip
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val data: PreviewLiveH5Bean? = arguments?.getParcelable("data")
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        root.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.setText(R.string.link_mode_choose_watch)
        root.addView(title)
        for (mode in LinkModes.offered(data?.modeList, data?.disabled)) {
            val button = Button(context)
            var label = LinkModes.label(context, mode)
            if (mode == "ar") {
                listener?.getCurrentImageName()?.let { label = "$label · $it" }
            }
            button.text = label
            button.isSelected = mode == data?.mode
            button.setOnClickListener {
                listener?.onSelected(LinkModes.index(mode))
                dismissAllowingStateLoss()
            }
            root.addView(button)
        }
        val dialog = Dialog(context)
        dialog.setContentView(root)
        return dialog
    }
}
