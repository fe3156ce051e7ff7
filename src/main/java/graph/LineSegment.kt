package graph

/**
 * One stroke of a trace, reused from sample to sample by the graph views. alert marks a stroke
 * that leaves its row.
 */
class LineSegment(var startX: Float, var startY: Float, var endX: Float, var endY: Float) {
    var alert = false

    fun set(startX: Float, startY: Float, endX: Float, endY: Float, alert: Boolean): LineSegment {
        this.startX = startX
        this.startY = startY
        this.endX = endX
        this.endY = endY
        this.alert = alert
        return this
    }
}
