/*
 * Smooths a block of integer samples with the 1-3-3-1 kernel and returns one output sample per
 * block, so each downsample call reduces its whole input block to a single value. The working
 * buffer holds three samples of history followed by the block. downsample writes the block after
 * that history, computes the output at the block's first position, then copies the block's last
 * three samples to the front for the next call. Every call must pass a block of exactly the
 * constructed length, and the history carries over between calls.
 */
package dsp;

import app.core.Limits;
import java.util.Arrays;

public final class ChannelDcFilter {

    public final int buffer_size;
    public final int[] buff_coeff = new int[]{1, 3, 3, 1};
    public final int[] buffer;
    public boolean first;

    public ChannelDcFilter(int buffer_length) {

        int level = Limits.getLevel();

        first = true;

        buffer_size = buffer_length;

        if (buffer_length < level)
            throw new IllegalArgumentException("Buffer size should be greater than downsample factor");

        // The three extra slots before the block hold the history the four-tap kernel needs; e.g.
        // a length of 10 gives 13 slots.
        buffer = new int[buffer_length + buff_coeff.length - 1];
    }

    public final int downsample(int[] ip_buff) {

        final int num_coeff = buff_coeff.length;
        int n = num_coeff - 1;

        int MAC_offset = 0;// moving average
        int res = Integer.MAX_VALUE;
        int i = 0;

        int selectedOPIndex = 0;

        // m is 1 for an even coefficient count such as 4, so no centre tap is added after the
        // mirrored pairs.
        int m = num_coeff % 2;
        if (m == 0) {
            m = 1;
        } else {
            m = 0;
        }

        if (buffer_size <= 0) {
            throw new IllegalArgumentException("For down sampler, the return index should be between one of the buffer indices");
        }

        if (buffer_size != ip_buff.length) {
            throw new IllegalArgumentException("IP buffer size not matching buffer size given during initialization");
        }

        // Java zero-initialises the buffer, so on the first call the history is filled with the
        // first sample to keep the first output from being pulled towards zero.
        if (first && ip_buff.length > 0) {

            Arrays.fill(buffer, 0, n, ip_buff[0]);

            first = false;
        }


        for (int pointer = n, buffIndex = 0; buffIndex < ip_buff.length; buffIndex++, pointer++) {

            buffer[pointer] = ip_buff[buffIndex];

            int _res = 0;

            if (buffIndex == 0) {

                int length = m != 0 ? num_coeff / 2 : n / 2;

                int first_index;
                int last_index;
                if (num_coeff > 1) {
                    // symmetric coefficients: add the mirrored samples before multiplying
                    for (i = MAC_offset, first_index = i++, last_index = i + n - 1; ; ) {
                        _res = _res + (buffer[first_index] + buffer[last_index]) * buff_coeff[i - 1 - MAC_offset];
                        --length;
                        if (length <= 0)
                            break;
                        first_index = i++;
                        --last_index;
                    }
                } else
                    i = MAC_offset;

                if (m == 0)
                    _res += buffer[i] * buff_coeff[i - MAC_offset];

                res = _res >> 3; // shift by 3 for the sum of the int coefficients is a power of 2

            }

            MAC_offset++;
        }

        // MAC_offset now equals buffer_size, so this moves the block's last three samples into
        // slots 0..2.
        for (; n > 0; --n, selectedOPIndex++, MAC_offset++)
            buffer[selectedOPIndex] = buffer[MAC_offset];

        if (res == Integer.MAX_VALUE)
            throw new RuntimeException("Return sample is not assigned a correct value");

        return res;
    }

}
