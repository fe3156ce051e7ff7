package com.norvatra.clinics.doctor.bean

/** A reply body that is not JSON (a downloaded report, image or video), as its raw bytes. */
class ShareEcgData(val data: ByteArray)
