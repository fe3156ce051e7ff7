package app.preview

/** Units of the measurement rows, by measurement number. */
object UnitLabels {
    /**
     * 1 ventricular and 2 atrial rate in beats a minute; 3 QTc, 4 QT, 5 PR and 6 QRS duration in
     * milliseconds; 7 the axes in degrees. Any other number has no unit.
     */
    fun unitLabel(measurement: Int): String = when (measurement) {
        1, 2 -> "bpm"
        3, 4, 5, 6 -> "ms"
        7 -> "°"
        else -> ""
    }
}
