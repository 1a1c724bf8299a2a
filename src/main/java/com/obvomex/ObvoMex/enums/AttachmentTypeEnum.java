package com.obvomex.ObvoMex.enums;

/**
 * Kind of file attached to a post.
 */
public enum AttachmentTypeEnum {
    IMAGE, VIDEO, DOC
}
