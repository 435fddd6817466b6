/*
 * Serializes a parsed GPXData into a JSON envelope and saves it as GUID.json in a given folder.
 * write builds the path, the private conversion step builds the object, and writeJSONToFile
 * creates missing folders and writes the bytes; any exception in these steps makes write return
 * null instead of a path.
 */
package com.belleria.sportmanager.datamanager.gpxconverter;

import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPXToJSONFile
{


    //--[Public Functions]-------------------------------------------------------------------------

    public String write(GPXData _GPXData, String _OutputFolderPath)
    {
        try
        {
            StringBuilder strBulFilePath = new StringBuilder();
            strBulFilePath.append(_OutputFolderPath);
            // The separator is added only when missing, so "/sdcard/routes" and "/sdcard/routes/"
            // both give "/sdcard/routes/GPX_123.json" for GUID "GPX_123"; a null folder throws
            // here and write returns null.
            if (!_OutputFolderPath.endsWith("/"))
            {
                strBulFilePath.append("/");
            }
            strBulFilePath.append(_GPXData.m_RouteGUID);
            strBulFilePath.append(".json");

            JSONObject routeObject = convertBelleriaJSON(_GPXData);
            writeJSONToFile(routeObject, strBulFilePath.toString());

            return strBulFilePath.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    //--[Private Functions]------------------------------------------------------------------------

    private JSONObject convertBelleriaJSON(GPXData _GPXData) throws Exception
    {
        // Z yields a numeric zone offset such as +0000; the stored time is the moment of
        // conversion, not a time taken from the GPX file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String updateDatetime = simpleDateFormat.format(new Date());

        JSONObject jsonObject = new JSONObject();
        // The route goes under "result" inside an envelope whose error_code is 0 and whose
        // description is empty.
        jsonObject.put("error_code", 0);
        jsonObject.put("description", "");

        JSONObject result = new JSONObject();
        result.put("GUID", _GPXData.m_RouteGUID);
        result.put("name", _GPXData.getRouteName());
        // Numbers are stored as strings, so a distance of 1234.5f becomes "1234.5".
        result.put("distance", "" + _GPXData.m_RouteDistance);
        result.put("ascent", "" + _GPXData.m_Ascent);
        result.put("descent", "" + _GPXData.m_Descent);
        result.put("difficulty", "" + _GPXData.m_Difficulty);
        result.put("memo", "");
        result.put("startAddress", "");
        result.put("endAddress", "");
        result.put("thumb", "");
        result.put("vertices", _GPXData.getVertexJSONArray());
        result.put("instructions", _GPXData.m_TurnByTurnJSONArray);
        result.put("signs", _GPXData.m_SmartSignJSONArray);
        result.put("points", new JSONArray());
        // Counters and the remaining text fields are fixed defaults, not derived from the GPX
        // data.
        result.put("countBookmark", "0");
        result.put("countBiking", "0");
        result.put("countBiked", "0");
        result.put("behavior", "");
        result.put("countRecord", "0");
        result.put("updateDatetime", updateDatetime);
        jsonObject.put("result", result);

        return jsonObject;
    }

    private void writeJSONToFile(JSONObject _JSONObject, String _FilePath) throws Exception
    {
        File fileName = new File(_FilePath);
        // Missing parent folders are created; if that fails, the FileOutputStream below throws and
        // write returns null.
        if (!fileName.getParentFile().exists())
        {
            fileName.getParentFile().mkdirs();
        }

        FileOutputStream out = new FileOutputStream(fileName);
        try
        {
            // getBytes encodes with the platform default charset.
            out.write(_JSONObject.toString().getBytes());
            out.flush();
        }
        finally
        {
            // The stream is closed even when writing fails, and the exception still propagates to
            // write.
            out.close();
        }
    }
}
