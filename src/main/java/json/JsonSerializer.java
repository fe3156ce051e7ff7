package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/** Decodes the API's JSON replies with Gson: one object into its class, an array into a list. */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> List<T> fromJsonList(String json, Type listType) {
        return gson.fromJson(json, listType);
    }
}
