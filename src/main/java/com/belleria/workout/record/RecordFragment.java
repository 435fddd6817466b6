/*
 * Shows a month calendar of workout records, a list of the records for one chosen day, and a
 * heading that gives the total distance in kilometres and as whole laps of the Earth. PRIME_TABLE
 * is shared with the calendar decorators and marks which days of the shown month have records. It
 * is rebuilt from the database after a month change, after a deletion and in setLastData.
 * setLastData runs when the view is created and whenever the service broadcast arrives while the
 * fragment is resumed; it moves the calendar to the latest record and lists that day's records. A
 * tap on a row opens its details, and a long press asks before deleting its track.
 */
package com.belleria.workout.record;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.workout.LocalService;
import com.belleria.workout.MainActivity;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.view.MyDialogFragment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = "RecordFragment";
    private View mView = null;
    private TextView mTitleText;
    private TextView mNonData;
    private ListView listView;
    /**
     * Used only to express the total distance as a count of whole laps around the Earth.
     */
    private float EarthCircumference=40075.0f;//單位：公里
    /**
     * Set by mServiceConnection once a bind completes, and cleared by uninitService; it stays null
     * until the connection callback runs.
     */
    private LocalService          mFitService      = null;
    private ServiceConnection     mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFitService = ((LocalService.LocalBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("TAG_service", "onServiceDisconnected()" + name.getClassName());
        }
    };

    private RecordListViewAdapter mRecordListViewAdapter;
    /**
     * FitBroadcastReceiver reacts only to this action, and only between onResume and onPause,
     * because registration follows that part of the lifecycle.
     */
    private final static String BROADCAST_ACTION = "com.eten.connect.action.FITSERVICE";
    FitBroadcastReceiver receiver = new FitBroadcastReceiver();
    /**
     * Holds the single day whose records the list shows, so the listeners, setLastData and the
     * delete path all move the same white-text highlight.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    /**
     * Indexed directly by day of month, from 1 to 31, so index 0 is never set to true. Decorator
     * colours the true days blue and DisDecorator disables the false days, which leaves only days
     * with records selectable.
     */
    private boolean[] PRIME_TABLE = {
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_record, container, false);
        widget = (MaterialCalendarView) mView.findViewById(R.id.calendarView);
        // Weeks start on the first weekday of the device locale.
        widget.state().edit()
                .setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek())
                .commit();

        widget.setCurrentDate(Calendar.getInstance());
        widget.addDecorators(new SelectDecorator(),new Decorator(),new DisDecorator(),oneDayDecorator);
        widget.clearSelection();
        widget.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // The query window covers the tapped day from 00:00:00 to 23:59:59 in local time.
                Date startDate = date.getCalendar().getTime();
                startDate.setHours(0);
                startDate.setMinutes(0);
                startDate.setSeconds(0);
                Date endDate = date.getCalendar().getTime();
                endDate.setHours(23);
                endDate.setMinutes(59);
                endDate.setSeconds(59);

                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                List<RecordData> recordDatas = databaseHelper.readSummaryRecordDataForDate(startDate.getTime(), endDate.getTime());

                // A day with records gets a new adapter over the freshly loaded list.
                if (recordDatas != null & recordDatas.size() > 0) {
              /* Listview adapter*/
                    mRecordListViewAdapter = new RecordListViewAdapter(getActivity(), recordDatas);
                    listView.setAdapter(mRecordListViewAdapter);
                    mRecordListViewAdapter.notifyDataSetChanged();

                } else {

                    // An empty day clears the adapter already attached to the list in place. This
                    // relies on setLastData or an earlier selection having set one.
                    mRecordListViewAdapter = (RecordListViewAdapter)listView.getAdapter();
                    mRecordListViewAdapter.clearData();
                    mRecordListViewAdapter.notifyDataSetChanged();

                }

                // Redrawing makes every decorator re-evaluate, so the highlight moves to the
                // tapped day.
                oneDayDecorator.setDate(date.getDate());
                widget.invalidateDecorators();
            }
        });
        widget.setOnMonthChangedListener(new OnMonthChangedListener() {

            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // The shown day is no longer in view after a month change, so the selection is
                // dropped and the list is emptied.
                widget.clearSelection();
                if(mRecordListViewAdapter!=null){
                    mRecordListViewAdapter = (RecordListViewAdapter)listView.getAdapter();
                    mRecordListViewAdapter.clearData();
                    mRecordListViewAdapter.notifyDataSetChanged();
                }

                // getDataListWithDate takes a 1-based month, so the calendar's month is shifted by
                // one before the call.
                List<RecordData> recordDatas = getDataListWithDate(date.getMonth() + 1, date.getYear());
                // The table is reset first, so that marks from the previous month do not carry
                // over.
                setDefaultPRIME_TABLE();
                if (recordDatas != null && recordDatas.size() > 0) {
                    for (RecordData recordData : recordDatas) {
                        // For example, a record that starts on the 14th sets PRIME_TABLE[14],
                        // which colours that day and keeps it enabled.
                        PRIME_TABLE[recordData.startTime.getDate()] = true;
                        float m = recordData.distance ;
                        long s = recordData.totalTime ;

                    }
                }
                // No day is highlighted until the user picks one in the new month.
                oneDayDecorator.setDate(null);
                widget.invalidateDecorators();
            }
        });

        return mView;
    }

    /**
     * Queries every record in a month. The month runs from 1 to 12 and the year is the full year.
     * The window goes from the 1st at 00:00:00 to the last day at 23:59:59, local time.
     */
    public List<RecordData> getDataListWithDate(int month, int year) {
        Date startDate = new Date();

        // Date counts years from 1900 and months from 0, hence the offsets.
        startDate.setYear(year - 1900);
        // The day is set to 1 before the month, so a current day such as the 31st cannot roll the
        // date into the following month.
        startDate.setDate(1);
        startDate.setMonth(month - 1);
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        Date endDate = new Date();
        endDate.setYear(year - 1900);
        endDate.setMonth(month - 1);
        // Picks the last day of the month. For February, years divisible by 4 get 29 days, except
        // those divisible by 100 but not by 400.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                endDate.setDate(31);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                endDate.setDate(30);
                break;
            case 2:
                // February has 29 days in leap years
                endDate.setDate(((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28);
                break;
        }
        // Setting the month again undoes a rollover from the first setMonth. For example, if today
        // is the 31st and the month is 4, the date first becomes 31 April, which rolls to 1 May;
        // setDate(30) then gives 30 May, and this line turns it into 30 April.
        endDate.setMonth(month - 1);
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        return databaseHelper.readSummaryRecordDataForDate(startDate.getTime(), endDate.getTime());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs mView and widget from onCreateView, because setLastData reads the calendar as well
        // as the list.
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        setViewListener();

        init();
    }

    @Override
    public void onClick(View v) {
    }

    private void findContentView() {
        mTitleText = (TextView) mView.findViewById(R.id.title_text);
        mNonData = (TextView) mView.findViewById(R.id.non_data);
        listView = (ListView) mView.findViewById(R.id.recordListView);
        /* show total*/
        mTitleText.setText(this.getResources().getString(R.string.record_excitation, "xxx","xxx"));
        setLastData();
    }

    private void setViewListener() {

    }
    private MaterialCalendarView widget;

    /**
     * Refreshes the heading totals. It then shows the month of the most recent record, marks its
     * days, selects the record's day and lists that day's records.
     */
    private void setLastData() {
        SharedPreferences sp = getActivity().getSharedPreferences("FIT_DATAUP_SIGN", Context.MODE_PRIVATE);
        // The running total is stored as a string in metres, and a missing key counts as zero.
        float Total =  Float.valueOf(sp.getString("DB_TOTAL_DISTANCE", "0.0"));
        Total = Total / 1000.0f;  // 從公尺轉換為公里
        // Rounds to two decimals: 12345.6 m becomes 12.3456 km, then 12.35.
        Total = (float) (Math.round(Total * 100) / 100.00);
        // Integer division truncates: 80200 km / 40075 gives 2 laps.
        int circle = (int)  (Total/EarthCircumference); //單位：圈
        mTitleText.setText(this.getResources().getString(R.string.record_excitation, String.valueOf(circle), String.valueOf(Total)));

        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // With no records at all, the calendar and list are left as they are and the row click
        // listeners are not attached.
        RecordData recordData = databaseHelper.queryLastRecord();
        if (recordData != null){

            Date startTime = recordData.startTime;
            // Converts Date's 0-based month and 1900-based year into what getDataListWithDate
            // expects.
            List<RecordData> recordDatas = getDataListWithDate(startTime.getMonth()+1, startTime.getYear()+1900);
            // The deprecated Date constructor takes the same 1900-based year and 0-based month, so
            // the fields are passed through unchanged.
            Date startDate = new Date((startTime.getYear()), startTime.getMonth(), startTime.getDate());
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            Date endDate = new Date((startTime.getYear()), startTime.getMonth(), startTime.getDate());
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            List<RecordData> recordDataToday= databaseHelper.readSummaryRecordDataForDate(startDate.getTime(), endDate.getTime());
            // Moves the calendar to the record's month before its days are marked and selected.
            widget.setCurrentDate(startTime);
            setDefaultPRIME_TABLE();

            if (recordDatas != null && recordDatas.size() > 0) {
                for (RecordData rc : recordDatas) {
                    PRIME_TABLE[rc.startTime.getDate()] = true;
                    float m = rc.distance ;
                    long s = rc.totalTime ;

                }
            }
            widget.setSelectedDate(startTime);
            oneDayDecorator.setDate(startTime);
            widget.invalidateDecorators();
            // Only a day with records replaces the adapter; otherwise the list keeps whatever it
            // showed before.
            if (recordDataToday != null & recordDataToday.size() > 0) {
              /* Listview adapter*/
                mRecordListViewAdapter = new RecordListViewAdapter(getActivity(), recordDataToday);
                listView.setAdapter(mRecordListViewAdapter);
            }

            // Row tap and long-press handlers are attached only here.
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.activity);
        ((MainActivity) getActivity()).setNavigationView(this.TAG);
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in front.
        getActivity().registerReceiver(receiver, intentFilter);

    }
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu, so this screen shows no option items.
        menu.clear();
    }

    private void setDefaultPRIME_TABLE() {
        for (int i = 0; i < PRIME_TABLE.length; i++) {
            PRIME_TABLE[i] = false;
        }
    }
    private void init() {

    }

    private void uninit() {

    }

    /**
     * Starting the service before binding keeps it running beyond the binding. mFitService is
     * filled in later, in the connection callback.
     */
    private void initService() {
        if(mFitService == null){
            Intent i = new Intent(getActivity(), LocalService.class);
            getActivity().startService(i);
            getActivity().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only after a connection was made, then clears the reference so initService can bind
     * again.
     */
    private void uninitService() {
        if(mFitService != null) {
            getActivity().unbindService(mServiceConnection);
            mFitService = null;
            Log.d(TAG, "LocalService unbindService");
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The adapter is read back from the list, because it may have been replaced since the last
        // assignment. The tapped RecordData travels to the detail screen as a Serializable under
        // "MyData".
        mRecordListViewAdapter = (RecordListViewAdapter)listView.getAdapter();
        bundle.putSerializable("MyData", mRecordListViewAdapter.getList().get(position));
        intent.putExtras(bundle);
        intent.setClass(getActivity(), RecordDetailActivity.class);
        startActivity(intent);
    }

    List<File> newFile;
    List<RecordData> newFit;
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The record is captured now, while the dialog is built; position is used later to remove
        // the same row from the adapter's list.
        final RecordData mRecordData = mRecordListViewAdapter.getList().get(position);

        MyDialogFragment.TwoBtnDialogCallback twoBtnDialogCallback = new MyDialogFragment.TwoBtnDialogCallback() {

            @Override
            public void clickPositiveButton() {
                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                // The track is deleted from the database before the list and the calendar marks
                // are rebuilt from it.
                databaseHelper.deleteTrack(mRecordData.trackID);
                Date tmpDate = mRecordData.startTime;

                //根據位置刪除相對應的資訊
                mRecordListViewAdapter.getList().remove(position);
                mRecordListViewAdapter.notifyDataSetChanged();
                //底下為更新month圓點的部分
                List<RecordData> recordDatas = getDataListWithDate(widget.getCurrentDate().getMonth() + 1, widget.getCurrentDate().getYear());
                setDefaultPRIME_TABLE();
                if (recordDatas != null && recordDatas.size() > 0) {
                    for (RecordData recordData : recordDatas) {
                        PRIME_TABLE[recordData.startTime.getDate()] = true;
                        float m = recordData.distance;
                        long s = recordData.totalTime;

                    }
                }
                //底下為更新last的部分
                List<RecordData> checkDatas = getDataListWithDate(tmpDate.getMonth() + 1, tmpDate.getYear() + 1900);
                // canUpdate stays true only when no remaining record in the deleted record's month
                // starts on the same day of month. In that case the day is now empty and
                // setLastData reloads the latest record. For example, deleting the only record on
                // the 9th leaves no match for 9, so the view is reloaded.
                boolean canUpdate = true;
                if (checkDatas != null && checkDatas.size() > 0) {
                    for (RecordData recordData : checkDatas) {
                        int checkDate = recordData.startTime.getDate();
                        PRIME_TABLE[checkDate] = true;
                        if (tmpDate.getDate() == checkDate) {
                            canUpdate = false;
                        }
                    }
                }
                if (canUpdate) {
                    setLastData();
                }
            }

            @Override
            public void clickNegativeButton() {

            }
        };
        // Supplies the title, button and message texts for the confirmation dialog.
        HashMap<String, String> results = new HashMap<String, String>();
        results.put("title_text", MainApplication.mContext.getString(R.string.prompt));
        results.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
        results.put("neg_btn_text", MainApplication.mContext.getString(R.string.cancel));
        results.put("msg_text", MainApplication.mContext.getString(R.string.delete_record_msg));
        MyDialogFragment dialogFragment = new MyDialogFragment(twoBtnDialogCallback, results);
        dialogFragment.show(getFragmentManager() ,"Delete");

        // Returning true consumes the long press, so the row's click handler does not also fire.
        return true;
    }


    /**
     * Its shouldDecorate returns false for every day, so the library never applies this selection
     * drawable.
     */
    private class SelectDecorator implements DayViewDecorator {

        private final Drawable drawable;


        public SelectDecorator() {
            drawable = getResources().getDrawable(R.drawable.drawer_circle);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return false;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setSelectionDrawable(drawable);
        }
    }


    /**
     * Gives white text to the one stored day, and matches no day while the stored date is null.
     */
    private class OneDayDecorator implements DayViewDecorator {

        private CalendarDay date;

        public OneDayDecorator() {
            date = null;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return date != null && day.equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorWhite)));
        }

        /**
         * Converts the Date to a CalendarDay, so that shouldDecorate can compare it with equals.
         */
        public void setDate(Date date) {
            this.date = CalendarDay.from(date);
        }
    }

    /**
     * Colours a day blue when PRIME_TABLE is true at its day of month.
     */
    private class Decorator implements DayViewDecorator {

        public Decorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return PRIME_TABLE[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)));
        }
    }

    /**
     * Disables every day not marked in PRIME_TABLE, so days without records cannot be selected.
     */
    private class DisDecorator implements DayViewDecorator {
        public DisDecorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return !PRIME_TABLE[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }


    /**
     * Turns the broadcast into message 1 for mHandler, which reloads the view through setLastData.
     */
    public class FitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().toString().equals(BROADCAST_ACTION)) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                Log.d(TAG, "Receive_up ui");
            }
        }
    }
    /**
     * Created without an explicit Looper, so it is tied to the thread that constructs the
     * fragment. Message 1 is the only one handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    setLastData();
                    break;
            }
        }
    };

}
