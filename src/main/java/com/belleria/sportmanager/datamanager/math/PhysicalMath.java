/*
 * Divides a positive integer by 4.18, 0.24 and 1000; anything else gives 0.
 */
package com.belleria.sportmanager.datamanager.math;

public class PhysicalMath {

    public static Double calculateCalories(int kCal) {
        double Calories = 0.00d;
        if (kCal > 0) {
            Calories = kCal / 4.18 / 0.24 / 1000;
        }
        return Calories;
    }
}
