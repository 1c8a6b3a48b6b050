package com.ralnevio.facesdk.enums;

/**
 * Why the SDK could not be initialized.
 */
public enum InitErrorCode {
    BAD_LICENSE,
    INTERNAL_CORE_ERROR,
    LICENSE_IS_NULL,
    MISSING_CORE,
    RESOURCE_DAT_ABSENT,
    UNAVAILABLE
}
