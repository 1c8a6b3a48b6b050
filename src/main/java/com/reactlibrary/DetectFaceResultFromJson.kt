/*
 * Passes a possibly null JSONObject to detectFaceResultFromJSON and returns its possibly null
 * DetectFaceResult.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.DetectFaceResult
import org.json.JSONObject

internal object DetectFaceResultFromJson: (JSONObject?) -> DetectFaceResult? {
  override fun invoke(json: JSONObject?): DetectFaceResult? = detectFaceResultFromJSON(json)
}
