package app.belravex

import belravex.R

/** Array ids of the SDK. */
object ArrayRes {
    @JvmField val mtFilterOptions = R.array.mt_filter_options
}
