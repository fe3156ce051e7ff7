package ecg.layout

/**
 * The twelve leads in their standard order. Ordinal k is row k + 1 of a capture buffer (row 0 is
 * time); label is the printed name.
 */
enum class Lead(@JvmField val label: String) {
    I("I"),
    II("II"),
    III("III"),
    AVR("aVR"),
    AVL("aVL"),
    AVF("aVF"),
    V1("V1"),
    V2("V2"),
    V3("V3"),
    V4("V4"),
    V5("V5"),
    V6("V6")
}
