/*
 * Builds the ProductInfo (name, id, serial) for the saved trainer, choosing fixed ids and names by
 * trainer type. The serial is parsed from the trainer name or from the saved SN, and 99999 is kept
 * whenever parsing fails.
 */
package com.belleria.workout.device;

import android.content.Context;
import android.util.Log;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.ProductInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductInfoProvider
{
	private static final String TAG = "Tool_ProductInfoProvider";

	public static ProductInfo getProductInfo(Context ctx)
	{
		String name;
		int id;
		long sn;

		BLEDevice.saved trainer = DeviceSharedPreferences.readTrainer(ctx);
		int type = trainer.type;
		switch(type)
		{
		// NOZA S
		case DeviceConstant.DEVICE_TYPE_MAGENE:
			// id
			id = 20051;
			// name
			name = "NOZA S";
			// SN
			sn = 99999;
			String trainerName = trainer.name;
			try
			{
				// Takes the first run of 4–5 digits, then a dash, then 2–3 digits. For example,
				// "X12345-67" gives front "12345" and end "67", which becomes 12345067.
				Pattern ptn = Pattern.compile("[^0-9]*([0-9]{4,5})-([0-9]{2,3})");
				Matcher matcher = ptn.matcher(trainerName);
				// Any exception, including a name with no match, is caught below and leaves sn at
				// 99999.
				if(!matcher.find()) throw new Exception();
				String front = matcher.group(1);
				String end = matcher.group(2);
				// Pads a two-digit end to three, so "67" and "067" give the same serial.
				if(end.length() == 2) end = "0" + end;
				String s = front + end;
				sn = Long.valueOf(s);
			}
			catch(Exception ex)
			{
				Log.w(TAG, "[getProductInfo]Failed to parse SN from trainer name: " + trainerName);
			}
			break;

		// NOZA N1
		case DeviceConstant.DEVICE_TYPE_NOZA:
			// id
			id = 20017;
			// name
			name = "NOZA N1";
			// SN
			sn = 99999;
			// A saved SN that does not parse as a long leaves sn at 99999.
			String trainerSN = DeviceSharedPreferences.readTrainerSN(ctx);
			try
			{
				sn = Long.valueOf(trainerSN);
			}
			catch(Exception ex)
			{
				Log.w(TAG, "[getProductInfo]Cannot read SN into long. SN: " + trainerSN);
			}
			break;

		// default is WORKOUT
		default:
			// id
			id = 22351;
			// name
			name = trainer.name;
			// The default type uses the saved trainer name, falling back to "Workout" when none is
			// saved.
			if(name == null) name = "Workout";
			// SN
			sn = 99999;
			break;
		}

		Log.d(TAG, "[getProductInfo]name: " + name + ", id: " + id + ", sn: " + sn);

		return new ProductInfo(name, id, sn);
	}
}
