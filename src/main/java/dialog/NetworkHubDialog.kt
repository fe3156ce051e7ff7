package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.norvatra.clinics.doctor.R

/**
 * Tells a network-hub clinic that ECGs are not taken on this screen; its one button leaves for the
 * case list through the listener.
 */
class NetworkHubDialog(context: Context, private val listener: DiscardWarningListener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_network_hub)
        setCancelable(false)
        findViewById<TextView>(R.id.networkHubOkButton).setOnClickListener {
            dismiss()
            listener.onWarningBack()
        }
    }
}
