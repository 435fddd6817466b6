/*
 * Decides whether a Bluetooth scan result is a supported trainer and which type it is. The
 * advertised name is checked first: one of three name prefixes followed by a serial number gives
 * the NOZA type. Failing that, the raw advertising record is walked for 16-bit service UUID lists,
 * and a cycling power service on a device whose name yields a serial gives the MAGENE type.
 * Anything else, including any exception while parsing, gives -1.
 */
package com.belleria.workout.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEScanner;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainerFilter implements BLEScanner.DeviceFilter
{
    private static final String TAG = "Tool_TrainerFilter";

    /**
     * Returns a DeviceConstant type or -1. A NOZA-style name with a serial returns before the scan
     * record is read, so a malformed record cannot block that match; a matching prefix without a
     * serial falls through to the record scan.
     */
    @Override
    public int deviceType(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        try
        {
            final String name = device.getName();
            if(name != null && (name.startsWith("NOZA-N1") || name.startsWith("POWER+V3") || name.startsWith("Ntrainer")))
            {
                String sn = null;
                boolean noSN = true;
                try
                {
                    // The greedy .+ backtracks to the last non-digit that is followed by digits,
                    // so group 1 is the last run of digits. For "NOZA-N1 12345" it captures
                    // "12345", which ends at 13.
                    Pattern p = Pattern.compile(".+[^0-9]([0-9]+)");
                    Matcher m = p.matcher(name);
                    final String prefix = name.startsWith("NOZA-N1") ? "NOZA-N1" : name.startsWith("POWER+V3") ? "POWER+V3" : "Ntrainer";

                    // The end check rejects digits that belong to the prefix itself. For a bare
                    // "NOZA-N1" the regex captures the "1" of "N1", which ends at 7, not past the
                    // 7-character prefix, so no serial is found.
                    if (m.find() && m.end(1) > prefix.length())
                        sn = m.group(1);

                    if (sn != null && !sn.isEmpty())
                        noSN = false;
                } catch (Exception e) {}

                // A regex exception leaves noSN true, so such a name is only logged and the scan
                // record is still parsed below.
                if (noSN)
                {
                    Log.i(TAG, "[deviceType]No SN found, ignoring. Name: " + name + ", address: " + device.getAddress());
                }
                else
                {
                    Log.i(TAG, "[deviceType]Found NOZA-N1, SN: " + sn);
                    return DeviceConstant.DEVICE_TYPE_NOZA;
                }
            }

            // Each advertising structure: length byte, type byte, then (length - 1) data bytes
            for (int i = 0; i < scanRecord.length; )
            {
                // Each length counts the type byte plus the data bytes. A zero length marks where
                // the used part of the record ends and zero padding begins, so parsing stops there
                // with -1.
                final int len = scanRecord[i++];
                if (len == 0)
                    return -1;

                final byte type = scanRecord[i++];
                if (type == 0)
                    return -1;

                if(type == 2 || type == 3)//GATT_INCOMPLETE_16BIT_SERVICE_UUID_LIST or GATT_COMPLETE_16BIT_SERVICE_UUID_LIST
                {
                    // The data holds len-1 bytes, because the type byte is already counted in len.
                    final byte[] uuidValue = Arrays.copyOfRange(scanRecord, i, i+len-1);

                    StringBuilder sb = new StringBuilder(uuidValue.length*2);

                    // Inserting each byte at the front reverses the little-endian byte order into
                    // readable hex. The data 0x16 0x18 0x18 0x18 becomes "18181816", which splits
                    // into "1818" and "1816".
                    for (byte b : uuidValue)
                        sb.insert(0, String.format("%02x",b));

                    String rawUuidValue = sb.toString();
                    Log.d(TAG, "[deviceType]rawServiceID: "+rawUuidValue);

                    // 16bit UUID = 4 characters
                    for(int j=0; j<rawUuidValue.length(); j+=4)
                    {
                        final String currentUuid = rawUuidValue.substring(j,j+4);
                        Log.d(TAG, "[deviceType]parsedServiceID: "+currentUuid);

                        switch (currentUuid) {
                            case "1816"://Cycling Speed and Cadence
                                Log.d(TAG, "[deviceType]Found cycling speed and cadence service on: " + device.getName());
                                // break only leaves the switch, so the remaining UUIDs and
                                // advertising structures are still examined.
                                break;
                            case "1818":
                                Log.d(TAG, "[deviceType]Found cycling power service on: " + device.getName());

                                // Beyond the "NOZA-S " prefix, a name of 7 to 9 characters is
                                // accepted if it holds 4 or 5 digits, a dash and 2 or 3 digits.
                                // For "12345-01" the serial is "12345".
                                if (name != null && (name.startsWith("NOZA-S ") || (name.length() >= 7 && name.length() <= 9)))
                                {
                                    String MGNSN = null;
                                    boolean noMGNSN = true;

                                    try
                                    {
                                        if(name.startsWith("NOZA-S "))
                                            MGNSN = name.substring("NOZA-S ".length());
                                        else
                                        {
                                            Pattern p = Pattern.compile("[^0-9]*([0-9]{4,5})-[0-9]{2,3}");
                                            Matcher m = p.matcher(name);

                                            if (m.find())
                                                MGNSN = m.group(1);
                                        }

                                        if (MGNSN != null && !MGNSN.isEmpty())
                                            noMGNSN = false;
                                    } catch (Exception e) {}

                                    if (noMGNSN)
                                    {
                                        Log.i(TAG, "[deviceType]No SN found, ignoring. Name: " + name + ", address: " + device.getAddress());
                                    }
                                    else
                                    {
                                        Log.i(TAG, "[deviceType]Found MAGENE, SN: " + MGNSN);
                                        return DeviceConstant.DEVICE_TYPE_MAGENE;
                                    }
                                }
                                break;
                            case "180d":
                                Log.d(TAG, "[deviceType]Found HRM service on: " + device.getName());
                                break;
                            default:
                                break;
                        }
                    }
                }
                // i already sits past the length and type bytes, so skipping len-1 lands on the
                // next structure's length byte.
                i += len-1;
            }
        }
        catch(Exception e)
        {
            // An index past the end of the record, or a null record, lands here and the method
            // returns -1.
            Log.w(TAG, "[deviceType]Failed to read scan record, error: " + e.toString());
        }
        return -1;
    }
}
