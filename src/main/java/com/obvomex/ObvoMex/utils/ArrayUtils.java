package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A modifiable list holding the array's elements in order.
     */
    @SafeVarargs
    public static <T> List<T> from(T... items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
