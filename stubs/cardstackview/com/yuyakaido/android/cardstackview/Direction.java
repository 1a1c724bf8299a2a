/* Stand-in for yuyakaido CardStackView (com.yuyakaido.android.cardstackview, not served by the registry): the swipe directions. */
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.List;

public enum Direction {
    Left, Right, Top, Bottom;

    public static final List<Direction> HORIZONTAL = Arrays.asList(Left, Right);
}
