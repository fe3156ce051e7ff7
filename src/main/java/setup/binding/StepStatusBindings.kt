/*
 * Drives the troubleshooting screen's step indicator and panels through data binding adapters:
 * each adapter reads the current step and one or more step statuses, then sets a view's
 * background, animation, selection, enabled state, text or visibility. No state is kept between
 * calls, and every result is recomputed from the bound values each time the binding layer invokes
 * an adapter. The step image animates by the selected step's status, the bar and label adapters
 * mark progress, and the layout, header, description and button adapters decide which panel shows
 * and with what text. Several adapters return early without touching text, so a hidden view can
 * keep text from an earlier call.
 */
package setup.binding

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.norvatra.clinics.doctor.BuildConfig
import com.norvatra.clinics.doctor.R

object StepStatusBindings {

    /**
     * Chooses the step image's look from the selected step's status only; the other two statuses
     * are ignored for that call. Several attributes are listed and requireAll defaults to true, so
     * binding calls this only when all four are set on the view. IN_PROGRESS shows a spinning
     * progress drawable, failure and success statuses swap in a red or green drawable and fade it
     * in, and any other status leaves the view as it was, including any animation still running.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setStepProgressImage", "currentSelectedStep1Status", "currentSelectedStep2Status", "currentSelectedStep3Status"])
    fun setStepProgressImage(view: ImageView,
                             currentSelectedStep: TroubleShootingStep,
                             currentSelectedStep1Status: StepStatus,
                             currentSelectedStep2Status: StepStatus,
                             currentSelectedStep3Status: StepStatus) {
        // Only one inner when runs, so for example STEP2 with step 1 FAILED and step 2 IN_PROGRESS
        // gives the rotating progress image.
        when (currentSelectedStep) {
            TroubleShootingStep.STEP1 -> {
                when (currentSelectedStep1Status) {
                    StepStatus.IN_PROGRESS -> {
                        // Stops the previous animation first, so a rotation from an earlier
                        // IN_PROGRESS call does not keep running under the new one.
                        view.clearAnimation()
                        val rotateAnimation = AnimationUtils.loadAnimation(view.context, R.anim.anim_rotate)
                        val progressImage = ContextCompat.getDrawable(view.context, R.drawable.ic_progress_bar_green)
                        view.background = progressImage
                        view.startAnimation(rotateAnimation)
                    }
                    // ERRORED and FAILED share one red result here; the text adapters below are
                    // what tell them apart.
                    StepStatus.ERRORED, StepStatus.FAILED -> {
                        view.clearAnimation()
                        val fadeInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
                        // RESTART only matters if the loaded animation repeats, and then it
                        // replays from the start instead of reversing.
                        fadeInAnimation.repeatMode = Animation.RESTART
                        // The listener restores full view alpha as the fade begins; view alpha
                        // multiplies the animation's alpha, so leaving it at 0 would keep the view
                        // invisible for the whole fade.
                        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                view.alpha = 1.0f
                            }

                            override fun onAnimationEnd(animation: Animation?) {

                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                        // Hiding the view first keeps the new red drawable from showing at full
                        // opacity before the fade starts.
                        view.alpha = 0.0f
                        val failureDrawable = ContextCompat.getDrawable(view.context, R.drawable.status_failed_red)
                        view.background = failureDrawable
                        // The fade is posted to run 10 ms later on the main looper rather than
                        // started here, so for that short gap the view stays at alpha 0.
                        Handler(Looper.getMainLooper()).postDelayed({
                            view.startAnimation(fadeInAnimation)
                        }, 10)
                    }
                    // Success and TROUBLESHOOT_COMPLETED run the same hide-then-fade sequence as
                    // the failure branch, only with the green drawable.
                    StepStatus.SUCCESS, StepStatus.TROUBLESHOOT_COMPLETED-> {
                        view.clearAnimation()
                        val fadeInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
                        fadeInAnimation.repeatMode = Animation.RESTART
                        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                view.alpha = 1.0f
                            }

                            override fun onAnimationEnd(animation: Animation?) {

                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })

                        view.alpha = 0.0f
                        val successDrawable = ContextCompat.getDrawable(view.context, R.drawable.status_success_green)
                        view.background = successDrawable
                        Handler(Looper.getMainLooper()).postDelayed({
                            view.startAnimation(fadeInAnimation)
                        }, 10)
                    }
                    else -> Unit
                }
            }
            // Same IN_PROGRESS handling as STEP1, driven by the step 2 status.
            TroubleShootingStep.STEP2 -> {
                when (currentSelectedStep2Status) {
                    StepStatus.IN_PROGRESS -> {
                        view.clearAnimation()
                        val progressImage = ContextCompat.getDrawable(view.context, R.drawable.ic_progress_bar_green)
                        view.background = progressImage

                        val rotateAnimation = AnimationUtils.loadAnimation(view.context, R.anim.anim_rotate)
                        view.startAnimation(rotateAnimation)
                    }
                    // Same hidden, then delayed, red fade as in STEP1.
                    StepStatus.ERRORED, StepStatus.FAILED -> {
                        view.clearAnimation()
                        val fadeInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
                        fadeInAnimation.repeatMode = Animation.RESTART
                        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                view.alpha = 1.0f
                            }

                            override fun onAnimationEnd(animation: Animation?) {

                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                        view.alpha = 0.0f
                        val failureDrawable = ContextCompat.getDrawable(view.context, R.drawable.status_failed_red)
                        view.background = failureDrawable
                        Handler(Looper.getMainLooper()).postDelayed({
                            view.startAnimation(fadeInAnimation)
                        }, 10)
                    }
                    // Green counterpart of the delayed fade for step 2.
                    StepStatus.SUCCESS, StepStatus.TROUBLESHOOT_COMPLETED -> {
                        view.clearAnimation()
                        val fadeInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
                        fadeInAnimation.repeatMode = Animation.RESTART
                        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                view.alpha = 1.0f
                            }

                            override fun onAnimationEnd(animation: Animation?) {

                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                        view.alpha = 0.0f
                        val successDrawable = ContextCompat.getDrawable(view.context, R.drawable.status_success_green)
                        view.background = successDrawable
                        Handler(Looper.getMainLooper()).postDelayed({
                            view.startAnimation(fadeInAnimation)
                        }, 10)
                    }
                    else -> Unit
                }
            }
            // Step 3 reacts only to SUCCESS and TROUBLESHOOT_COMPLETED; IN_PROGRESS, FAILED,
            // ERRORED and any other status leave the image and any running animation unchanged.
            TroubleShootingStep.STEP3 -> {
                when (currentSelectedStep3Status) {
                    StepStatus.SUCCESS, StepStatus.TROUBLESHOOT_COMPLETED -> {
                        view.clearAnimation()
                        val fadeInAnimation = AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
                        fadeInAnimation.repeatMode = Animation.RESTART
                        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {
                                view.alpha = 1.0f
                            }

                            override fun onAnimationEnd(animation: Animation?) {

                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                        view.alpha = 0.0f
                        val successDrawable = ContextCompat.getDrawable(view.context, R.drawable.status_success_green)
                        view.background = successDrawable
                        // Unlike steps 1 and 2, the fade starts at once with no 10 ms post, and
                        // the listener still lifts alpha back to 1 when it begins.
                        view.startAnimation(fadeInAnimation)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Marks the indicator bars by id: iv_bar1 is selected on STEP2 or STEP3, and iv_bar2 only on
     * STEP3. So STEP1 selects neither bar, STEP2 selects one and STEP3 selects both. A view with
     * any other id is left unchanged.
     */
    @JvmStatic
    @BindingAdapter("app:changeImageBackground")
    fun setStepBarSelected(view: ImageView,
                           currentStep: TroubleShootingStep) {
        when (view.id) {
            R.id.iv_bar1 -> {
                view.isSelected = currentStep == TroubleShootingStep.STEP2 || currentStep == TroubleShootingStep.STEP3
            }
            R.id.iv_bar2 -> {
                view.isSelected = currentStep == TroubleShootingStep.STEP3
            }
        }
    }

    /**
     * Sets one step label from that label's own status and the current step. Selected means the
     * status is exactly SUCCESS, and enabled means the label belongs to the current step, so the
     * step 2 label with SUCCESS while on STEP3 is selected but disabled. A selected label has its
     * text cleared to null, and an unselected one shows its step number; TROUBLESHOOT_COMPLETED
     * counts as not selected.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setTextBgOnSelectedStepChange", "currentStepStatus"])
    fun setStepLabelState(view: TextView,
                          currentStep: TroubleShootingStep,
                          currentStepStatus: StepStatus) {

        // Selection is set before the when because each branch reads view.isSelected back to
        // choose the text.
        view.isSelected = currentStepStatus == StepStatus.SUCCESS
        // For an id other than the three labels, the else branch returns after selection is set,
        // leaving enabled state and text untouched.
        val text = when (view.id) {
            R.id.tv_step1 -> {
                view.isEnabled = currentStep == TroubleShootingStep.STEP1
                if (view.isSelected) {
                    null
                } else {
                    "1"
                }
            }
            R.id.tv_step2 -> {
                view.isEnabled = currentStep == TroubleShootingStep.STEP2
                if (view.isSelected) {
                    null
                } else {
                    "2"
                }
            }
            R.id.tv_step3 -> {
                view.isEnabled = currentStep == TroubleShootingStep.STEP3
                if (view.isSelected) {
                    null
                } else {
                    "3"
                }
            }
            else -> return
        }
        view.text = text
    }


    /**
     * Decides by id whether the questions panel or the status-check panel is shown, and other ids
     * are left unchanged. Like the other multi-attribute adapters, it runs only when all four
     * attributes are bound.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setStepLayoutVisibility", "currentSelectedStep1Status", "currentSelectedStep2Status", "currentSelectedStep3Status"])
    fun setStepLayoutVisibility(view: ConstraintLayout,
                                currentStep: TroubleShootingStep,
                                currentSelectedStep1Status: StepStatus,
                                currentSelectedStep2Status: StepStatus,
                                currentSelectedStep3Status: StepStatus) {

        when (view.id) {
            R.id.layout_questions -> {
                // The questions panel is hidden once any step reports TROUBLESHOOT_COMPLETED;
                // otherwise it shows only on STEP1 while step 1 is not SUCCESS, or on STEP3 while
                // step 3 is not SUCCESS. Example: STEP1 with step 1 IN_PROGRESS and nothing
                // completed makes the last term false, since !(true && true) is false, so
                // shouldHide is false and the panel is VISIBLE. On STEP2 both negated terms are
                // true, so the panel is GONE.
                val shouldHide = currentSelectedStep1Status == StepStatus.TROUBLESHOOT_COMPLETED
                        || currentSelectedStep2Status == StepStatus.TROUBLESHOOT_COMPLETED
                        || currentSelectedStep3Status == StepStatus.TROUBLESHOOT_COMPLETED
                        || (!(currentStep == TroubleShootingStep.STEP1 && currentSelectedStep1Status != StepStatus.SUCCESS) &&
                        !(currentStep == TroubleShootingStep.STEP3 && currentSelectedStep3Status != StepStatus.SUCCESS))

                view.visibility = if (shouldHide) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            R.id.layout_status_check -> {
                // Here shouldHide being true makes the panel VISIBLE. The status-check panel shows
                // when any step is TROUBLESHOOT_COMPLETED, whenever the current step is STEP2, or
                // on STEP3 with step 3 SUCCESS. For STEP1 with step 1 SUCCESS and nothing
                // completed, this panel and the questions panel both end up GONE.
                val shouldHide = currentSelectedStep1Status == StepStatus.TROUBLESHOOT_COMPLETED
                        || currentStep == TroubleShootingStep.STEP2
                        || currentSelectedStep2Status == StepStatus.TROUBLESHOOT_COMPLETED
                        || (currentStep == TroubleShootingStep.STEP3 && currentSelectedStep3Status == StepStatus.SUCCESS)
                        || currentSelectedStep3Status == StepStatus.TROUBLESHOOT_COMPLETED
                view.visibility = if (shouldHide) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * Shows the status headline for the current step and picks its text from that step's status.
     * Visibility is computed for every status, but text is set only for the statuses that also
     * make the view visible, so any other status hides the view and returns early with its
     * previous text. STEP1 and STEP2 cover FAILED, IN_PROGRESS, ERRORED, SUCCESS and
     * TROUBLESHOOT_COMPLETED; STEP3 covers only SUCCESS and TROUBLESHOOT_COMPLETED.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setStatusFailureHeaderTextAndVisibility", "currentSelectedStep1Status", "currentSelectedStep2Status", "currentSelectedStep3Status"])
    fun setStatusFailureHeaderText(view: TextView,
                                   currentStep: TroubleShootingStep,
                                   currentSelectedStep1Status: StepStatus,
                                   currentStep2Status: StepStatus,
                                   currentSelectedStep3Status: StepStatus) {
        // TroubleShootingStep is matched without an else, so this when expression must stay
        // exhaustive, and adding a step means adding a branch here and in the other exhaustive
        // matches below.
        var shouldShowStatus = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                currentSelectedStep1Status == StepStatus.FAILED
                        || currentSelectedStep1Status == StepStatus.IN_PROGRESS
                        || currentSelectedStep1Status == StepStatus.ERRORED
                        || currentSelectedStep1Status == StepStatus.SUCCESS
                        || currentSelectedStep1Status == StepStatus.TROUBLESHOOT_COMPLETED
            }
            TroubleShootingStep.STEP2 -> {
                currentStep2Status == StepStatus.FAILED
                        || currentStep2Status == StepStatus.IN_PROGRESS
                        || currentStep2Status == StepStatus.SUCCESS
                        || currentStep2Status == StepStatus.ERRORED
                        || currentStep2Status == StepStatus.TROUBLESHOOT_COMPLETED
            }
            TroubleShootingStep.STEP3 -> {
                currentSelectedStep3Status == StepStatus.SUCCESS
                        || currentSelectedStep3Status == StepStatus.TROUBLESHOOT_COMPLETED
            }
        }
        view.visibility = if (shouldShowStatus) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Each step's TROUBLESHOOT_COMPLETED maps to the same connection-established text,
        // whichever step is current.
        view.text = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                when (currentSelectedStep1Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.otg_is_not_enabled)
                    }
                    StepStatus.IN_PROGRESS -> {
                        view.context.getString(R.string.otg_check_in_progress)
                    }
                    StepStatus.ERRORED -> {
                        view.context.getString(R.string.otg_support_not_available)
                    }
                    StepStatus.SUCCESS -> {
                        view.context.getString(R.string.otg_is_enabled_in_your_device)
                    }
                    StepStatus.TROUBLESHOOT_COMPLETED -> {
                        view.context.getString(R.string.device_connection_established_successfully)
                    }
                    else -> return
                }
            }
            TroubleShootingStep.STEP2 -> {
                when (currentStep2Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.app_is_not_up_to_date)
                    }
                    StepStatus.IN_PROGRESS -> {
                        view.context.getString(R.string.checking_for_app_updates)
                    }
                    StepStatus.SUCCESS -> {
                        view.context.getString(R.string.app_is_up_to_date)
                    }
                    StepStatus.ERRORED -> {
                        view.context.getString(R.string.error_checking_app_updates)
                    }
                    StepStatus.TROUBLESHOOT_COMPLETED -> {
                        view.context.getString(R.string.device_connection_established_successfully)
                    }
                    else -> return
                }
            }
            // On step 3, SUCCESS gives the troubleshoot_completed text rather than the
            // connection-established text.
            TroubleShootingStep.STEP3 -> {
                when (currentSelectedStep3Status) {
                    StepStatus.SUCCESS -> {
                        view.context.getString(R.string.troubleshoot_completed)
                    }
                    StepStatus.TROUBLESHOOT_COMPLETED -> {
                        view.context.getString(R.string.device_connection_established_successfully)
                    }
                    else -> return
                }
            }
        }
    }

    /**
     * Shows an explanatory line only for STEP1 when FAILED or ERRORED, and for STEP2 when FAILED
     * or SUCCESS; STEP3 always hides it. Text is set in exactly those visible cases, so every
     * hidden case returns early and keeps whatever text was there.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setStatusFailureDescriptionTextAndVisibility", "currentSelectedStep1Status", "currentSelectedStep2Status", "currentSelectedStep3Status"])
    fun setStatusFailureDescriptionText(view: TextView,
                                        currentStep: TroubleShootingStep,
                                        currentStep1Status: StepStatus,
                                        currentStep2Status: StepStatus,
                                        currentSelectedStep3Status: StepStatus) {
        var shouldShowStatusDescription = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                currentStep1Status == StepStatus.FAILED
                        || currentStep1Status == StepStatus.ERRORED
            }
            TroubleShootingStep.STEP2 -> {
                currentStep2Status == StepStatus.FAILED
                        || currentStep2Status == StepStatus.SUCCESS
            }
            // Step 3 never shows a description, and its text branch below returns before assigning
            // anything.
            TroubleShootingStep.STEP3 -> {
                false
            }
        }

        view.visibility = if (shouldShowStatusDescription) {
            View.VISIBLE
        } else {
            View.GONE
        }
        view.text = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                when (currentStep1Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.enable_otg_settings_text)
                    }
                    StepStatus.ERRORED -> {
                        view.context.getString(R.string.otg_not_supported_description)
                    }
                    else -> return
                }
            }
            TroubleShootingStep.STEP2 -> {
                when (currentStep2Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.new_version_available_description)
                    }
                    StepStatus.SUCCESS -> {
                        // The version name from BuildConfig is passed as a format argument to
                        // getString, so the installed version can appear in the message.
                        view.context.getString(R.string.you_are_using_the_latest_version_of_the_app, BuildConfig.VERSION_NAME)
                    }
                    else -> return
                }
            }
            TroubleShootingStep.STEP3 -> {
                return
            }
        }
    }

    /**
     * Shows the action button for the current step and labels it by status: on step 1, FAILED
     * gives go_to_settings and ERRORED gives actionClose; on step 2, FAILED gives update_now and
     * ERRORED gives retry; on step 3, SUCCESS gives actionClose. Those are exactly the cases that
     * make it visible, and every other combination hides it and returns before changing the text.
     * The view is typed as TextView, so a Button or any other TextView subclass can be bound.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:setStatusFailureButtonTextAndVisibility", "currentSelectedStep1Status", "currentSelectedStep2Status", "currentSelectedStep3Status"])
    fun setStatusFailureButtonText(view: TextView,
                                   currentStep: TroubleShootingStep,
                                   currentStep1Status: StepStatus,
                                   currentStep2Status: StepStatus,
                                   currentSelectedStep3Status: StepStatus) {
        var shouldShowButton = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                currentStep1Status == StepStatus.FAILED
                        || currentStep1Status == StepStatus.ERRORED
            }
            TroubleShootingStep.STEP2 -> {
                currentStep2Status == StepStatus.FAILED
                        || currentStep2Status == StepStatus.ERRORED
            }
            TroubleShootingStep.STEP3 -> {
                currentSelectedStep3Status == StepStatus.SUCCESS
            }
        }

        view.visibility = if (shouldShowButton) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The returns in the else branches leave the text as it was, which happens only while the
        // button is hidden.
        view.text = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                when (currentStep1Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.go_to_settings)
                    }
                    StepStatus.ERRORED -> {
                        view.context.getString(R.string.actionClose)
                    }
                    else -> return
                }
            }
            TroubleShootingStep.STEP2 -> {
                when (currentStep2Status) {
                    StepStatus.FAILED -> {
                        view.context.getString(R.string.update_now)
                    }
                    StepStatus.ERRORED -> {
                        view.context.getString(R.string.retry)
                    }
                    else -> return
                }
            }
            TroubleShootingStep.STEP3 -> {
                when (currentSelectedStep3Status) {
                    StepStatus.SUCCESS -> {
                        view.context.getString(R.string.actionClose)
                    }
                    else -> return
                }
            }
        }
    }


    /**
     * The questions header appears only on STEP3, and every other step hides it.
     */
    @JvmStatic
    @BindingAdapter("app:setQuestionsHeaderVisibility")
    fun setQuestionsHeaderVisibility(view: TextView,
                                     currentStep: TroubleShootingStep) {
        val shouldShow = when (currentStep) {
            TroubleShootingStep.STEP3 -> {
                true
            }
            else -> false
        }

        view.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Visible only on STEP1 and hidden on every other step, the opposite step choice to the
     * questions header above.
     */
    @JvmStatic
    @BindingAdapter("app:setQuestionsDescriptionVisibility")
    fun setQuestionsDescriptionVisibility(view: TextView,
                                          currentStep: TroubleShootingStep) {
        val shouldShow = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                true
            }
            else -> false
        }

        view.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Labels the button next on STEP1 and send_logs on every other step. Its text is replaced on
     * every call, so no stale label remains.
     */
    @JvmStatic
    @BindingAdapter("app:setQuestionActionButtonText")
    fun setQuestionActionButtonText(view: Button,
                                    currentStep: TroubleShootingStep) {
        view.text = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                view.context.getString(R.string.next)
            }
            else -> view.context.getString(R.string.send_logs)
        }
    }


    /**
     * The settings button is visible only on STEP1, the step where the action button reads next.
     */
    @JvmStatic
    @BindingAdapter("app:setGoToSettingsVisibility")
    fun setGoToSettingsVisibility(view: Button,
                                  currentStep: TroubleShootingStep) {
        val shouldShow = when (currentStep) {
            TroubleShootingStep.STEP1 -> {
                true
            }
            else -> false
        }

        view.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Swaps the field's background between the blue-border and red-border drawables by length
     * after trimming: 20 or more characters gives blue, fewer gives red. For example, "  too short
     * " trims to 9 characters and gets red, since leading and trailing spaces never count toward
     * the 20. The parameter is a non-null String, so a null bound value makes Kotlin's parameter
     * check throw before the body runs.
     */
    @JvmStatic
    @BindingAdapter("app:setEnterProblemDescriptionBackground")
    fun setProblemDescriptionBackground(view: EditText,
                                             enteredText: String) {
        view.background = if (enteredText.trim().length >= 20) {
            ContextCompat.getDrawable(view.context, R.drawable.round_corner_blue_border)
        } else {
            ContextCompat.getDrawable(view.context, R.drawable.round_corner_red_border)
        }
    }

    /**
     * The send-logs checkbox is shown only on STEP3 and hidden on every other step.
     */
    @JvmStatic
    @BindingAdapter("app:setSendLogsCheckboxVisibility")
    fun setSendLogsCheckboxVisibility(view: CheckBox,
                                      currentStep: TroubleShootingStep) {
        val shouldShow = when (currentStep) {
            TroubleShootingStep.STEP3 -> {
                true
            }
            else -> false
        }

        view.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The problem-description layout follows the same STEP3-only rule as the checkbox and the
     * questions header, so all three appear and disappear together.
     */
    @JvmStatic
    @BindingAdapter("app:setEnterProblemDescriptionVisibility")
    fun setProblemDescriptionVisibility(view: ConstraintLayout,
                                        currentStep: TroubleShootingStep) {
        val shouldShow = when (currentStep) {
            TroubleShootingStep.STEP3 -> {
                true
            }
            else -> false
        }

        view.visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
