/*
 * Lays out a callout made of a primary label and an optional secondary label, and keeps its screen
 * rectangle for hit testing. zzx builds both label objects from the proto. zzo sizes the combined
 * callout geometry from their extents and the two alignment enums. zzw turns that geometry into a
 * drawable and clears the dirty flag zzn_3 only once every part is ready, and zzb retries that
 * build while the flag stays set. The frame-preparation zza computes the anchor offset and the
 * rectangle zzk that hit testing and zze read, and the zza_5 semaphore guards the labels, geometry
 * and drawable across these calls.
 */
package com.google.android.libraries.maps.ci;

import android.graphics.RectF;

import com.google.android.apps.gmm.renderer.zzdn;

public final class zzf extends zzm {
    /**
     * Set by zzx: true only when the primary label was built and the secondary was either not
     * requested or also built; while false, each frame retries zzx.
     */
    private boolean zzm_3;
    /**
     * Dirty flag: set when labels are replaced, geometry is rebuilt or the instance is released,
     * and cleared only after zzw succeeds.
     */
    private boolean zzn_3;
    private zzn zzo;
    private zzn zzp;
    private com.google.android.libraries.maps.cl.zza zzs;
    private zzdn zzt;
    /**
     * Screen rectangle of the text, rewritten on each frame-preparation call and read by hit
     * testing and zze.
     */
    private final com.google.android.libraries.maps.cm.zza zzk = new com.google.android.libraries.maps.cm.zza(0.0f, 0.0f, 0.0f, 0.0f);
    /**
     * Returned by zzc; the shown code only ever resets it to zero in zza().
     */
    private volatile float zzl = 0.0f;
    private final com.google.android.apps.gmm.map.api.model.zzw zzq = new com.google.android.apps.gmm.map.api.model.zzw();
    /**
     * Anchor passed into each new geometry; zzv rejects layout when the style does not list it.
     */
    private com.google.android.libraries.maps.jv.zza.zza_2 zzr = com.google.android.libraries.maps.jv.zza.zza_2.BOTTOM_LEFT;
    /**
     * Offsets for the primary (zzu) and secondary (zzv) labels, filled each frame from the
     * alignment enums.
     */
    private final com.google.android.apps.gmm.map.api.model.zzap zzu;
    private final com.google.android.apps.gmm.map.api.model.zzap zzv;
    /**
     * Horizontal (zzw_2) and vertical (zzx) alignment of the secondary label, both CENTERED by
     * default.
     */
    private zzd zzw_2;
    private zzd zzx;

    zzf() {
        new com.google.android.libraries.maps.ba.zzi();
        this.zzu = new com.google.android.apps.gmm.map.api.model.zzap();
        this.zzv = new com.google.android.apps.gmm.map.api.model.zzap();
        this.zzw_2 = zzd.CENTERED;
        this.zzx = zzd.CENTERED;
    }

    @Override
    protected final void zza() {
        this.zzn_3 = true;
        if (this.zzo != null) {
            this.zzo.zza();
            this.zzo = null;
        }
        if (this.zzp != null) {
            this.zzp.zza();
            this.zzp = null;
        }
        if (this.zzt != null) {
            this.zzt.zzc();
            this.zzt = null;
        }
        this.zzs = null;
        this.zzl = 0.0f;
        super.zza();
    }

    // Rebuilds the callout geometry when the combined box size has changed.
    private final boolean zzo() {
        // The cached geometry is kept while its stored zzb_3 and zzc match the current combined
        // width and height, so an unchanged size costs no allocation and returns false.
        if (this.zzs != null && this.zzs.zzb_3 == zzp() && this.zzs.zzc == zzq()) {
            return false;
        }
        // The primary label's zzg and zzh feed the geometry, with zeros when there is no primary
        // label.
        this.zzs = new com.google.android.libraries.maps.cl.zza(zzp(), zzq(), this.zzo != null ? this.zzo.zzg : 0.0f, this.zzo != null ? this.zzo.zzh : 0.0f, this.zzr, this.zzc_3);
        return true;
    }

    private final float zzp() {
        // Ordinals 0 and 4 add the two horizontal extents, ordinals 1 to 3 take the larger; a
        // primary 40 wide with a secondary 30 wide gives 70 or 40, and an unknown value is logged
        // and falls back to the sum.
        switch (this.zzw_2.ordinal()) {
            case 0:
            case 4:
                return zzr() + zzt();
            case 1:
            case 2:
            case 3:
                return Math.max(zzr(), zzt());
            default:
                com.google.android.libraries.maps.fb.zzm.zzb("Unsupported secondary label horizontal alignment: %s", this.zzw_2);
                return zzr() + zzt();
        }
    }

    private final float zzq() {
        // Same rule vertically, except that an unknown value falls back to the larger extent
        // rather than the sum.
        switch (this.zzx.ordinal()) {
            case 0:
            case 4:
                return zzs() + zzu();
            case 1:
            case 2:
            case 3:
                return Math.max(zzs(), zzu());
            default:
                com.google.android.libraries.maps.fb.zzm.zzb("Unsupported secondary label vertical alignment: %s", this.zzx);
                return Math.max(zzs(), zzu());
        }
    }

    /**
     * A missing label reports zero, so it adds nothing to a sum and never wins a max.
     */
    private final float zzr() {
        if (this.zzo != null) {
            return this.zzo.zzb();
        }
        return 0.0f;
    }

    private final float zzs() {
        if (this.zzo != null) {
            return this.zzo.zzc();
        }
        return 0.0f;
    }

    private final float zzt() {
        if (this.zzp != null) {
            return this.zzp.zzb();
        }
        return 0.0f;
    }

    private final float zzu() {
        if (this.zzp != null) {
            return this.zzp.zzc();
        }
        return 0.0f;
    }

    private final boolean zzv() {
        // True only when the style has a text box style whose zzm() set contains the current
        // anchor; both the frame call and zzx skip layout otherwise.
        com.google.android.libraries.maps.bv.zzbd textBoxStyle = this.zzc_3.zzp;
        if (textBoxStyle != null) {
            return textBoxStyle.zzm().contains(this.zzr);
        }
        return false;
    }

    private final boolean zzw() {
        // Fails while any present label still reports zzd() false or no geometry exists, leaving
        // zzn_3 set so zzb tries again later.
        if (this.zzo != null && !this.zzo.zzd()) {
            return false;
        }
        if (this.zzp != null && !this.zzp.zzd()) {
            return false;
        }
        if (this.zzs == null) {
            return false;
        }
        // The previous drawable is released through zzc() before it is replaced.
        if (this.zzt != null) {
            this.zzt.zzc();
        }
        this.zzt = new com.google.android.libraries.maps.cn.zzc(com.google.android.libraries.maps.hi.zzad.zza(this.zzs), null, null).zza();
        return true;
    }

    @Override
    public final boolean zza(zzcw frame, com.google.android.libraries.maps.bd.zzs scene, boolean initialize) {
        // The frame's zzf array receives the label origin, zeroed below before it is used.
        float[] coords = frame.zzf;
        // Labels are built lazily on the first frame; if zzx cannot build them, nothing is laid
        // out.
        if (!this.zzm_3 && !zzx()) {
            return false;
        }
        // Held through the whole layout so zzb, hit testing and zzx never see a half-written
        // geometry or rectangle.
        this.zza_5.acquireUninterruptibly();
        try {
            if (!zzv()) {
                return false;
            }
            float centerX = 0.0f;
            coords[0] = 0.0f;
            coords[1] = 0.0f;
            // A rebuilt geometry marks the drawable dirty for the next zzb.
            if (zzo()) {
                this.zzn_3 = true;
            }
            com.google.android.libraries.maps.cl.zza geometry = this.zzs;
            if (geometry != null) {
                float originX = coords[0];
                float originY = coords[1];
                com.google.android.libraries.maps.cm.zza bounds = this.zzk;
                com.google.android.libraries.maps.jv.zza.zza_2 anchor = geometry.zzd;
                RectF textRect = geometry.zzg;
                com.google.android.apps.gmm.map.api.model.zzap anchorOffset = new com.google.android.apps.gmm.map.api.model.zzap();
                float textWidth = geometry.zza(textRect);
                float textHeight = geometry.zzb(textRect);
                float centerY;
                // Without a text box style the centre stays at 0,0 after logging.
                if (!geometry.zza_5.zze()) {
                    com.google.android.libraries.maps.fb.zzm.zzb("Styles for CalloutGeometries should have a TextBoxStyle.");
                    centerY = 0.0f;
                } else {
                    com.google.android.libraries.maps.bv.zzbd textBoxStyle = geometry.zza_5.zzp;
                    // Each supported anchor ordinal places the text centre from half the text size
                    // and the style values zzq to zzt converted through geometry.zza; for case 1
                    // with zzs giving 10, zzt 6, zzr 2 and width 40, centerX = 10 - 20 = -10 and
                    // centerY = (6 - 2) / 2 = 2.
                    switch (com.google.android.libraries.maps.cl.zza.zza(anchor).ordinal()) {
                        case 1:
                            centerX = geometry.zza(textBoxStyle.zzs()) - (textWidth / 2.0f);
                            centerY = (geometry.zza(textBoxStyle.zzt()) - geometry.zza(textBoxStyle.zzr())) / 2.0f;
                            break;
                        case 2:
                            centerX = (textWidth / 2.0f) - geometry.zza(textBoxStyle.zzq());
                            centerY = (geometry.zza(textBoxStyle.zzt()) - geometry.zza(textBoxStyle.zzr())) / 2.0f;
                            break;
                        case 3:
                            centerX = (geometry.zza(textBoxStyle.zzs()) - geometry.zza(textBoxStyle.zzq())) / 2.0f;
                            centerY = geometry.zza(textBoxStyle.zzt()) - (textHeight / 2.0f);
                            break;
                        case 4:
                            centerX = geometry.zza(textBoxStyle.zzs()) - (textWidth / 2.0f);
                            centerY = geometry.zza(textBoxStyle.zzt()) - (textHeight / 2.0f);
                            break;
                        case 5:
                            centerX = (textWidth / 2.0f) - geometry.zza(textBoxStyle.zzq());
                            centerY = geometry.zza(textBoxStyle.zzt()) - (textHeight / 2.0f);
                            break;
                        case 6:
                            centerX = (geometry.zza(textBoxStyle.zzs()) - geometry.zza(textBoxStyle.zzq())) / 2.0f;
                            centerY = (textHeight / 2.0f) - geometry.zza(textBoxStyle.zzr());
                            break;
                        case 7:
                            centerX = geometry.zza(textBoxStyle.zzs()) - (textWidth / 2.0f);
                            centerY = (textHeight / 2.0f) - geometry.zza(textBoxStyle.zzr());
                            break;
                        case 8:
                            centerX = (textWidth / 2.0f) - geometry.zza(textBoxStyle.zzq());
                            centerY = (textHeight / 2.0f) - geometry.zza(textBoxStyle.zzr());
                            break;
                        default:
                            com.google.android.libraries.maps.fb.zzm.zzb("Anchor position is not supported.");
                            centerY = 0.0f;
                            break;
                    }
                }
                // The offset combines the chosen centre with the origin, which was zeroed above.
                anchorOffset.zza(centerX, centerY);
                anchorOffset.zza(1.0f);
                anchorOffset.zzb(originX, originY);
                float width = geometry.zza(textRect);
                float height = geometry.zzb(textRect);
                float offsetX = anchorOffset.zzb;
                float halfWidth = (width / 2.0f) * 1.0f;
                float offsetY = anchorOffset.zzc;
                float halfHeight = (height / 2.0f) * 1.0f;
                // The rectangle spans the centre plus or minus half the text size; centre (-10, 2)
                // with a 40 by 20 text gives (-30, -8, 10, 12).
                bounds.zza(offsetX - halfWidth, offsetY - halfHeight, anchorOffset.zzb + halfWidth, anchorOffset.zzc + halfHeight);
                // The secondary offset is written only when a secondary label exists, so zzv
                // otherwise keeps its earlier value.
                this.zzu.zza(this.zzw_2.zza(zzr(), zzt()), this.zzx.zza(zzs(), zzu()));
                if (this.zzp != null) {
                    this.zzv.zza(this.zzw_2.zzb(zzr(), zzt()), this.zzx.zzb(zzs(), zzu()));
                }
            }
        } finally {
            this.zza_5.release();
        }
        // Returns true whenever the anchor is allowed, even if no geometry exists yet.
        return true;
    }

    @Override
    public final void zzb() {
        // Retries the drawable build only while zzn_3 is set; on failure the flag stays set for
        // the next call.
        this.zza_5.acquireUninterruptibly();
        try {
            if (!this.zzn_3 || !zzw()) {
                return;
            }
            this.zzn_3 = false;
        } finally {
            this.zza_5.release();
        }
    }

    @Override
    public final float zzc() {
        return this.zzl;
    }

    @Override
    public final boolean zza(zzcw frame, com.google.android.libraries.maps.bd.zzs scene, com.google.android.apps.gmm.renderer.zzci canvas, boolean isBackground) {
        // Does not block: if another thread holds the semaphore this returns false at once,
        // otherwise the permit is released immediately.
        if (!this.zza_5.tryAcquire()) {
            return false;
        }
        this.zza_5.release();
        return true;
    }

    @Override
    public final com.google.android.libraries.maps.dc.zzw zza(com.google.android.libraries.maps.dc.zzn hitTester, boolean hitSlop, com.google.android.apps.gmm.map.api.model.zzw out) {
        this.zza_5.acquireUninterruptibly();
        try {
            // Copies zzq into out, then tests the rectangle centre zzk.zze with zero depth and
            // zzk.zza() and zzk.zzb(); a hit reports PRIMARY, a miss NONE.
            out.zzb(this.zzq);
            return hitTester.zza(this.zzk.zze.zzb, this.zzk.zze.zzc, 0.0d, this.zzk.zza(), this.zzk.zzb()) ? com.google.android.libraries.maps.dc.zzw.PRIMARY : com.google.android.libraries.maps.dc.zzw.NONE;
        } finally {
            this.zza_5.release();
        }
    }

    // Recreates the primary and secondary label boxes from the proto.
    private final boolean zzx() {
        this.zza_5.acquireUninterruptibly();
        try {
            com.google.android.libraries.maps.jv.zzab proto = this.zzb;
            // A missing primary proto becomes the default zzaa.zzf, while the secondary proto is
            // used only when bit 2 of zza_6 is set and is null otherwise.
            com.google.android.libraries.maps.jv.zzaa primaryBoxProto = proto.zzb == null ? com.google.android.libraries.maps.jv.zzaa.zzf : proto.zzb;
            com.google.android.libraries.maps.jv.zzaa secondaryBoxProto;
            if ((this.zzb.zza_6 & 2) != 0) {
                com.google.android.libraries.maps.jv.zzab currentProto = this.zzb;
                if (currentProto.zzc == null) {
                    secondaryBoxProto = com.google.android.libraries.maps.jv.zzaa.zzf;
                } else {
                    secondaryBoxProto = currentProto.zzc;
                }
            } else {
                secondaryBoxProto = null;
            }
            zzn primaryBox = zzn.zza(primaryBoxProto, this.zzb, this.zzh);
            zzn secondaryBox = zzn.zza(secondaryBoxProto, this.zzb, this.zzh);
            // Success needs the primary box and, when a secondary proto was given, the secondary
            // box too.
            this.zzm_3 = primaryBox != null && (secondaryBoxProto == null || secondaryBox != null);
            // Old labels are released before the new ones replace them.
            if (this.zzo != null) {
                this.zzo.zza();
            }
            this.zzo = primaryBox;
            if (this.zzp != null) {
                this.zzp.zza();
            }
            this.zzp = secondaryBox;
            // Marks the state dirty, then tries to build the geometry and drawable at once,
            // clearing the flag if that works.
            this.zzn_3 = true;
            if (this.zzo != null && zzv()) {
                zzo();
                if (zzw()) {
                    this.zzn_3 = false;
                }
            }
        } finally {
            this.zza_5.release();
        }
        return this.zzm_3;
    }

    @Override
    public final com.google.android.libraries.maps.cm.zzb zze() {
        com.google.android.libraries.maps.cm.zza bounds = this.zzk;
        com.google.android.libraries.maps.cm.zzb debugBound = new com.google.android.libraries.maps.cm.zzb();
        // Turns the corner rectangle into a centre and half sizes by averaging and halving the
        // differences of zza with zzc and of zzb with zzd.
        debugBound.zza((bounds.zza + bounds.zzc) * 0.5f, (bounds.zzb + bounds.zzd) * 0.5f, 0.0d, (bounds.zzc - bounds.zza) * 0.5f, (bounds.zzd - bounds.zzb) * 0.5f);
        return debugBound;
    }

    @Override
    public final void zza(com.google.android.libraries.maps.dc.zzw hitState) {
    }

    @Override
    public final boolean zzd() {
        // Overrides the base default of false.
        return true;
    }

    @Override
    public final com.google.android.libraries.maps.ba.zzl zzf() {
        return null;
    }
}
