/*
 * Header row holding a title and a loop count; getItemType returns 0, TYPE_TITLE. The constructor
 * always overwrites the loop default of 1.
 */
package com.belleria.workout.data;

public class TrainingTitle extends TrainingItem {
    private CharSequence mTitle;
    private int mLoop = 1;

    public TrainingTitle(CharSequence title, int loop) {
        this.mTitle = title;
        this.mLoop = loop;
    }

    public CharSequence getTitle() {
        return this.mTitle;
    }

    public int getLoop() {
        return this.mLoop;
    }

    @Override // com.belleria.workout.data.TrainingItem
    public int getItemType() {
        return 0;
    }
}
