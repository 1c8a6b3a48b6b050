/*
 * Serializes an ImageQualityResult into a JSONObject through generateImageQualityResult, packaged
 * as a function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.ImageQualityResult
import org.json.JSONObject

internal object ImageQualityResultToJson: (ImageQualityResult) -> JSONObject {
  override fun invoke(result: ImageQualityResult): JSONObject = generateImageQualityResult(result)
}
