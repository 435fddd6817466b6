/*
 * Two final classes share one pattern: a private constructor, a static default instance registered
 * through zzat.zza in a static block, and a dynamicMethod that switches on an ordinal to return
 * state, a new instance, a new builder, the default instance or a lazily built parser. zzb holds
 * int, list and object fields plus the enum zza and the builder zzb_2, which writes into the
 * instance it holds in zzb_3. zza has no fields of its own and publishes zzb_4, built from zzb's
 * default instance.
 */
package com.google.common.logging;

import com.google.android.libraries.maps.extensions.zzat;
import com.google.android.libraries.maps.extensions.zzav;
import com.google.android.libraries.maps.extensions.zzaw;
import com.google.android.libraries.maps.extensions.zzay;
import com.google.android.libraries.maps.extensions.zzba;
import com.google.android.libraries.maps.extensions.zzch;
import com.google.android.libraries.maps.extensions.zzcp;
import com.google.android.libraries.maps.extensions.zzee;

import java.util.List;

public final class zzu {
  public static final class zzb extends zzat.zzc<zzu.zzb, zzu.zzb.zzb_2> implements zzch {
    private static volatile zzcp<zzu.zzb> zzj;
    public static final zzu.zzb zzh = new zzu.zzb();
    public com.google.android.libraries.maps.kq.zza zze;
    public com.google.common.logging.zzb.zza zzg;
    public zzba zzd = zzav.zzb;
    public int zzf;
    public int zzb_4;
    public int zza_6;
    /**
     * Byte returned by ordinal 0; it starts at 2 until ordinal 1 overwrites it with 1 when arg0 is
     * non-null, otherwise with 0.
     */
    private byte zzi = 2;
    public int zzc = -1;

    static {
      zzat.zza(zzu.zzb.class, zzh);
    }

    private zzb() {}

    public static enum zza implements zzaw {
      VISIBILITY_VISIBLE(0),
      VISIBILITY_HIDDEN(1),
      VISIBILITY_REPRESSED_COUNTERFACTUAL(2),
      VISIBILITY_CHILDREN_HIDDEN(3),
      VISIBILITY_REPRESSED_PRIVACY(4);

      private final int zzf;

      @Override
      public final int getNumber() {
        return this.zzf;
      }

      /**
       * Maps a stored number back to its constant, so 3 yields VISIBILITY_CHILDREN_HIDDEN; any
       * number outside 0 to 4 gives null rather than throwing.
       */
      public static zzu.zzb.zza zza(int value) {
        switch (value) {
          case 0: return VISIBILITY_VISIBLE;
          case 1: return VISIBILITY_HIDDEN;
          case 2: return VISIBILITY_REPRESSED_COUNTERFACTUAL;
          case 3: return VISIBILITY_CHILDREN_HIDDEN;
          case 4: return VISIBILITY_REPRESSED_PRIVACY;
          default: return null;
        }
      }

      public static zzay zza() {
        return zzw.zza_5;
      }

      private zza(int value) {
        this.zzf = value;
      }
    }

    @Override
    protected final Object dynamicMethod(zzat.zzg method, Object arg0, Object arg1) {
      // Ordinals 3 to 5 return a fresh instance, a fresh builder and the shared default; any
      // ordinal above 6 reaches the throw.
      switch (method.ordinal()) {
        case 0: {
          return Byte.valueOf(this.zzi);
        }
        case 1: {
          byte isInitialized = (byte) (((arg0 == null) ? false : true) ? 1 : 0);
          this.zzi = isInitialized;
          return null;
        }
        case 2: {
          return zza(zzh, "", new Object[] { "", "", "", "", "", zzu.zzb.zza.zza(), "", "" });
        }
        case 3: {
          return new zzu.zzb();
        }
        case 4: {
          return new zzb_2();
        }
        case 5: {
          return zzh;
        }
        case 6: {
          zzcp<zzu.zzb> parser = zzu.zzb.zzj;
          // Double-checked locking: the volatile read skips the lock once the parser exists, and
          // the second read inside the lock keeps two threads from each building one.
          if (parser == null) {
            synchronized (zzu.zzb.class) {
              parser = zzu.zzb.zzj;
              if (parser == null) {
                parser = new zzat.zza<>(zzh);
                zzu.zzb.zzj = parser;
              }
            }
          }
          return parser;
        }
      }
      throw new UnsupportedOperationException();
    }

    public static final class zzb_2 extends zzat.zzd<zzu.zzb, zzb_2> implements zzch {
      zzb_2() {
        super(zzu.zzb.zzh);
      }

      /**
       * Sets bit 1 of zza_6 together with zzb_4, so a zza_6 of 0 becomes 1; zzi() runs before
       * every write here.
       */
      public final zzb_2 zza(int prop) {
        zzi();
        zzu.zzb instance = (zzu.zzb) this.zzb_3;
        instance.zza_6 |= 1;
        instance.zzb_4 = prop;
        return this;
      }

      public final zzb_2 zzb(int value) {
        zzi();
        zzu.zzb instance = (zzu.zzb) this.zzb_3;
        // When zzd.zza() is false the list is first replaced by what zzat.zza returns, and only
        // then is the value appended through zzd.
        if (!instance.zzd.zza()) {
          instance.zzd = zzat.zza(instance.zzd);
        }
        instance.zzd.zzd(value);
        return this;
      }
    }
  }

  public static final class zza extends zzat<zzu.zza, zzu.zza.zza_2> implements zzch {
    private static volatile zzcp<zzu.zza> zzc;
    public static final zzu.zza zza_6 = new zzu.zza();
    public static final zzat.zze<zzu.zzb, List<Integer>> zzb_4;

    static {
      zzat.zza(zzu.zza.class, zza_6);
      // Built from zzb's default instance with the number 330 and the INT32 kind, typed to carry a
      // List<Integer>.
      zzb_4 = zzat.zza(zzu.zzb.zzh, null, 330, zzee.INT32);
    }

    private zza() {}

    @Override
    protected final Object dynamicMethod(zzat.zzg method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
        case 0: {
          // Unlike zzb, no byte is stored: ordinal 0 always answers 1 and ordinal 1 ignores its
          // argument.
          return Byte.valueOf((byte) 1);
        }
        case 1: {
          return null;
        }
        case 2: {
          return zza(zza_6, "", null);
        }
        case 3: {
          return new zzu.zza();
        }
        case 4: {
          return new zza_2();
        }
        case 5: {
          return zza_6;
        }
        case 6: {
          zzcp<zzu.zza> parser = zzu.zza.zzc;
          if (parser == null) {
            synchronized (zzu.zza.class) {
              parser = zzu.zza.zzc;
              if (parser == null) {
                parser = new zzat.zza<>(zza_6);
                zzu.zza.zzc = parser;
              }
            }
          }
          return parser;
        }
      }
      throw new UnsupportedOperationException();
    }

    public static final class zza_2 extends zzat.zzb<zzu.zza, zza_2> implements zzch {
      zza_2() {
        super(zzu.zza.zza_6);
      }
    }
  }
}
