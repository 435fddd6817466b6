// Stand-in for the chart library com.github.mikephil.charting (API of its 3.0 line): not served by any registry.
package com.github.mikephil.charting.components;

/** The data sets' labels below the chart, each after a mark of its colour (none with form NONE). */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, SQUARE }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) { mForm = form; }
    public LegendForm getForm() { return mForm; }
}
