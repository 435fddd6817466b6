/*
 * Shows a screen with three buttons that lead elsewhere: one opens ThirdPartyActivity for the
 * "TrainingPeaks" party, and two open WorkoutListActivity with a power or heart-rate title. Views
 * are looked up once the layout is inflated, and listeners and label text are set later in
 * onActivityCreated, so both of those steps depend on the lookups having run first.
 */
package com.belleria.workout.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belleria.workout.R;
import com.belleria.workout.setting.ThirdPartyActivity;
import com.belleria.workout.workout.WorkoutListActivity;

public class NoItemFragment extends Fragment implements View.OnClickListener
{
	public static final String TAG = "NoItemFragment";

	private AutoSizeTextView mbtnGetPlan;
	private AutoSizeTextView mbtnWorkoutPower;
	private AutoSizeTextView mbtnWorkoutHRM;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_noitem, container, false);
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
		// Keeps the fragment instance across activity recreation, but its view is still rebuilt,
		// so the lookups in onViewCreated run again each time.
		setRetainInstance(true);
		setViewListener();
		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		uninit();
	}

	private void findContentView()
	{
		mbtnGetPlan = (AutoSizeTextView) getView().findViewById(R.id.btnGetPlan);
		mbtnWorkoutPower = (AutoSizeTextView) getView().findViewById(R.id.btnWorkoutPower);
		mbtnWorkoutHRM = (AutoSizeTextView) getView().findViewById(R.id.btnWorkoutHRM);
	}

	private void setViewListener()
	{
		mbtnGetPlan.setOnClickListener(this);
		mbtnWorkoutPower.setOnClickListener(this);
		mbtnWorkoutHRM.setOnClickListener(this);
	}

	private void init()
	{
		// Appends a line break and the workout string to the button's current label, so each
		// button shows two lines; this runs once per newly inflated view.
		mbtnWorkoutPower.setText(mbtnWorkoutPower.getText() + "\n" + getString(R.string.workout));
		mbtnWorkoutHRM.setText(mbtnWorkoutHRM.getText() + "\n" + getString(R.string.workout));
	}

	private void uninit()
	{

	}

	@Override
	public void onClick(View v)
	{
		// Buttons are matched by identity against the fields found in findContentView, so a view
		// other than these three does nothing.
		if (v == mbtnGetPlan)
		{

			Intent intent = new Intent(getActivity(), ThirdPartyActivity.class);
			intent.putExtra("PartyName", "TrainingPeaks");
			startActivity(intent);

		}
		else if (v == mbtnWorkoutPower)
		{

			String title = getString(R.string.workout_power);
			Intent i = new Intent(getActivity(), WorkoutListActivity.class);
			i.putExtra("title", title);
			startActivity(i);

		}
		else if (v == mbtnWorkoutHRM)
		{

			String title = getString(R.string.workout_hrm);
			Intent i = new Intent(getActivity(), WorkoutListActivity.class);
			i.putExtra("title", title);
			startActivity(i);

		}
	}

}
