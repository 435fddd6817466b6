/*
 * Fills a list view with line charts, one row per map in the supplied list; each map holds a
 * "title" string and a "value" list of Float or Integer samples. getView inflates a row and passes
 * the map to fairSetting. fairSetting samples the values into chart entries and picks an average,
 * either from the RecordData totals or from the sampled values, depending on the title. It shows
 * that average as text and, for some titles, as a white limit line. setupDataset and setupChart
 * then style the line and axes, and the inner formatters turn x values into durations and scale
 * distance and speed labels. The avg_status and avt_t fields carry values from one row to the
 * next.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CharTimeAdapter extends BaseAdapter
{
	/**
	 * Each row map is read for its "title" and "value" keys; a null or empty map yields a row with
	 * only the inflated layout.
	 */
	private List<LinkedHashMap> mCharTimeMap;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Halved in fairSetting to set how many samples are skipped between plotted points.
	 */
	private int width;
	private RecordData myData;

	public CharTimeAdapter( Context c, List<LinkedHashMap> CharTimeMap, int width, RecordData data)
	{
		mCharTimeMap = CharTimeMap;
		mContext = c;
		this.width = width;
		myData = data;
		mInflater = LayoutInflater.from( mContext );
	}

	@Override
	public int getCount()
	{
		return mCharTimeMap.size();
	}

	@Override
	public Object getItem( int i )
	{
		return mCharTimeMap.get( i );
	}

	@Override
	public long getItemId( int i )
	{
		// The row position doubles as its id.
		return i;
	}

	/**
	 * avg_status and avt_t are fields shared by every row, not per-row locals. The fallback
	 * branches reuse avt_t from whichever chart was filled last. avg_status starts false, so a
	 * chart drawn when no branch matched shows N/A.
	 */
	private boolean avg_status = false;
	float avt_t = 0;


	public View getView( int i, View view, ViewGroup viewGroup )
	{
		// A fresh row is inflated on every call and the passed-in view is not used, so no chart
		// carries limit lines from an earlier row.
		View v = mInflater.inflate( R.layout.item_chart_fragment_time, null );
		TextView mTXT_Title = v.findViewById( R.id.titleTV );
		LineChart mCHA_Chart = v.findViewById(R.id.chart);

		TextView avg_value = v.findViewById( R.id.avg_value );

		LinkedHashMap tempMap = mCharTimeMap.get( i );
		if( tempMap != null && tempMap.size() > 0 ){
			fairSetting( mTXT_Title, mCHA_Chart, ( String ) tempMap.get( "title" ), ( List ) tempMap.get( "value" ),
			             avg_value );
		}
		return v;
	}

	private void fairSetting( TextView mTXT_Title, LineChart mCHA_Chart, String title, List list, TextView avg_value )
	{
		mTXT_Title.setText( title );

		// init data for line chart
		List<Entry> valsComp1 = new ArrayList<Entry>();
		Float temp = 0F;
		Integer etemp = 0;
		// sampling step so that roughly width / 2 points are plotted
		int x = list.size()/(width/2);
		Log.d("TAG_TIMEINT", width+"/"+list.size()+"/"+x);
		// When there are fewer samples than width / 2, the integer division gives 0 and would
		// never advance the loop, so the step is raised to 1 and every sample is plotted.
		if(x==0)
			x = 1;

		// Counts plotted points only, so temp / avgC is the mean of the sampled values. Example:
		// width 600 and 1000 samples give x = 1000/300 = 3, so a = 1, 4, ..., 1000 and avgC = 334.
		int avgC = 0;
		// The x coordinate is the 1-based index a, and the sample read is list[a-1]; setupChart's
		// x formatter later passes this x to Utils.getDuration.
		for(int a =1;a<=list.size();a=a+ x){
			avgC++;
			// The element type is decided once from the first sample; Float sums go to temp and
			// Integer sums to etemp.
			if( list.get( 0 ) instanceof Float ){
				if(a == list.size()){
					valsComp1.add( new Entry( a, (Float)list.get(a-1) ) );
				}else {
					valsComp1.add( new Entry( a, (Float)list.get(a-1) ) );
				}
				temp += (Float)list.get(a-1);
			}else if( list.get( 0 ) instanceof Integer ){
				if(a == list.size()){
					valsComp1.add( new Entry( a, (Integer)list.get(a-1) ) );
				}else {
					valsComp1.add( new Entry( a, (Integer)list.get(a-1) ) );
				}
				etemp += (Integer)list.get(a-1);
			}
		}

		if( list != null && list.size() > 0 ){
			LineDataSet setComp1 = new LineDataSet( valsComp1, title );
			//chart setting
			setupDataset( setComp1 );

			// make chart
			LineData data = new LineData();

			// With only a default label, this body runs once on every call and break leaves it.
			switch( 1 ){
				default:
					data.addDataSet( setComp1 );

					String avg = mContext.getResources().getString( R.string.record_avg )+" ";
					// A placeholder at 0 that each branch below replaces; it stays only if the
					// samples are neither Float nor Integer.
					LimitLine line= new LimitLine( 0, "" );

					if( list.get( 0 ) instanceof Float ){
						float namae = temp/avgC;
						if(title.equals( mContext.getResources().getString( R.string.record_distance ) )){
							avg_status = true;
							// Distance average is the sampled mean divided by 1000, rounded to one
							// decimal: a mean of 2345 gives round(23.45) = 23, so 2.3.
							avt_t = ( (float) Math.round( namae / 1000 * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}else if(title.equals( mContext.getResources().getString( R.string.record_speed ) )
								&& myData.avgSpeed != -1f ){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgSpeed * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avt_t = avt_t * 3.6f;
							avg_value.setText( avg + avt_t );
						}else if(title.equals( mContext.getResources().getString( R.string.record_altitude ) )
								&& myData.avgAltitude != -1f ){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgAltitude * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}else if(title.equals( mContext.getResources().getString( R.string.record_temperature ) )
								&& myData.avgTemperature != -1f ){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgTemperature * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}else{
							// Reuses avt_t from whichever row set it last, but avg_status is false
							// here, so this text is replaced with N/A below and the line is not
							// added.
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}
					}else if( list.get( 0 ) instanceof Integer ){
						// Integer series take their averages only from RecordData, with -1 meaning
						// none; the etemp sum does not feed the average.
						if(title.equals( mContext.getResources().getString( R.string.record_heart_rate ) ) && myData.avgHeartRate!=-1){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgHeartRate * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						} else if(title.equals( mContext.getResources().getString( R.string.record_tread_frequency ) ) && myData.avgCadence!=-1){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgCadence * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						} else if(title.equals( mContext.getResources().getString( R.string.record_power ) ) && myData.avgPower!=-1){
							avg_status = true;
							avt_t = ( (float) Math.round( myData.avgPower * 10 ) / 10 );
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}else{
							line = new LimitLine( avt_t, "" );
							avg_value.setText( avg + avt_t );
						}
					}
					line.setLineColor( mContext.getResources().getColor( R.color.colorWhite ) );
					line.setLineWidth( 1.0f );
					line.setTextColor( mContext.getResources().getColor( R.color.colorWhite ) );
					line.setTextSize( 15.0f );
					line.setLabelPosition( LimitLine.LimitLabelPosition.LEFT_TOP );
					// avg_status is reset right away so the next row starts from false. A distance
					// average is shown only as text; its line is never added because its value
					// (2.3 above) is in a different unit from the plotted samples.
					if(avg_status){
						avg_status= false;
						if(!title.equals( mContext.getResources().getString( R.string.record_distance ) )){
							mCHA_Chart.getAxisLeft().addLimitLine( line );
						}
					}else{
						avg_value.setText( avg + mContext.getString(R.string.no_data_na) );
					}

					// The limit line is already on the axis before the data is set, so both are
					// drawn together.
					mCHA_Chart.setData( data );
					mCHA_Chart.setScaleEnabled( false );
					break;
			}
			setupChart( mCHA_Chart, title );
		}
	}

	private void setupChart( LineChart mChart, String title )
	{
		// no description text
		Description description = new Description();
		description.setText("");
		mChart.setDescription(description);

		mChart.setScaleEnabled(false);
		mChart.setEnabled(false);

		Legend l = mChart.getLegend();
		l.setForm( Legend.LegendForm.NONE );
		// No legend form and transparent text hide the dataset label without disabling the legend.
		l.setTextColor( mContext.getResources().getColor( R.color.colorTransparent ) );

		// X-Axis Style
		XAxis xAxis = mChart.getXAxis();
		// vertical grid lines
		xAxis.setDrawGridLines( false );
		xAxis.setPosition( XAxis.XAxisPosition.BOTTOM );
		xAxis.setDrawAxisLine( false );
		xAxis.setTextSize(15f);
		xAxis.setTextColor( mContext.getResources().getColor( R.color.colorGray ) );
		xAxis.setValueFormatter( new MyCustomXAxisValueFormatter() );
		xAxis.setAxisMinimum( 0 );
		xAxis.setLabelCount(3);
		xAxis.setSpaceMin( 10 );
		xAxis.setSpaceMax( 50 );

		// Y-Axis Style
		YAxis axisLeft = mChart.getAxisLeft();

		axisLeft.setDrawAxisLine( false );
		axisLeft.setTextSize(15f);
		axisLeft.setTextColor( mContext.getResources().getColor( R.color.colorGray ) );
		// Only distance and speed titles get custom y labels; all other series keep the chart's
		// default labels.
		if( title.equals( mContext.getResources().getString( R.string.record_distance ) ) ){
			axisLeft.setValueFormatter( new MyCustomYAxisValueFormatter() );
		}else if( title.equals( mContext.getResources().getString( R.string.record_speed ) ) ){
			axisLeft.setValueFormatter( new MyCustomSpeedAxisValueFormatter() );
		}

		// disable dual axis (only use LEFT axis)
		mChart.getAxisRight().setEnabled( false );

	}

	public class MyCustomSpeedAxisValueFormatter implements IAxisValueFormatter
	{
		@Override
		public String getFormattedValue( float value, AxisBase axis )
		{
			// Scales by 3.6 and rounds to one decimal: 2.5 becomes round(90) / 10 = 9.0.
			return (float) Math.round( ( value * 3.6 ) * 10 ) / 10 + "";
		}
	}

	public class MyCustomYAxisValueFormatter implements IAxisValueFormatter
	{
		@Override
		public String getFormattedValue( float value, AxisBase axis )
		{
			// Divides by 1000 and rounds to one decimal: 2345 becomes round(23.45) / 10 = 2.3.
			return (float) Math.round( ( value / 1000 ) * 10 ) / 10 + "";
		}
	}

	public class MyCustomXAxisValueFormatter implements IAxisValueFormatter
	{

		@Override
		public String getFormattedValue( float value, AxisBase axis )
		{
			// The fractional part of x is cut off before the value is formatted as a duration.
			return Utils.getDuration( (long) value );
		}
	}


	private void setupDataset( LineDataSet mDataset )
	{
		mDataset.setDrawCircles( true );
		mDataset.setDrawVerticalHighlightIndicator( false );
		mDataset.setDrawHorizontalHighlightIndicator( false );
		mDataset.setDrawValues( false );
		mDataset.setMode( LineDataSet.Mode.CUBIC_BEZIER );
		// This later call wins over the one above, so no circles are drawn and the circle colors
		// below have no visible effect.
		mDataset.setDrawCircles( false );
		// set dataset note color, dot size
		mDataset.setLineWidth( 1.5f );
		mDataset.setColor( mContext.getResources().getColor( R.color.colorBlue ) );
		mDataset.setCircleColor( mContext.getResources().getColor( R.color.colorBlue ) );
		mDataset.setCircleColorHole( mContext.getResources().getColor( R.color.colorBlue ) );
		// fill color mDataset
		mDataset.setFillDrawable( mContext.getResources().getDrawable( R.drawable.fillbackgroung ) );
		mDataset.setDrawFilled( true );
	}

	
}
