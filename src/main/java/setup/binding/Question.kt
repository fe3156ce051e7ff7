/*
 * Holds one question read from a Firestore-style map, plus the answer index and selected flag that
 * the adapter and view model change as the user responds.
 */
package setup.binding

class Question {
    var questionText: String? = null
        private set

    var fieldType: ChoiceType? = null
        private set

    var options: ArrayList<String>? = null
        private set

    var answer: Int = -1

    @get:JvmName("isSelected")
    var selected: Boolean = false

    fun bindFromMap(data: HashMap<*, *>) {
        questionText = data["questionText"] as? String
        fieldType = ChoiceType.parse(data["fieldType"] as? String)
        options = data["options"] as? ArrayList<String>
    }
}
