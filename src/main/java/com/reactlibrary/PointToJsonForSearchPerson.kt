/*
 * Forwards a Point to generatePoint and returns the resulting JSONObject.
 */
package com.reactlibrary

import android.graphics.Point
import org.json.JSONObject

internal object PointToJsonForSearchPerson: (Point) -> JSONObject {
  override fun invoke(point: Point): JSONObject = generatePoint(point)
}
