// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore, not served): equality
// filters over the documents of one collection of the data file (see FirebaseFirestore).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Query {
  private final String collectionPath;
  private final List<Object[]> equalities;

  Query(String collectionPath, List<Object[]> equalities) {
    this.collectionPath = collectionPath;
    this.equalities = equalities;
  }

  public Query whereEqualTo(String field, Object value) {
    List<Object[]> more = new ArrayList<>(equalities);
    more.add(new Object[] {field, value});
    return new Query(collectionPath, more);
  }

  private QuerySnapshot run() {
    List<DocumentSnapshot> matching = new ArrayList<>();
    for (DocumentSnapshot document : FirebaseFirestore.readCollection(collectionPath)) {
      boolean matches = true;
      for (Object[] equality : equalities) {
        if (!Objects.equals(document.getData().get((String) equality[0]), equality[1])) {
          matches = false;
        }
      }
      if (matches) matching.add(document);
    }
    return new QuerySnapshot(matching);
  }

  public Task<QuerySnapshot> get() {
    return Tasks.forResult(run());
  }

  /** Delivers the current result once, on the main thread, as a first snapshot does. */
  public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
    final boolean[] removed = {false};
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!removed[0]) listener.onEvent(run(), null);
    });
    return () -> removed[0] = true;
  }
}
