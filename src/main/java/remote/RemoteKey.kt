package remote

/** The keys of the ECG box's remote keypad, as the screens receive them. */
enum class RemoteKey(val label: String) {
    LEFT_ARROW("Left"),
    RIGHT_ARROW("Right"),
    UP_ARROW("Up"),
    DOWN_ARROW("Down"),
    OK("OK"),
    START_ECG("Start ECG"),
    ESC("Esc"),
    TAB("Tab"),
    HELP("Help"),
    PATIENT_INFO("Patient info"),
    SPACE_BAR("Space"),
    BACKSPACE("Backspace"),
    ZERO("0"),
    ONE("1"),
    TWO("2"),
    THREE("3"),
    FOUR("4"),
    FIVE("5"),
    SIX("6"),
    SEVEN("7"),
    EIGHT("8"),
    NINE("9")
}
