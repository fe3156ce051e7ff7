package app.upload

/** The kinds of push message the app shows, by the name the server sends. */
enum class NotificationCategory {
    CASE_ARRIVAL,
    ECG_DIAGNOSIS
}
