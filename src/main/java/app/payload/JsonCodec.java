package app.payload;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes JSON payloads into a compressed zip format.
 * <p>
 */
public class JsonCodec
{
    /**
     * Returns the Version associated with this encoder
     * Version format is
     * major.minor.revision
     *
     * @return The Version as a string
     */
    public static String getVersion()
    {
        return "1.3.0";
    }

    /**
     * Convert the json to a compressed format
     *
     * @param buffer Json to encode
     * @return Encoded Json
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public static byte[] encode(JSONObject buffer) throws IOException, JSONException
    {
        return PayloadEncoder.encodeObject(buffer);
    }
}
