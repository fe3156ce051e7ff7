package com.norvatra.clinics.doctor.bean

/**
 * file name: UserResponse
 * usage: model class which holds the http code and echo of a user response
 */
data class UserResponse(
    var httpCode: String,
    var echo: Echo
)
