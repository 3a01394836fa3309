/*
 * Random selection helpers; each call creates a fresh Random.
 */
package com.cyvorio.rc.modules.util;

import java.util.List;
import java.util.Random;

/**
 * 用于各种随机产生需求
 */
public class RandomUtils {

    /**
     * 从list中随机返回一个，list为空时返回null
     */
    public static <T> T pickRandom(List<T> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * 产生随机无重复的数
     */
    public static int[] randomDistinctInts(int min, int max, int len) {
        int randomLen = max - min + 1;
        // Returns null when max < min or when len exceeds the size of the range.
        if (max < min || len > randomLen) return null;

        int[] source = new int[randomLen];
        for (int i = min; i < min + randomLen; i++) {
            source[i - min] = i;
        }

        int[] result = new int[len];
        Random rand = new Random();
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            // Partial shuffle: the picked slot is overwritten by the last live slot and the range
            // shrinks, so no value repeats. For 3..7 with len 2, picking index 1 returns 4 and
            // leaves 3,7,5,6 as the live values.
            index = Math.abs(rand.nextInt() % randomLen);
            result[i] = source[index];
            source[index] = source[randomLen - 1];
            randomLen--;
        }
        return result;
    }
}
