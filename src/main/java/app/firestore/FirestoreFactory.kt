/*
 * Adds a Firebase extension that returns the default FirebaseFirestore instance.
 */
package app.firestore

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

object FirestoreFactory {

    @JvmStatic
    fun Firebase.getFirestore(): FirebaseFirestore {
        return FirebaseFirestore.getInstance()
    }
}
