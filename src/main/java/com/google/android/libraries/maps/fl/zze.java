package com.google.android.libraries.maps.fl;

import com.google.android.libraries.maps.hy.zza.zza_2;
import com.google.android.libraries.maps.hy.zza.zza_2.zza_3;
import com.google.android.libraries.maps.extensions.zzat;
import com.google.android.libraries.maps.extensions.zzbh;

/**
 * Handles parsing of eventId strings into protobufs. An eventId can either be base64 of an
 * Eventid proto, or the protobuf can be inlined as key:value pairs (a more pleasant human readable
 * format).
 */
public final class zze {

  /**
   * Parses an inlined or base64 eventId string back to an Event proto.
   */
  public static zza_2 zza(String eventId) {
    if (eventId == null) {
      return null;
    }
    // The first character picks the format: '0' or '2' means base64, '1' means inlined pairs.
    // Anything else, including an empty string, yields null.
    if (eventId.startsWith("0") || eventId.startsWith("2")) {
      // Accept type 0 and type 2 (both base64)
      return zzc(eventId.substring(1));
    } else if (eventId.startsWith("1")) {
      return zzb(eventId.substring(1));
    }
    return null;
  }

  /**
   * Parses comma separated key-value pairs back to an eventId. This is the inlined string
   * version.
   */
  private static zza_2 zzb(String params) {
    zza_3 eventIdBuilder = (zza_3) zza_2.zzj.zzg();
    // An empty remainder splits into one empty pair, which fails the length check, so "1" alone
    // returns null.
    for (String param : params.split(",")) {
      // Each pair needs a one-character key, ':' and at least one value character, for example
      // "s:5".
      if (param.length() < 3 || param.charAt(1) != ':') {
        return null;
      }
      char key = param.charAt(0);
      // Only the second character is checked for ':', so the value may itself contain ':' (needed
      // for 'p').
      String value = param.substring(2);
      // An unknown key rejects the whole string. For s, r, e and y, a repeated key overwrites the
      // earlier value.
      switch (key) {
        case 's':
          try {
            eventIdBuilder.zzi();
            zza_2 eventId = (zza_2) eventIdBuilder.zzb_3;
            // The presence bit is set together with the field, so the field counts as set even
            // when its value is 0.
            eventId.zza_6 |= 128;
            eventId.zzh = Integer.parseInt(value);
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 'i':
          try {
            eventIdBuilder.zza(Integer.parseInt(value));
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 'p':
          try {
            // The value has the form "<base64 id>:<sequence>". A null result rejects the whole
            // string.
            com.google.android.libraries.maps.hy.zzb.zza eventIdPair = zzj.zzb(value);
            if (eventIdPair == null) {
              return null;
            }
            eventIdBuilder.zza(eventIdPair);
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 'r':
          try {
            eventIdBuilder.zzi();
            zza_2 eventId = (zza_2) eventIdBuilder.zzb_3;
            eventId.zza_6 |= 64;
            eventId.zzg = Integer.parseInt(value);
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 'e':
          try {
            eventIdBuilder.zzi();
            zza_2 eventId = (zza_2) eventIdBuilder.zzb_3;
            eventId.zza_6 |= 32;
            eventId.zzf = Integer.parseInt(value);
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 't':
          try {
            eventIdBuilder.zzb(Integer.parseInt(value));
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        case 'y':
          try {
            eventIdBuilder.zzi();
            zza_2 eventId = (zza_2) eventIdBuilder.zzb_3;
            eventId.zza_6 |= 16;
            eventId.zze = Integer.parseInt(value);
          } catch (NumberFormatException nfe) {
            return null;
          }
          break;
        default:
          return null;
      }
    }
    // This is reached only if every pair parsed; any failure returns null rather than a partial
    // id.
    return (zza_2) eventIdBuilder.zzm();
  }

  /** Handles the binary, base64 version of the eventId.  */
  private static zza_2 zzc(String base64) {
    try {
      byte[] eventIdBytes = com.google.android.libraries.maps.ht.zza.zzb.zza(base64);
      zza_2 eventId = zzat.zza(zza_2.zzj, eventIdBytes);

      return eventId;
    } catch (zzbh e) {
      // Malformed eventId proto provided
    } catch (IllegalArgumentException e) {
      com.google.android.libraries.maps.fb.zzm.zzb("Bad Base64 string: %s %s", base64, e);
    }
    return null;
  }
}
