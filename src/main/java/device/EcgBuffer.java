package device;

import java.util.ArrayList;
import java.util.List;

import app.core.SampleBuffer;

/**
 * A capture as a list of time points, each holding the 13 rows of a capture buffer (time, then
 * the twelve leads), the form the captured-ECG graph draws from.
 */
public final class EcgBuffer {
    private List<double[]> data;

    public EcgBuffer(int capacity) {
        data = new ArrayList<>(capacity);
    }

    /** Every stored sample of a capture buffer, in order. */
    public EcgBuffer(SampleBuffer samples) {
        this(samples.size);
        for (int i = 0; i < samples.size; i++) {
            double[] point = new double[samples.values.length];
            for (int row = 0; row < point.length; row++) point[row] = samples.values[row][i];
            data.add(point);
        }
    }

    public List<double[]> getData() {
        return data;
    }

    public void setData(List<double[]> data) {
        this.data = data;
    }

    public int size() {
        return data.size();
    }

    public double[] get(int index) {
        return data.get(index);
    }
}
