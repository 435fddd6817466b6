/*
 * Converts event ids between message objects and strings: a plain "tag:id" join, a base64 form of
 * a fixed binary layout, and "<eventId>:<sequence>" pairs. The decoder must read fields in exactly
 * the order the encoder writes them (seconds, microseconds, shifted code, last field), and zzb
 * reuses the decoder for the part before the colon, as zze does for 'p' values.
 */
package com.google.android.libraries.maps.fl;

import com.google.android.libraries.maps.hi.zzab;
import com.google.android.libraries.maps.hy.zzb.zza;
import com.google.android.libraries.maps.hy.zzb.zza.zza_2;
import com.google.android.libraries.maps.hy.zzb.zzb_2;
import com.google.android.libraries.maps.extensions.zzaa;
import com.google.android.libraries.maps.extensions.zzad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes and decodes EventId objects and strings.
 */
public final class zzj {
  public static String zza(String tag, int eventId) {
    String eventIdString = String.valueOf(eventId);
    // Presizes the builder for tag, colon and digits; a null tag counts and appends as "null".
    int eventIdLength =
        String.valueOf(tag).length() + 1 + String.valueOf(eventIdString).length();
    StringBuilder stringBuilder = new StringBuilder(eventIdLength);
    stringBuilder.append(tag).append(":").append(eventIdString);
    return stringBuilder.toString();
  }

  public static zzb_2 zza(String eventIdStr) {
    if (zzab.zza(eventIdStr)) {
      // If an event ID is not found, this is ok
      return null;
    }

    zzb_2.zza eventIdBuilder = (zzb_2.zza) zzb_2.zze.zzg();

    // Decode the base64 string to the eventId bytes.
    try {
      byte[] eventIdBytes = com.google.android.libraries.maps.ht.zza.zzb.zza(eventIdStr);
      zzaa cis = zzaa.zza(eventIdBytes, 0, eventIdBytes.length);
      // Seconds are read as unsigned 32 bits and scaled to microseconds before adding the
      // microsecond field, so the stored time is total microseconds.
      eventIdBuilder.zza((cis.zzh() & 0xFFFFFFFFL) * (1000L * 1000L) + cis.zzf());
      // The time isn't validated here.

      int catcode = cis.zzf();
      // Adds 10 to the top byte modulo 256 and keeps the low 24 bits, undoing the encoder's
      // subtraction: top byte 0xF8 gives -8 after the sign-extending shift, plus 10 is 2.
      eventIdBuilder.zza(
          (catcode & 0xFFFFFF) | ((((catcode & 0xFF000000) >> 24) + 10 & 0xFF) << 24));

      eventIdBuilder.zzb(cis.zzf());

    } catch (IllegalArgumentException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
    return (zzb_2) eventIdBuilder.zzm();
  }

  public static String zza(zzb_2 eventId) {
    ByteArrayOutputStream eventIdStream = new ByteArrayOutputStream();

    zzad eventIdEos = zzad.zza(eventIdStream);
    try {
      long time = eventId.zzb_4;
      // Splits total microseconds back into parts: 3000250 becomes 3 seconds and 250 microseconds.
      int seconds = (int) (time / (1000 * 1000));
      int microsec = (int) (time % (1000 * 1000));
      eventIdEos.zzg(seconds);
      eventIdEos.zzd(microsec);
      eventIdEos.zze(eventId.zzc - 0x0a000000);
      eventIdEos.zze(eventId.zzd);
      eventIdEos.zzi();
    } catch (IOException e) {
      // The failure is only logged; whatever bytes were written are still encoded and returned.
      com.google.android.libraries.maps.fb.zzm.zzb("EventIdMessage couldn't be encoded %s", e);
    }

    byte[] eventIdByteString = eventIdStream.toByteArray();
    return com.google.android.libraries.maps.ht.zza.zzb.zza()
        .zza(eventIdByteString, eventIdByteString.length);
  }

  /**
   * Takes a string of the format {@code <eventId>:<sequence_number>} and returns a pair
   * object that contains both. The sequence number must be an integer.
   */
  public static zza zzb(String eventIdStr) {
    if (eventIdStr == null || eventIdStr.isEmpty()) {
      return null;
    }

    String[] parts = eventIdStr.split(":");
    // A string with more than one colon is rejected.
    if (parts.length > 2) {
      return null;
    }

    zza_2 eventIdPairBuilder =
        (zza_2) zza.zzd.zzg();

    if (!zzab.zza(parts[0])) {
      zzb_2 eventId = zza(parts[0]);
      if (eventId == null) {
        return null;
      }

      eventIdPairBuilder.zzi();
      ((zza) eventIdPairBuilder.zzb_3).zzb_4 = eventId;
      ((zza) eventIdPairBuilder.zzb_3).zza_6 |= 1;
    }
    if (parts.length == 2 && !parts[1].isEmpty()) {
      try {
        // Parsed as an int and then widened, so sequences outside int range fail and return null.
        long sequence = Integer.parseInt(parts[1]);
        eventIdPairBuilder.zzi();
        ((zza) eventIdPairBuilder.zzb_3).zza_6 |= 2;
        ((zza) eventIdPairBuilder.zzb_3).zzc = sequence;
      } catch (NumberFormatException nfe) {
        return null;
      }
    }
    return (zza) eventIdPairBuilder.zzm();
  }
}
