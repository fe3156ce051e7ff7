package app.constants

/** The kind of clinic a user belongs to (UserBean.type). */
enum class CenterType {
    CENTER,
    NETWORK_HUB
}
