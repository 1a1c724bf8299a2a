package com.obvomex.ObvoMex.enums;

/**
 * When listening to a song earns coins; value is the client's gamification_award_type (0 when the
 * client sets none).
 */
public enum GamificationAwardType {
    AS_SOON_AS_SONG_PLAYED(1),
    ON_LISTENING_OF_X_PERCENT_OF_SONG(2);

    private final int value;

    GamificationAwardType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
