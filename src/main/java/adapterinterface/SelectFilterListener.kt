package adapterinterface

/** The case filter tells its host when it closes (isClose) and whether it was applied (isApply). */
interface SelectFilterListener {
    fun updateFilterState(isClose: Boolean, isApply: Boolean)
}
