/*
 * Shows the workout categories as a list, where each entry opens WorkoutListActivity titled with
 * the tapped item, and starts background plan and route downloads through LocalService. Imports
 * start either from the menu, which picks a file with request code 123, or from an "import_uri"
 * argument. Both paths launch ImportActivity with request code 456, and its result code picks
 * which list opens next.
 */
package com.belleria.workout.workout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.LocalService;
import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.adapter.MySimpleAdapter;
import com.belleria.workout.data.PartyData;
import com.belleria.workout.db.DataBaseUtils;

import java.util.Arrays;
import java.util.List;

public class WorkoutFragment extends Fragment implements View.OnClickListener
{
	public static final String TAG = "WorkoutFragment";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu adds the import menu item.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_workout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		findContentView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setViewListener();
		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Activity activity = getActivity();
		activity.setTitle(R.string.workout);

		((MainActivity) getActivity()).setNavigationView(TAG);

		// The marker is removed before importing, so a later resume with the same arguments does
		// not start a second import.
		Bundle b = getArguments();
		if (b != null)
		{
			if (b.containsKey("import_uri"))
			{
				b.remove("import_uri");
				gotoImport();

			}
		}
	}

	public void gotoImport()
	{
		// Uses the data URI of the host activity's launch intent.
		Uri uri = getActivity().getIntent().getData();

		Intent i = new Intent(getActivity(), ImportActivity.class);
		i.setData(uri);
		startActivityForResult(i, 456);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		uninit();
	}

	private void findContentView()
	{

	}

	private void setViewListener()
	{

	}

	private void init()
	{

		List<String> itemsList = Arrays.asList(getResources()
				.getStringArray(R.array.workout_array));

		ListView listView = (ListView) getView().findViewById(R.id.list);

		final MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), itemsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's item at the tapped position is passed on as the list title.
				String item = (String) adapter.getItem(position);

				Intent i = new Intent(getActivity(), WorkoutListActivity.class);
				i.putExtra("title", item);
				startActivity(i);
			}
		});

		getData(getActivity());

		TextView tv_warning = (TextView) getView().findViewById(R.id.tv_warning);

		// The "@" placeholder in the warning text is replaced by the search icon
		SpannableString ss = new SpannableString(getString(R.string.workout_warning));
		Drawable d = getResources().getDrawable(R.drawable.icn_search);
		// Draws the icon at half its intrinsic size, so a 48 by 48 drawable becomes 24 by 24
		// within the line of text.
		d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
		ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		ss.setSpan(is, ss.toString().indexOf("@"), ss.toString().indexOf("@") + 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		tv_warning.setText(ss);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 123 is the file chooser from the menu; the picked URI goes to ImportActivity the same
		// way gotoImport sends the launch URI.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			if (data == null)
			{

				return;
			}

			// gotoImport
			Uri uri = data.getData();

			Intent i = new Intent(getActivity(), ImportActivity.class);
			i.setData(uri);
			startActivityForResult(i, 456);

		}
		else if (requestCode == 456)
		{
			// Codes match ImportActivity's IMPORT_ROUTE, IMPORT_WORKOUT_POWER and
			// IMPORT_WORKOUT_HRM; any other code, including cancel, opens nothing.
			if (resultCode == 1)
			{
				Intent i = new Intent(getActivity(), WorkoutListActivity.class);
				i.putExtra("title", getString(R.string.workout_route_simulation));
				startActivity(i);
			}

			if (resultCode == 2)
			{
				Intent i = new Intent(getActivity(), WorkoutListActivity.class);
				i.putExtra("title", getString(R.string.workout_power));
				startActivity(i);
			}

			if (resultCode == 3)
			{
				Intent i = new Intent(getActivity(), WorkoutListActivity.class);
				i.putExtra("title", getString(R.string.workout_hrm));
				startActivity(i);
			}
		}
	}

	private void uninit()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Static so that WorkoutListActivity can trigger the same sync. The plan download is always
	 * requested. Each party's route download is requested only when that party's row exists, is
	 * logged in and has route fetching enabled, and each request is a separate startService call
	 * with its own action.
	 */
	public static void getData(Context context)
	{

		Intent i = new Intent(context, LocalService.class);
		i.setAction("DOWNLOAD_ALL_PLAN");
		context.startService(i);

		PartyData data = DataBaseUtils.queryParty_name(context, "Strava");
		if (data != null && data.isLoginStatus() && data.isGetRoute())
		{

			i = new Intent(context, LocalService.class);
			i.setAction("DOWNLOAD_Route_strava");
			context.startService(i);
		}

		data = DataBaseUtils.queryParty_name(context, "Belleria");
		if (data != null && data.isLoginStatus() && data.isGetRoute())
		{

			i = new Intent(context, LocalService.class);
			i.setAction("DOWNLOAD_Route_belleria");
			context.startService(i);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_workout, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_import)
		{
			Intent intent = new Intent();
			// Any MIME type is accepted here; the extension check happens later in ImportActivity.
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
		}

		return super.onOptionsItemSelected(item);
	}

}
