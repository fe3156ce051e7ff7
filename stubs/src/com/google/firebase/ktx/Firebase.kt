// Stand-in for com.google.firebase.ktx.Firebase of firebase-common-ktx, which the registry does not
// serve: the receiver object the Firebase Kotlin extensions (Firebase.firestore) hang on.
package com.google.firebase.ktx

object Firebase
