/*
 * Shows a two-row list of distance units and keeps one of them checked as the stored choice. init
 * fills the list with the localized Kilometers and Miles labels and attaches MyAdapter. After
 * layout, init replays a click on the row that matches the value read through Utils. Every click,
 * real or replayed, sets selectPosition, redraws the rows so getView checks only that row's radio
 * button, and writes "Kilometers" or "Miles" back through Utils. Row order matters: index 0 maps
 * to Kilometers and index 1 to Miles, both in the click handler and in the restore step.
 */
package com.belleria.workout.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Distance unit switch (Kilometers / Miles)
 */
public class UnitSwitchActivity extends AppCompatActivity
{
	public static final String TAG = UnitSwitchActivity.class.getSimpleName();

	private ListView mlistview;
	private List<String> mlistUnit;
	private String selectUnit;
	/**
	 * Index of the checked row. -1 means no row is checked, and it stays that way if the stored
	 * unit matches neither of the two strings.
	 */
	private int selectPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unitswitch);

		// ToolBar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		// Blanking the toolbar's own title leaves only the custom tvToolbarTitle text visible.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		findContentView();
		setViewListener();
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// title
		setTitle(R.string.setting_unit);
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
		// Sends title changes to the toolbar's custom TextView, so the call in onResume shows the
		// unit-settings string there.
		TextView tvTitle = (TextView)findViewById(R.id.tvToolbarTitle);
		tvTitle.setText(titleId);
	}

	private void findContentView()
	{
		mlistview = (ListView)findViewById(R.id.list);
	}

	private void setViewListener()
	{

	}

	private void init()
	{
		mlistUnit = new ArrayList<String>();
		mlistUnit.add(getString(R.string.unit_Kilometers));
		mlistUnit.add(getString(R.string.unit_Miles));
		final MyAdapter myAdapter = new MyAdapter(this, mlistUnit);
		mlistview.setAdapter(myAdapter);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // The redraw is needed because the checked state is set only in getView, from
                // selectPosition.
                myAdapter.notifyDataSetChanged();

                selectUnit = mlistUnit.get(position);
                Log.d(TAG, "Unit: " + selectUnit);
                // Position 0 is Kilometers and position 1 is Miles, matching the order the rows
                // were added above. The replayed click at startup writes back the same value it
                // just read.
                if (selectPosition == 0)
				{
					Utils.setUnitSwitchType(UnitSwitchActivity.this, "Kilometers");
				}
				else if (selectPosition == 1)
				{
					Utils.setUnitSwitchType(UnitSwitchActivity.this, "Miles");
				}
            }
        });
		final String unitType = Utils.getUnitSwitchType(this);
		// select the stored unit once the list has been laid out
		mlistview.post(new Runnable() {
			@Override
			public void run() {
				if (unitType.contentEquals("Kilometers"))
				{
					// performItemClick calls the listener above as if the user tapped the row, so
					// restoring the choice takes the same path as a real selection.
					mlistview.performItemClick(mlistview, 0, 0);
				}
				else if (unitType.contentEquals("Miles"))
				{
					mlistview.performItemClick(mlistview, 1, 0);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void uninit()
	{

	}

	public class ViewHolder
	{
		TextView name;
		RadioButton select;
	}

	public class MyAdapter extends BaseAdapter
	{
		Context mContext;
		List<String> mlist;
		LayoutInflater mInflater;

		public MyAdapter(Context context, List<String> list)
		{
			mContext = context;
			mlist = list;
			mInflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mlist.size();
		}

		@Override
		public String getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, and nothing here reads the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// The two child views are inflated and cached only for a fresh row. A recycled row
			// reuses the holder stored in its tag.
			if (null == convertView)
			{
				convertView = mInflater.inflate(R.layout.item_unit, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.id_name);
				holder.select = (RadioButton) convertView.findViewById(R.id.id_select);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.name.setText(mlist.get(position));
			// Both branches are needed because a recycled row keeps its earlier checked state.
			// With selectPosition 1, the Miles row is checked and the Kilometers row is cleared.
			if (selectPosition == position)
			{
				holder.select.setChecked(true);
			}
			else
			{
				holder.select.setChecked(false);
			}
			return convertView;
		}
	}
}
