// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served):
// a query over a whole collection of the data file (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {
  CollectionReference(String collectionPath) {
    super(collectionPath, new ArrayList<Object[]>());
  }
}
