/*
 * Imports a GPX file handed over as a URI, shows its name for confirmation, then converts it into
 * a stored route. An external VIEW intent first goes through MainActivity and comes back marked
 * with "import_uri". From there, ImportDataTask resolves the name in the background, OK starts
 * getDataStringTask to read the text, and parserData runs the converter on its own thread. Each
 * step sets mCurrentPage and posts message 1 so mHandler redraws the page on the UI thread, and a
 * saved route posts message 2 to finish.
 */
package com.belleria.workout.workout;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.gpxconverter.GPXFileRunnable;
import com.belleria.sportmanager.datamanager.gpxconverter.GPXListener;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.sportmanager.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.route.MyPregressFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImportActivity extends AppCompatActivity implements View.OnClickListener
{
	public static final String TAG = "ImportActivity";
	public static final int IMPORT_ROUTE = 1;
	public static final int IMPORT_WORKOUT_POWER = 2;
	public static final int IMPORT_WORKOUT_HRM = 3;

	/**
	 * Page that setLayout draws when message 1 arrives; it is written from background work and
	 * read on the UI thread.
	 */
	private int mCurrentPage = PAGE_IMPORT;
	private static final int PAGE_IMPORT = 1;
	private static final int PAGE_PROGRESS = 2;
	private static final int PAGE_ERROR = 3;
	private static final int PAGE_CHOOSETYPE = 4;

	private Uri muriData;
	private String mfileName;
	/**
	 * Stays 0 unless a route is saved; 0 means setResult is skipped, so the caller gets the
	 * default cancelled result.
	 */
	private int mResultCode;

	private TextView mtvText;
	private FrameLayout mlayoutRadioType;
	private RadioGroup mradioType;
	private Button mbtnOK;
	private Button mbtnCancel;

	// Message 1 refreshes the layout for the current page, message 2 finishes with the result code
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				setLayout(mCurrentPage);
			}
			if (msg.what == 2)
			{
				if (mResultCode != 0)
				{
					setResult(mResultCode);
				}
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_import);
		findContentView();
		setViewListener();
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		uninit();
	}

	private void findContentView()
	{
		mtvText = (TextView) findViewById(R.id.tvText);
		mlayoutRadioType = (FrameLayout) findViewById(R.id.layoutRadioType);
		mradioType = (RadioGroup) findViewById(R.id.radioType);
		mbtnOK = (Button) findViewById(R.id.btnOK);
		mbtnCancel = (Button) findViewById(R.id.btnCancel);

	}

	private void setViewListener()
	{
		mbtnOK.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	/**
	 * Writes the title into the layout's own toolbar text view rather than the window title, so
	 * setTitle calls from anywhere land there.
	 */
	@Override
	public void setTitle(int resId)
	{
		TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(resId);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(title);
	}

	private void init()
	{

		String action = getIntent().getAction();
		Log.d(TAG, "action - " + action);

		// An external VIEW intent is first routed through MainActivity, which comes back with "import_uri"
		if (action != null && action.equals(Intent.ACTION_VIEW))
		{
			Bundle b = getIntent().getExtras();
			boolean bImport = false;
			if (b != null)
			{
				bImport = b.containsKey("import_uri");
			}
			// Without the marker, the same intent, data included, is re-sent to MainActivity with
			// the marker set and this instance closes; the launch that comes back carries the
			// marker and skips this branch.
			if (bImport == false)
			{

				Intent i = getIntent();
				i.putExtra("import_uri", true);
				i.setClass(this, MainActivity.class);
				startActivity(i);

				this.finish();
				return;
			}
		}

		Uri uri = getIntent().getData();
		if (uri != null)
		{

			mCurrentPage = PAGE_IMPORT;
			// The page is shown once now, before mfileName is known, and again when ImportDataTask
			// finishes with the resolved name or the error page.
			mHandler.sendEmptyMessage(1);

			muriData = uri;
			new ImportDataTask().execute();

		}
		else
		{
			this.finish();
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImportDataTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			importData(muriData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(1);

		}
	}

	public void showProgress(boolean show)
	{
		Fragment frag = null;
		frag = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);

		// Adds the progress fragment only when it is absent and wanted, and removes it only when
		// it is present and unwanted, so repeated calls with the same flag change nothing.
		if (frag == null)
		{
			if (show)
			{
				frag = new MyPregressFragment();
				getFragmentManager().beginTransaction()
						.add(R.id.layoutContainer, frag, MyPregressFragment.TAG).commit();
			}
		}
		else
		{
			if (show == false)
			{
				getFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
			}
		}
	}

	private void setLayout(int PAGE)
	{
		switch (PAGE)
		{
		case PAGE_IMPORT:
			showProgress(false);
			mtvText.setText(mfileName);
			mlayoutRadioType.setVisibility(View.GONE);

			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.VISIBLE);
			break;
		case PAGE_PROGRESS:
			showProgress(true);
			mtvText.setText(R.string.hint_route_detail_progressing);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.INVISIBLE);
			mbtnCancel.setVisibility(View.INVISIBLE);

			break;
		case PAGE_ERROR:
			showProgress(false);
			mtvText.setText(R.string.import_incompatible_file);
			mlayoutRadioType.setVisibility(View.GONE);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.GONE);

			break;
		case PAGE_CHOOSETYPE:
			showProgress(false);
			mtvText.setText("");
			mlayoutRadioType.setVisibility(View.VISIBLE);
			mradioType.check(R.id.radioPower);
			mbtnOK.setVisibility(View.VISIBLE);
			mbtnCancel.setVisibility(View.GONE);

			break;
		}

	}

	@Override
	public void onClick(View v)
	{
		// OK starts reading the file from the import page and closes the activity from the error
		// page.
		if (v == mbtnOK)
		{
			if (mCurrentPage == PAGE_IMPORT)
			{
				mCurrentPage = PAGE_PROGRESS;
				mHandler.sendEmptyMessage(1);

				// The progress page is queued before the read starts, so the buttons are hidden
				// while the read runs.
				new getDataStringTask().execute();
			}

			else if (mCurrentPage == PAGE_ERROR)
			{
				finish();
			}
			else if (mCurrentPage == PAGE_CHOOSETYPE)
			{
				int mode = mradioType.getCheckedRadioButtonId();

			}
		}
		if (v == mbtnCancel)
		{
			// Cancel only acts on the import page; it is hidden on the error and choose-type pages
			// and invisible during progress.
			if (mCurrentPage == PAGE_IMPORT)
			{
				finish();
			}
		}
	}

	/**
	 * Runs on the ImportDataTask worker thread. For a content URI it asks the provider for the
	 * display name, and falls back to the last path segment. The extension is the text after the
	 * last dot, compared without case: "Ride.GPX" gives "GPX" and passes. "route" has no dot, so
	 * lastIndexOf returns -1, the whole name is compared and fails, and the page becomes
	 * PAGE_ERROR.
	 */
	private void importData(Uri uri)
	{

		Log.d(TAG, "importData Uri - " + uri.toString());
		final String scheme = uri.getScheme();
		Log.d(TAG, "importData scheme - " + scheme);
		String fileName = null;

		if (ContentResolver.SCHEME_CONTENT.equals(scheme))
		{
			Cursor c = null;
			try
			{
				c = getContentResolver().query(uri, null, null, null, null);
				// Only the first row is read; an empty cursor or a missing column leaves fileName
				// null, so the path fallback below applies.
				if (c != null && c.moveToFirst())
				{
					int nIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					Log.d(TAG, " ColumnIndex DISPLAY_NAME = " + nIndex);
					if (nIndex != -1)
					{
						fileName = c.getString(nIndex);
					}
				}
				else
				{
					Log.d(TAG, " c = null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d(TAG, e.toString());
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
		}
		if (fileName == null)
		{
			fileName = uri.getLastPathSegment();
			Log.d(TAG, "fileName  getLastPathSegment - " + fileName);
		}
		if (fileName != null)
		{
			Log.d(TAG, "fileName - " + fileName);

			mfileName = fileName;
			int nExtIndex = fileName.lastIndexOf(".");
			String sExt = fileName.substring(nExtIndex + 1);
			if (sExt.equalsIgnoreCase("gpx"))
			{

			}
			else
			{
				mCurrentPage = PAGE_ERROR;

			}
		}
		else
		{
			Log.d(TAG, "fileName == null");
		}
	}

	/**
	 * Reads the whole URI as text in the platform default charset and appends "\n" after each
	 * line, so CRLF files come back with plain "\n" endings. Any exception yields null, which the
	 * caller turns into the error page, while an empty file gives "" and still goes on to parsing.
	 */
	private String getDataString(Uri uri)
	{
		String fileData = null;
		uri.getScheme();

		try
		{

			InputStream is = getContentResolver().openInputStream(uri);
			if (is == null)
			{
				Log.d(TAG, " is == null");
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			if (is != null)
			{
				while ((line = reader.readLine()) != null)
				{
					buffer.append(line + "\n");
				}
			}
			is.close();
			fileData = buffer.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, e.toString());
		}
		if (fileData == null)
		{

			Log.d(TAG, "fileData == null");

		}
		return fileData;
	}

	private class getDataStringTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{

			return getDataString(muriData);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// null means the read failed; otherwise parsing continues on its own thread, and the
			// redraw below keeps the progress page until a listener callback changes it.
			if (result != null)
			{
				parserData(result);
			}
			else
			{
				mCurrentPage = PAGE_ERROR;
			}
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Passes the GPX text to GPXFileRunnable with the output folder set to route/gpx under the
	 * app's external files directory, then runs it on a new thread. Every failure callback
	 * switches to the error page. The callbacks only set fields and post to mHandler, so the view
	 * work stays on the UI thread.
	 */
	private void parserData(String sData)
	{
		GPXInputData inData = new GPXInputData();
		inData.gpxStr = sData;

		File dirExternalFilesDir = getExternalFilesDir(null);
		File dirFile = new File(dirExternalFilesDir, "route");
		dirFile = new File(dirFile, "gpx");
		String path = dirFile.getAbsolutePath();
		inData.outputFolderPath = path;

		GPXFileRunnable gpxFileRunnable = new GPXFileRunnable(inData);
		gpxFileRunnable.setListener(new GPXListener()
		{

			@Override
			public void writeFileFail(GPXInputData data)
			{
				Log.v("Chk", "writeFileFail");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void success(GPXOutputData data)
			{
				Log.v("Chk", "success");
				MyRoute route = saveRoute(data);
				if (route != null)
				{
					// saveRoute returns a route in both of its branches, so a successful
					// conversion reports IMPORT_ROUTE.
					mResultCode = IMPORT_ROUTE;
				}
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void parserFail(GPXInputData data)
			{
				Log.v("Chk", "parserFail");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void outofLimit(GPXInputData data)
			{
				Log.v("Chk", "outofLimit");
				mCurrentPage = PAGE_ERROR;
				mHandler.sendEmptyMessage(1);
			}
		});

		Thread thread = new Thread(gpxFileRunnable);
		thread.start();
	}

	/**
	 * Keys the route by the converter's ID with type "EXT". If that pair is already stored, the
	 * route is returned with only id and type set and nothing is inserted; otherwise the converted
	 * details and written file path are copied and a row is inserted.
	 */
	private MyRoute saveRoute(GPXOutputData data)
	{
		MyRoute route = new MyRoute();
		route.setId(data.ID);
		route.setType("EXT");
		boolean bInsert = true;

		// An already stored route is returned without inserting it again
		bInsert = DataBaseUtils.isRouteExist(this, route.getId(), route.getType());
		if (bInsert)
		{
			return route;
		}
		route.setName(data.name);
		route.setDistance(data.distance);
		route.setAscent(data.ascent);
		route.setDescent(data.descent);
		route.setDifficulty(data.difficulty);
		route.setFilePath(data.filePath);
		DataBaseUtils.insertRoute(this, route);

		return route;
	}

	private void uninit()
	{
	}
}
