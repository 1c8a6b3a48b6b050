/*
 * Holds the processing mode of a match request, which is ONLINE unless the builder sets another
 * mode.
 */
package com.ralnevio.facesdk.configuration;

import com.ralnevio.facesdk.enums.ProcessingMode;

/**
 * Settings of a match request.
 */
public final class MatchFacesConfiguration {

    private ProcessingMode processingMode = ProcessingMode.ONLINE;

    private MatchFacesConfiguration() {
    }

    public ProcessingMode getProcessingMode() {
        return processingMode;
    }

    public static final class Builder {
        /**
         * build returns this same instance, so setProcessingMode calls made after build change a
         * configuration that was already built.
         */
        private final MatchFacesConfiguration configuration = new MatchFacesConfiguration();

        public Builder setProcessingMode(ProcessingMode processingMode) {
            configuration.processingMode = processingMode;
            return this;
        }

        public MatchFacesConfiguration build() {
            return configuration;
        }
    }
}
