/*
 * Shows the plan screen's static layout; its hooks for views, listeners and clicks are empty. On
 * each resume it sets the host's title to the plan string. It also passes this class's TAG to
 * MainActivity to mark which navigation entry is current, so the host must be a MainActivity or
 * the cast fails.
 */
package com.belleria.workout.training;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belleria.workout.MainActivity;
import com.belleria.workout.R;

/**
 * 我的课程
 */
public class TrainingFragment extends Fragment implements View.OnClickListener
{
	public static final String TAG = TrainingFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_training, container, false);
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

	private void findContentView()
	{

	}

	private void setViewListener()
	{

	}

	private void init()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().setTitle(R.string.plan);
		((MainActivity)getActivity()).setNavigationView(TAG);
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		uninit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every item already in the menu whenever this callback runs, so no earlier
		// actions remain while this screen shows.
		menu.clear();
	}

	private void uninit()
	{

	}
}
