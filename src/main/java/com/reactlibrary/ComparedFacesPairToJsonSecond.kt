/*
 * Implements the pair-to-JSON function type as a singleton whose invoke just forwards to
 * generateComparedFacesPair.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import org.json.JSONObject

internal object ComparedFacesPairToJsonSecond: (MatchFacesComparedFacesPair) -> JSONObject {
  override fun invoke(pair: MatchFacesComparedFacesPair): JSONObject = generateComparedFacesPair(pair)
}
