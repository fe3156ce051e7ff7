package app.support

import com.norvatra.clinics.doctor.bean.SoldaTecData

class SoldaTecHolder private constructor() {
    private var filterData: SoldaTecData? = null

    companion object {
        private var instance: SoldaTecHolder? = null

        fun getInstance(): SoldaTecHolder {
            return instance ?: synchronized(this) {
                // The first creation sets an empty SoldaTecData. Since setFilterData takes only
                // non-null values, getFilterData never returns null.
                instance ?: SoldaTecHolder().also {
                    instance = it
                    it.filterData = SoldaTecData()
                }
            }
        }
    }

    fun getFilterData(): SoldaTecData? = filterData

    fun setFilterData(soldaTecData: SoldaTecData) {
        this.filterData = soldaTecData
    }
}
