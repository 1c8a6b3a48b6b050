/*
 * Serializes an Android Point to a JSONObject through generatePoint.
 */
package com.reactlibrary

import android.graphics.Point
import org.json.JSONObject

internal object PointToJsonForDetectFace: (Point) -> JSONObject {
  override fun invoke(point: Point): JSONObject = generatePoint(point)
}
