package app.support

import com.norvatra.clinics.doctor.bean.SoldaTecData

class SoldaTecHolder private constructor() {
    var filterData: SoldaTecData? = null

    companion object {
        private var instance: SoldaTecHolder? = null

        fun getInstance(): SoldaTecHolder {
            return instance ?: synchronized(this) {
                // The first creation sets an empty SoldaTecData. Callers set only non-null
                // values, so filterData never reads null.
                instance ?: SoldaTecHolder().also {
                    instance = it
                    it.filterData = SoldaTecData()
                }
            }
        }
    }
}
