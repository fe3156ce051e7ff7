/*
 * Holds the state of a three-step troubleshooting flow: the current step, one status per step, and
 * the question lists for steps 1 and 2. Steps and statuses live in ObservableFields for data
 * binding, and each field is mirrored into a LiveData by a change callback. fetchQuestions listens
 * to Firestore, fills both question lists, and keeps earlier answers by their position. Answer
 * updates then recompute nextEnabled for step 1. Answer, confirmation and comment updates
 * recompute submitEnabled for step 2. LiveData values are set here with the value setter, so these
 * methods have to be called on the main thread.
 */
package setup.binding

import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.norvatra.clinics.doctor.BuildConfig

class TroubleShootingViewModel : ViewModel() {

    /**
     * step is the value that gets written; stepLive only follows it, and the current-step methods
     * below read stepLive.
     */
    private val step: ObservableField<TroubleShootingStep> =
        ObservableField(TroubleShootingStep.STEP1)
    private val stepLive = MutableLiveData<TroubleShootingStep>(step.get())

    private val step1Status = ObservableField(StepStatus.TODO)
    private val step2Status = ObservableField(StepStatus.TODO)
    private val step3Status = ObservableField(StepStatus.TODO)

    val submitEnabled = ObservableField(false)
    val nextEnabled = ObservableField(false)

    private val step1StatusLive = MutableLiveData<StepStatus>(step1Status.get())
    private val step2StatusLive = MutableLiveData<StepStatus>(step2Status.get())
    private val step3StatusLive = MutableLiveData<StepStatus>(step3Status.get())

    private val step1QuestionsLive = MutableLiveData<ArrayList<Question>>()
    private val step2QuestionsLive = MutableLiveData<ArrayList<Question>>()
    private val commentLive = MutableLiveData<String>("")

    private val confirmedLive = MutableLiveData<Boolean>(false)

    private var longText = false


    private var comment: String = ""

    private var questionsRegistration: ListenerRegistration? = null

    init {
        stepLive.value = step.get()
        step1StatusLive.value = step1Status.get()
        step2StatusLive.value = step2Status.get()
        step3StatusLive.value = step3Status.get()

        // ObservableField notifies only when set gets a value different from the current one, so
        // setting the same step again does not touch the LiveData.
        step.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                stepLive.value = step.get()
            }
        })
        step1Status.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                step1StatusLive.value = step1Status.get()
            }
        })
        step2Status.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                step2StatusLive.value = step2Status.get()
            }
        })
        step3Status.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(p0: Observable?, p1: Int) {
                step3StatusLive.value = step3Status.get()
            }
        })
    }

    /**
     * Applies to whichever step stepLive holds; step 3 keeps a SUCCESS status instead of moving
     * back to IN_PROGRESS.
     */
    fun setCurrentStepInProgress() {
        // If the current step is null or outside the three steps, the else branch does nothing.
        when (stepLive.value) {
            TroubleShootingStep.STEP1 -> {
                step1Status.set(StepStatus.IN_PROGRESS)
            }

            TroubleShootingStep.STEP2 -> {
                step2Status.set(StepStatus.IN_PROGRESS)
            }

            TroubleShootingStep.STEP3 -> {
                if (step3Status.get() != StepStatus.SUCCESS) {
                    step3Status.set(StepStatus.IN_PROGRESS)
                }
            }

            else -> {}
        }
    }

    fun setCurrentStepTodo() {
        when (stepLive.value) {
            TroubleShootingStep.STEP1 -> {
                step1Status.set(StepStatus.TODO)
            }

            TroubleShootingStep.STEP2 -> {
                step2Status.set(StepStatus.TODO)
            }

            TroubleShootingStep.STEP3 -> {
                if (step3Status.get() != StepStatus.SUCCESS) {
                    step3Status.set(StepStatus.TODO)
                }
            }

            else -> {}
        }
    }

    fun getStep(): ObservableField<TroubleShootingStep> {
        return step
    }

    fun getStepLive(): MutableLiveData<TroubleShootingStep> {
        return stepLive
    }

    fun resetStep() {
        step.set(TroubleShootingStep.STEP1)
    }

    fun setStep(value: TroubleShootingStep) {
        step.set(value)
    }

    /**
     * Unlike the two methods above, this overwrites step 3 even when it is SUCCESS.
     */
    fun setCurrentStepStatus(value: StepStatus) {
        when (stepLive.value) {
            TroubleShootingStep.STEP1 -> {
                step1Status.set(value)
            }

            TroubleShootingStep.STEP2 -> {
                step2Status.set(value)
            }

            TroubleShootingStep.STEP3 -> {
                step3Status.set(value)
            }

            else -> {}
        }
    }

    fun setStep1Status(value: StepStatus) {
        step1Status.set(value)
    }

    fun setStep2Status(value: StepStatus) {
        step2Status.set(value)
    }

    fun setStep3Status(value: StepStatus) {
        step3Status.set(value)
    }

    fun getStep1StatusLive(): MutableLiveData<StepStatus> {
        return step1StatusLive
    }

    fun getStep2StatusLive(): MutableLiveData<StepStatus> {
        return step2StatusLive
    }

    fun getStep3StatusLive(): MutableLiveData<StepStatus> {
        return step3StatusLive
    }

    fun getStep1StatusField(): ObservableField<StepStatus> {
        return step1Status
    }

    fun getStep2StatusField(): ObservableField<StepStatus> {
        return step2Status
    }

    fun getStep3StatusField(): ObservableField<StepStatus> {
        return step3Status
    }

    fun getStep1QuestionsLive(): MutableLiveData<ArrayList<Question>> {
        return step1QuestionsLive
    }

    fun getStep2QuestionsLive(): MutableLiveData<ArrayList<Question>> {
        return step2QuestionsLive
    }

    // Submit needs every step 2 question answered, the confirmation and a long enough comment
    private fun updateSubmitEnabled() {
        // partition puts the unanswered questions first, so answers [0, 1, -1] give one unanswered
        // question and submit stays off. If the step 2 list has not loaded yet, submitEnabled is
        // left unchanged.
        step2QuestionsLive.value?.partition { it.answer == -1 }?.let { (not, _) ->
            submitEnabled.set(not.isEmpty() && confirmedLive.value == true && longText)
        }
    }

    /**
     * The confirmation is one of the three submit conditions, so the flag is recomputed right
     * away.
     */
    fun setConfirmed(boolean: Boolean) {
        confirmedLive.value = boolean
        updateSubmitEnabled()
    }

    fun fetchQuestions() {
        val firestore =
            Firebase.firestore.collection("trouble_shooting_questions")
        // Only documents whose appId equals this build's application id are matched.
        firestore.whereEqualTo("appId", BuildConfig.APPLICATION_ID).let {
            // The previous listener is removed first, so calling fetchQuestions again does not
            // stack snapshot listeners that each rewrite the lists.
            questionsRegistration?.remove()
            // The error argument is ignored, and a null snapshot leaves both lists as they were.
            questionsRegistration = it.addSnapshotListener { snapshot, _ ->
                snapshot?.also { querySnapshot ->
                    // The first document holds the step 1 questions, the second the step 2 questions
                    if (querySnapshot.documents.isNotEmpty() && querySnapshot.documents.size > 1) {
                        // Only the first two documents are read; any further documents are
                        // ignored.
                        parseStep1Questions(document = querySnapshot.documents[0])
                        parseStep2Questions(document = querySnapshot.documents[1])
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // Stops Firestore updates from reaching this view model after it is cleared.
        questionsRegistration?.remove()
        questionsRegistration = null
        super.onCleared()
    }

    /**
     * True when any one of the three steps has reached TROUBLESHOOT_COMPLETED.
     */
    fun isTroubleshootCompleted(): Boolean {
        return (step1StatusLive.value == StepStatus.TROUBLESHOOT_COMPLETED) || step2StatusLive.value == StepStatus.TROUBLESHOOT_COMPLETED || step3StatusLive.value == StepStatus.TROUBLESHOOT_COMPLETED
    }

    /**
     * Builds a new step 1 list from the document's questions entry; entries that are not maps are
     * skipped.
     */
    private fun parseStep1Questions(document: DocumentSnapshot) {
        (document.data as? HashMap<String, Any>)?.let { data ->
            val list = arrayListOf<Question>()
            (data["questions"] as ArrayList<*>).forEachIndexed { index, item ->
                (item as? HashMap<String, Any>)?.let { map ->
                    val question = Question()
                    question.bindFromMap(data = map)
                    // Answers are carried over by index, not by question text. For example, if a
                    // live update reorders the questions, the answer at index 0 stays at index 0.
                    val previous = step1QuestionsLive.value?.getOrNull(index)
                    question.answer = previous?.answer ?: -1
                    question.selected = previous?.selected ?: false
                    list.add(question)
                }
            }
            step1QuestionsLive.value = list
        }

    }

    private fun parseStep2Questions(document: DocumentSnapshot) {
        (document.data as? HashMap<String, Any>)?.let { data ->
            val list = arrayListOf<Question>()
            (data["questions"] as ArrayList<*>).forEachIndexed { index, item ->
                (item as? HashMap<String, Any>)?.let { map ->
                    val question = Question()
                    question.bindFromMap(data = map)
                    val previous = step2QuestionsLive.value?.getOrNull(index)
                    // Only the answer is carried over for step 2; selected goes back to false.
                    question.answer = previous?.answer ?: -1
                    list.add(question)
                }
            }
            // Setting a new list notifies observers, unlike the in-place updates below.
            step2QuestionsLive.value = list
        }
    }

    /**
     * When the first question is answered 1, the second question is reset to unanswered. For
     * example, answers [1, 0] become [1, -1].
     */
    fun updateStep1Answer(item: Question, index: Int) {
        if (index == 0 && item.answer == 1) {
            step1QuestionsLive.value?.get(1)?.apply {
                answer = -1
                selected = false
                step1QuestionsLive.value?.set(1, this@apply)
            }
        }
        // The list is changed in place, so LiveData observers are not notified; only nextEnabled
        // is recomputed.
        step1QuestionsLive.value?.set(index, item)
        updateNextEnabled()
    }

    fun updateStep2Answer(item: Question, index: Int) {
        // This is an in-place change too, so observers are not notified; only the submit state is
        // recomputed.
        step2QuestionsLive.value?.set(index, item)
        updateSubmitEnabled()
    }

    /**
     * Next is allowed when the first answer is 1 or when no answer is -1. For example, [1, -1]
     * enables it, [0, -1] does not, and [0, 0] does.
     */
    private fun updateNextEnabled() {
        step1QuestionsLive.value?.let { questions ->
            nextEnabled.set(
                questions.get(0).answer == 1 || questions.filter { it.answer == -1 }.isEmpty()
            )
        }
    }

    fun getComment(): String {
        return comment
    }

    fun getCommentLive(): MutableLiveData<String> {
        return commentLive
    }

    /**
     * The text is trimmed before the length check. For example, "  too short  " trims to 9
     * characters, which is under 20, so submit stays off. commentLive is not updated here.
     */
    fun setComment(value: CharSequence) {
        value.trim().let {
            longText = it.length >= 20
            comment = it.toString()
        }
        updateSubmitEnabled()
    }

    /**
     * Resets all three statuses but leaves the current step unchanged; resetStep does that
     * separately.
     */
    fun resetStatuses() {
        step1Status.set(StepStatus.TODO)
        step2Status.set(StepStatus.TODO)
        step3Status.set(StepStatus.TODO)
    }
}
