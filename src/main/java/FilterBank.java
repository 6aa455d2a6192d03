/**
 * Holds two filter channels, each with a pole count and, for each pole, a frequency and a damping
 * at a start and an end, plus start and end gain levels. readFilterParams reads these from a
 * BitReader. computeFilter blends start and end by t, multiplies one second-order section per pole
 * into 2 × order coefficients, and stores them as 16.16 fixed point in the static buffer.
 * coefficients, buffer and the gain are static, so all instances share them.
 */
final class FilterBank {
    final void readFilterParams(BitReader reader, Listener listener) {
        // The high nibble is channel 0's pole count and the low nibble is channel 1's, so 0x21
        // gives 2 and 1; a zero byte means no poles and zero gains.
        int header = reader.readUnsignedByte(255);
        orders[0] = header >> 4;
        orders[1] = header & 15;

        if (header != 0) {
            this.levels[0] = reader.readUnsignedShort(-14795);
            this.levels[1] = reader.readUnsignedShort(-14795);

            int changeMask = reader.readUnsignedByte(255);

            for (int channel = 0; channel < 2; channel++) {
                for (int pole = 0; pole < orders[channel]; pole++) {
                    frequencies[channel][0][pole] = reader.readUnsignedShort(-14795);
                    dampings[channel][0][pole] = reader.readUnsignedShort(-14795);
                }
            }

            // a set bit means the pole has its own end values, otherwise the start values are kept
            for (int channel = 0; channel < 2; channel++) {
                for (int pole = 0; pole < orders[channel]; pole++) {
                    // Channel c's flags start at bit 4c, so pole 1 of channel 1 tests bit 5.
                    if ((changeMask & 1 << (channel << 2) << pole) != 0) {
                        frequencies[channel][1][pole] = reader.readUnsignedShort(-14795);
                        dampings[channel][1][pole] = reader.readUnsignedShort(-14795);
                    } else {
                        frequencies[channel][1][pole] = frequencies[channel][0][pole];
                        dampings[channel][1][pole] = dampings[channel][0][pole];
                    }
                }
            }

            if (changeMask != 0 || this.levels[1] != this.levels[0]) {
                listener.readPoints(reader);
            }
        } else {
            this.levels[1] = 0;
            this.levels[0] = 0;
        }
    }

    private final float interpolateFrequency(int channel, int pole, float t) {
        // The blend is scaled by 1/8192 into an exponent of two, so 8192 gives one doubling in
        // toAngularFrequency.
        float octaves = (frequencies[channel][0][pole] + t * (frequencies[channel][1][pole] - frequencies[channel][0][pole])) * 0.00012207031F;
        return toAngularFrequency(octaves);
    }

    private final float interpolateDamping(int channel, int pole, float t) {
        float decibels = (dampings[channel][0][pole] + t * (dampings[channel][1][pole] - dampings[channel][0][pole])) * 0.0015258789F;
        // Takes 1 - 10^(-d/20) of the scaled value d, so d = 20 gives 0.9.
        return 1.0F - (float) Math.pow(10.0, -decibels / 20.0F);
    }

    private static final float toAngularFrequency(float octaves) {
        return 32.703197F * (float) Math.pow(2.0, octaves) * 3.1415927F / 11025.0F;
    }

    final int computeFilter(int channel, float t) {
        if (channel == 0) {
            gainScale = (float) Math.pow(0.1, (levels[0] + (levels[1] - levels[0]) * t) * 0.0030517578F / 20.0F);
            gainFixed = (int) (gainScale * 65536.0F);
        }

        if (orders[channel] == 0) {
            return 0;
        }

        float damping = interpolateDamping(channel, 0, t);
        // The first section is 1 + a1 z^-1 + a2 z^-2, with a1 = -2r cos w and a2 = r squared and
        // the leading 1 left implicit.
        coefficients[channel][0] = -2.0F * damping * (float) Math.cos(interpolateFrequency(channel, 0, t));
        coefficients[channel][1] = damping * damping;

        // multiply in one second-order section per further pole
        for (int pole = 1; pole < orders[channel]; pole++) {
            damping = interpolateDamping(channel, pole, t);
            float linear = -2.0F * damping * (float) Math.cos(interpolateFrequency(channel, pole, t));
            float square = damping * damping;
            // Multiplying by (1 + linear z^-1 + square z^-2): the two top terms are new, the
            // middle terms update from the top down so each reads unchanged lower ones, and
            // indexes 1 and 0 add in the implicit leading 1.
            coefficients[channel][2 * pole + 1] = coefficients[channel][2 * pole - 1] * square;
            coefficients[channel][2 * pole] = coefficients[channel][2 * pole - 1] * linear + coefficients[channel][2 * pole - 2] * square;

            for (int k = 2 * pole - 1; k >= 2; k--) {
                coefficients[channel][k] += coefficients[channel][k - 1] * linear + coefficients[channel][k - 2] * square;
            }

            coefficients[channel][1] += coefficients[channel][0] * linear + square;
            coefficients[channel][0] += linear;
        }

        // Only channel 0 carries the gain.
        if (channel == 0) {
            for (int k = 0; k < orders[0] * 2; k++) {
                coefficients[0][k] *= gainScale;
            }
        }

        for (int k = 0; k < orders[channel] * 2; k++) {
            // In 16.16 fixed point, 0.5 becomes 32768.
            buffer[channel][k] = (int) (coefficients[channel][k] * 65536.0F);
        }

        return orders[channel] * 2;
    }

    private int[] levels = new int[2];
    private int[][][] frequencies = new int[2][2][4];
    private int[][][] dampings = new int[2][2][4];
    int[] orders = new int[2];
    private static float gainScale;
    static int gainFixed;
    private static float[][] coefficients = new float[2][8];
    static int[][] buffer = new int[2][8];

    public static void releaseTables() {
        coefficients = null;
        buffer = null;
    }

    public FilterBank() {
    }
}
