/*
 * Looks up a protobuf-style extension descriptor from two keys: the exact runtime class name of a
 * container message and an integer extension number. The outer switch picks the container and an
 * inner if-chain or switch picks the number. Each hit returns a static field read from another
 * class, and every miss returns null. The class has no fields and keeps no state between calls, so
 * calls may come in any order.
 */
package com.google.android.libraries.maps.kn;

/**
 * The class adds no fields to zzai, so its one override below depends only on the arguments it is
 * given.
 */
final class zzem extends zzai {
    zzem() {
        // Passes a zero byte to the zzai constructor; nothing else happens when an instance is
        // built.
        super((byte) 0);
    }

    // Resolves the extension registered for a container class name and field number.
    @Override
    public final <CT extends zzcf> zzat.zze<CT, ?> zza(CT container, int extensionId) {
        // A Java string switch compares hashCode first and then equals, so a class name must match
        // a label exactly, character for character. Because getName() gives the runtime class, a
        // subclass of a listed container has a different name and falls to default, which returns
        // null. A null container throws NullPointerException here before any lookup. Nested
        // classes show up under their binary name with a dollar sign, as in the zzu$zzb label
        // below.
        switch (container.getClass().getName()) {
            // Every label in this group falls through to the single return below, so a container
            // whose class name equals any of these strings yields null for every extensionId
            // without looking at the number.
            case "1332":
            case "1334":
            case "1336":
            case "1338":
            case "1340":
            case "1344":
            case "1346":
            case "1348":
            case "1352":
            case "1354":
            case "1356":
            case "1366":
            case "1368":
            case "1370":
            case "1372":
            case "1374":
            case "1376":
            case "1378":
            case "1380":
            case "1382":
            case "1384":
            case "1386":
            case "1388":
            case "1390":
            case "1392":
            case "1394":
            case "1396":
            case "1398":
            case "1400":
            case "1402":
            case "1404":
            case "1406":
            case "1408":
            case "1410":
            case "1412":
            case "1414":
            case "1416":
            case "1418":
            case "1420":
            case "1422":
            case "1424":
            case "1426":
            case "1428":
            case "1430":
            case "1432":
            case "1434":
            case "1436":
            case "1438":
            case "1440":
            case "1442":
            case "1444":
            case "1446":
            case "1448":
            case "1450":
            case "1452":
            case "1454":
            case "1456":
            case "1458":
            case "1460":
            case "1462":
            case "1464":
            case "1466":
            case "1468":
            case "1470":
            case "1472":
            case "1474":
            case "1476":
            case "1478":
            case "1480":
            case "1482":
            case "1484":
            case "1486":
            case "1488":
            case "1490":
            case "1492":
                return null;
            // The same extension number can lead to different descriptors under different
            // containers, so a number is only meaningful together with its container. For example,
            // 30096869 gives jv.zzm.zzg_2 under jv.zzg, jv.zzm.zzo_2 under jv.zzal and jv.zzm.zzz
            // under jv.zzab.
            case "com.google.android.libraries.maps.kx.zza":
                if (extensionId == 12145669) {
                    // The double cast goes through the raw zzat.zze type to reach zzat.zze<CT, ?>.
                    // Generics are erased, so the JVM does not check at runtime that the
                    // descriptor belongs to CT, and a correct result depends on this table pairing
                    // each field with the right container.
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jx.zzj.zzc;
                }
                if (extensionId == 42398195) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jx.zzz.zzc;
                }
                // Any other number on this container, including zero and negative values, finds no
                // match and gets null.
                return null;
            // With five candidates this branch uses sequential if tests. For example, extensionId
            // 67 fails the 312 test, passes the next one and returns hy.zzg.zzm. The tests never
            // overlap, so their order does not change the result.
            case "com.google.common.logging.zzu$zzb":
                if (extensionId == 312) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.common.logging.zzf.zza.zzb_4;
                }
                if (extensionId == 67) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.hy.zzg.zzm;
                }
                if (extensionId == 363) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.common.logging.zzp.zzf;
                }
                if (extensionId == 355) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.common.logging.zzt.zzb_4;
                }
                if (extensionId == 330) {
                    return (zzat.zze<CT, ?>) (zzat.zze) com.google.common.logging.zzu.zza.zzb_4;
                }
                // A number outside the five listed values reaches this line and gets null.
                return null;
            case "com.google.android.libraries.maps.jv.zzg":
                // An int switch looks up the number directly, so the order of the cases does not
                // affect the result and each number is listed only once per container. For
                // example, extensionId 168744373 returns jv.zzak.zza here.
                switch (extensionId) {
                    case 30096869:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzg_2;
                    case 32819068:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzb_3;
                    case 40154408:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzf_2;
                    case 42466818:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzc_3;
                    case 51650189:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzi_2;
                    case 52617685:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzd_3;
                    case 53863091:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zza_5;
                    case 69077470:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zze_2;
                    case 116878127:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzh;
                    case 168744373:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zza;
                    case 177034656:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzj;
                    case 190163504:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.bv.zzac.zzd;
                    case 216564156:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzk_2;
                    // Numbers this container does not list, including ones listed under other
                    // containers such as 28517612, end here with null.
                    default:
                        return null;
                }
            case "com.google.android.libraries.maps.jv.zzal":
                // Under this container, 168744376 selects jv.zzak.zze and 230980158 selects
                // jv.zzak.zzf. The neighbouring numbers 168744373 to 168744377 each appear under a
                // different container in this method.
                switch (extensionId) {
                    case 28517612:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzl_2;
                    case 30096869:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzo_2;
                    case 48343962:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzm_2;
                    case 49095464:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzn_2;
                    case 49156371:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzr;
                    case 51650189:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzq;
                    case 53863091:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzt;
                    case 116878127:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzs_2;
                    case 132080860:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzp;
                    case 168744376:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zze;
                    case 216564156:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzu;
                    case 230980158:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zzf;
                    default:
                        return null;
                }
            // This container has one extension, so a single inequality test guards it. For
            // example, 171164287 passes and returns ba.zzav.zza_5, while any other value returns
            // null.
            case "com.google.android.libraries.maps.jv.zzr":
                if (extensionId != 171164287) {
                    return null;
                }
                return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.ba.zzav.zza_5;
            // This follows the same single-entry pattern: only 182849961 resolves, to jv.zzak.zzc,
            // and every other number gives null.
            case "com.google.android.libraries.maps.jv.zzaa":
                if (extensionId != 182849961) {
                    return null;
                }
                return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zzc;
            case "com.google.android.libraries.maps.jv.zzab":
                // This is the largest table in the method, and its results come from three owner
                // classes, jv.zzm, ba.zzao and bv.zzac, plus jv.zzak. For example, 145326399
                // resolves to ba.zzao.zza_5 and 152181097 resolves to bv.zzac.zzc.
                switch (extensionId) {
                    case 28517612:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzx;
                    case 30096869:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzz;
                    case 30511227:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzy_2;
                    case 30929027:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzv;
                    case 33356690:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzB;
                    case 40154408:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzF;
                    case 40251317:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzC;
                    case 42466818:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzL;
                    case 43229016:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzD;
                    case 51650189:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzE;
                    case 53863091:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzK;
                    case 60681369:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzG;
                    case 66786615:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzw;
                    case 116878127:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzN;
                    case 135491995:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzH;
                    case 137907910:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzI;
                    case 140063746:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzJ;
                    case 145321205:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzM;
                    case 145326399:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.ba.zzao.zza_5;
                    case 151451480:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.ba.zzao.zzb_3;
                    case 152181097:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.bv.zzac.zzc;
                    case 168744374:
                        // Within the 168744373 to 168744377 run, 168744374 belongs to this
                        // container and gives jv.zzak.zzb. The same number under jv.zzg, which
                        // lists 168744373, would return null.
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zzb;
                    case 172661375:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzA;
                    case 183295015:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.ba.zzao.zzc_3;
                    case 190976051:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzO;
                    case 194311787:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.ba.zzao.zzd_3;
                    case 212656839:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzP;
                    case 216564156:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzQ;
                    default:
                        return null;
                }
            case "com.google.android.libraries.maps.jv.zzz":
                // For example, 152385273 resolves to bv.zzac.zza_5 and 224179655 resolves to
                // bv.zzac.zzb. Only three numbers are listed, and all others return null.
                switch (extensionId) {
                    case 152385273:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.bv.zzac.zza_5;
                    case 168744375:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zzd;
                    case 224179655:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.bv.zzac.zzb;
                    default:
                        return null;
                }
            case "com.google.android.libraries.maps.jv.zzbz":
                // For example, 53863091 here gives jv.zzm.zzR, while the same number gives
                // jv.zzm.zza_5 under jv.zzg and jv.zzm.zzt under jv.zzal. This shows that results
                // are picked by the container first and the number second.
                switch (extensionId) {
                    case 36512758:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzS;
                    case 53863091:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzR;
                    case 85448653:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzT;
                    case 116878127:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzU;
                    case 168744377:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzak.zzg_2;
                    case 216564156:
                        return (zzat.zze<CT, ?>) (zzat.zze) com.google.android.libraries.maps.jv.zzm.zzV;
                    default:
                        return null;
                }
            // Any class name that matches no label, including subclasses and anonymous subclasses
            // of the listed containers, resolves to null whatever the number is, so callers must
            // treat null as meaning that no extension is registered.
            default:
                return null;
        }
    }
}
