/*
 * Pairs a request status with a short description and offers one shared instance for each status.
 */
package com.norvatra.clinics.doctor.network

class NetworkState(
    val status: Status,
    val msg: String?
) {
    enum class Status {
        LOADING, FAILED, SUCCESS, UNAUTHORIZED
    }

    /**
     * The class does not override equals, so == compares these shared instances by reference; a
     * state built elsewhere with the same status and text will not equal them.
     */
    companion object {
        val LOADING = NetworkState(
            Status.LOADING,
            "API CALL IN PROGRESS"
        )
        val FAILED =
            NetworkState(
                Status.FAILED,
                "NO INTERNET CONNECTION"
            )
        val SUCCESS =
            NetworkState(
                Status.SUCCESS,
                "API CALL SUCCESS"
            )
        val UNAUTHORIZED =
            NetworkState(
                Status.UNAUTHORIZED,
                "SESSION EXPIRED"
            )
    }
}
