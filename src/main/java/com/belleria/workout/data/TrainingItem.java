/*
 * Base class for training list rows, told apart by getItemType: TYPE_TITLE or TYPE_STEP.
 */
package com.belleria.workout.data;

public abstract class TrainingItem {
    public static final int TYPE_STEP = 1;
    public static final int TYPE_TITLE = 0;

    public abstract int getItemType();
}
