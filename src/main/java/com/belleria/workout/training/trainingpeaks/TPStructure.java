/*
 * Groups an ordered list of steps with a repeat count. addStep appends, and getStepList returns
 * that same list rather than a copy.
 */
package com.belleria.workout.training.trainingpeaks;

import java.util.ArrayList;
import java.util.List;

public class TPStructure {
    private List<TPStep> steps;
    private int repeat;

    TPStructure(int repeat) {
        this.repeat = repeat;
        this.steps = new ArrayList<>();
    }

    void addStep(TPStep step) {
        steps.add(step);
    }

    List<TPStep> getStepList() {
        return steps;
    }

    int getRepeat() {
        return repeat;
    }
}
