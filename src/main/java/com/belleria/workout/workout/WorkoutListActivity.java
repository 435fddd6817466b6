/*
 * Hosts WorkoutListFragment under a toolbar and passes the launch extras, including "title", on as
 * the fragment's arguments, optionally starting a data sync first. The toolbar's back arrow
 * behaves like the back key.
 */
package com.belleria.workout.workout;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belleria.sportmanager.datamanager.SettingSlopeDistanceActivity;
import com.belleria.workout.R;

public class WorkoutListActivity extends AppCompatActivity
{
	private int m_OpenTestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");

		// Tapping the toolbar three or more times opens the slope distance settings
		toolbar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The count is never reset, so every tap from the third one on opens the settings
				// again.
				m_OpenTestCount++;
				if (m_OpenTestCount >= 3)
				{
					Intent i = new Intent(WorkoutListActivity.this,
							SettingSlopeDistanceActivity.class);
					WorkoutListActivity.this.startActivity(i);
				}
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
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

	/**
	 * Titles go to the toolbar's own text view, since the toolbar's built-in title is cleared in
	 * onCreate.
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

	private void findContentView()
	{

	}

	private void setViewListener()
	{
	}

	private void init()
	{
		// On recreation the list fragment is restored by the fragment manager
		if (getFragmentManager().findFragmentByTag(WorkoutListFragment.TAG) != null)
		{
			return;
		}
		// getExtras returns null when the intent has no extras, so this needs a launch with
		// extras; every launch shown in these files adds a "title".
		Bundle b = getIntent().getExtras();
		boolean bSync = b.containsKey("sync");
		// A "sync" extra first requests the same downloads as WorkoutFragment.getData.
		if (bSync)
		{
			WorkoutFragment.getData(this);
		}
		Fragment fragment = new WorkoutListFragment();
		fragment.setArguments(b);
		getFragmentManager().beginTransaction().add(R.id.container, fragment, WorkoutListFragment.TAG)
				.commit();

	}

	private void uninit()
	{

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

}
