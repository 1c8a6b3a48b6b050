package com.ralnevio.facesdk.enums;

/**
 * Screens of the liveness flow that a configuration may skip.
 */
public enum LivenessSkipStep {
    ONBOARDING_STEP,
    SUCCESS_STEP
}
