package app.device

/** The printer a capture is printed on: the thermal roll printer or a standard page printer. */
enum class DeviceType {
    THERMAL,
    STANDARD
}
