/* Stand-in for yuyakaido CardStackView (com.yuyakaido.android.cardstackview, not served by the registry): animation lengths in ms. */
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Fast(100), Normal(200), Slow(500);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
