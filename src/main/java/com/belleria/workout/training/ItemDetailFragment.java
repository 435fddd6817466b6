/*
 * Builds a scrollable training plan from a serialized TopicItems passed in the arguments. Each
 * topic becomes a title row followed by one row per step, all under a header that shows the plan
 * title. Outside GoActivity, a Go button opens GoActivity for the plan. Inside GoActivity the
 * button is hidden, the adapter highlights a selected row, and changeStepAction moves that
 * highlight. changeStepAction turns a (topic, step) pair into an adapter row, and mHandler later
 * applies it, scrolling the list past the header row.
 */
package com.belleria.workout.training;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.adapter.TrainingItemAdapter;
import com.belleria.workout.data.Step;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.TopicSteps;
import com.belleria.workout.data.TrainingItem;
import com.belleria.workout.data.TrainingStep;
import com.belleria.workout.data.TrainingTitle;
import com.belleria.workout.go.GoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练素材
 * 分段素材详细列表
 */
public class ItemDetailFragment extends Fragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener
{
	public static final String TAG = ItemDetailFragment.class.getSimpleName();

	private ListView mlvTopic;
	private TrainingItemAdapter mTrainingItemAdapter;
	private ImageButton mimgbtnGo;

	private TopicItems mTopicItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_itemdetail, container, false);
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
		// Keeps this instance across activity recreation. init still runs again against the new
		// view.
		setRetainInstance(true);
		setViewListener();
		init();
	}

	private void findContentView()
	{
		mlvTopic = (ListView)getView().findViewById(R.id.list);
		mimgbtnGo = (ImageButton)getView().findViewById(R.id.imgbtnGo);
	}

	private void setViewListener()
	{
		getView().setOnClickListener(this);
		mlvTopic.setOnItemClickListener(this);
		mimgbtnGo.setOnClickListener(this);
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

	private void init()
	{
		// 接收参数
		final Bundle bundle = getArguments();
		if (null != bundle)
		{
			if (bundle.containsKey("TopicItems"))
			{
				mTopicItems = (TopicItems)bundle.getSerializable("TopicItems");
			}
		}
		// Without a plan, or with no topics, the list gets no header, footer or adapter.
		if (null == mTopicItems)
		{
			return;
		}
		List<TopicSteps> listTopicSteps = mTopicItems.getTopicStepsList();
		if (null == listTopicSteps || listTopicSteps.isEmpty())
		{
			return;
		}
		List<TrainingItem> listTrainingItem = new ArrayList<TrainingItem>();
		for (TopicSteps topicSteps : listTopicSteps)
		{
			// title 第一大步骤 3 ∞
			listTrainingItem.add(new TrainingTitle(topicSteps.getTitle(), topicSteps.getLoop()));

			// 分步骤一
			for (Step topicStep : topicSteps.getTopicStepList())
			{
				listTrainingItem.add(new TrainingStep(topicStep));
			}
		}

		// 列表头部
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_training_header, null);
		TextView tvHeader = (TextView)view.findViewById(R.id.text);
		tvHeader.setText(mTopicItems.getTitle());
		// Passing false makes the header unclickable. The header also shifts list positions by one
		// relative to adapter rows.
		mlvTopic.addHeaderView(view, null, false);

		// 列表底部,保留一段空白以使列表最底部步骤可显示在中间
		View viewFooter = getActivity().getLayoutInflater().inflate(R.layout.item_training_footer,
				null);
		View viewNull = viewFooter.findViewById(R.id.viewNull);
		// In GoActivity the blank spacer is removed; everywhere else it stays.
		viewNull.setVisibility((getActivity() instanceof GoActivity) ? View.GONE : View.VISIBLE);
		mlvTopic.addFooterView(viewFooter, null, false);

		mTrainingItemAdapter = new TrainingItemAdapter(getActivity(), listTrainingItem);
		mlvTopic.setAdapter(mTrainingItemAdapter);

		if (getActivity() instanceof GoActivity)
		{
			mTrainingItemAdapter.setShowSelected(true);

			// 第1步
			changeStepAction(0, 0);

			mimgbtnGo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onClick(View v)
	{
		if (v == mimgbtnGo)
		{
			try
			{
				String topicsId = mTopicItems.getTopicsId();
				// The plan id is the part before the first underscore, so "42_3" gives 42. A null
				// id or a non-numeric prefix throws, the catch drops the exception, and no
				// activity starts.
				long planId = Long.valueOf(topicsId.split("_")[0]);
				Intent intent = new Intent(getActivity(), GoActivity.class);
				intent.putExtra("Plan_Id", planId);
				Bundle bundle = getArguments();
				if (null != bundle)
				{
					if (bundle.containsKey("Accessories"))
					{
						// Passes the accessories string on to GoActivity.
						intent.putExtra("Accessories", bundle.getString("Accessories"));
					}
				}
				startActivity(intent);
			}
			catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Built with no Looper argument, so messages run on the thread that constructed this fragment.
	 * It applies the row that changeStepAction computed.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			int position = msg.arg1;
			mTrainingItemAdapter.setSelectedPosition(position);
			mTrainingItemAdapter.notifyDataSetChanged();
			// The adapter counts rows without the list's header row; the list counts it.
			mlvTopic.setSelection(position + mlvTopic.getHeaderViewsCount());
		}
	};

	/**
	 * Precondition: init must already have set mTopicItems, because it is dereferenced without a
	 * check. step indexes the topic, and action indexes the step within that topic.
	 */
	public void changeStepAction(int step, int action)
	{
		List<TopicSteps> listTopicSteps = mTopicItems.getTopicStepsList();
		if (null == listTopicSteps || listTopicSteps.isEmpty())
		{
			return;
		}
		// list position of the step, counting one title row per topic
		int position = 0;
		int i = 0;
		boolean flag = false;
		for (TopicSteps topicSteps : listTopicSteps)
		{
			int j = 0;
			for (Step topicStep : topicSteps.getTopicStepList())
			{
				// Counting before the match check makes the first topic's title take row 0. With
				// topics of 2 and 1 steps, (0,0) gives row 1. (1,0) counts the first topic's 2
				// steps, adds 1 for the second title, then 1 more to reach row 4.
				position ++;

				if (step == i && action == j)
				{
					flag = true;

					break;
				}
				j ++;
			}
			if (flag)
			{
				break;
			}
			// Accounts for the next topic's title row.
			position ++;
			i ++;
		}
		Log.d(TAG, step + "/" + action + "(" + position + ")");

		Message msg = new Message();
		msg.arg1 = position;
		// The handler applies the row 100 ms later, not within this call.
		mHandler.sendMessageDelayed(msg, 100);
	}


	private void uninit()
	{

	}
}
