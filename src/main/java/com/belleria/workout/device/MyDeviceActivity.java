/*
 * Shows the saved trainer, heart-rate monitor and CSC sensor with their live state, and lets the
 * user scan for them and change trainer settings. Saved details come from DeviceSharedPreferences
 * and live state from static BLEGateway calls. updateUI rebuilds the screen on resume and after
 * each trainer connect or disconnect. A broadcast receiver fills in the firmware version and
 * data-smooth values as they arrive, and Handler runnables poll the HRM and CSC readings while
 * those sensors are connected. onDestroy undoes the registrations and scheduled polls set up in
 * init.
 */
package com.belleria.workout.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleria.sportmanager.ble.BLEDevice;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.workout.R;

import java.util.Locale;

public class MyDeviceActivity extends AppCompatActivity
{
	private static final String TAG = "Tool_MyDeviceActivity";
	/**
	 * Compared against the result code, not the request code, in onActivityResult: any launched
	 * activity that finishes with this result reopens the wheel-size dialog.
	 */
	public static final int ACTIVITY_RESULT_CODE_INPUT_WHEEL_SIZE = 181015;

	private BLEGateway.ConnectionStateListener mTrainerConnectionStateListener;
	private BLEGateway.ConnectionStateListener mHrmConnectionStateListener;
	private BLEGateway.ConnectionStateListener mCscConnectionStateListener;
	private BroadcastReceiver mReceiver;
	private RelativeLayout mRoot;
	private ImageButton mScanTrainer;
	private ImageButton mTrainerConnectionStateIcon;
	private TextView mTrainerSNText;
	private View mFirmwarePane;
	private View mWheelSizePane;
	private View mSpinDownPane;
	private View mDataSmoothPane;
	private TextView mFirmwareText;
	private TextView mWheelSizeText;
	private TextView mDataSmoothText;
	private ImageButton mScanHRM;
	private ImageButton mScanCSC;
	private TextView mHRMNameText;
	private TextView mHRMStatusText;
	private TextView mCSCNameText;
	private TextView mCSCStatusText;
	private Resources mResources;
	private Handler mHandler = null;
	/**
	 * A null value means no HRM poll is scheduled. startPullingHRM checks this so it never
	 * schedules twice, and the disconnect handler sets it back to null so the next connect can
	 * start a new loop.
	 */
	private Runnable mRefreshHRM = null;
	private Runnable mRefreshCSC = null;
	/**
	 * Delay in milliseconds between polls of the HRM and CSC readings.
	 */
	private int RefreshInterval = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydevice);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		findContentView();
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on each return to the foreground, for example after a scan activity closes, so
		// saved device data and connection state are read again.
		updateUI();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the receiver and listener registrations made in init, so their callbacks stop
		// reaching this activity once it is destroyed.
		unregisterReceiver(mReceiver);
		BLEGateway.unregisterTrainerConnectionStateListener(mTrainerConnectionStateListener);
		BLEGateway.unregisterHrmConnectionStateListener(mHrmConnectionStateListener);
		BLEGateway.unregisterCscConnectionStateListener(mCscConnectionStateListener);

		// The poll runnables re-post themselves, so they keep running until they are removed here.
		if (mHandler != null)
		{
			if (mRefreshHRM != null) mHandler.removeCallbacks(mRefreshHRM);
			if (mRefreshCSC != null) mHandler.removeCallbacks(mRefreshCSC);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
			onBackPressed();
		// The home item still reaches super after onBackPressed has been called.
		return(super.onOptionsItemSelected(item));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// requestCode is ignored, so the result from the trainer scan (request code 0) is matched
		// only by its result code.
		if(resultCode == ACTIVITY_RESULT_CODE_INPUT_WHEEL_SIZE)
			inputWheelSize();
	}

	/*
	 * Init
	 */
	private void findContentView()
	{
		mRoot = (RelativeLayout) findViewById(R.id.MyDeviceRoot);
		mScanTrainer = (ImageButton) findViewById(R.id.TrainerScan);
		mTrainerSNText = (TextView) findViewById(R.id.TrainerSNText);
		mTrainerConnectionStateIcon = (ImageButton) findViewById(R.id.TrainerConnectionStateIcon);
		mFirmwareText = (TextView) findViewById(R.id.TrainerFirmwareText);
		mWheelSizeText = (TextView) findViewById(R.id.TrainerWheelSizeText);
		mFirmwarePane = findViewById(R.id.TrainerFirmwarePane);
		mWheelSizePane = findViewById(R.id.TrainerWheelSizePane);
		mSpinDownPane = findViewById(R.id.TrainerSpinDownPane);
		mDataSmoothPane = findViewById(R.id.TrainerDataSmoothPane);
		mDataSmoothText = (TextView) findViewById(R.id.TrainerDataSmoothText);
		mScanHRM = (ImageButton) findViewById(R.id.HRMScan);
		mHRMNameText = (TextView) findViewById(R.id.HRMNameText);
		mHRMStatusText = (TextView) findViewById(R.id.HRMStatusText);
		mScanCSC = (ImageButton) findViewById(R.id.CSCScan);
		mCSCNameText = (TextView) findViewById(R.id.CSCNameText);
		mCSCStatusText = (TextView) findViewById(R.id.CSCStatusText);
	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		mResources = getResources();

		TextView toolbarTitle = ((TextView) findViewById(R.id.tvToolbarTitle));
		toolbarTitle.setText(R.string.setting_devices);

		// initialize left align width of title TextView
		int width = (int) (120  * mResources.getDisplayMetrics().scaledDensity);
		((TextView) findViewById(R.id.TrainerSNTitle)).setWidth(width);
		((TextView) findViewById(R.id.TrainerFirmwareTitle)).setWidth(width);
		((TextView) findViewById(R.id.TrainerWheelSizeTitle)).setWidth(width);
		((TextView) findViewById(R.id.TrainerDataSmoothTitle)).setWidth(width);
		((TextView) findViewById(R.id.HRMNameTitle)).setWidth(width);
		((TextView) findViewById(R.id.HRMStatusTitle)).setWidth(width);
		((TextView) findViewById(R.id.CSCNameTitle)).setWidth(width);
		((TextView) findViewById(R.id.CSCStatusTitle)).setWidth(width);

		// Created on the UI thread, because init runs from onCreate, so the poll runnables run on
		// the main looper and can update views directly.
		mHandler = new Handler();

		setupConnectionStateListeners();

		mScanTrainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (DeviceUtility.checkBLE(MyDeviceActivity.this))
					startActivityForResult(new Intent(MyDeviceActivity.this, ScanTrainerActivity.class),
							0);
				else
					DeviceUtility.checkBLEAndWarn((MyDeviceActivity.this));
			}
		});

		mFirmwarePane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MyDeviceActivity.this, TrainerFirmwareActivity.class));
			}
		});

		mWheelSizePane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputWheelSize();
			}
		});

		mSpinDownPane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MyDeviceActivity.this, SpinDownActivity.class));
			}
		});

		mDataSmoothPane.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setDataSmooth();
			}
		});

		mScanHRM.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (DeviceUtility.checkBLE(MyDeviceActivity.this)) startActivity(new Intent(MyDeviceActivity.this, ScanHrmActivity.class));
				else DeviceUtility.checkBLEAndWarn((MyDeviceActivity.this));
			}
		});

		mScanCSC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (DeviceUtility.checkBLE(MyDeviceActivity.this)) startActivity(new Intent(MyDeviceActivity.this, ScanCscActivity.class));
				else DeviceUtility.checkBLEAndWarn((MyDeviceActivity.this));
			}
		});

		// Sets the starting icon, because the listener only reports later changes.
		mTrainerConnectionStateIcon.setImageResource(
				BLEGateway.IsTrainerConnected() ? R.drawable.icn_link : R.drawable.icn_unlink);

		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The shared broadcast carries one of two extras. A firmware version takes
				// precedence, and the data-smooth array is read only when no version is present.
				final String version = intent.getStringExtra("Firmware.Version");
				if (version != null)
				{
					Log.d(TAG, "[onReceive]Firmware version: " + version);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mFirmwareText.setText(version);
						}
					});
				} else
				{
					final boolean[] smooth = intent.getBooleanArrayExtra("Data.Smooth");
					if (smooth != null && smooth.length > 0)
					{
						// Only element 0 is read, and an empty array is ignored.
						Log.d(TAG, "[onReceive]Data smooth enabled: " + smooth[0]);
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mDataSmoothText.setText(smooth[0] ? "ON" : "OFF");
							}
						});
					}
				}
			}
		};

		// Listens for this action only. Unregistered in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("com.belleria.workout.broadcast"));
	}

	private void updateUI()
	{
		Log.v(TAG, "[updateUI]");
		mTrainerSNText.setText(DeviceSharedPreferences.readTrainerSN(this));

		BLEDevice.saved trainer = DeviceSharedPreferences.readTrainer(this);
		// A null name means no trainer is saved. The firmware and wheel-size panes are then
		// disabled and their texts are left blank.
		mFirmwarePane.setEnabled(trainer.name != null);
		mFirmwareText.setText("");
		if (trainer.name != null)
		{
			final String firmwareVersion = DeviceSharedPreferences.readTrainerFirmwareVersion(this);
			mFirmwareText.setText(firmwareVersion);
		}
		mWheelSizePane.setEnabled(trainer.name != null);
		mWheelSizeText.setText("");
		if (trainer.name != null)
		{
			int wheelSize = DeviceSharedPreferences.readTrainerWheelSize(this);
			// A stored size of zero or less is shown as blank.
			if (wheelSize > 0) mWheelSizeText.setText(String.valueOf(wheelSize));
		}

		// NOZA S trainer
		if (trainer.type == DeviceConstant.DEVICE_TYPE_MAGENE)
		{
			mSpinDownPane.setVisibility(View.VISIBLE);
			mDataSmoothPane.setVisibility(View.VISIBLE);
			String smooth = "";
			if (BLEGateway.IsTrainerConnected())
				switch (BLEGateway.getTrainerDataSmooth())
				{
				case 1 : smooth = "ON"; break;
				case -1 : smooth = "OFF"; break;
				case 0 : smooth = mResources.getString(R.string.MyDevice_Firmware_Updating); break;
				default : break;
				}
			mDataSmoothText.setText(smooth);
		}
		else
		{
			mSpinDownPane.setVisibility(View.GONE);
			mDataSmoothPane.setVisibility(View.GONE);
		}

		mHRMNameText.setText(DeviceSharedPreferences.readHRM(this).name);
		// Shows a reading at once, then starts polling. updateUI runs on every resume, and the
		// null check in startPullingHRM makes these repeated calls harmless.
		if (BLEGateway.IsHrmConnected())
		{
			updateHRMText();
			startPullingHRM();
		} else
			mHRMStatusText.setText(R.string.MyDevice_Status_Not_Connected);

		mCSCNameText.setText(DeviceSharedPreferences.readCSC(this).name);
		if (BLEGateway.IsCscConnected())
		{
			updateCSCText();
			startPullingCSC();
		} else
			mCSCStatusText.setText(R.string.MyDevice_Status_Not_Connected);
	}

	private void setupConnectionStateListeners()
	{
		mTrainerConnectionStateListener = new BLEGateway.ConnectionStateListener()
		{
			@Override
			public void onConnected()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mTrainerConnectionStateIcon.setImageResource(R.drawable.icn_link);
						// Refreshes the whole screen, since trainer-dependent panes and values
						// change with the connection.
						updateUI();
					}
				});
			}

			@Override
			public void onDisconnected()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mTrainerConnectionStateIcon.setImageResource(R.drawable.icn_unlink);
						updateUI();
					}
				});
			}
		};

		BLEGateway.registerTrainerConnectionStateListener(mTrainerConnectionStateListener);

		mHrmConnectionStateListener = new BLEGateway.ConnectionStateListener()
		{
			@Override
			public void onConnected()
			{
				// updateHRMText posts to the UI thread itself. Polling starts on the UI thread
				// too, so it stays in order with the disconnect cleanup.
				updateHRMText();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						startPullingHRM();
					}
				});
			}

			@Override
			public void onDisconnected()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mHRMStatusText.setText(R.string.MyDevice_Status_Not_Connected);
						// Removes and clears the runnable so that a later onConnected schedules a
						// fresh loop instead of being blocked by the null check.
						if (mHandler != null && mRefreshHRM != null)
						{
							mHandler.removeCallbacks(mRefreshHRM);
							mRefreshHRM = null;
						}
					}
				});
			}
		};

		BLEGateway.registerHrmConnectionStateListener(mHrmConnectionStateListener);

		mCscConnectionStateListener = new BLEGateway.ConnectionStateListener()
		{
			@Override
			public void onConnected()
			{
				// Same pattern as the HRM listener: the text is posted at once, and polling is
				// started on the UI thread.
				updateCSCText();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						startPullingCSC();
					}
				});
			}

			@Override
			public void onDisconnected()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mCSCStatusText.setText(R.string.MyDevice_Status_Not_Connected);
						if (mHandler != null && mRefreshCSC != null)
						{
							mHandler.removeCallbacks(mRefreshCSC);
							mRefreshCSC = null;
						}
					}
				});
			}
		};

		BLEGateway.registerCscConnectionStateListener(mCscConnectionStateListener);
	}

	private void inputWheelSize()
	{
		int wheelSize = DeviceSharedPreferences.readTrainerWheelSize(this);
		// Falls back to the default when no positive size is saved, so the dialog always starts
		// with a usable number.
		if (wheelSize <= 0) wheelSize = DeviceConstant.DEFAULT_TRAINER_WHEEL_SIZE;
		// set EditText
		final EditText et = new EditText(this);
		et.setText(String.valueOf(wheelSize));
		// A maximum of five characters caps the entered value at 99999, which fits in an int.
		InputFilter filter = new InputFilter.LengthFilter(5);
		et.setFilters(new InputFilter[]{filter});
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		et.setLayoutParams(lp);
		// set operation
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Dialog_Title_InputWheelSize);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String inputText = et.getText().toString();
				// Empty input, and values that parse to zero such as "0" or "000", close the
				// dialog without saving.
				if (!inputText.isEmpty())
				{
					int wheelSize = Integer.valueOf(inputText);
					if (wheelSize > 0)
					{
						DeviceSharedPreferences.writeTrainerWheelSize(MyDeviceActivity.this, wheelSize);
						updateUI();
					}
				}
			}
		});
		builder.setView(et);
		builder.create().show();
		et.requestFocusFromTouch();
	}

	private void setDataSmooth()
	{
		Log.v(TAG, "[setDataSmooth]");
		// Returns without a dialog when the trainer is disconnected or its status is 0, which
		// updateUI shows as the updating text.
		if(!BLEGateway.IsTrainerConnected()) return;
		// get current status
		final int status = BLEGateway.getTrainerDataSmooth();
		if (status == 0) return;
		// create dlg
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.MyDevice_Title_Trainer_DataSmooth);
		// items
		String[] items = {"ON", "OFF"};
		// default selection
		int which = status == 1 ? 0 : 1;
		// set operation
		builder.setSingleChoiceItems(items, which, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A command is sent only when the choice differs from the current state. For
				// example, with status 1, picking index 1 calls setTrainerDataSmooth(false), while
				// picking index 0 just dismisses the dialog.
				if (status == 1 && which == 1)
					BLEGateway.setTrainerDataSmooth(false);
				else if (status == -1 && which == 0)
					BLEGateway.setTrainerDataSmooth(true);
				dialog.dismiss();
				updateUI();
			}
		});
		builder.create().show();
	}

	private void updateHRMText()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The cast truncates the reading, so 72.9 shows as 72, and 0.5 becomes 0 and shows
				// the connected string instead.
				int hrm = (int) BLEGateway.getHRMReading();
				if(hrm > 0) mHRMStatusText.setText(String.valueOf(hrm));
				else mHRMStatusText.setText(R.string.MyDevice_Status_Connected);
			}
		});
	}

	private void updateCSCText()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				double csc = BLEGateway.getCSCReading();
				if(csc > 0)
					mCSCStatusText.setText(
							String.format(Locale.US, "%.2f", csc));
				else mCSCStatusText.setText(R.string.MyDevice_Status_Connected);
			}
		});
	}

	private void startPullingHRM()
	{
		if(mRefreshHRM == null)
		{
			mRefreshHRM = new Runnable()
			{
				@Override
				public void run()
				{
					updateHRMText();
					// Re-posts itself, giving a loop that repeats every RefreshInterval until
					// removeCallbacks is called in onDestroy or on disconnect.
					mHandler.postDelayed(mRefreshHRM, RefreshInterval);
				}
			};
			// The first tick is delayed by the interval, because callers have already updated the
			// text once.
			mHandler.postDelayed(mRefreshHRM, RefreshInterval);
		}
	}

	private void startPullingCSC()
	{
		if(mRefreshCSC == null)
		{
			mRefreshCSC = new Runnable()
			{
				@Override
				public void run()
				{
					updateCSCText();
					mHandler.postDelayed(mRefreshCSC, RefreshInterval);
				}
			};
			mHandler.postDelayed(mRefreshCSC, RefreshInterval);
		}
	}
}
