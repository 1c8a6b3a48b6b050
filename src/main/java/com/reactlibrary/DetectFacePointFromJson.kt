/*
 * Builds an Android Point from a JSONObject through pointFromJSON.
 */
package com.reactlibrary

import android.graphics.Point
import org.json.JSONObject

internal object DetectFacePointFromJson: (JSONObject) -> Point {
  override fun invoke(json: JSONObject): Point = pointFromJSON(json)
}
