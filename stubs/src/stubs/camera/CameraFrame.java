// Stand-in for the camera device (not a real camera): one grey-scale YUV_420_888 frame, as CameraX
// hands it to an ImageAnalysis analyzer (an ImageProxy over an android.media.Image). Made from a
// luminance bitmap, e.g. a rendered QR code.
package stubs.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class CameraFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final ByteBuffer[] planes;
    private final FrameImage image = new FrameImage();
    private Rect crop;
    private boolean closed;

    /** A frame whose Y plane is the given luminance (width x height); chroma is neutral grey. */
    public CameraFrame(byte[] luminance, int width, int height) {
        this.width = width;
        this.height = height;
        byte[] chroma = new byte[(width / 2) * (height / 2)];
        java.util.Arrays.fill(chroma, (byte) 128);
        planes = new ByteBuffer[]{ByteBuffer.wrap(luminance.clone()), ByteBuffer.wrap(chroma.clone()), ByteBuffer.wrap(chroma)};
        crop = new Rect(0, 0, width, height);
    }

    /** Hands this frame to an analyzer on its executor, as CameraX does for each camera frame. */
    public void deliverTo(Executor executor, ImageAnalysis.Analyzer analyzer) {
        executor.execute(() -> analyzer.analyze(this));
    }

    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }

    @Override public Rect getCropRect() { return crop; }

    @Override public void setCropRect(Rect rect) { crop = rect == null ? new Rect(0, 0, width, height) : rect; }

    @Override public int getFormat() { return ImageFormat.YUV_420_888; }

    @Override public int getHeight() { return height; }

    @Override public int getWidth() { return width; }

    @Override public PlaneProxy[] getPlanes() {
        PlaneProxy[] out = new PlaneProxy[3];
        for (int i = 0; i < 3; i++) {
            final int index = i;
            out[i] = new PlaneProxy() {
                @Override public int getRowStride() { return index == 0 ? width : width / 2; }

                @Override public int getPixelStride() { return 1; }

                @Override public ByteBuffer getBuffer() { return planes[index].duplicate(); }
            };
        }
        return out;
    }

    @Override public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }

            @Override public long getTimestamp() { return 0L; }

            @Override public int getRotationDegrees() { return 0; }

            @Override public void populateExifData(ExifData.Builder exifBuilder) { }
        };
    }

    @Override public Image getImage() { return image; }

    /** The frame as an android.media.Image, sharing the same planes. */
    private final class FrameImage extends Image {
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }

        @Override public int getWidth() { return width; }

        @Override public int getHeight() { return height; }

        @Override public long getTimestamp() { return 0L; }

        @Override public int getTransform() { return 0; }

        @Override public int getScalingMode() { return 0; }

        @Override public Plane[] getPlanes() {
            Plane[] out = new Plane[3];
            for (int i = 0; i < 3; i++) {
                final int index = i;
                out[i] = new Plane() {
                    @Override public int getRowStride() { return index == 0 ? width : width / 2; }

                    @Override public int getPixelStride() { return 1; }

                    @Override public ByteBuffer getBuffer() { return planes[index].duplicate(); }
                };
            }
            return out;
        }

        @Override public void close() { closed = true; }
    }
}
