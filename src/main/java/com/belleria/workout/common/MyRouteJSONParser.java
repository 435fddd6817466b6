/*
 * Turns a route response, whose "result" object holds points, polylines, instructions and
 * vertices, into lists and maps of MyPlace, TurnByTurn and vertex entries. parseListMyPlace pairs
 * each point after the first with the polyline before it. Through parseMapTurnByTurn and
 * parseMapVertices, it also attaches the instructions and vertices grouped under that polyline's
 * id. Every method catches its parsing exceptions and returns whatever it built before the
 * failure, so callers get a partial or empty result, never an exception. No state is kept between
 * calls.
 */
package com.belleria.workout.common;

import android.util.Log;

import com.belleria.workout.data.MyPlace;
import com.belleria.workout.data.TurnByTurn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse route JSONObjects
 * 
 */

public class MyRouteJSONParser {

	/** Receives a JSONObject and returns a list of MyPlace */
	public List<MyPlace> parseListMyPlace(JSONObject jObject) {
		// Always passes true, so the turn-by-turn and vertex maps are parsed and attached to each
		// place.
		return parseListMyPlace(jObject, true);
	}
	/** Receives a JSONObject and returns a list of MyPlace */
	private List<MyPlace> parseListMyPlace(JSONObject jObject, boolean noSuperDetail) {

		List<MyPlace> listMyPlace = new ArrayList<>();

		try {
			Log.d("parseListMyPlace", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jPoints = result.getJSONArray("points");
			JSONArray jPolylines = result.getJSONArray("polylines");

			HashMap<Integer, List<TurnByTurn>> mapTurnByTurn = null;
			HashMap<Integer, List<HashMap<String, String>>> mapVertices = null;

			// When the flag is false, both maps stay null and places carry only distance, ascent
			// and descent. Each helper re-reads and logs the same jObject.
			if (noSuperDetail) {//Parse Turn by Turn & Vertices
				mapTurnByTurn = parseMapTurnByTurn(jObject);
				mapVertices = parseMapVertices(jObject);
			}

			// n points need exactly n-1 polylines, with polyline i-1 joining point i-1 to point i.
			// For example, 3 points with 2 polylines pass, while 3 points with 3 polylines return
			// an empty list. The check runs after the maps are parsed, so that work is discarded
			// on a mismatch.
			if (jPoints.length() != (jPolylines.length() + 1)) {
				return listMyPlace;
			}

			int polyline_id = 0;
			for (int i = 0; i < jPoints.length(); i++) {
				JSONObject jPoint = jPoints.getJSONObject(i);
				double lat = Double.valueOf(jPoint.getString("lat"));
				double lng = Double.valueOf(jPoint.getString("lng"));
				String address = jPoint.getString("address");

				MyPlace place = new MyPlace(lat, lng, address);

				// The first point is the start and has no incoming segment, so it keeps MyPlace's
				// defaults; point i takes polyline i-1.
				if (i != 0) {
					JSONObject jPolyline = jPolylines.getJSONObject(i - 1);
					double distance = Double.valueOf(jPolyline.getString("distance"));
					double ascent = Double.valueOf(jPolyline.getString("ascent"));
					double descent = Double.valueOf(jPolyline.getString("descent"));
					// The polyline's own "id" field, not its array index, is the key into both
					// maps. A point whose id has no entries gets no turn list or vertices.
					polyline_id = Integer.valueOf(jPolyline.getString("id"));

					place.setDistance(distance);
					place.setAscent(ascent);
					place.setDescent(descent);

					if (mapTurnByTurn != null && mapTurnByTurn.containsKey(polyline_id)) {
						List<TurnByTurn> listTurnByTurn = mapTurnByTurn.get(polyline_id);
						place.setListTurnByTurn(listTurnByTurn);
					}
					if (noSuperDetail && mapVertices != null && mapVertices.containsKey(polyline_id)) {
						List<HashMap<String, String>> listVertices = mapVertices.get(polyline_id);
						place.setVertices(listVertices);
					}
				}

				listMyPlace.add(place);
			}

		} catch (JSONException e) {
			// A missing key stops the loop here; places added before it are still returned. Other
			// exceptions, such as a bad number, end the loop silently in the next catch.
			e.printStackTrace();
		} catch (Exception e) {
		}

		return listMyPlace;
	}

	/** Receives a JSONObject and returns a list of MyPlace (without distance, ascent, descent and list TurnByTurn) */
	public List<MyPlace> parseListPoints(JSONObject jObject) {

		List<MyPlace> listMyPlace = new ArrayList<>();

		try {
			Log.d("parseListPoints", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jPoints = result.getJSONArray("points");

			// Unlike parseListMyPlace, there is no point/polyline count check and no polyline
			// data, so every point in the array is converted.
			for (int i = 0; i < jPoints.length(); i++) {
				JSONObject jPoint = jPoints.getJSONObject(i);
				double lat = Double.valueOf(jPoint.getString("lat"));
				double lng = Double.valueOf(jPoint.getString("lng"));
				String address = jPoint.getString("address");

				listMyPlace.add(new MyPlace(lat, lng, address));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return listMyPlace;
	}

	/** Receives a JSONObject and returns a list of HashMap of Vertices in MyPlace */
	public List<HashMap<String, String>> parseVertices(JSONObject jObject) {

		// Builds one flat list and ignores any polyline_id, unlike parseMapVertices.
		List<HashMap<String, String>> listVertices = new ArrayList<>();

		try {
			Log.d("parseVertices", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jVertices = result.getJSONArray("vertices");

			for (int i = 0; i < jVertices.length(); i++) {
				JSONObject jVertice = jVertices.getJSONObject(i);
				double lat = Double.valueOf(jVertice.getString("lat"));
				double lng = Double.valueOf(jVertice.getString("lng"));
				// A missing "alt" becomes 0. All three values are stored back as strings via
				// Double.toString, so "45" becomes "45.0".
				double alt = 0;
				if (jVertice.has("alt")) {
					alt = Double.valueOf(jVertice.getString("alt"));
				}

				HashMap<String, String> vertice = new HashMap<>();
				vertice.put("lat", Double.toString(lat));
				vertice.put("lng", Double.toString(lng));
				vertice.put("alt", Double.toString(alt));

				listVertices.add(vertice);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listVertices;
	}

	/** Receives a JSONObject and returns a list of TurnByTurn */
	public List<TurnByTurn> parseListTurnByTurn(JSONObject jObject) {

		List<TurnByTurn> listTurnByTurn = new ArrayList<>();

		try {
			Log.d("parseListTurnByTurn", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jInstructions = result.getJSONArray("instructions");

			for (int i = 0; i < jInstructions.length(); i++) {
				JSONObject jInstruction = jInstructions.getJSONObject(i);
				double lat = Double.valueOf(jInstruction.getString("lat"));
				double lng = Double.valueOf(jInstruction.getString("lng"));
				String text = jInstruction.getString("text");

				TurnByTurn turnByTurn = new TurnByTurn(lat, lng, text);
				// "direction" is optional; when absent, the TurnByTurn keeps whatever default its
				// constructor sets.
				if (jInstruction.has("direction")) {
					int direction = Integer.valueOf(jInstruction.getString("direction"));
					turnByTurn.setDirection(direction);
				}

				listTurnByTurn.add(turnByTurn);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return listTurnByTurn;
	}

	/** Receives a JSONObject and returns a map of TurnByTurn lists which has polyline_id as key of map */
	public HashMap<Integer, List<TurnByTurn>> parseMapTurnByTurn(JSONObject jObject) {

		HashMap<Integer, List<TurnByTurn>> mapTurnByTurn = new HashMap<>();

		try {
			Log.d("parseMapTurnByTurn", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jInstructions = result.getJSONArray("instructions");

			for (int i = 0; i < jInstructions.length(); i++) {
				JSONObject jInstruction = jInstructions.getJSONObject(i);
				double lat = Double.valueOf(jInstruction.getString("lat"));
				double lng = Double.valueOf(jInstruction.getString("lng"));
				String text = jInstruction.getString("text");
				// optString yields "" when "polyline_id" is missing, and Integer.valueOf("")
				// throws NumberFormatException. That exception is caught silently, so parsing
				// stops and only the instructions grouped so far are returned.
				int polyline_id = Integer.valueOf(jInstruction.optString("polyline_id"));

				TurnByTurn turnByTurn = new TurnByTurn(lat, lng, text);

				// Groups instructions by polyline id in input order. For example, ids 5, 5, 7 for
				// instructions a, b, c give {5:[a,b], 7:[c]}.
				if (mapTurnByTurn.containsKey(polyline_id)) {
					mapTurnByTurn.get(polyline_id).add(turnByTurn);
				}
				else {
					List<TurnByTurn> listTurnByTurn = new ArrayList<>();
					listTurnByTurn.add(turnByTurn);
					mapTurnByTurn.put(polyline_id, listTurnByTurn);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return mapTurnByTurn;
	}

	/** Receives a JSONObject and returns a map of Vertices lists which has polyline_id as key of map */
	public HashMap<Integer, List<HashMap<String, String>>> parseMapVertices(JSONObject jObject) {

		HashMap<Integer, List<HashMap<String, String> > > mapVertices = new HashMap<>();

		try {
			Log.d("parseMapVertices", jObject.toString());

			JSONObject result = jObject.getJSONObject("result");
			JSONArray jVertices = result.getJSONArray("vertices");

			for (int i = 0; i < jVertices.length(); i++) {
				JSONObject jVertice = jVertices.getJSONObject(i);
				double lat = Double.valueOf(jVertice.getString("lat"));
				double lng = Double.valueOf(jVertice.getString("lng"));
				double alt = 0;
				if (jVertice.has("alt")) {
					alt = Double.valueOf(jVertice.getString("alt"));
				}
				// Vertices without "polyline_id" fall under key 0, so a polyline whose id is 0
				// would receive them in parseListMyPlace.
				int polyline_id = 0;
				if (jVertice.has("polyline_id")) {
					polyline_id = Integer.valueOf(jVertice.getString("polyline_id"));
				}

				HashMap<String, String> vertice = new HashMap<>();
				vertice.put("lat", Double.toString(lat));
				vertice.put("lng", Double.toString(lng));
				vertice.put("alt", Double.toString(alt));

				// Same grouping as parseMapTurnByTurn: the first vertex for an id creates its
				// list, and later ones append in array order.
				if (mapVertices.containsKey(polyline_id)) {
					mapVertices.get(polyline_id).add(vertice);
				}
				else {
					List<HashMap<String, String> > listVertices = new ArrayList<>();
					listVertices.add(vertice);
					mapVertices.put(polyline_id, listVertices);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapVertices;
	}

}
