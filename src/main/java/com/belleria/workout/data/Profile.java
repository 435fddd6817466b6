/*
 * Holds two public ints, hr and ftp, both starting at zero.
 */
package com.belleria.workout.data;

public class Profile {

    public int hr=0;
    public int ftp=0;

    public Profile(){
        hr=0; // unknown
        ftp=0; // unknown
    }
}
