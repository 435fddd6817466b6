/*
 * A serializable type with no fields or behavior; MyRoute holds a list of them.
 */
package com.belleria.workout.data;

import java.io.Serializable;

public class MySign implements Serializable {

    public MySign() {

    }
}
