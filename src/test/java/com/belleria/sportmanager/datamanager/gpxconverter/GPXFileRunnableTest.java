/*
 * Runs GPXFileRunnable on a small GPX string and checks its summary and the JSON route file it
 * writes. run is called on the test thread, and only the success callback keeps its output, so a
 * failure leaves mOutput null. The track runs north along the meridian in milli-degree steps, so
 * each expected distance is a multiple of M.
 */
package com.belleria.sportmanager.datamanager.gpxconverter;

import static org.junit.Assert.assertEquals;

import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXOutputData;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPXFileRunnableTest {

    /** One milli-degree of arc on the equatorial sphere (R = 6378137 m). */
    private static final double M = 6378137 * Math.PI / 180 * 0.001;

    /**
     * Four track points 1 M apart with elevations 100, 110, 105, 125; one waypoint sits 0.1 M east
     * of the point 1.5 M along, and the other carries the turn-by-turn src.
     */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\">"
            + "<wpt lat=\"0.0015\" lon=\"0.0001\"><name>Cafe</name><desc>Coffee</desc><type>food</type></wpt>"
            + "<wpt lat=\"0.002\" lon=\"0\"><src>Belleria Turn by Turn</src><desc>Keep right</desc><type>right</type></wpt>"
            + "<trk><name>Hill</name><trkseg>"
            + "<trkpt lat=\"0\" lon=\"0\"><ele>100</ele></trkpt>"
            + "<trkpt lat=\"0.001\" lon=\"0\"><ele>110</ele></trkpt>"
            + "<trkpt lat=\"0.002\" lon=\"0\"><ele>105</ele></trkpt>"
            + "<trkpt lat=\"0.003\" lon=\"0\"><ele>125</ele></trkpt>"
            + "</trkseg></trk></gpx>";

    private GPXOutputData mOutput;

    @Test
    public void gpxBecomesAJsonRouteWithDistanceAscentAndSignsAlongIt() throws Exception {
        GPXInputData input = new GPXInputData();
        input.gpxStr = GPX;
        input.outputFolderPath = RuntimeEnvironment.getApplication().getFilesDir() + "/routes";
        GPXFileRunnable runnable = new GPXFileRunnable(input);
        runnable.setListener(new GPXListener() {
            public void success(GPXOutputData output) { mOutput = output; }
            public void outofLimit(GPXInputData in) {}
            public void parserFail(GPXInputData in) {}
            public void writeFileFail(GPXInputData in) {}
        });
        runnable.run();

        assertEquals(3 * M, mOutput.distance, 0.01);
        // Ascent is 10 + 20 = 30 from the two climbs; descent is 110 - 105 = 5.
        assertEquals(30, mOutput.ascent, 0);
        assertEquals(5, mOutput.descent, 0);
        JSONObject route = new JSONObject(new String(Files.readAllBytes(Paths.get(mOutput.filePath)), "UTF-8"))
                .getJSONObject("result");
        assertEquals("Hill", route.getString("name"));
        assertEquals(3 * M, route.getDouble("distance"), 0.01);
        assertEquals(4, route.getJSONArray("vertices").length());
        assertEquals(125, route.getJSONArray("vertices").getJSONObject(3).getDouble("alt"), 0);
        // The sign sits 0.1 M beside the second segment, halfway along it.
        JSONObject sign = route.getJSONArray("signs").getJSONObject(0);
        assertEquals("food", sign.getString("type"));
        assertEquals(1.5 * M, sign.getDouble("distance"), 0.01);
        // The waypoint with the turn-by-turn src goes to instructions, so signs holds only the
        // other one.
        assertEquals(1, route.getJSONArray("signs").length());
        JSONObject turn = route.getJSONArray("instructions").getJSONObject(0);
        assertEquals("right", turn.getString("direction"));
        // Its desc becomes the text and its type the direction.
        assertEquals("Keep right", turn.getString("text"));
        assertEquals(1, route.getJSONArray("instructions").length());
    }
}
