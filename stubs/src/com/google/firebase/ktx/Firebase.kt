// Stand-in for com.google.firebase.ktx.Firebase of com.google.firebase:firebase-common-ktx, the
// receiver of the Firebase.firestore accessor. The registry serves that library (20.3.3); once the
// build depends on it, this file goes.
package com.google.firebase.ktx

/** The entry point the Firebase Kotlin extensions hang off. */
object Firebase
