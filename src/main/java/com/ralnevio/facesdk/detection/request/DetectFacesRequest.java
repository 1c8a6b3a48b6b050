package com.ralnevio.facesdk.detection.request;

import com.ralnevio.facesdk.enums.DetectFacesAttribute;

import java.util.List;

/**
 * An image (base64) to find faces in, with either a named scenario of the service or a
 * configuration of the attributes and quality characteristics to report.
 */
public final class DetectFacesRequest {

    private final String base64Image;
    private final String scenario;
    private final Configuration configuration;

    public DetectFacesRequest(String base64Image, String scenario) {
        this(base64Image, scenario, null);
    }

    public DetectFacesRequest(String base64Image, Configuration configuration) {
        this(base64Image, null, configuration);
    }

    private DetectFacesRequest(String base64Image, String scenario, Configuration configuration) {
        this.base64Image = base64Image;
        this.scenario = scenario;
        this.configuration = configuration;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public String getScenario() {
        return scenario;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * What to report of each face: attributes, quality characteristics, and whether only the
     * central face counts.
     */
    public static final class Configuration {
        private final List<DetectFacesAttribute> attributes;
        private final List<ImageQualityCharacteristic> customQuality;
        private final boolean onlyCentralFace;

        public Configuration(List<DetectFacesAttribute> attributes, List<ImageQualityCharacteristic> customQuality, boolean onlyCentralFace) {
            this.attributes = attributes;
            this.customQuality = customQuality;
            this.onlyCentralFace = onlyCentralFace;
        }

        public List<DetectFacesAttribute> getAttributes() {
            return attributes;
        }

        public List<ImageQualityCharacteristic> getCustomQuality() {
            return customQuality;
        }

        public boolean isOnlyCentralFace() {
            return onlyCentralFace;
        }
    }
}
