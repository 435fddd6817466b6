package com.google.android.libraries.maps.fl;

import com.google.android.libraries.maps.hi.zzab;
import com.google.android.libraries.maps.hi.zzad;
import com.google.android.libraries.maps.kb.zzv;
import com.google.android.libraries.maps.lb.zzgw;

/**
 * Holds an event, a session ID and a start time, and writes them into a zzgw builder.
 */
public class zzf {
  // Clock that supplies the start and creation times.
  private final com.google.android.libraries.maps.gg.zzb zzd_3;
  // Start time.
  private final long zzb_3;
  // Creation time.
  private final long zzc;

  // Session ID.
  private String zze_2;

  // Event.
  public zzv zza_5;

  // Finished flag.
  private boolean zzf_2;
  // Set while a builder has been filled and not yet built.
  private boolean zzg_2 = false;

  /**
   * Uses the clock's current time as start time.
   */
  public zzf(com.google.android.libraries.maps.gg.zzb clock) {
    // -1 is the sentinel for "read the clock", so a start time of -1 can never be stored as given.
    this(clock, null, -1);
  }

  /**
   * Contains a session ID, and uses the clock's current time as start time.
   */
  public zzf(com.google.android.libraries.maps.gg.zzb clock, String sessionId) {
    this(clock, sessionId, -1);
  }

  protected zzf(com.google.android.libraries.maps.gg.zzb clock, String sessionId, long startTime) {
    this.zzd_3 = clock;

    // The session stays null when zzab.zza returns true for the id, and zzg() then reports no
    // session.
    if (!zzab.zza(sessionId)) {
      this.zze_2 = sessionId;
    }

    // Use the provided time instead of the clock.
    if (startTime != -1) {
      this.zzb_3 = startTime;
    } else {
      // Otherwise just use the current time
      this.zzb_3 = clock.zze();
    }

    // The creation time is always read from the clock, even when a start time is supplied. zzd()
    // measures from this value, so a supplied start time does not change elapsed time.
    zzc = clock.zze();
  }

  public final synchronized void zza(zzv event) {
    this.zza_5 = event;
  }

  public final synchronized zzv zzb() {
    return zza_5;
  }

  public final synchronized void zzc() {
    zzv.zza eventBuilder;

    if (zza_5 != null) {
      // Copying the existing event keeps its other fields; only the flag below is added.
      eventBuilder = (zzv.zza) zzv.zzi.zza(zza_5);
    } else {
      // Hasn't been set, so build a new one
      eventBuilder = (zzv.zza) zzv.zzi.zzg();
    }
    eventBuilder.zzi();
    zzv event = (zzv) eventBuilder.zzb_3;
    // Bit 0x80000 marks zzh as present; without it the true value would not count as set.
    event.zza |= 0x80000;
    event.zzh = true;
    zza_5 = (zzv) eventBuilder.zzm();
  }

  public synchronized void zza(zzgw.zza eventStateBuilder) {
    // This must run before zze() checks the flag, so overriders have to call this method.
    zzg_2 = true;
    eventStateBuilder.zzi();
    ((zzgw) eventStateBuilder.zzb_3).zza |= 0x1;
    ((zzgw) eventStateBuilder.zzb_3).zzc = zzb_3;

    if (zza_5 != null) {
      zzv eventToWrite = zza_5;
      eventStateBuilder.zzi();
      zzgw eventState = (zzgw) eventStateBuilder.zzb_3;
      if (eventToWrite == null) {
        throw new NullPointerException();
      }
      eventState.zze = eventToWrite;
      eventState.zza |= 0x4;
    }

    if (zze_2 != null) {
      String currentSessionId = zze_2;
      eventStateBuilder.zzi();
      zzgw eventState = (zzgw) eventStateBuilder.zzb_3;
      if (currentSessionId == null) {
        throw new NullPointerException();
      }
      eventState.zza |= 0x2;
      eventState.zzd = currentSessionId;
    }
  }

  /**
   * This is not synchronized, but it reads only final fields.
   */
  public long zzd() {
    return this.zzd_3.zze() - this.zzc;
  }

  public final synchronized zzgw zze() {
    zzgw.zza eventStateBuilder = (zzgw.zza) zzgw.zzt.zzg();
    zza(eventStateBuilder);
    // Checks the flag set while filling the builder, then resets it.
    zzad.zzb(zzg_2);
    zzg_2 = false;
    return (zzgw) eventStateBuilder.zzm();
  }

  /** Sets the session ID after construction time. */
  public final synchronized void zza(String sessionId) {
    this.zze_2 = sessionId;
  }

  public final synchronized String zzf() {
    return zze_2;
  }

  /**
   * Returns true if a session Id has been set.
   */
  public final synchronized boolean zzg() {
    return zze_2 != null;
  }

  /**
   * Marks this state as finished.
   */
  public final synchronized void zzh() {
    zzf_2 = true;
  }

  public final synchronized boolean zzi() {
    return zzf_2;
  }

  /**
   * Returns true if the built proto has any of the checked fields set.
   */
  public final boolean zzj() {
    // Each call builds a fresh proto through zze(), so an overriding zza(zzgw.zza) decides what is
    // checked here.
    zzgw stateProto = zze();
    return (stateProto.zza & 0x40) != 0
        || (stateProto.zza & 0x80) != 0
        || ((stateProto.zze == null
                ? zzv.zzi
                : stateProto.zze)
                .zza
            & 0x8000)
        != 0
        || (stateProto.zza & 0x100) != 0
        || (stateProto.zza & 0x200) != 0
        || (stateProto.zza & 0x400) != 0
        || (stateProto.zza & 0x800) != 0
        || stateProto.zzo.size() > 0
        || (stateProto.zza & 0x1000) != 0
        || (stateProto.zza & 0x4000) != 0;
  }
}
