/*
 * Converts a compared-faces pair to a JSONObject by delegating to generateComparedFacesPair, as an
 * object usable wherever that function type is expected.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import org.json.JSONObject

internal object ComparedFacesPairToJsonFirst: (MatchFacesComparedFacesPair) -> JSONObject {
  override fun invoke(pair: MatchFacesComparedFacesPair): JSONObject = generateComparedFacesPair(pair)
}
