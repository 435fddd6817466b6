/*
 * Hosts ItemDetailFragment under a custom toolbar and hands the launching intent's extras to it as
 * arguments. init adds the fragment once into R.id.container. The home button goes back, and both
 * setTitle forms write into the toolbar's own TextView instead of the action bar title.
 */
package com.belleria.workout.training;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.belleria.workout.R;

/**
 * 分段素材详细列表
 */
public class ItemDetailActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);

		// ToolBar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle("");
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

	@Override
	public void setTitle(int titleId)
	{
		TextView tvTitle = (TextView)findViewById(R.id.tvToolbarTitle);
		tvTitle.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		TextView tvTitle = (TextView)findViewById(R.id.tvToolbarTitle);
		tvTitle.setText(title);
	}

	private void findContentView()
	{
	}

	private void setViewListener()
	{
	}

	private void init()
	{
		// After a recreation the fragment manager already holds the tagged fragment, so adding
		// another one would stack a duplicate.
		if (getFragmentManager().findFragmentByTag(ItemDetailFragment.TAG) != null)
		{
			return;
		}
		// This may be null. The fragment then finds no "TopicItems" entry and shows nothing.
		Bundle bundle = getIntent().getExtras();

		Fragment fragment = new ItemDetailFragment();
		fragment.setArguments(bundle);

		getFragmentManager().beginTransaction()
				.add(R.id.container, fragment, ItemDetailFragment.TAG)
				.commit();
	}

	private void uninit()
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
