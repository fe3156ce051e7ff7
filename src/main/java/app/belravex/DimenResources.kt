package app.belravex

import belravex.R

/** Dimension ids of the live graph and the message view. */
object DimenResources {
    @JvmField val traceStrokeWidth = R.dimen.live_graph_trace_stroke
    @JvmField val labelTextSize = R.dimen.live_graph_label_text
    @JvmField val messageTextSize = R.dimen.message_text_size
}
