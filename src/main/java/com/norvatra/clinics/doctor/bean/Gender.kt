/*
 * Lists three genders, each with a full display name and a one-letter short form. The companion
 * turns loose text into a constant and returns null instead of throwing when the text matches
 * none.
 */
package com.norvatra.clinics.doctor.bean

enum class Gender(val genderString: String) {
    MALE("MALE") {
        override val genderFullName: String
            get() = "Male"
        override val genderShortForm: String
            get() = "M"
    },
    FEMALE("FEMALE") {
        override val genderFullName: String
            get() = "Female"
        override val genderShortForm: String
            get() = "F"
    },
    OTHERS("OTHERS") {
        override val genderFullName: String
            get() = "Others"
        override val genderShortForm: String
            get() = "O"
    };

    abstract val genderFullName: String
    abstract val genderShortForm: String


    companion object {
        private fun getValueOf(value: String): String {
            return try {
                when (value.lowercase()) {
                    "female", "f" -> FEMALE.name
                    "male", "m" -> MALE.name
                    "others", "o" -> OTHERS.name
                    else -> ""
                }
            } catch (e:Exception){ "" }
        }
        /**
         * Example: "f" or "Female" maps to FEMALE. Unknown text such as "x" gives a name that no
         * constant has, so valueOf throws and null is returned.
         */
        fun getGender(gender:String):Gender?{
            return try {
                Gender.valueOf(getValueOf(gender))
            } catch (e:Exception){ null }
        }
    }
}
