package setup.binding

/** Told when a troubleshooting question is answered in the list. */
interface QuestionClickListener {
    fun onQuestionAnswered(model: Question, position: Int)
}
