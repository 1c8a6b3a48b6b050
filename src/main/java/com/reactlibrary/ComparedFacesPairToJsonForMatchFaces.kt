/*
 * Hands a compared-faces pair to generateComparedFacesPair and returns the JSONObject it builds,
 * packaged as a reusable function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import org.json.JSONObject

internal object ComparedFacesPairToJsonForMatchFaces: (MatchFacesComparedFacesPair) -> JSONObject {
  override fun invoke(pair: MatchFacesComparedFacesPair): JSONObject = generateComparedFacesPair(pair)
}
