package app.update

/** How an available release is offered: the value is the updateType text of the release data. */
enum class UpdateType(val value: String) {
    IMMEDIATE("Immediate"),
    FLEXIBLE("Flexible")
}
