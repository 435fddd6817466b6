/*
 * Builds route descriptions as JSONObjects in an envelope holding error_code 0, an empty
 * description and a result object of route fields and arrays. makeRouteJson walks the route's
 * place list and emits points, vertices, turn instructions and per-segment polylines.
 * makeStravaRouteJson fills only the vertices, from raw coordinate and altitude lists. Both parse
 * the creation datetime with FORMAT_DATETIME1 to derive GUID and updateDatetime. Any exception is
 * caught and printed, and result is attached only as the last step, so a failure returns an
 * envelope without result, or an empty object if it happens before the envelope is started.
 */
package com.belleria.workout.common;

import com.belleria.workout.data.MyPlace;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.TurnByTurn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteJSONMaker {

    /**
     * Needs a route with at least one place: the first and last places supply startAddress and
     * endAddress. An empty list throws at get(0), which is caught and yields an empty object.
     */
    public static JSONObject makeRouteJson(MyRoute myRoute)
    {
        JSONObject jsonObject = new JSONObject();

        try{


            List<MyPlace> list1 = myRoute.getListMyPlace();
            myRoute.getListMySign();

            int iCount = list1.size();

            MyPlace startplace = list1.get(0);
            MyPlace endplace = list1.get(iCount-1);

            jsonObject.put("error_code",0);
            jsonObject.put("description", "");

            String dateInString=myRoute.getDatetimeCreate();
            SimpleDateFormat formatter = new SimpleDateFormat(Constant.FORMAT_DATETIME1);
            // The creation time must read like yyyy-MM-dd HH:mm:ss; a ParseException is caught and
            // leaves the object with only error_code and description. The formatter uses the
            // device's default time zone, so the same text can give different millisecond values
            // on differently zoned devices.
            Date date = formatter.parse(dateInString);

            JSONObject jsonResult = new JSONObject();

            // GUID is the creation instant in epoch milliseconds, as a decimal string.
            jsonResult.put("GUID",String.valueOf(date.getTime()));
            jsonResult.put("name",myRoute.getName());
            // Numbers are stored as strings through String.valueOf, so a distance of 12.5 becomes
            // "12.5" and a difficulty of 3 becomes "3".
            jsonResult.put("distance",String.valueOf(myRoute.getDistance()));
            jsonResult.put("ascent",String.valueOf(myRoute.getAscent()));
            jsonResult.put("descent",String.valueOf(myRoute.getDescent()));
            jsonResult.put("difficulty",String.valueOf(myRoute.getDifficulty()));
            jsonResult.put("memo","");
            jsonResult.put("startAddress",startplace.getAddress());
            jsonResult.put("endAddress",endplace.getAddress());

            JSONArray jsonArrayVertices = new JSONArray();
            JSONArray jsonArrayPoint = new JSONArray();
            JSONArray jsonArrayPolyline = new JSONArray();
            JSONArray jsonArrayInstruction = new JSONArray();
            // Each place i adds one point, and its vertices and instructions are tagged with
            // polyline_id i. A polyline entry is written only when i is 1 or more, and it carries
            // that place's own distance, ascent and descent. With three places, the result has
            // three points and polylines "1" and "2".
            for (int i = 0 ; i< iCount; i++)
            {

                MyPlace myplace = list1.get(i);

                double lat = myplace.getLatitude();
                double lng = myplace.getLongitude();
                String address = myplace.getAddress();
                myplace.getId();
                myplace.getName();


                // place
                JSONObject jsonObjectPoint = new JSONObject();
                jsonObjectPoint.put("lat",lat);
                jsonObjectPoint.put("lng",lng);
                jsonObjectPoint.put("address",address);
                jsonArrayPoint.put(jsonObjectPoint);

                // vertix
                List<HashMap<String, String>>   listVertices = myplace.getVertices();
                if(listVertices!=null) {
                    for (int j = 0; j < listVertices.size(); j++) {
                        HashMap<String, String> tripPoint = listVertices.get(j);

                        // Vertex maps hold coordinates as text under lat and lng. A missing key or
                        // non-numeric text throws, and the outer catch ends the whole build.
                        double tlat = Double.parseDouble(tripPoint.get("lat"));
                        double tlng = Double.parseDouble(tripPoint.get("lng"));

                        JSONObject jsonObjectVertices = new JSONObject();
                        jsonObjectVertices.put("lat",tlat);
                        jsonObjectVertices.put("lng",tlng);
                        // A stored alt is parsed and re-stringified, so "12" is written as "12.0";
                        // a vertex without alt gets "0".
                        if(tripPoint.containsKey("alt"))
                            jsonObjectVertices.put("alt",String.valueOf(Double.parseDouble(tripPoint.get("alt"))));
                        else
                            jsonObjectVertices.put("alt",String.valueOf(0));

                        jsonObjectVertices.put("polyline_id",String.valueOf(i));

                        jsonArrayVertices.put(jsonObjectVertices);
                    }
                }

                // instruction
                List<TurnByTurn>   listTbt = myplace.getListTurnByTurn();
                if(listTbt!=null) {
                    for (int j = 0; j < listTbt.size(); j++) {
                        TurnByTurn turnByTurn = listTbt.get(j);

                        double tlat = turnByTurn.getLatitude();
                        double tlng = turnByTurn.getLongitude();

                        JSONObject jsonObjectInstruction = new JSONObject();
                        jsonObjectInstruction.put("lat", tlat);
                        jsonObjectInstruction.put("lng", tlng);
                        jsonObjectInstruction.put("text", turnByTurn.getText());
                        // A direction of -1 leaves the direction field out of that instruction.
                        if(turnByTurn.getDirection()!= -1)
                            jsonObjectInstruction.put("direction", String.valueOf(turnByTurn.getDirection()));
                        jsonObjectInstruction.put("polyline_id",String.valueOf(i));
                        jsonArrayInstruction.put(jsonObjectInstruction);
                    }
                }
                // Polyline
                if(i!=0)
                {
                    double distance = myplace.getDistance();
                    double ascent = myplace.getAscent();
                    double descent = myplace.getDescent();

                    JSONObject jsonObjectPolyline = new JSONObject();
                    jsonObjectPolyline.put("id",String.valueOf(i));
                    jsonObjectPolyline.put("distance",String.valueOf(distance));
                    jsonObjectPolyline.put("ascent",String.valueOf(ascent));
                    jsonObjectPolyline.put("descent",String.valueOf(descent));
                    jsonArrayPolyline.put(jsonObjectPolyline);
                }

            }

            // Both builders write the signs array empty.
            JSONArray jsonArraySigns = new JSONArray();


            jsonResult.put("vertices",jsonArrayVertices);
            jsonResult.put("instructions",jsonArrayInstruction);
            jsonResult.put("signs",jsonArraySigns);
            jsonResult.put("points",jsonArrayPoint);
            jsonResult.put("polylines",jsonArrayPolyline);


            // Counters are fixed at "0" and behavior is empty text.
            jsonResult.put("countBookmark", String.valueOf(0));
            jsonResult.put("countBiking", String.valueOf(0));
            jsonResult.put("countBiked", String.valueOf(0));
            jsonResult.put("behavior", "");
            jsonResult.put("countRecord", String.valueOf(0));
            // updateDatetime is the creation instant rendered again with FORMAT_DATETIME, which
            // adds the zone offset.
            jsonResult.put("updateDatetime", Utils.getDateTime(Constant.FORMAT_DATETIME,date.getTime()));

            jsonObject.put("result",jsonResult);

        } catch (JSONException jsonE){
            jsonE.printStackTrace();

        } catch (Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the same envelope from raw data: each element of listLatlng must be a List with
     * latitude at index 0 and longitude at index 1. listAlt, when given, is read by the same
     * index, so it needs at least as many Double entries; a shorter list throws, and the result is
     * dropped. A null listLatlng gives an empty vertices array.
     */
    public static JSONObject makeStravaRouteJson(MyRoute myRoute, List<Object> listLatlng, List<Object> listAlt)
    {
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("error_code",0);
            jsonObject.put("description", "");

            String dateInString=myRoute.getDatetimeCreate();
            SimpleDateFormat formatter = new SimpleDateFormat(Constant.FORMAT_DATETIME1);
            Date date = formatter.parse(dateInString);

            JSONObject jsonResult = new JSONObject();

            jsonResult.put("GUID",String.valueOf(date.getTime()));
            jsonResult.put("name",myRoute.getName());
            jsonResult.put("distance",String.valueOf(myRoute.getDistance()));
            jsonResult.put("ascent",String.valueOf(myRoute.getAscent()));
            // Descent and both addresses are not derived here; they are written as "0" and empty
            // text.
            jsonResult.put("descent",String.valueOf(0));
            jsonResult.put("difficulty",String.valueOf(myRoute.getDifficulty()));
            jsonResult.put("memo","");
            jsonResult.put("startAddress","");
            jsonResult.put("endAddress","");

            JSONArray jsonArrayVertices = new JSONArray();
            if(listLatlng!=null) {

                for (int i = 0; i < listLatlng.size(); i++) {
                    List<Double> latlng = (List) listLatlng.get(i);
                    double lat = latlng.get(0);
                    double lng = latlng.get(1);

                    JSONObject jsonObjectVertices = new JSONObject();
                    jsonObjectVertices.put("lat", lat);
                    jsonObjectVertices.put("lng", lng);
                    if (listAlt != null)
                        jsonObjectVertices.put("alt", String.valueOf(((Double) listAlt.get(i)).doubleValue()));
                    else
                        jsonObjectVertices.put("alt", String.valueOf(0));


                    jsonArrayVertices.put(jsonObjectVertices);
                }
            }

            // Points, polylines and instructions stay empty, and the vertices above carry no
            // polyline_id, unlike those from makeRouteJson.
            JSONArray jsonArrayPoint = new JSONArray();
            JSONArray jsonArrayPolyline = new JSONArray();
            JSONArray jsonArrayInstruction = new JSONArray();

            JSONArray jsonArraySigns = new JSONArray();
            jsonResult.put("vertices",jsonArrayVertices);
            jsonResult.put("instructions",jsonArrayInstruction);
            jsonResult.put("signs",jsonArraySigns);
            jsonResult.put("points",jsonArrayPoint);
            jsonResult.put("polylines",jsonArrayPolyline);


            jsonResult.put("countBookmark", String.valueOf(0));
            jsonResult.put("countBiking", String.valueOf(0));
            jsonResult.put("countBiked", String.valueOf(0));
            jsonResult.put("behavior", "");
            jsonResult.put("countRecord", String.valueOf(0));
            jsonResult.put("updateDatetime", Utils.getDateTime(Constant.FORMAT_DATETIME,date.getTime()));

            jsonObject.put("result",jsonResult);

        } catch (JSONException jsonE){
            jsonE.printStackTrace();

        } catch (Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }
}
