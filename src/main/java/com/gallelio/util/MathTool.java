package com.gallelio.util;

public class MathTool {

    /**
     * Total up lengths from start to end, both inclusive. A negative start
     * is treated as zero and an end past the array is clamped to the last index.
     * Returns zero if end is less than start or start is past the array.
     *
     * @param lengths values to add up
     * @param start   Call from which point
     * @param end     call to which point
     * @return the total
     */
    public static int sum(int[] lengths, int start, int end) {
        int sum = 0;
        if (lengths == null || lengths.length == 0) return sum;
        if (end < start) {
            return sum;
        }
        // Example: sum({2,3,4}, -1, 1) starts at 0 and gives 5.
        if (start < 0) start = 0;
        if (start >= lengths.length) return sum;
        // Example: sum({2,3,4}, 1, 9) stops at index 2 and gives 7.
        if (end >= lengths.length) end = lengths.length - 1;
        for (int i = start; i <= end; i++) {
            sum += lengths[i];
        }
        return sum;
    }

    /**
     * Total up from length begin to end
     * if end is less than zero, or end is not
     * less than the array length, return zero.
     *
     * @param lengths values to add up
     * @param end     last index to include
     * @return the total
     */
    public static int sum(int[] lengths, int end) {
        int sum = 0;
        if (lengths == null || lengths.length == 0) return sum;
        // Unlike the three-argument sum, an out-of-range end gives zero rather than being clamped,
        // e.g. sum({2,3,4}, 3) is 0.
        if (end < 0 || end >= lengths.length) return 0;
        return sum(lengths, 0, end);
    }

    /**
     * Total up length from begin to end
     *
     * @param lengths values to add up
     * @return the total
     */
    public static int sum(int[] lengths) {
        if (lengths == null || lengths.length == 0) return 0;
        // Passing the length as end relies on the clamp in the three-argument sum, so every
        // element is added.
        return sum(lengths, 0, lengths.length);
    }

}
