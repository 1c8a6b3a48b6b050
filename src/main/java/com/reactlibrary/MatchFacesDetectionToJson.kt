/*
 * Serializes a MatchFacesDetection into a JSONObject by delegating to generateMatchFacesDetection,
 * as a singleton.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection
import org.json.JSONObject

internal object MatchFacesDetectionToJson: (MatchFacesDetection) -> JSONObject {
  override fun invoke(detection: MatchFacesDetection): JSONObject = generateMatchFacesDetection(detection)
}
