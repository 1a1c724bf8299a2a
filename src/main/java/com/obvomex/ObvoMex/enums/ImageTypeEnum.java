package com.obvomex.ObvoMex.enums;

/**
 * Which business image is being picked.
 */
public enum ImageTypeEnum {
    LOGO, COVER, VIDEO_LOGO
}
