package app.belravex

import belravex.R

/** Colour ids of the live graph and the message view. */
object ColorResources {
    @JvmField val graphBackground = R.color.live_graph_background
    @JvmField val graphTrace = R.color.live_graph_trace
    @JvmField val graphLabel = R.color.live_graph_label
    @JvmField val graphAlert = R.color.live_graph_alert
    @JvmField val messageText = R.color.message_text
}
