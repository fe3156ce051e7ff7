/*
 * Re-exports the SDK's view ids from belravex.R, each as a public static field through @JvmField,
 * so Java binding code can write IdResources.actionBar. Each value is read from R once, when the
 * object is first loaded, and does not change after that. Each Kotlin name equals its R.id name,
 * so a search for either name finds both.
 */
package app.belravex

import belravex.R

/** View ids of the SDK's layouts, as the hand-kept binding classes name them. */
object IdResources {
    @JvmField val actionBar = R.id.actionBar
    @JvmField val actionButton = R.id.actionButton
    @JvmField val backButton = R.id.backButton
    @JvmField val bottomBar = R.id.bottomBar
    @JvmField val captionText = R.id.captionText
    @JvmField val centerSpinner = R.id.centerSpinner
    @JvmField val closeButton = R.id.closeButton
    @JvmField val contentLayout = R.id.contentLayout
    @JvmField val divider = R.id.divider
    @JvmField val firstButton = R.id.firstButton
    @JvmField val firstText = R.id.firstText
    @JvmField val footer = R.id.footer
    @JvmField val footerContainer = R.id.footerContainer
    @JvmField val footnoteText = R.id.footnoteText
    @JvmField val graphFrame = R.id.graphFrame
    @JvmField val graphLayout = R.id.graphLayout
    @JvmField val graphView = R.id.graphView
    @JvmField val headerImage = R.id.headerImage
    @JvmField val hiddenFirst = R.id.hiddenFirst
    @JvmField val hiddenSecond = R.id.hiddenSecond
    @JvmField val hiddenThird = R.id.hiddenThird
    @JvmField val hintText = R.id.hintText
    @JvmField val infoText = R.id.infoText
    @JvmField val leftSpinner = R.id.leftSpinner
    @JvmField val list = R.id.list
    @JvmField val liveGraph = R.id.liveGraph
    @JvmField val loaderDot = R.id.loaderDot
    @JvmField val loaderMeasurements = R.id.loaderMeasurements
    @JvmField val loadingProgress = R.id.loadingProgress
    @JvmField val logoImage = R.id.logoImage
    @JvmField val maxText = R.id.maxText
    @JvmField val menuButton = R.id.menuButton
    @JvmField val messageText = R.id.messageText
    @JvmField val minText = R.id.minText
    @JvmField val noteText = R.id.noteText
    @JvmField val progressBar = R.id.progressBar
    @JvmField val progressLayout = R.id.progressLayout
    @JvmField val rowContainer = R.id.rowContainer
    @JvmField val rowLayout = R.id.rowLayout
    @JvmField val secondButton = R.id.secondButton
    @JvmField val secondText = R.id.secondText
    @JvmField val secondaryButton = R.id.secondaryButton
    @JvmField val spinner = R.id.spinner
    @JvmField val spinnerLayout = R.id.spinnerLayout
    @JvmField val statusText = R.id.statusText
    @JvmField val titleText = R.id.titleText
    @JvmField val toolbar = R.id.toolbar
    /**
     * These two keep the tv prefix of their R names, unlike the other entries, so Java code must
     * use exactly these names.
     */
    @JvmField val tvSoftLeadOffs = R.id.tvSoftLeadOffs
    @JvmField val tvTonalInterference = R.id.tvTonalInterference
}
