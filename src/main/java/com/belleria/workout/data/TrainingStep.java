/*
 * List row that wraps one Step; getItemType returns 1, the value of TYPE_STEP.
 */
package com.belleria.workout.data;

public class TrainingStep extends TrainingItem {
    private Step mStep;

    public TrainingStep(Step step) {
        this.mStep = step;
    }

    public Step getStep() {
        return this.mStep;
    }

    @Override // com.belleria.workout.data.TrainingItem
    public int getItemType() {
        return 1;
    }
}
