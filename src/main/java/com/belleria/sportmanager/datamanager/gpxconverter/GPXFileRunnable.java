/*
 * Converts one GPX input into a route JSON file and reports the outcome to a listener when run.
 * run parses the input with GpxXmlParser, writes the parsed GPXData through GPXToJSONFile into the
 * input's output folder, and chooses a callback from the parse status and the returned path. The
 * listener is read at run time, so setListener has to be called before run for any callback to be
 * made.
 */
package com.belleria.sportmanager.datamanager.gpxconverter;

import android.text.TextUtils;

import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.sportmanager.datamanager.gpxconverter.dataparser.GpxXmlParser;

public class GPXFileRunnable implements Runnable
{

    //--[Global Variables]-------------------------------------------------------------------------

    private GPXInputData m_GPXInputData = null;
    private GPXListener m_GPXListener = null;


    //--[Constructor]------------------------------------------------------------------------------

    public GPXFileRunnable(GPXInputData _GPXInputData)
    {
        m_GPXInputData = _GPXInputData;

    }


    //--[Override Functions]-----------------------------------------------------------------------

    @Override
    public void run()
    {
        // A null input ends the run without calling the listener.
        if (m_GPXInputData == null)
        {
            return;
        }

        try
        {
            GpxXmlParser gpxXmlParser = new GpxXmlParser();
            GPXStatus status = gpxXmlParser.parser(m_GPXInputData);

            if (status == GPXStatus.success)
            {
                GPXToJSONFile writeFile = new GPXToJSONFile();
                // write returns null when building the path or writing the file fails, which leads
                // to writeFileFail below.
                String jsonFilePath = writeFile.write(gpxXmlParser.m_GPXData, m_GPXInputData.outputFolderPath);
                GPXOutputData output = new GPXOutputData(gpxXmlParser.m_GPXData, jsonFilePath);
                if (m_GPXListener != null)
                {
                    // TextUtils.isEmpty treats both a null and an empty path as a failed write.
                    if (!TextUtils.isEmpty(jsonFilePath))
                    {
                        m_GPXListener.success(output);
                    }
                    else
                    {
                        m_GPXListener.writeFileFail(m_GPXInputData);
                    }

                }
            }
            else if (status == GPXStatus.outofLimit)
            {
                if (m_GPXListener != null)
                {
                    // The vertex limit gets its own callback; the parser stops reading as soon as
                    // the track grows past that limit.
                    m_GPXListener.outofLimit(m_GPXInputData);
                }
            }
            else
            {
                if (m_GPXListener != null)
                {
                    m_GPXListener.parserFail(m_GPXInputData);
                }
            }
        }
        catch (Exception e)
        {
            // An exception here is logged and reported as a parse failure.
            e.printStackTrace();
            // Exceptions thrown by a listener callback inside the try also land here, so a
            // callback that throws is followed by parserFail.
            if (m_GPXListener != null)
            {
                m_GPXListener.parserFail(m_GPXInputData);
            }
        }
    }


    //--[Public Functions]-------------------------------------------------------------------------

    public void setListener(GPXListener _Listener)
    {
        m_GPXListener = _Listener;
    }

}
