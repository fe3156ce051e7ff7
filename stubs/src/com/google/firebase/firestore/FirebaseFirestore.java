// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, which the registry
// does not serve). The database is a JSON data file named by the system property
// "clinic.firestore.file": an object whose keys are collection names and whose values are arrays of
// documents. It is read at query time; without the file every collection is empty. Values come
// back as Firestore gives them: maps as HashMap, arrays as ArrayList, whole numbers as Long.
package com.google.firebase.firestore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseFirestore {
  private static FirebaseFirestore instance;

  public static synchronized FirebaseFirestore getInstance() {
    if (instance == null) instance = new FirebaseFirestore();
    return instance;
  }

  public CollectionReference collection(String collectionPath) {
    return new CollectionReference(collectionPath);
  }

  /** The documents of one collection, in file order; each entry is (id, data). */
  static List<DocumentSnapshot> readCollection(String collectionPath) {
    List<DocumentSnapshot> documents = new ArrayList<>();
    String path = System.getProperty("clinic.firestore.file");
    if (path == null || !new File(path).exists()) return documents;
    try {
      String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
      JSONArray array = new JSONObject(text).optJSONArray(collectionPath);
      if (array == null) return documents;
      for (int i = 0; i < array.length(); i++) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) toValue(array.getJSONObject(i));
        documents.add(new DocumentSnapshot(collectionPath + "/" + i, data));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Unreadable Firestore data file " + path, e);
    }
    return documents;
  }

  private static Object toValue(Object json) throws Exception {
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      HashMap<String, Object> map = new HashMap<>();
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        map.put(key, toValue(object.get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      ArrayList<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
      return list;
    }
    if (json == JSONObject.NULL) return null;
    if (json instanceof Integer) return ((Integer) json).longValue();
    return json;
  }
}
