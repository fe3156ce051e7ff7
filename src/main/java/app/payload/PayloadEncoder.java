/*
 * Turns a JSON sample into a zip archive that holds compressed metadata and two eight-channel
 * integer sample sets. encodeObject scales and clamps one set from rows of doubles
 * (encodeRowMajor), and clamps a second set from a flat channel-major integer array
 * (encodeColumnMajor). Each set is checksummed, split into sign bytes and delta-coded magnitudes,
 * packed into 3-byte fields and deflated. The remaining metadata, with Data removed and clip flags
 * added, is serialized with Gson, checksummed and deflated, and packZip writes everything as named
 * entries. The static adcFactor is set on each call, which is why encodeObject is synchronized.
 */
package app.payload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import java.nio.charset.StandardCharsets;

public final class PayloadEncoder
{
    /**
     * Divisor that turns row-major sample doubles into integer counts; encodeObject overwrites it
     * on every call, taking ADCFactor when present and otherwise restoring this default.
     */
    private static double adcFactor = 4.7683721504655064e-05;
    /**
     * Row column read for each of channels 0 to 7, e.g. channel 2 reads column 7.
     */
    private static final int[] channelIndices = new int[]{1, 2, 7, 8, 9, 10, 11, 12};

    /**
     * Limits x to ±8388607, the largest magnitude that fits in 23 bits, so the difference of any
     * two clamped magnitudes stays within the 24-bit field that packMagnitudes writes.
     */
    private static int clamp(int x)
    {
        if(x >= 8388607)
        {
            return 8388607;
        }
        else if (x <= -8388607)
        {
            return -8388607;
        }
        return x;
    }

    /**
     * Reads rows of doubles, divides by adcFactor and stores the results channel by channel,
     * setting clamped[channel] whenever a value had to be clipped.
     */
    private static EncodedChannel encodeRowMajor(JSONArray data, CRC32 crc, boolean[] clamped) throws JSONException
    {
        int numSamples = data.length();
        int[] temp = new int[numSamples * 8];
        for (int sampleIndex = 0; sampleIndex < numSamples; sampleIndex++)
        {
            JSONArray row = data.getJSONArray(sampleIndex);
            for (int channel = 0; channel < 8; channel++)
            {
                int temp_int;
                double temp_double = row.getDouble( channelIndices[ channel ] ) / adcFactor;
                // A NaN quotient fails all three comparisons and reaches the throw; finite
                // out-of-range values first saturate to the int limits, so clamp still sees an
                // extreme with the right sign.
                if( temp_double <= Integer.MAX_VALUE && temp_double >= Integer.MIN_VALUE )
                {
                    temp_int = (int) temp_double;
                }
                else if( temp_double > Integer.MAX_VALUE )
                {
                    temp_int = Integer.MAX_VALUE;
                } 
                else if( temp_double < Integer.MIN_VALUE )
                {
                    temp_int = Integer.MIN_VALUE;
                }
                else
                {
                    throw new RuntimeException("Can't convert temp_double to temp_int");
                }
                temp_int = clamp(temp_int);
                // Flags only real clipping: 9000000.0 clamps to 8388607 and differs from its cast,
                // but 8388607.5 casts to 8388607 and is not flagged.
                if((temp_int == 8388607 || temp_int == -8388607) && temp_int != (int)temp_double)
                {
                    clamped[channel] = true;
                }
                // Channel-major index: with 3 samples, channel 1 sample 2 lands at index 5.
                temp[(channel * numSamples) + sampleIndex] = temp_int;
            }
        }
        // The CRC covers the clamped values before extractSignsAndDelta overwrites temp in place
        // with deltas, so this step must come first.
        crc.update(intArrayToBytes(temp));
        byte[] signs = extractSignsAndDelta(temp);
        byte[] bytes = packMagnitudes(temp);
        EncodedChannel encodedChannel = new EncodedChannel();
        encodedChannel.magnitudes = deflate(bytes);
        encodedChannel.signs = deflate(signs);
        return encodedChannel;
    }

    /**
     * Recursively turns nested JSONArray and JSONObject values into List and Map, so Gson
     * serializes plain collections.
     */
    private static List jsonArrayToList(JSONArray array) throws JSONException
    {
        List list = new ArrayList();
        for (int i = 0, n = array.length(); i < n; i++)
        {
            Object value = array.get(i);
            if (value instanceof JSONArray)
            {
                value = jsonArrayToList((JSONArray) value);
            }
            else if (value instanceof JSONObject)
            {
                value = jsonToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Writes the entries in a fixed order, each CRC as decimal text; close finishes the archive
     * directory and must happen before toByteArray.
     */
    private static byte[] packZip(ZipPayload zipPayload)
    {
        ByteArrayOutputStream output;
        try
        {
            output = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(output);
            out.setLevel(Deflater.BEST_COMPRESSION);
            out.putNextEntry(new ZipEntry("meta"));
            // jsonData is already deflated by encodeObject, so this entry is compressed twice.
            out.write(zipPayload.jsonData);
            out.flush();
            out.closeEntry();

            // Write CRC as a string
            out.putNextEntry(new ZipEntry(""));
            out.write(Long.toString(zipPayload.jsonCrc).getBytes());
            out.flush();
            out.closeEntry();

            out.putNextEntry(new ZipEntry("filtered"));
            out.write(zipPayload.filtered);
            out.flush();
            out.closeEntry();

            out.putNextEntry(new ZipEntry("filteredSign"));
            out.write(zipPayload.filteredSign);
            out.flush();
            out.closeEntry();

            // Write CRC as a string
            out.putNextEntry(new ZipEntry("filteredCRC"));
            out.write(Long.toString(zipPayload.filteredCrc).getBytes());
            out.flush();
            out.closeEntry();

            out.putNextEntry(new ZipEntry("unfiltered"));
            out.write(zipPayload.unfiltered);
            out.flush();
            out.closeEntry();

            out.putNextEntry(new ZipEntry("unfilteredSign"));
            out.write(zipPayload.unfilteredSign);
            out.flush();
            out.closeEntry();

            // Write CRC as a string
            out.putNextEntry(new ZipEntry("unfilteredCRC"));
            out.write(Long.toString(zipPayload.unfilteredCrc).getBytes());
            out.flush();
            out.closeEntry();
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return output.toByteArray();
    }

    public static synchronized byte[] encodeObject(JSONObject sample) throws IOException, JSONException
    {
        JSONObject metadata = new JSONObject(toMapOrEmpty(sample));
        JSONArray filtereddataRowMajor = metadata.getJSONObject("Data").getJSONArray("");
        JSONArray unfiltereddataRowMajor = metadata.getJSONObject("Data").getJSONArray("");
        CRC32 filteredcrcRowMajor = new CRC32();
        CRC32 unfilteredcrcRowMajor = new CRC32();
        boolean[] rowMajorClamped = new boolean[8];
        // Must be set before encodeRowMajor reads it, since the value lives in a static field
        // shared by all calls.
        adcFactor = metadata.has("ADCFactor") ? metadata.getDouble("ADCFactor") : 4.7683721504655064e-05;
        EncodedChannel filteredColRows = encodeRowMajor(filtereddataRowMajor, filteredcrcRowMajor, rowMajorClamped);
        boolean[] colMajorClamped = new boolean[8];
        // The column-major set is clamped only, not scaled by adcFactor.
        EncodedChannel unfilteredColRows = encodeColumnMajor(unfiltereddataRowMajor, unfilteredcrcRowMajor, colMajorClamped);
        // Drops the raw sample arrays so the JSON entry holds only the descriptive fields and the
        // clip flags.
        metadata.remove("Data");
        JSONArray rowClipping = new JSONArray(rowMajorClamped);
        JSONArray colClipping = new JSONArray(colMajorClamped);
        metadata.put("", rowClipping);
        metadata.put("", colClipping);
        CRC32 crc = new CRC32();
        final Gson serializer = new Gson();
        byte[] rawJSON = serializer.toJson(toMapOrEmpty(metadata)).getBytes(StandardCharsets.UTF_8);
        // jsonCrc is computed over the uncompressed UTF-8 JSON bytes, not over the deflated form.
        crc.update(rawJSON);
        ByteArrayOutputStream jsonbuffer = new ByteArrayOutputStream();
        DeflaterOutputStream compressionstream = new DeflaterOutputStream(jsonbuffer, new Deflater(Deflater.BEST_COMPRESSION));
        compressionstream.write(rawJSON);
        compressionstream.flush();
        // close finishes the deflate stream; without it jsonbuffer would lack the final block.
        compressionstream.close();
        byte[] compressedJson = jsonbuffer.toByteArray();
        ZipPayload zipPayload = new ZipPayload();
        zipPayload.jsonData = compressedJson;
        zipPayload.jsonCrc = crc.getValue();
        zipPayload.filtered = filteredColRows.magnitudes;
        zipPayload.filteredSign = filteredColRows.signs;
        zipPayload.filteredCrc = filteredcrcRowMajor.getValue();
        zipPayload.unfiltered = unfilteredColRows.magnitudes;
        zipPayload.unfilteredSign = unfilteredColRows.signs;
        zipPayload.unfilteredCrc = unfilteredcrcRowMajor.getValue();
        return packZip(zipPayload);
    }

    /**
     * Produces a zlib-wrapped deflate stream at best compression; close must run before
     * toByteArray, and I/O errors become RuntimeException.
     */
    private static byte[] deflate(byte[] temp)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflateStream;
        try
        {
            deflateStream = new DeflaterOutputStream(byteArrayOutputStream, new Deflater(Deflater.BEST_COMPRESSION));
            deflateStream.write(temp);
            deflateStream.flush();
            deflateStream.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }


        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Writes 0 for a non-negative value and 1 for a negative one, then replaces each value in
     * place by its change in absolute value from the previous element, running across channel
     * boundaries: [5, -7, 3] gives signs [0, 1, 0] and values [5, 2, -4].
     */
    private static byte[] extractSignsAndDelta(int[] values)
    {
        byte[] signs = new byte[values.length];
        int prev = 0;
        for (int i = 0; i < values.length; i++)
        {
            signs[i] = values[i] >= 0 ? (byte) 0 : (byte) 1;
            int temp = Math.abs(values[i]);
            values[i] = temp - prev;
            prev = temp;
        }
        return signs;
    }

    /**
     * Expects a flat array already laid out channel by channel; numSamples uses integer division,
     * so a length of 17 gives 2 samples and the last element is ignored.
     */
    private static EncodedChannel encodeColumnMajor(JSONArray data, CRC32 crc, boolean[] clamped) throws JSONException
    {
        int numSamples = data.length() / 8;
        int[] temp = new int[numSamples * 8];
        for (int channel = 0; channel < 8; channel++)
        {
            for (int sampleIndex = 0; sampleIndex < numSamples; sampleIndex++)
            {
                int raw = data.getInt((channel * numSamples) + sampleIndex );
                int temp_int = clamp(raw);
                if((temp_int == 8388607 || temp_int == -8388607) && temp_int != raw)
                {
                    clamped[channel] = true;
                }
                temp[(channel * numSamples) + sampleIndex] = temp_int;
            }
        }
        // As in encodeRowMajor, the checksum is taken before temp is delta-coded in place.
        crc.update(intArrayToBytes(temp));
        byte[] signs = extractSignsAndDelta(temp);
        byte[] bytes = packMagnitudes(temp);
        EncodedChannel encodedChannel = new EncodedChannel();
        encodedChannel.magnitudes = deflate(bytes);
        encodedChannel.signs = deflate(signs);
        return encodedChannel;
    }

    /**
     * Returns an empty map for the JSONObject.NULL sentinel; otherwise converts recursively and
     * rethrows JSONException unchecked.
     */
    private static Map toMapOrEmpty(JSONObject obj)
    {
        Map map = new HashMap();
        if (obj == JSONObject.NULL)
        {
            return map;
        }
        else
        {
            try
            {
                return jsonToMap(obj);
            }
            catch (JSONException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Most significant byte first: 0x01020304 gives 01 02 03 04.
     */
    private static byte[] intToBigEndianBytes(int value)
    {
        byte[] result = new byte[4];
        result[0] = (byte) (value >>> 24);
        result[1] = (byte) (value >> 16);
        result[2] = (byte) (value >> 8);
        result[3] = (byte) value;
        return result;
    }

    /**
     * Keeps the low 24 bits of each value, big-endian, 3 bytes per value: 0x123456 gives 12 34 56,
     * and a delta of -4 gives FF FF FC.
     */
    private static byte[] packMagnitudes(int[] magnitudes)
    {
        byte[] result = new byte[3 * magnitudes.length];
        for (int i = 0, i3 = 0; i < magnitudes.length; i++, i3 += 3)
        {
            result[i3 + 2] = (byte) magnitudes[i];
            result[i3 + 1] = (byte) (magnitudes[i] >> 8);
            result[i3 + 0] = (byte) (magnitudes[i] >> 16);
        }
        return result;
    }

    /**
     * Builds a HashMap from the object's keys, converting nested arrays and objects through
     * jsonArrayToList and itself.
     */
    private static Map jsonToMap(JSONObject object) throws JSONException
    {
        Map map = new HashMap();
        Iterator keys = object.keys();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray)
            {
                value = jsonArrayToList((JSONArray) value);
            }
            else if (value instanceof JSONObject)
            {
                value = jsonToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Concatenates each int's 4 big-endian bytes at offset i*4, the byte form both sample CRCs are
     * computed over.
     */
    private static byte[] intArrayToBytes(int[] ints)
    {
        byte[] temp = new byte[ints.length * 4];
        for (int i = 0; i < ints.length; i++)
        {
            System.arraycopy(intToBigEndianBytes(ints[i]), 0, temp, (i * 4), 4);
        }
        return temp;
    }
}
