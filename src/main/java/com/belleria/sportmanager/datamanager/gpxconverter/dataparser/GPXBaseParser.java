/*
 * Shared state for the element parsers that GpxXmlParser drives with start-tag, text and end-tag
 * events: the name of the element opened most recently.
 */
package com.belleria.sportmanager.datamanager.gpxconverter.dataparser;

import org.xmlpull.v1.XmlPullParser;

public abstract class GPXBaseParser
{


    //--[Global Variables]-------------------------------------------------------------------------

    private String m_StartTagName = "";


    //--[Public Functions]-------------------------------------------------------------------------

    public void setStartTag(XmlPullParser xmlPullParser)
    {
        m_StartTagName = xmlPullParser.getName();
    }

    public void setEndTag(XmlPullParser xmlPullParser)
    {
        // Clearing the name means text after a closing tag, such as whitespace between elements,
        // matches no element in the subclasses' setText.
        m_StartTagName = "";
    }

    public String getStartTagName()
    {
        return m_StartTagName;
    }

    /**
     * Does nothing here; subclasses read the text of their current element.
     */
    public void setText(XmlPullParser xmlPullParser)
    {}

}
