/*
 * Pairs deflated delta-magnitude bytes with deflated sign bytes for one sample set.
 */
package app.payload;

public final class EncodedChannel
{
    public byte[] magnitudes;
    public byte[] signs;
}
