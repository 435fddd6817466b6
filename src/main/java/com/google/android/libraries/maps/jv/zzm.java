/*
 * Declares typed extensions that attach extra values to four containing message types, and a zza
 * method that hands all of them to a zzai registry. Each zzat.zza call takes the containing type's
 * default instance first (zzg.zzl, zzal.zzp, zzab.zzq or zzbz.zzh), then a default value, two
 * slots that depend on the kind, a field number and a zzee kind: MESSAGE, BOOL or ENUM. The fields
 * are built when the class is initialized, which happens before any call to zza can run, so the
 * registry receives finished objects. Several number and value type pairs are declared again under
 * other containing types, and each of those declarations is its own object.
 */
package com.google.android.libraries.maps.jv;

import com.google.android.libraries.maps.extensions.zzai;
import com.google.android.libraries.maps.extensions.zzat;
import com.google.android.libraries.maps.extensions.zzee;

/**
 * The class holds only static final constants and one static method, so it keeps no mutable state
 * after initialization.
 */
public final class zzm {

  /**
   * For the MESSAGE kind, the value type's default instance (here zzs.zzk) is passed both as the
   * default value and as the third argument, and the fourth argument is null. Every MESSAGE
   * declaration below has this shape. The pair of 53863091 and zzs appears again under zzal (zzt),
   * zzab (zzK) and zzbz (zzR).
   */
  public static final zzat.zze<zzg, zzs> zza_5 =
      zzat.zza(
          zzg.zzl,
          zzs.zzk,
          zzs.zzk,
          null,
          53863091,
          zzee.MESSAGE);
  /**
   * Number 32819068 is used with js.zza only here. The zzbz declaration zzT uses the same value
   * type with 85448653, so a value type does not fix a single number across containing types.
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.js.zza> zzb_3 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.js.zza.zzg,
          com.google.android.libraries.maps.js.zza.zzg,
          null,
          32819068,
          zzee.MESSAGE);
  /**
   * The pair of 42466818 and js.zze is declared again under zzab as zzL.
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.js.zze> zzc_3 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.js.zze.zzb,
          com.google.android.libraries.maps.js.zze.zzb,
          null,
          42466818,
          zzee.MESSAGE);
  public static final zzat.zze<zzg, com.google.android.libraries.maps.js.zzb> zzd_3 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.js.zzb.zza,
          com.google.android.libraries.maps.js.zzb.zza,
          null,
          52617685,
          zzee.MESSAGE);
  /**
   * For the BOOL kind the default is Boolean false, and both the third and fourth arguments are
   * null. The only other BOOL declaration, zzS under zzbz, uses a different number, 36512758.
   */
  public static final zzat.zze<zzg, Boolean> zze_2 =
      zzat.zza(
          zzg.zzl,
          Boolean.valueOf(false),
          null,
          null,
          69077470,
          zzee.BOOL);
  /**
   * The pair of 40154408 and jy.zze is declared again under zzab as zzF.
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.jy.zze> zzf_2 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.jy.zze.zzc,
          com.google.android.libraries.maps.jy.zze.zzc,
          null,
          40154408,
          zzee.MESSAGE);
  /**
   * The pair of 30096869 and jy.zzc recurs under zzal (zzo_2) and zzab (zzz).
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.jy.zzc> zzg_2 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.jy.zzc.zzd,
          com.google.android.libraries.maps.jy.zzc.zzd,
          null,
          30096869,
          zzee.MESSAGE);
  /**
   * For the ENUM kind the default value is the TYPE_ALL constant, the third argument is null, and
   * the fourth carries jx.zzc.zzb.zzb. This whole declaration under 116878127 is repeated
   * unchanged for zzal (zzs_2), zzab (zzN) and zzbz (zzU).
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.jx.zzc.zzb> zzh =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.jx.zzc.zzb.TYPE_ALL,
          null,
          com.google.android.libraries.maps.jx.zzc.zzb.zzb,
          116878127,
          zzee.ENUM);
  /**
   * The pair of 51650189 and ko.zza.zza_2 recurs under zzal (zzq) and zzab (zzE).
   */
  public static final zzat.zze<zzg, com.google.android.libraries.maps.ko.zza.zza_2> zzi_2 =
      zzat.zza(
          zzg.zzl,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          null,
          51650189,
          zzee.MESSAGE);
  public static final zzat.zze<zzg, zzbl> zzj =
      zzat.zza(
          zzg.zzl,
          zzbl.zza,
          zzbl.zza,
          null,
          177034656,
          zzee.MESSAGE);
  /**
   * The pair of 216564156 and zzbi is declared under all four containing types: here, and as zzu,
   * zzQ and zzV.
   */
  public static final zzat.zze<zzg, zzbi> zzk_2 =
      zzat.zza(
          zzg.zzl,
          zzbi.zza,
          zzbi.zza,
          null,
          216564156,
          zzee.MESSAGE);
  /**
   * The declarations from here through zzu attach to zzal through zzal.zzp. Half of them reuse a
   * number and value type already declared under zzg.
   */
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jy.zzl> zzl_2 =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jy.zzl.zzc,
          com.google.android.libraries.maps.jy.zzl.zzc,
          null,
          28517612,
          zzee.MESSAGE);
  /**
   * Numbers 48343962, 49095464 and 132080860 in this group appear under no other containing type
   * in this class.
   */
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jy.zzb> zzm_2 =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jy.zzb.zzc,
          com.google.android.libraries.maps.jy.zzb.zzc,
          null,
          48343962,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jy.zzk> zzn_2 =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jy.zzk.zza,
          com.google.android.libraries.maps.jy.zzk.zza,
          null,
          49095464,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jy.zzc> zzo_2 =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jy.zzc.zzd,
          com.google.android.libraries.maps.jy.zzc.zzd,
          null,
          30096869,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jy.zzf> zzp =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jy.zzf.zza,
          com.google.android.libraries.maps.jy.zzf.zza,
          null,
          132080860,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, com.google.android.libraries.maps.ko.zza.zza_2> zzq =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          null,
          51650189,
          zzee.MESSAGE);
  /**
   * The zzo value type is declared only here, with number 49156371.
   */
  public static final zzat.zze<zzal, zzo> zzr =
      zzat.zza(
          zzal.zzp,
          zzo.zze,
          zzo.zze,
          null,
          49156371,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, com.google.android.libraries.maps.jx.zzc.zzb> zzs_2 =
      zzat.zza(
          zzal.zzp,
          com.google.android.libraries.maps.jx.zzc.zzb.TYPE_ALL,
          null,
          com.google.android.libraries.maps.jx.zzc.zzb.zzb,
          116878127,
          zzee.ENUM);
  public static final zzat.zze<zzal, zzs> zzt =
      zzat.zza(
          zzal.zzp,
          zzs.zzk,
          zzs.zzk,
          null,
          53863091,
          zzee.MESSAGE);
  public static final zzat.zze<zzal, zzbi> zzu =
      zzat.zza(
          zzal.zzp,
          zzbi.zza,
          zzbi.zza,
          null,
          216564156,
          zzee.MESSAGE);
  /**
   * The largest group, from here through zzQ, attaches to zzab through zzab.zzq.
   */
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzn> zzv =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzn.zza,
          com.google.android.libraries.maps.jy.zzn.zza,
          null,
          30929027,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zza> zzw =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zza.zza_6,
          com.google.android.libraries.maps.jy.zza.zza_6,
          null,
          66786615,
          zzee.MESSAGE);
  /**
   * The pair of 28517612 and jy.zzl matches zzl_2 under zzal.
   */
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzl> zzx =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzl.zzc,
          com.google.android.libraries.maps.jy.zzl.zzc,
          null,
          28517612,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jz.zza> zzy_2 =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jz.zza.zzc,
          com.google.android.libraries.maps.jz.zza.zzc,
          null,
          30511227,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzc> zzz =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzc.zzd,
          com.google.android.libraries.maps.jy.zzc.zzd,
          null,
          30096869,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzd> zzA =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzd.zza,
          com.google.android.libraries.maps.jy.zzd.zza,
          null,
          172661375,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzi> zzB =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzi.zzc,
          com.google.android.libraries.maps.jy.zzi.zzc,
          null,
          33356690,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zzm> zzC =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zzm.zza,
          com.google.android.libraries.maps.jy.zzm.zza,
          null,
          40251317,
          zzee.MESSAGE);
  /**
   * Each nested value type such as ky.zza.zza_2 supplies its own default instance, here zzf, for
   * both the default and the third argument.
   */
  public static final zzat.zze<zzab, com.google.android.libraries.maps.ky.zza.zza_2> zzD =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.ky.zza.zza_2.zzf,
          com.google.android.libraries.maps.ky.zza.zza_2.zzf,
          null,
          43229016,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.ko.zza.zza_2> zzE =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          com.google.android.libraries.maps.ko.zza.zza_2.zza_6,
          null,
          51650189,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jy.zze> zzF =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jy.zze.zzc,
          com.google.android.libraries.maps.jy.zze.zzc,
          null,
          40154408,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.ju.zza.zza_2> zzG =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.ju.zza.zza_2.zze,
          com.google.android.libraries.maps.ju.zza.zza_2.zze,
          null,
          60681369,
          zzee.MESSAGE);
  /**
   * zzH, zzI, zzJ, zzM, zzO and zzP carry value types that are declared under zzab only.
   */
  public static final zzat.zze<zzab, zzay> zzH =
      zzat.zza(
          zzab.zzq,
          zzay.zzc,
          zzay.zzc,
          null,
          135491995,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzap> zzI =
      zzat.zza(
          zzab.zzq,
          zzap.zza,
          zzap.zza,
          null,
          137907910,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzaq> zzJ =
      zzat.zza(
          zzab.zzq,
          zzaq.zzc,
          zzaq.zzc,
          null,
          140063746,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzs> zzK =
      zzat.zza(
          zzab.zzq,
          zzs.zzk,
          zzs.zzk,
          null,
          53863091,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, com.google.android.libraries.maps.js.zze> zzL =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.js.zze.zzb,
          com.google.android.libraries.maps.js.zze.zzb,
          null,
          42466818,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzbm> zzM =
      zzat.zza(
          zzab.zzq,
          zzbm.zza,
          zzbm.zza,
          null,
          145321205,
          zzee.MESSAGE);
  /**
   * This is the zzab copy of the shared ENUM declaration for 116878127.
   */
  public static final zzat.zze<zzab, com.google.android.libraries.maps.jx.zzc.zzb> zzN =
      zzat.zza(
          zzab.zzq,
          com.google.android.libraries.maps.jx.zzc.zzb.TYPE_ALL,
          null,
          com.google.android.libraries.maps.jx.zzc.zzb.zzb,
          116878127,
          zzee.ENUM);
  public static final zzat.zze<zzab, zzy> zzO =
      zzat.zza(
          zzab.zzq,
          zzy.zza,
          zzy.zza,
          null,
          190976051,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzc> zzP =
      zzat.zza(
          zzab.zzq,
          zzc.zzc_3,
          zzc.zzc_3,
          null,
          212656839,
          zzee.MESSAGE);
  public static final zzat.zze<zzab, zzbi> zzQ =
      zzat.zza(
          zzab.zzq,
          zzbi.zza,
          zzbi.zza,
          null,
          216564156,
          zzee.MESSAGE);
  /**
   * The last group, from here through zzV, attaches to zzbz through zzbz.zzh.
   */
  public static final zzat.zze<zzbz, zzs> zzR =
      zzat.zza(
          zzbz.zzh,
          zzs.zzk,
          zzs.zzk,
          null,
          53863091,
          zzee.MESSAGE);
  /**
   * This is the only declaration attached to zzbz that no other containing type shares by number.
   */
  public static final zzat.zze<zzbz, Boolean> zzS =
      zzat.zza(
          zzbz.zzh,
          Boolean.valueOf(false),
          null,
          null,
          36512758,
          zzee.BOOL);
  /**
   * js.zza is declared under zzbz with 85448653, unlike zzb_3 under zzg, which uses 32819068.
   */
  public static final zzat.zze<zzbz, com.google.android.libraries.maps.js.zza> zzT =
      zzat.zza(
          zzbz.zzh,
          com.google.android.libraries.maps.js.zza.zzg,
          com.google.android.libraries.maps.js.zza.zzg,
          null,
          85448653,
          zzee.MESSAGE);
  public static final zzat.zze<zzbz, com.google.android.libraries.maps.jx.zzc.zzb> zzU =
      zzat.zza(
          zzbz.zzh,
          com.google.android.libraries.maps.jx.zzc.zzb.TYPE_ALL,
          null,
          com.google.android.libraries.maps.jx.zzc.zzb.zzb,
          116878127,
          zzee.ENUM);
  /**
   * This is the fourth and last copy of the shared zzbi declaration.
   */
  public static final zzat.zze<zzbz, zzbi> zzV =
      zzat.zza(
          zzbz.zzh,
          zzbi.zza,
          zzbi.zza,
          null,
          216564156,
          zzee.MESSAGE);

  // Adds every extension declared in this class to the given registry.
  public static void zza(zzai registry) {
    // The calls run in declaration order, one per field: zzg's eleven, zzal's ten, zzab's
    // twenty-two, then zzbz's five. A field declared above but not listed here is never passed to
    // the registry by this method.
    registry.zza(zza_5);
    registry.zza(zzb_3);
    registry.zza(zzc_3);
    registry.zza(zzd_3);
    registry.zza(zze_2);
    registry.zza(zzf_2);
    registry.zza(zzg_2);
    registry.zza(zzh);
    registry.zza(zzi_2);
    registry.zza(zzj);
    registry.zza(zzk_2);
    // Registration of the zzal group begins here.
    registry.zza(zzl_2);
    registry.zza(zzm_2);
    registry.zza(zzn_2);
    registry.zza(zzo_2);
    registry.zza(zzp);
    registry.zza(zzq);
    registry.zza(zzr);
    registry.zza(zzs_2);
    registry.zza(zzt);
    registry.zza(zzu);
    // Registration of the zzab group begins here.
    registry.zza(zzv);
    registry.zza(zzw);
    registry.zza(zzx);
    registry.zza(zzy_2);
    registry.zza(zzz);
    registry.zza(zzA);
    registry.zza(zzB);
    registry.zza(zzC);
    registry.zza(zzD);
    registry.zza(zzE);
    registry.zza(zzF);
    registry.zza(zzG);
    registry.zza(zzH);
    registry.zza(zzI);
    registry.zza(zzJ);
    registry.zza(zzK);
    registry.zza(zzL);
    registry.zza(zzM);
    registry.zza(zzN);
    registry.zza(zzO);
    registry.zza(zzP);
    registry.zza(zzQ);
    // Registration of the zzbz group begins here.
    registry.zza(zzR);
    registry.zza(zzS);
    registry.zza(zzT);
    registry.zza(zzU);
    // This is the forty-eighth call, matching the forty-eight declarations above.
    registry.zza(zzV);
  }
}
