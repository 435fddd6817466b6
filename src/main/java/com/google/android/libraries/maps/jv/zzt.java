/*
 * Defines three enum constants, BEVEL, MITER and ROUND, tied to the fixed numbers 0, 1 and 2.
 * getNumber reports these numbers, and zza(int) maps them back to the constants.
 */
package com.google.android.libraries.maps.jv;

public enum zzt implements com.google.android.libraries.maps.kn.zzaw {

    BEVEL(0), MITER(1), ROUND(2);

    private final int zzd;

    @Override
    public final int getNumber() {
        return zzd;
    }

    // Returns the constant with the given number, or null if there is none.
    public static zzt zza(int number) {
        // Only 0, 1 and 2 map to a constant. Any other number, such as 3 or -1, yields null.
        switch (number) {
            case 0:
                return BEVEL;
            case 1:
                return MITER;
            case 2:
                return ROUND;
            default:
                return null;
        }
    }

    public static com.google.android.libraries.maps.kn.zzay zza() {
        return zzv.zza;
    }

    private zzt(int number) {
        this.zzd = number;
    }
}
