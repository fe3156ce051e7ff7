package upload

/** Whether the system lets the app show full-screen intents (API 34+), as stored in prefs "is_FSI_allowed". */
enum class FullScreenIntentPermission {
    ALLOWED,
    DENIED
}
