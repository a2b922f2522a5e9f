package colors;

public final class ColorMixer {
    /**
     * Mixes each ARGB channel of from and to linearly; ratio 0 gives from, 1 gives to.
     */
    public static int blend(int from, int to, float ratio) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (from >>> shift) & 0xFF;
            int end = (to >>> shift) & 0xFF;
            result |= Math.round(start + (end - start) * ratio) << shift;
        }
        return result;
    }
}
