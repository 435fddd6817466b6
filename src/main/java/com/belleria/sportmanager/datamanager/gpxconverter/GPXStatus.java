/*
 * Result of GpxXmlParser.parser, which GPXFileRunnable maps to a listener callback.
 */
package com.belleria.sportmanager.datamanager.gpxconverter;

public enum GPXStatus
{
    success,
    outofLimit,
    parserFail
}
