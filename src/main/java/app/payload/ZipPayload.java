package app.payload;

/**
 * The ZipPayload is used to store all elements required to create a zip file
 */
public final class ZipPayload
{
    public byte[] jsonData;
    public long jsonCrc;
    public byte[] filtered;
    public byte[] filteredSign;
    public long filteredCrc;
    public byte[] unfiltered;
    public byte[] unfilteredSign;
    public long unfilteredCrc;
}
