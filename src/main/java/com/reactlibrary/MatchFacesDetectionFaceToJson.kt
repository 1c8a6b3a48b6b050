/*
 * Turns a possibly null MatchFacesDetectionFace into possibly null JSON by delegating to
 * generateMatchFacesDetectionFace.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace
import org.json.JSONObject

internal object MatchFacesDetectionFaceToJson: (MatchFacesDetectionFace?) -> JSONObject? {
  override fun invoke(face: MatchFacesDetectionFace?): JSONObject? = generateMatchFacesDetectionFace(face)
}
