package com.google.android.libraries.maps.fl;

import com.google.android.libraries.maps.extensions.zzat;
import com.google.android.libraries.maps.lb.zzgw;

/**
 * A {@link zzf} filled from a pre-built snapshot. Its elapsed time includes a given offset.
 */
public final class zzm extends zzf {
  private final zzgw zzc;
  private final long zzb;

  public zzm(
      com.google.android.libraries.maps.gg.zzb clock, zzgw snapshot, long elapsedOffset) {
    // The session id comes from the snapshot.
    super(clock, snapshot.zzd);
    this.zzc = snapshot;
    this.zzb = elapsedOffset;
  }

  @Override
  public final synchronized void zza(zzgw.zza eventStateBuilder) {
    super.zza(eventStateBuilder);
    // Replace the builder's contents with a new instance, then apply the snapshot.
    eventStateBuilder.zzb_3 =
        (zzat) eventStateBuilder.zzb_3.dynamicMethod(zzat.zzg.NEW_MUTABLE_INSTANCE, null, null);
    eventStateBuilder.zza(zzc);
  }

  @Override
  public final long zzd() {
    // The offset is added to the time elapsed since creation.
    return super.zzd() + zzb;
  }
}
