package com.belleria.workout.data;

import java.io.Serializable;

/**
 * One entry of a PartyData's detail list. It travels with PartyData in the "PartyData" argument.
 */
public class PartyData_Detail implements Serializable {
}
