/*
 * Base for placed map labels: the initializer zza(...) stores the proto, style, zoom range, rank,
 * priority, draw order and render context, and zza() tears them down again. Holders register with
 * bit masks, and the label is torn down when the last bit is cleared. Opacity fades over time from
 * a start time and rate. The initializer passes the destructed flag to hi.zzad.zzb, and teardown
 * passes the opposite flag and an empty holder mask. The single-permit semaphore zza_5 is shared
 * with subclasses to guard their layout state, and most of the remaining overrides are defaults
 * for subclasses to replace.
 */
package com.google.android.libraries.maps.ci;

import com.google.android.libraries.maps.extensions.zzel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

abstract class zzm implements zzk {
    public com.google.android.libraries.maps.jv.zzab zzb;
    public com.google.android.libraries.maps.bv.zzaq zzc_3;
    public float zzd_3;
    public float zze_2;
    public com.google.android.apps.gmm.renderer.zzad zzf_2;
    public com.google.android.libraries.maps.cm.zzb zzg_2;
    public com.google.android.libraries.maps.ck.zzb zzh;
    public float zzi_2;
    /**
     * Named labelPool in toString; teardown passes this instance to it and drops the reference.
     */
    public com.google.android.libraries.maps.dt.zzs<zzm> zzj_2;
    private int zzk;
    private int zzl;
    private zzbw zzm_2;
    private long zzn_2;
    /**
     * Flag read from the proto extension; when set, starting a fade snaps opacity straight to its
     * end value.
     */
    private boolean zzo;
    private float zzp;
    public final Semaphore zza_5 = new Semaphore(1);
    /**
     * Holder mask: each set bit is one outstanding holder.
     */
    private int zzq = 0;
    /**
     * Destructed flag, starting true so the first initialization meets its precondition.
     */
    private boolean zzr = true;

    protected zzm() {
    }

    /**
     * Resets opacity to 1 and the fade time and rate to zero, so a reused instance never carries
     * an old fade.
     */
    protected final void zza(com.google.android.libraries.maps.jv.zzab proto, int id, com.google.android.libraries.maps.bv.zzaq style, float minZoomLevel, float maxZoomLevel, int rank, zzbw priority, com.google.android.apps.gmm.renderer.zzad drawOrder, com.google.android.libraries.maps.ck.zzb renderContext) {
        com.google.android.libraries.maps.hi.zzad.zzb(this.zzr, this);
        this.zzb = proto;
        this.zzk = id;
        this.zzc_3 = style;
        this.zzd_3 = minZoomLevel;
        this.zze_2 = maxZoomLevel;
        this.zzl = rank;
        this.zzm_2 = priority;
        this.zzf_2 = drawOrder;
        this.zzh = renderContext;
        this.zzi_2 = 1.0f;
        this.zzn_2 = 0L;
        this.zzp = 0.0f;
        boolean fadeFlag;
        if (proto != null) {
            // Reads an option flag from the proto's extension.
            com.google.android.libraries.maps.kn.zzat.zze extension = com.google.android.libraries.maps.kn.zzat.zza(com.google.android.libraries.maps.ba.zzao.zza_5);
            proto.zza(extension);
            Object value = proto.zzr_2.zza(extension.zzd);
            // An absent value takes the extension default zzb, a repeated ENUM value is converted
            // element by element, and a single value is converted once; a null proto leaves the
            // flag false.
            if (value == null) {
                value = extension.zzb;
            } else if (extension.zzd.zzd) {
                if (extension.zzd.zzc.zzg == zzel.ENUM) {
                    List<Object> values = new ArrayList<>();
                    for (Object item : (List<?>) value) {
                        values.add(extension.zza(item));
                    }
                    value = values;
                }
            } else {
                value = extension.zza(value);
            }
            fadeFlag = ((com.google.android.libraries.maps.ba.zzao.zze) value).zzi;
        } else {
            fadeFlag = false;
        }
        this.zzo = fadeFlag;
        // Cleared last, after every field is set.
        this.zzr = false;
    }

    protected void zza() {
        // Teardown needs a live instance with no holders left.
        com.google.android.libraries.maps.hi.zzad.zzb(!this.zzr, this);
        com.google.android.libraries.maps.hi.zzad.zzb(this.zzq == 0, this);
        // Sentinel values mark a released instance.
        this.zzk = -559038737;
        this.zzc_3 = null;
        this.zzd_3 = -5.590387E08f;
        this.zze_2 = -5.590387E08f;
        this.zzl = -559038737;
        this.zzm_2 = null;
        this.zzf_2 = null;
        this.zzh = null;
        this.zzg_2 = null;
        this.zzr = true;
        if (this.zzj_2 != null) {
            this.zzj_2.zza(this);
            this.zzj_2 = null;
        }
    }

    @Override
    public synchronized void zzb(int mask) {
        com.google.android.libraries.maps.hi.zzad.zzb(!this.zzr, this);
        com.google.android.libraries.maps.hi.zzad.zzb((this.zzq & mask) == 0, this);
        this.zzq = mask | this.zzq;
    }

    @Override
    public synchronized void zza(int mask) {
        com.google.android.libraries.maps.hi.zzad.zzb((this.zzq & mask) != 0, this);
        this.zzq = (~mask) & this.zzq;
        if (this.zzq == 0) {
            zza();
        }
    }

    @Override
    public float zzn() {
        return this.zzd_3;
    }

    @Override
    public float zzm() {
        return this.zze_2;
    }

    @Override
    public int zzl() {
        return this.zzl;
    }

    @Override
    public int zzk() {
        return this.zzk;
    }

    @Override
    public com.google.android.libraries.maps.jv.zzab zzj() {
        return this.zzb;
    }

    @Override
    public com.google.android.apps.gmm.renderer.zzad zzi() {
        return this.zzf_2;
    }

    @Override
    public void zza(long t, float fadeRate) {
        this.zzn_2 = t;
        this.zzp = fadeRate;
        if (this.zzo) {
            this.zzi_2 = !(fadeRate < 0.0f) ? 1.0f : 0.0f;
        }
    }

    @Override
    public zzj zza(long t) {
        float update = t - this.zzn_2;
        this.zzn_2 = t;
        this.zzi_2 += this.zzp * update;
        if (this.zzp < 0.0f) {
            if (this.zzi_2 <= 0.0f) {
                this.zzi_2 = 0.0f;
                return zzj.FADED_OUT;
            }
            return zzj.FADING_OUT;
        }
        if (this.zzp > 0.0f) {
            if (this.zzi_2 >= 1.0f) {
                this.zzi_2 = 1.0f;
                return zzj.FADED_IN;
            }
            return zzj.FADING_IN;
        }
        return zzj.NONE;
    }

    @Override
    public zzbw zzg() {
        return this.zzm_2;
    }

    @Override
    public com.google.android.libraries.maps.dc.zzw zza(com.google.android.libraries.maps.dc.zzn hitTester, boolean hitSlop, com.google.android.apps.gmm.map.api.model.zzw out) {
        return com.google.android.libraries.maps.dc.zzw.NONE;
    }

    protected final synchronized void zza(com.google.android.libraries.maps.cm.zzb source) {
        // Copies every field of source into a lazily allocated zzg_2, reusing it on later calls.
        if (this.zzg_2 == null) {
            this.zzg_2 = new com.google.android.libraries.maps.cm.zzb();
        }
        com.google.android.libraries.maps.cm.zzb target = this.zzg_2;
        target.zzb.zza(source.zzb);
        target.zzc = source.zzc;
        target.zzd.zza(source.zzd);
        target.zze.zza(source.zze);
        target.zzf.zza(source.zzf);
        target.zzg.zza(source.zzg);
        target.zzh.zza(source.zzh);
        target.zzi.zza(source.zzi);
        target.zzj.zza(source.zzj.zza, source.zzj.zzb, source.zzj.zzc, source.zzj.zzd);
    }

    public static void zza(com.google.android.apps.gmm.renderer.zzci canvas, com.google.android.apps.gmm.renderer.zzad drawOrder, com.google.android.libraries.maps.cm.zzb debugBound) {
        // A null bound draws nothing; otherwise the four corners zza(0) to zza(3) are drawn only
        // if canvas.zza accepts canvas.zzt with the draw order.
        if (debugBound != null) {
            float x0 = debugBound.zza(0).zzb;
            float y0 = debugBound.zza(0).zzc;
            float x1 = debugBound.zza(1).zzb;
            float y1 = debugBound.zza(1).zzc;
            float x2 = debugBound.zza(2).zzb;
            float y2 = debugBound.zza(2).zzc;
            float x3 = debugBound.zza(3).zzb;
            float y3 = debugBound.zza(3).zzc;
            if (canvas.zza(canvas.zzt, null, drawOrder)) {
                canvas.zza(x0, y0, x1, y1, x2, y2, x3, y3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
            }
        }
    }

    @Override
    public String toString() {
        return com.google.android.libraries.maps.hi.zzv.zza(this).zza("id", this.zzk).zza("style", this.zzc_3).zza("minZoomLevel", this.zzd_3).zza("rank", this.zzl).zza("priority", this.zzm_2).zza("drawOrder", this.zzf_2).zza("debugBound", this.zzg_2).zza("opacity", this.zzi_2).zza("referenceMask", this.zzq).zza("destructed", this.zzr).zza("labelPool", this.zzj_2).toString();
    }

    @Override
    public void zza(com.google.android.libraries.maps.dc.zzw hitState) {
    }

    @Override
    public void zza(boolean visible) {
    }

    @Override
    public void zzb() {
    }

    @Override
    public boolean zzd() {
        return false;
    }

    @Override
    public com.google.android.libraries.maps.ba.zzl zzf() {
        return null;
    }

    @Override
    public com.google.android.libraries.maps.cm.zzb zzh() {
        return null;
    }
}
