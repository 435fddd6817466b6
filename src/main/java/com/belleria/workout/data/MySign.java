package com.belleria.workout.data;

/**
 * Carries no data.
 */
public class MySign {

    public MySign() {

    }
}
