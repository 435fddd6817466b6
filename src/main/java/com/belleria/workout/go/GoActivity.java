/*
 * Runs one indoor training session on a bound ActivityRecordService, as a free ride, a stored plan
 * or a stored route depending on the launch extras. onCreate builds that mode's panels and
 * dashboards and binds the service; once it connects and a trainer is connected, a countdown leads
 * to start, which hands profile, plan and route data and four listeners to the service. Each
 * FieldData sample then refreshes the dashboards, charts, altitude chart, map marker and step
 * countdown. In route mode a waiter thread, SetRouteDataTask and uninit share mobjLock and two
 * flags, so the countdown waits for the route vertices; mState gates the trainer controls and
 * pause dialog actions.
 */
package com.belleria.workout.go;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapFragment;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.sportmanager.ble.ProductInfo;
import com.belleria.sportmanager.datamanager.ActivityRecordService;
import com.belleria.sportmanager.datamanager.FieldDataListener;
import com.belleria.sportmanager.datamanager.RouteListener;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.FieldData;
import com.belleria.sportmanager.datamanager.datamodel.LatLong;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.datamanager.datamodel.RouteData;
import com.belleria.sportmanager.datamanager.datamodel.TrainerMode;
import com.belleria.sportmanager.datamanager.datamodel.TrainingCheckMode;
import com.belleria.sportmanager.datamanager.datamodel.TrainingTargetData;
import com.belleria.sportmanager.datamanager.datamodel.UserData;
import com.belleria.sportmanager.training.AlertCallback;
import com.belleria.sportmanager.training.AlertNotReachData;
import com.belleria.sportmanager.training.AlertValueType;
import com.belleria.sportmanager.training.Item;
import com.belleria.sportmanager.training.StateCallback;
import com.belleria.workout.LocalService;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.adapter.DashboardAdapter;
import com.belleria.workout.adapter.TrainingItemAdapter;
import com.belleria.workout.common.Loog;
import com.belleria.workout.common.PermissionUtil;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.Dashboard;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.Plan;
import com.belleria.workout.data.Profile;
import com.belleria.workout.data.TopicItems;
import com.belleria.workout.data.Topics;
import com.belleria.workout.db.DataBaseUtils;
import com.belleria.workout.device.MyDeviceActivity;
import com.belleria.workout.device.ProductInfoProvider;
import com.belleria.workout.record.RecordDetailActivity;
import com.belleria.workout.route.GMap;
import com.belleria.workout.route.Map;
import com.belleria.workout.route.MyPregressFragment;
import com.belleria.workout.setting.ProfileActivity;
import com.belleria.workout.training.trainingpeaks.TPWorkoutDetail;
import com.belleria.workout.training.trainingpeaks.TrainingPeakJsonParser;
import com.belleria.workout.view.AltChartUtils;
import com.belleria.workout.view.LayoutDashboard;
import com.belleria.workout.view.MyDialogFragment;
import com.belleria.workout.view.MyLineChart;
import com.belleria.workout.view.MyMarkerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that is also the click listener for the plus and minus layouts inflated in init and the
 * callback that receives the Google map in Route mode.
 */
public class GoActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * When true, onServiceConnected skips the trainer-connected check, start copies the flag into
     * ActivityRecordService.DEBUG, and onDataChange logs every sample field.
     */
    private static boolean DEBUG = false;
    public static final String TAG = "GoActivity";

    /**
     * Looked up before adding a MapFragment, so when the activity is recreated the fragment
     * restored by the FragmentManager is reused instead of a second one being added.
     */
    private static final String TAG_Fragment_Map = "GoActivity_Map";
    /**
     * Only created in Route mode when the map switch type is not "OSM"; otherwise it stays null,
     * which is why uninit and onDataChange check it before use.
     */
    private Map map;

    /**
     * The constant names match the strings "ERG", "Slope" and "Resistance" that init, start and
     * the switch button store and compare under the FreeRide_Mode preference.
     */
    public enum DashboardMode {
        ERG,
        Slope,
        Resistance
    }

    /**
     * Set once in onCreate; it decides which panels init inflates into container2, how many pager
     * pages exist, and which per-sample updates onDataChange performs.
     */
    public enum GoType {
        FreeRide, Plan, Route
    }
    private GoType mGoType = GoType.FreeRide;

    /**
     * Filled only in Route mode, as pager page 0; setDashboardValue clears and refills this same
     * list object, so the adapter built on it in init keeps seeing the current items.
     */
    private List<Dashboard> mlistDashboard1 = new ArrayList<>(); // Route上方Dashboard
    /**
     * Backs mDashboardAdapter2, which is a pager page in every mode, and is rebuilt in place from
     * the page 1 value setting on each sample.
     */
    private List<Dashboard> mlistDashboard2 = new ArrayList<>(); // Plan/Free上方Dashboard
    /**
     * Built once with empty series by refreshChart(null) in init; later samples update its entries
     * by index, so its length has to match the number of chart entries in the page 1 setting.
     */
    private List<Dashboard> mlistChart2 = new ArrayList<>(); // Plan/Free上方Chart
    /**
     * Filled by the first setAltChart call and reused on every later call, so the route profile is
     * built from the vertex lists only once.
     */
    private List<Entry> mentryAltValues = new ArrayList<>(); // Route中不變的海拔資料
    /**
     * Read only in Plan mode; start maps "power" to TrainingCheckMode.onlyPower and "hrm" to
     * onlyHeartRate, and any other value leaves the service's check mode as it is.
     */
    private String mAccessories = null; // Plan目標

    private DashboardAdapter mDashboardAdapter1;
    private DashboardAdapter mDashboardAdapter2;
    private DashboardAdapter mChartAdapter2;

    private LayoutDashboard mlayoutDashboard1;
    private LayoutDashboard mlayoutDashboard2;
    private GridView mGridDashboard1;
    private GridView mGridDashboard2;
    private ListView mListDashboard2;

    private MyLineChart mChartAlt; // 海拔表
    private LinearLayout mlayoutDec; // 功率表減(-10)
    private LinearLayout mlayoutInc; // 功率表加(+10)
    private ProgressBar mprogressBar; // 功率表目前的數值
    private TextView mtvTitle2; // 功率表標題 FTP
    private TextView mtvPercentValue; // 功率表目前的百分比
    private TextView mtvUnitX; // 海拔表X單位
    private TextView mtvUnitY; // 海拔表Y單位
    private TextView mtvSlope; // 坡度值
    private LinearLayout mlayoutDec_Load; // 坡度值減(-0.1)
    private LinearLayout mlayoutInc_Load; // 坡度值加(+0.1)
    private TextView mtvRideSlopeValue; // 坡度值
    private LinearLayout mlayoutDec_Resistance; // 阻力值減
    private LinearLayout mlayoutInc_Resistance; // 阻力值加
    private TextView mtvResistanceValue; // 阻力值

    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private ArrayList<View> aList;
    private ImageButton mimgbtnSwitch; // 下方view切換按鈕

    private TextView mtvStep_context1; // 下方view距離 or 預估時間
    private TextView mtvStep_context2; // 下方view標題
    private TextView mtvStep_context3; // 下方view訓練標準
    private TextView mtvStep_context4; // 下方view距離單位
    private TextView mtvStep_index1;   // 下方view目前步驟
    private TextView mtvStep_index2;   // 下方view中間符號"/"
    private TextView mtvStep_index3;   // 下方view步驟總數
    private TextView mtvStep_index4;   // 下方view步驟說明

    private PowerManager.WakeLock mWakeLock;

    /**
     * mPlan, mItem and mTPWorkoutDetail are only set in Plan mode by init; start checks mPlan and
     * mItem for null, so other modes skip the plan setup.
     */
    private Plan mPlan;
    private Profile mProfile;
    private Item mItem;
    private TopicItems mTopicItems;
    private TPWorkoutDetail mTPWorkoutDetail;

    /**
     * Stays false until onServiceConnected runs, so every button and callback path that checks it
     * does nothing with the service between bindService and the connection.
     */
    private boolean mbBindService = false;

    private ActivityRecordService m_ActivityRecordService;
    /**
     * mState starts at STATE_NONE, becomes STATE_START only when the service returns a track id,
     * STATE_PAUSE while the pause dialog is up, and STATE_NONE again after a save or discard.
     */
    private final int STATE_NONE = 0;
    private final int STATE_START = 1;
    private final int STATE_PAUSE = 2;
    private int mState = STATE_NONE;
    /**
     * Returned by the service's start; -1 means no recording started, so no FIT creation request
     * is sent and gotoRecordDetail only finishes.
     */
    private long m_TrackID = -1;

    /**
     * Guards mbGetRouteData and mbDestroyed: the route waiter thread waits on it, SetRouteDataTask
     * sets the first flag and notifies, and uninit sets the second and notifies so the waiter does
     * not stay blocked after the activity is gone.
     */
    private Object mobjLock = new Object();
    private boolean mbGetRouteData = false;
    private boolean mbDestroyed = false;
    /**
     * Stays null until SetRouteDataTask finishes; setAltChart returns early and start skips
     * setRouteData while it is null.
     */
    private RouteData mRouteData;
    public MyRoute mRoute;
    private SetRouteDataTask mSetRouteDataTask;

    /**
     * Seconds passed to the countdown dialog that mHandler shows before start runs.
     */
    private static int TIMER_SEC = 5;

    public GoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // "Plan_Id" is checked first, so an intent carrying both plan and route keys runs as a
            // plan; an extras bundle with neither key keeps the field's initial FreeRide value.
            if (bundle.containsKey("Plan_Id")) {
                mGoType = GoType.Plan;
                if (bundle.containsKey("Accessories")) {
                    mAccessories = bundle.getString("Accessories");
                    Log.d(TAG, " ---Accessories:"+mAccessories);
                }
            } else if (bundle.containsKey("_id") && bundle.containsKey("_type")) {
                mGoType = GoType.Route;
            }
        } else {
            mGoType = GoType.FreeRide;
        }

        // Create map fragment
        if (mGoType == GoType.Route) {
            // The Google map is only created for routes when the map switch type is not "OSM";
            // getMapAsync later calls onMapReady, which is what loads the route through initMap.
            FragmentManager localFragmentManager = getFragmentManager();
            if (!Utils.getMapSwitchType(this).contentEquals("OSM")) {
                map = GMap.newInstance();
                MapFragment mapFragment = (MapFragment) localFragmentManager.findFragmentByTag(TAG_Fragment_Map);
                if (mapFragment == null) {
                    mapFragment = MapFragment.newInstance();
                    localFragmentManager.beginTransaction().add(R.id.maplayout, mapFragment, TAG_Fragment_Map).commit();
                }
                mapFragment.getMapAsync(this);
            }
        }

        // Create app bar
        Toolbar appBar = (Toolbar) findViewById(R.id.toolbar);
        appBar.setTitle("");
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Keep Screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_KEEP_SCREEN_ON only holds while this window is shown; the partial wake lock keeps
        // the CPU running even with the screen off, and it is released in onDestroy.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        // Order matters: setViewListener and init both use the grids, list, pager and switch
        // button that findContentView looks up.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the wake lock taken in onCreate, then uninit unbinds the service and wakes any
        // route waiter thread.
        super.onDestroy();
        mWakeLock.release();
        uninit();
    }

    private void findContentView() {
        mlayoutDashboard1 = (LayoutDashboard) findViewById(R.id.layoutDashboard1);
        mlayoutDashboard2 = (LayoutDashboard) findViewById(R.id.layoutDashboard2);
        mGridDashboard1 = (GridView) findViewById(R.id.gridView1);
        mGridDashboard2 = (GridView) findViewById(R.id.gridView2);
        mListDashboard2 = (ListView) findViewById(R.id.listView2);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mimgbtnSwitch = (ImageButton) findViewById(R.id.imgbtnSwitch);
    }

    /**
     * A short tap anywhere on a dashboard ends in mlayoutDashboardListener, which calls
     * onBackPressed, so tapping pauses a running session; a long press vibrates for 500 ms and
     * opens the setting screen for that slot.
     */
    private void setViewListener() {
        mlayoutDashboard1.setOnClickListener(mlayoutDashboardListener);
        mlayoutDashboard2.setOnClickListener(mlayoutDashboardListener);

        // Item taps are passed on as a click on the enclosing LayoutDashboard, so tapping a tile
        // behaves like tapping the rest of the dashboard area.
        mGridDashboard1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "GridDashboard onItemClick");
                // 交給LayoutDashboard處理
                mlayoutDashboard1.performClick();
            }
        });

        mGridDashboard1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "GridDashboard onItemLongClick");
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // Page 0 is the route-only dashboard and page 1 the shared one, the same page
                // numbers setDashboardValue and setDashboardChart pass to
                // DashboardSettingFragment.
                gotoDashboardSetting(0, DashboardType.Value, mDashboardAdapter1.getItem(position).type, position);
                return true;
            }
        });

        mGridDashboard2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "GridDashboard onItemClick");
                // 交給LayoutDashboard處理
                mlayoutDashboard2.performClick();
            }
        });

        mGridDashboard2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "GridDashboard onItemLongClick");
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                gotoDashboardSetting(1, DashboardType.Value, mDashboardAdapter2.getItem(position).type, position);
                return true;
            }
        });

        mListDashboard2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "ListDashboard onItemClick");
                // 交給LayoutDashboard處理
                mlayoutDashboard2.performClick();
            }
        });

        mListDashboard2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("qqq", "ListDashboard onItemLongClick");
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                gotoDashboardSetting(1, DashboardType.Chart, mChartAdapter2.getItem(position).type, position);
                return true;
            }
        });
    }

    /**
     * Opens DashboardSettingActivity with request code 1, passing the page, whether the slot is a
     * value or a chart, the type it currently shows and its position in the grid or list.
     */
    private void gotoDashboardSetting(int page, DashboardType dashboardType, int type, int position) {
        Intent intent = new Intent(this, DashboardSettingActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("DashboardType", dashboardType);
        intent.putExtra("dashboard_type", type);
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    /**
     * Both setTitle overloads write into the custom tvToolbarTitle view, because onCreate empties
     * the Toolbar's own title.
     */
    @Override
    public void setTitle(int titleId) {
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(title);
    }

    /**
     * Starts the service binding, loads the profile, inflates the panels for the current GoType
     * into container2, wires the adapters and pager, and seeds the readouts with zero; real values
     * arrive only after start.
     */
    private void init() {
        Log.d(TAG, "init");
        // Bind Service
        if (!mbBindService) {
            // bindService only starts the connection; m_ActivityRecordService is usable from
            // onServiceConnected onward, which also decides when the countdown appears.
            Intent intent = new Intent(this, ActivityRecordService.class);
            bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The profile's hr and ftp go into UserData in start, and ftp is the divisor for the
        // percentage in setTargetpower.
        mProfile = ProfileActivity.getProfile(getApplicationContext()); // 初始化使用者檔案

        // FreeRide stacks three panels in container2, target power, ride slope and resistance, and
        // shows one of them at a time; the plus and minus layouts of each panel are handled in
        // onClick.
        if (mGoType == GoType.FreeRide) {
            // Target Power分頁
            final View viewTargetpower = getLayoutInflater().inflate(R.layout.view_targetpower, null);
            TextView tvTitle = (TextView) viewTargetpower.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.targetpower_Title)+"("+getString(R.string.targetpower_Unit)+")");
            mlayoutDec = (LinearLayout) viewTargetpower.findViewById(R.id.layoutDec);
            mlayoutInc = (LinearLayout) viewTargetpower.findViewById(R.id.layoutInc);
            mprogressBar = (ProgressBar) viewTargetpower.findViewById(R.id.progressBar);
            mtvPercentValue = (TextView) viewTargetpower.findViewById(R.id.tvPercentValue);
            mtvTitle2 = (TextView) viewTargetpower.findViewById(R.id.tvTitle2);
            mlayoutDec.setOnClickListener(this);
            mlayoutInc.setOnClickListener(this);
            ((FrameLayout) findViewById(R.id.container2)).addView(viewTargetpower);

            // Ride Slope分頁
            final View viewRideSlope = getLayoutInflater().inflate(R.layout.view_rideslope, null);
            TextView tvTlideSlopeTitle = (TextView) viewRideSlope.findViewById(R.id.tvTitle);
            tvTlideSlopeTitle.setText(getString(R.string.rideSlope_Title)+"("+getString(R.string.rideSlope_Unit)+")");
            mlayoutDec_Load = (LinearLayout) viewRideSlope.findViewById(R.id.layoutDec);
            mlayoutInc_Load = (LinearLayout) viewRideSlope.findViewById(R.id.layoutInc);
            mtvRideSlopeValue = (TextView) viewRideSlope.findViewById(R.id.tvLoadValue);
            mlayoutDec_Load.setOnClickListener(this);
            mlayoutInc_Load.setOnClickListener(this);
            ((FrameLayout) findViewById(R.id.container2)).addView(viewRideSlope);

            // Resistance分頁
            final View viewResistance = getLayoutInflater().inflate(R.layout.view_resistance, null);
            TextView tvResistanceTitle = (TextView) viewResistance.findViewById(R.id.tvTitle);
            tvResistanceTitle.setText(getString(R.string.resistance_Title)+"("+getString(R.string.resistance_Unit)+")");
            mlayoutDec_Resistance = (LinearLayout) viewResistance.findViewById(R.id.layoutDec);
            mlayoutInc_Resistance = (LinearLayout) viewResistance.findViewById(R.id.layoutInc);
            mtvResistanceValue = (TextView) viewResistance.findViewById(R.id.tvResistanceValue);
            mlayoutDec_Resistance.setOnClickListener(this);
            mlayoutInc_Resistance.setOnClickListener(this);
            ((FrameLayout) findViewById(R.id.container2)).addView(viewResistance);

            // 從Dashboard獲取預設訓練器模式
            String sDefaultMode = getDashboardFreeRideMode();
            // Picks the visible panel from the stored mode, with "ERG" as the preference default;
            // each switch icon set here is named after the mode the next tap of the button moves
            // to.
            if (sDefaultMode.contentEquals("ERG")) { // Target Power
                viewTargetpower.setVisibility(View.VISIBLE);
                viewRideSlope.setVisibility(View.GONE);
                viewResistance.setVisibility(View.GONE);
                mimgbtnSwitch.setImageResource(R.drawable.icn_slopemode);
            } else if (sDefaultMode.contentEquals("Slope")) { // 坡度
                viewTargetpower.setVisibility(View.GONE);
                viewRideSlope.setVisibility(View.VISIBLE);
                viewResistance.setVisibility(View.GONE);
                setDashboardFreeRideMode("Slope");
                mimgbtnSwitch.setImageResource(R.drawable.icn_resistmode);
            } else if (sDefaultMode.contentEquals("Resistance")) { // 阻力
                viewTargetpower.setVisibility(View.GONE);
                viewRideSlope.setVisibility(View.GONE);
                viewResistance.setVisibility(View.VISIBLE);
                setDashboardFreeRideMode("Resistance");
                mimgbtnSwitch.setImageResource(R.drawable.icn_ergmode);
            }

            // Reset layout
            findViewById(R.id.container2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once after the first layout of container2, moving the switch button
                    // above the panels just added so they do not cover it, and then removes
                    // itself.
                    mimgbtnSwitch.bringToFront();
                    findViewById(R.id.container2).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            mimgbtnSwitch.setVisibility(View.VISIBLE);
            // Each tap cycles ERG to Slope to Resistance and back and stores the new mode; only
            // while recording and bound does it also switch the trainer and show the service's
            // current value for that mode, otherwise start applies the stored mode later.
            mimgbtnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewTargetpower.getVisibility() == View.VISIBLE) {
                        // Ride Slope
                        viewTargetpower.setVisibility(View.GONE);
                        viewRideSlope.setVisibility(View.VISIBLE);
                        viewResistance.setVisibility(View.GONE);
                        setDashboardFreeRideMode("Slope");
                        mimgbtnSwitch.setImageResource(R.drawable.icn_resistmode);
                        if (mState == STATE_START && mbBindService) { // 記錄中
                            m_ActivityRecordService.switchTrainerMode(TrainerMode.slope);
                            float load = m_ActivityRecordService.getNozaFreeRideSlope();
                            setRideSlope(load);
                        }
                    } else if (viewRideSlope.getVisibility() == View.VISIBLE) {
                        // Resistance
                        viewTargetpower.setVisibility(View.GONE);
                        viewRideSlope.setVisibility(View.GONE);
                        viewResistance.setVisibility(View.VISIBLE);
                        setDashboardFreeRideMode("Resistance");
                        mimgbtnSwitch.setImageResource(R.drawable.icn_ergmode);
                        if (mState == STATE_START && mbBindService) { // 記錄中
                            m_ActivityRecordService.switchTrainerMode(TrainerMode.resistance);
                            int level = m_ActivityRecordService.getResistanceValue();
                            setResistance(level);
                        }
                    } else if (viewResistance.getVisibility() == View.VISIBLE) {
                        // Target Power
                        viewTargetpower.setVisibility(View.VISIBLE);
                        viewRideSlope.setVisibility(View.GONE);
                        viewResistance.setVisibility(View.GONE);
                        setDashboardFreeRideMode("ERG");
                        mimgbtnSwitch.setImageResource(R.drawable.icn_slopemode);
                        if (mState == STATE_START && mbBindService) { // 記錄中
                            m_ActivityRecordService.switchTrainerMode(TrainerMode.erg);
                            int power = m_ActivityRecordService.getNozaResistanceByPower();
                            setTargetpower(power);
                        }
                    }
                }
            });
        } else if (mGoType == GoType.Plan) {
            // Plan mode has the target power panel and a step panel; the step panel is shown first
            // and the switch button toggles between the two.
            final View viewTargetpower = getLayoutInflater().inflate(R.layout.view_targetpower, null);
            TextView tvTitle = (TextView) viewTargetpower.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.targetpower_Title)+"("+getString(R.string.targetpower_Unit)+")");
            mlayoutDec = (LinearLayout) viewTargetpower.findViewById(R.id.layoutDec);
            mlayoutInc = (LinearLayout) viewTargetpower.findViewById(R.id.layoutInc);
            mprogressBar = (ProgressBar) viewTargetpower.findViewById(R.id.progressBar);
            mtvPercentValue = (TextView) viewTargetpower.findViewById(R.id.tvPercentValue);
            mtvTitle2 = (TextView) viewTargetpower.findViewById(R.id.tvTitle2);
            mlayoutDec.setOnClickListener(this);
            mlayoutInc.setOnClickListener(this);
            ((FrameLayout) findViewById(R.id.container2)).addView(viewTargetpower);

            final View viewDashboardStep = getLayoutInflater().inflate(R.layout.view_dashboard_step, null);
            mtvStep_context1 = (TextView) viewDashboardStep.findViewById(R.id.tv_context1);
            mtvStep_context2 = (TextView) viewDashboardStep.findViewById(R.id.tv_context2);
            mtvStep_context3 = (TextView) viewDashboardStep.findViewById(R.id.tv_context3);
            mtvStep_context4 = (TextView) viewDashboardStep.findViewById(R.id.tv_context4);
            mtvStep_index1 = (TextView) viewDashboardStep.findViewById(R.id.tv_index1);
            mtvStep_index2 = (TextView) viewDashboardStep.findViewById(R.id.tv_index2);
            mtvStep_index3 = (TextView) viewDashboardStep.findViewById(R.id.tv_index3);
            mtvStep_index4 = (TextView) viewDashboardStep.findViewById(R.id.tv_index4);
            ((FrameLayout) findViewById(R.id.container2)).addView(viewDashboardStep);

            // 解析訓練計畫Json
            mPlan = DataBaseUtils.queryDataFromId(this, getIntent().getExtras().getLong("Plan_Id")).get(0);
            // The plan's JSON file is parsed into the Item that start hands to the service; for
            // plans of type "TP" it is also parsed into the workout detail that supplies heart
            // rate, power and speed thresholds.
            if (mPlan != null) {
                String jsonString = Utils.readTextFile(mPlan.getJsonFilePath());
                mItem = Utils.convertTrainingItem(jsonString);
                if (mPlan.getType().contentEquals("TP")) {
                    mTPWorkoutDetail = TrainingPeakJsonParser.JsonToWorkoutDetail(jsonString);
                }
                mPlan = DataBaseUtils.queryData(this, mPlan);
                // After the plan is reloaded, a week of -1 picks the first topic item of the first
                // topic; empty or missing lists only log and leave mTopicItems null.
                if (mPlan.getWeek() == -1) {
                    List<Topics> topicsList = mPlan.getTopicsList();
                    if (topicsList != null && !topicsList.isEmpty()) {
                        List<TopicItems> topicItemsList = topicsList.get(0).getTopicItemsList();
                        if (topicItemsList != null && !topicItemsList.isEmpty()) {
                            mTopicItems = topicItemsList.get(0);
                        } else {
                            Log.d(TAG, " no topic items");
                        }
                    } else {
                        Log.d(TAG, " no topics");
                    }
                }
            }

            viewDashboardStep.setVisibility(View.VISIBLE);
            viewTargetpower.setVisibility(View.GONE);

            mimgbtnSwitch.setImageResource(R.drawable.icn_ergmode);

            // Reset layout
            findViewById(R.id.container2).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mimgbtnSwitch.bringToFront();
                    findViewById(R.id.container2).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            mimgbtnSwitch.setVisibility(View.VISIBLE);
            mimgbtnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Showing the power panel while recording puts the trainer in erg mode and
                    // reads the target power back; switching back to the step panel only changes
                    // the views and leaves the trainer mode as it is.
                    if (viewDashboardStep.getVisibility() == View.VISIBLE) {
                        viewDashboardStep.setVisibility(View.GONE);
                        viewTargetpower.setVisibility(View.VISIBLE);
                        mimgbtnSwitch.setImageResource(R.drawable.icn_workoutmode);
                        if (mState == STATE_START && mbBindService) { // 記錄中
                            m_ActivityRecordService.switchTrainerMode(TrainerMode.erg);
                            int power = m_ActivityRecordService.getNozaResistanceByPower();
                            setTargetpower(power);
                        }
                    } else if (viewTargetpower.getVisibility() == View.VISIBLE) {
                        viewDashboardStep.setVisibility(View.VISIBLE);
                        viewTargetpower.setVisibility(View.GONE);
                        mimgbtnSwitch.setImageResource(R.drawable.icn_ergmode);
                    }
                }
            });
        } else if (mGoType == GoType.Route) {
            // Route mode shows only the altitude chart, so the switch button is hidden; the chart
            // gets its data when SetRouteDataTask finishes.
            final View altChartView = getLayoutInflater().inflate(R.layout.view_alt_chart, null);
            mChartAlt = (MyLineChart) altChartView.findViewById(R.id.chart);
            mtvUnitX = (TextView) altChartView.findViewById(R.id.tvUnitX);
            mtvUnitY = (TextView) altChartView.findViewById(R.id.tvUnitY);
            mtvSlope = (TextView) altChartView.findViewById(R.id.tvSlope);
            MyMarkerView myMarkerView = new MyMarkerView(this, R.layout.view_marker);
            AltChartUtils.initChart(mChartAlt, myMarkerView);
            ((FrameLayout) findViewById(R.id.container2)).addView(altChartView);
            mimgbtnSwitch.setVisibility(View.GONE);
        }

        // init adapter
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width in pixels is handed to all three adapters.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        mDashboardAdapter1 = new DashboardAdapter(this, DashboardType.Value, mlistDashboard1, screenWidth);
        mDashboardAdapter2 = new DashboardAdapter(this, DashboardType.Value, mlistDashboard2, screenWidth);
        mChartAdapter2 = new DashboardAdapter(this, DashboardType.Chart, mlistChart2, screenWidth);
        mGridDashboard1.setAdapter(mDashboardAdapter1);
        mGridDashboard2.setAdapter(mDashboardAdapter2);
        mListDashboard2.setAdapter(mChartAdapter2);
        // These calls with null data have to run before any sample arrives: refreshChart(null)
        // creates the chart entries that setDashboardChart later reads by index, and
        // refreshDashboard(null) fills the value tiles with empty strings.
        refreshDashboard(null);
        refreshChart(null);

        // Route mode gets two pager pages, the route dashboard then the shared one; the other
        // modes get only the shared dashboard.
        aList = new ArrayList<>();
        if (mGoType == GoType.Route)
            aList.add(mlayoutDashboard1);
        aList.add(mlayoutDashboard2);
        mAdapter = new MyPagerAdapter(aList);
        mViewPager.setAdapter(mAdapter);

        // Zero readouts are shown before recording; start replaces them with the service's values.
        if (mGoType == GoType.FreeRide || mGoType == GoType.Plan)
            setTargetpower(0);

        if (mGoType == GoType.FreeRide) {
            setRideSlope(0);
            setResistance(0);
        }
    }

    /**
     * Unbinds, cancels the map's route task, then sets mbDestroyed under the lock and wakes the
     * waiter thread so it exits without posting the countdown message.
     */
    private void uninit() {
        // uninit Service
        if (mbBindService) {
            unbindService(m_ServiceConnection);
            mbBindService = false;
            Log.d(TAG, "Service unbindService");
        }
        if (mGoType == GoType.Route && map!=null) {
            map.cancelGoRouteTask();
        }
        synchronized (mobjLock) {
            mbDestroyed = true;
            mobjLock.notifyAll();
        }
    }

    /**
     * While recording, back opens the pause dialog instead of leaving; before start it leaves
     * normally; while paused it does nothing and leaves the choice to the pause dialog.
     */
    @Override
    public void onBackPressed() {
        if (mState == STATE_START)
            pause();
        else if (mState == STATE_NONE)
            super.onBackPressed();
    }

    private void start() {
        Log.d(TAG, "start");
        // Everything is handed to the service before its start is called: user data, the plan item
        // and check mode, the route data and all four listeners, so callbacks are in place for the
        // first sample.
        if (mbBindService) {
            // 將剖面資訊丟給ActivityRecord
            UserData userData = new UserData();
            userData.userMaxHR = mProfile.hr;
            userData.userFTP = mProfile.ftp;

            // For a plan of type "TP" with parsed details, its max and threshold heart rate, FTP
            // and threshold speed go into UserData alongside the profile's own max heart rate and
            // FTP.
            if (mPlan != null) {
                if (mPlan.getType().contentEquals("TP") && mTPWorkoutDetail != null) {
                    // 設定訓練對象跟資料
                    userData.maxHR = mTPWorkoutDetail.maxHr;
                    userData.thresholdHR = mTPWorkoutDetail.thresholdHr;
                    userData.thresholdPower = mTPWorkoutDetail.ftp;
                    userData.thresholdSpeedMS = mTPWorkoutDetail.thresholdSpeed;
                }
            }
            // The check mode is only set when a training item exists, and accessories other than
            // "power" or "hrm" set nothing.
            if (mItem != null) {
                m_ActivityRecordService.setTrainingItem(mItem);
                // 設定訓練配件
                if (mAccessories != null) {
                    if (mAccessories.contentEquals("power"))
                        m_ActivityRecordService.setTrainingCheckMode(TrainingCheckMode.onlyPower);
                    if (mAccessories.contentEquals("hrm"))
                        m_ActivityRecordService.setTrainingCheckMode(TrainingCheckMode.onlyHeartRate);
                }
            }
            if (mRouteData!=null) {
                m_ActivityRecordService.setRouteData(mRouteData);
            }
            // The service's static DEBUG flag follows this activity's flag for the session.
            ActivityRecordService.DEBUG = DEBUG;
            m_ActivityRecordService.setUserData(userData);
            m_ActivityRecordService.registerTrainingAlertCallback(m_AlertCallback);
            m_ActivityRecordService.registerTrainingStateCallback(m_StateCallback);
            m_ActivityRecordService.registerFieldDataListener(m_FieldDataListener);
            m_ActivityRecordService.registerRouteListener(m_RouteListener);
            ProductInfo productInfo = ProductInfoProvider.getProductInfo(this.getApplicationContext());
            // A return of -1 leaves mState at STATE_NONE, so the trainer controls stay inactive
            // and back press leaves the screen.
            m_TrackID = m_ActivityRecordService.start(productInfo);
            Log.d(TAG, " m_TrackID="+m_TrackID);
            if (m_TrackID != -1) {
                mState = STATE_START;

                // 記錄中才執行預設訓練器設定
                String sDefaultMode = getDashboardFreeRideMode();
                // Trainer modes are applied only after a track exists. In Plan mode only a stored
                // "ERG" switches the trainer; in FreeRide a stored "Slope", for example, fills all
                // three readouts from the service and then switches the trainer to slope.
                if (mGoType == GoType.FreeRide || mGoType == GoType.Plan) {
                    int power = m_ActivityRecordService.getNozaResistanceByPower();
                    setTargetpower(power);
                    if (sDefaultMode.contentEquals("ERG")) {
                        m_ActivityRecordService.switchTrainerMode(TrainerMode.erg);
                    }
                }
                if (mGoType == GoType.FreeRide) {
                    float load = m_ActivityRecordService.getNozaFreeRideSlope();
                    setRideSlope(load);
                    int level = m_ActivityRecordService.getResistanceValue();
                    setResistance(level);
                    if (sDefaultMode.contentEquals("Slope")) {
                        m_ActivityRecordService.switchTrainerMode(TrainerMode.slope);
                    } else if (sDefaultMode.contentEquals("Resistance")) {
                        m_ActivityRecordService.switchTrainerMode(TrainerMode.resistance);
                    }
                }
                // Shows the current step and its chart targets right after start, before any
                // changeStep or changeAction callback arrives.
                if (mGoType == GoType.Plan) {
                    resetActionChartInfo(0, 0);
                    changeStepAction(0, 0);
                }
            } else {
                Log.d(TAG, " start error");
            }
        }
    }

    /**
     * Only sets STATE_START when bound; it is reached from the pause dialog's resume and next
     * actions.
     */
    private void resume() {
        Log.d(TAG, "resume");
        if (mbBindService) {
            m_ActivityRecordService.resume();
            mState = STATE_START;
        }
    }

    /**
     * Ends the session without saving and always finishes, even when the service was never bound.
     */
    private void stopDiscardActivity() {
        Log.d(TAG, "stopDiscardActivity");
        if (mbBindService) {
            m_ActivityRecordService.stopDiscardActivity();
            mState = STATE_NONE;
        }
        finish();
    }

    private void stopSaveActivity() {
        stopSaveActivity(-1);
    }

    /**
     * A completeRate of -1 from the no-argument overload opens the record detail at once; any
     * other value is shown first, e.g. 87.25 becomes "87.3%" after the completerate text, and the
     * detail opens from the dialog's stop callback.
     */
    private void stopSaveActivity(float completeRate) {
        Log.d(TAG, "stopSaveActivity");
        if (mbBindService) {
            m_ActivityRecordService.stopSaveActivity();
            mState = STATE_NONE;
            // A FIT creation request with the track id goes to LocalService only for a track that
            // was actually started.
            if (m_TrackID != -1) {
                Bundle bundle = new Bundle();
                bundle.putLong("trackID", m_TrackID);
                Intent timerIntent = new Intent(this, LocalService.class);
                timerIntent.putExtras(bundle);
                timerIntent.setAction("START_FIT_CREATER");
                startService(timerIntent);
            }
        }

        if (completeRate == -1) {
            gotoRecordDetail();
        } else {
            MyDialogFragment.CompleteRateDialogCallback callback = new MyDialogFragment.CompleteRateDialogCallback() {
                @Override
                public void onStop() {
                    gotoRecordDetail();
                }
            };
            HashMap<String, String> args = new HashMap<>();
            args.put("msg_text", getString(R.string.completerate) + String.format("%.1f", completeRate) +"%");
            MyDialogFragment dialogFragment = new MyDialogFragment(callback, args);
            dialogFragment.setCancelable(false);
            dialogFragment.show(getFragmentManager(), "CompleteRate");
        }
    }

    /**
     * Loads the summary record of the track and passes it to RecordDetailActivity as the
     * serializable "MyData" extra; this screen finishes in either case.
     */
    private void gotoRecordDetail() {
        if (m_TrackID != -1) {
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            RecordData recordData = databaseHelper.readSummaryRecordDataForTrackID(m_TrackID);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MyData", recordData);
            intent.putExtras(bundle);
            intent.setClass(this, RecordDetailActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Pauses the recording, then shows a non-cancelable dialog; each of its actions checks
     * STATE_PAUSE first, so it only acts while this pause is still in effect.
     */
    private void pause() {
        Log.d(TAG, "pause");
        if (mbBindService) {
            m_ActivityRecordService.pause();
            mState = STATE_PAUSE;
        }

        MyDialogFragment.GoFuncDialogCallback callback = new MyDialogFragment.GoFuncDialogCallback() {
            @Override
            public void onResume() {
                Log.d(TAG, "GoFunc~Resume");
                if (mState == STATE_PAUSE)
                    resume();
            }

            @Override
            public void onSave() {
                Log.d(TAG, "GoFunc~Save");
                if (mState == STATE_PAUSE)
                    stopSaveActivity();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "GoFunc~Cancel");
                if (mState == STATE_PAUSE)
                    stopDiscardActivity();
            }

            @Override
            public void onNext() {
                // Tells the service to move to the next training and then resumes in the same tap.
                if (mState == STATE_PAUSE) {
                    if (mbBindService) {
                        m_ActivityRecordService.gotoNextTrainig();
                    }
                    resume();
                }
            }

            // The FTP change goes through the service, the dialog's own TextView shows the new
            // value, and the step text is rebuilt from the service's current target through
            // runOnUiThread.
            @Override
            public void onIncrease(TextView textView) {
                if (mbBindService) {
                    int newFTP = m_ActivityRecordService.addFTP();
                    textView.setText(String.valueOf(newFTP));

                    final TrainingTargetData trainingTargetData= m_ActivityRecordService.getTrainingTargetData();
                    if (trainingTargetData != null) {
                        final String finalContext = getStepContext(trainingTargetData);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mtvStep_context3.setText(finalContext);
                            }
                        });
                    }
                }
            }

            @Override
            public void onDecrease(TextView textView) {
                if (mbBindService) {
                    int newFTP = m_ActivityRecordService.reduceFTP();
                    textView.setText(String.valueOf(newFTP));

                    final TrainingTargetData trainingTargetData= m_ActivityRecordService.getTrainingTargetData();
                    if (trainingTargetData != null) {
                        final String finalContext = getStepContext(trainingTargetData);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mtvStep_context3.setText(finalContext);
                            }
                        });
                    }
                }
            }
        };

        // Only Plan mode passes arguments: GoType, and "1" or "0" depending on whether the service
        // has a next training target; the flag is left out when the service is not bound.
        HashMap<String, String> args = new HashMap<>();
        if (mGoType == GoType.Plan) {
            args.put("GoType", mGoType.name());
            if (mbBindService) {
                TrainingTargetData data = m_ActivityRecordService.getNextTrainingTargetData();
                if (data == null) {
                    args.put("NextTrainingTargetData", "0");
                } else {
                    args.put("NextTrainingTargetData", "1");
                }
            }
        }
        MyDialogFragment dialogFragment = new MyDialogFragment(callback, args);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "GoFunc");
    }

    /**
     * Both showAlert overloads end in showAlertDialog on the main thread; null context lines are
     * left out of the dialog arguments.
     */
    private void showAlert(final String alertMsg, final String context1, final String context2) {
        // The training and route callbacks call this on the recording thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(alertMsg, context1, context2);
            }
        });
    }

    /**
     * The previous alert with tag "GoAlert" is dismissed first, so at most one of these alerts is
     * on screen at a time.
     */
    private void showAlertDialog(String alertMsg, String context1, String context2) {
        //dismiss old alert
        MyDialogFragment fragment = (MyDialogFragment) getFragmentManager().findFragmentByTag("GoAlert");
        if (fragment != null) {
            fragment.dismiss();
        }
        MyDialogFragment.GoAlertDialogCallback callback = new MyDialogFragment.GoAlertDialogCallback() {
        };
        HashMap<String, String> args = new HashMap<>();
        args.put("msg_text", alertMsg);
        if (context1 != null)
            args.put("context_text1", context1);
        if (context2 != null)
            args.put("context_text2", context2);
        MyDialogFragment dialogFragment = new MyDialogFragment(callback, args);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "GoAlert");
    }

    private void showAlert(String alertMsg) {
        showAlert(alertMsg, null, null);
    }

    /**
     * Shared by both LayoutDashboards and reached through performClick from grid and list taps.
     */
    private View.OnClickListener mlayoutDashboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("qqq", "layout onClick");
            onBackPressed();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through the same back logic, so during recording it pauses
        // instead of leaving; the super call still runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    // =============================================================================================
    // ServiceConnection
    // =============================================================================================
    private ServiceConnection m_ServiceConnection = new ServiceConnection() {
        // A missing trainer shows a dialog that leaves the screen either way, optionally for the
        // device settings, so no countdown starts; Route mode waits for route data on a separate
        // thread; every other mode posts the countdown message at once.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_ActivityRecordService = ((ActivityRecordService.MyBinder) service).getService();
            mbBindService = true;
            Log.d(TAG, "Service onServiceConnected");
            if (!DEBUG && !BLEGateway.IsTrainerConnected()) {
                MyDialogFragment.GoNoDeviceDialogCallback callback = new MyDialogFragment.GoNoDeviceDialogCallback() {
                    @Override
                    public void clickPositiveButton() {
                        //goto setting activity.
                        startActivity(new Intent(getApplicationContext(), MyDeviceActivity.class));
                        finish();
                    }

                    @Override
                    public void clickNegativeButton() {
                        finish();
                    }
                };
                HashMap<String, String> args = new HashMap<>();
                MyDialogFragment dialogFragment = new MyDialogFragment(callback, args);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), "GoNoDevice");
            } else if (mGoType==GoType.Route) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mobjLock) {
                            // The flags are tested before each wait, so a notify that came before
                            // the thread started waiting is not lost, and the loop also ends when
                            // the activity is destroyed.
                            while (!mbGetRouteData && !mbDestroyed) {
                                try {
                                    Log.d(TAG, " wait...");
                                    mobjLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Nothing is posted after destruction; mHandler delivers the message
                            // on the main thread, where the dialog is shown.
                            if (!mbDestroyed) {
                                Log.d(TAG, " timer...");
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }).start();
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_ActivityRecordService = null;
        }
    };

    /**
     * Created as a field while the activity is constructed, so it runs on the main thread's
     * looper; message 1 shows a TIMER_SEC-second countdown whose end hides the progress fragment
     * and calls start, while cancel finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                MyDialogFragment.TimerCountdownDialogCallback callback = new MyDialogFragment.TimerCountdownDialogCallback() {
                    @Override
                    public void onTime() {
                        Log.d(TAG, "onTime");
                        showProgress(false);
                        start();
                    }
                    @Override
                    public void onCancel() {
                        finish();
                    }
                };
                MyDialogFragment dialogFragment = new MyDialogFragment(callback, TIMER_SEC);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), "Timer");
            }
        }
    };

    // 訓練資訊不到標準
    private AlertCallback m_AlertCallback = new AlertCallback() {
        @Override
        public void notReachValue(ArrayList<AlertNotReachData> arrList) {
            Log.v("Chk", "notReachValue");
            Log.v("devlog", "notReachValue");
        }

        @Override
        public void reachValue(ArrayList<AlertValueType> arrList) {
            Log.v("Chk", "reachValue");
            Log.v("devlog", "reachValue");
        }

        // In Plan mode the ten-second warning also carries the next target's title and its text
        // from getStepContext; in other modes both extra lines stay null and are omitted.
        @Override
        public void changeNextAfterTenSec(int stepIndex, int actionIndex) {
            Log.v("Chk", "changeNextAfterTenSec");
            Log.v("devlog", "changeNextAfterTenSec");
            String contextText1 = null;
            String contextText2 = null;
            if (mGoType == GoType.Plan) {
                TrainingTargetData trainingTargetData = null;
                if (mbBindService) {
                    trainingTargetData = m_ActivityRecordService.getNextTrainingTargetData();
                }
                if (trainingTargetData != null) {
                    contextText1 = trainingTargetData.title;
                    contextText2 = getStepContext(trainingTargetData);
                }
            }
            showAlert(getString(R.string.alert_10s_nextstep), contextText1, contextText2);
        }

        @Override
        public void changeNextAfterDistanceM(int stepIndex, int actionIndex) {
            Log.v("Chk", "changeNextAfterDistanceM");
            Log.v("devlog", "changeNextAfterDistanceM");
            showAlert(getString(R.string.alert_100m_nextstep));
        }
    };

    // 訓練動作
    private StateCallback m_StateCallback = new StateCallback() {
        @Override
        public void finishPlan(final float completeRate) {
            Log.v("Chk", "finishPlan");
            Log.v("devlog", "finishPlan");
            // The completion rate from the service is shown in a dialog before the record detail
            // opens, on the main thread since this runs on the recording thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSaveActivity(completeRate);
                }
            });
        }

        // Step and action changes both refresh the step panel and reset the chart targets for the
        // service's new current target.
        @Override
        public void changeAction(int stepIndex, int actionIndex) {
            Log.v("Chk", "changeAction stepIndex=" + stepIndex + " ,actionIndex=" + actionIndex);
            Log.v("devlog", "changeAction stepIndex=" + stepIndex + " ,actionIndex=" + actionIndex);
            changeStepAction(stepIndex, actionIndex);
            resetActionChartInfo(stepIndex, actionIndex);
        }

        @Override
        public void changeStep(int stepIndex, int actionIndex) {
            Log.v("Chk", "changeStep stepIndex=" + stepIndex + " ,actionIndex=" + actionIndex);
            Log.v("devlog", "changeStep stepIndex=" + stepIndex + " ,actionIndex=" + actionIndex);
            changeStepAction(stepIndex, actionIndex);
            resetActionChartInfo(stepIndex, actionIndex);
        }
    };

    /**
     * Page 0 values are only built in Route mode, the only mode whose pager has page 0.
     */
    private void refreshDashboard(FieldData fieldData) {
        if (mGoType == GoType.Route)
            setDashboardValue(mlistDashboard1, mDashboardAdapter1, 0, fieldData);
        setDashboardValue(mlistDashboard2, mDashboardAdapter2, 1, fieldData);
    }

    private void refreshChart(FieldData fieldData) {
        setDashboardChart(mlistChart2, mChartAdapter2, 1, fieldData);
    }

    /**
     * Reads the comma separated type ids for the page and builds one value tile per id; e.g. a
     * setting of "x,y" yields two tiles of TYPE_timerTimeMS because neither id parses. The new
     * list is built first and swapped in with clear and addAll before one notifyDataSetChanged.
     */
    private void setDashboardValue(List<Dashboard> listDashboard, DashboardAdapter adapter, int page, FieldData fieldData) {
        List<Dashboard> newList = new ArrayList<>();
        String strDashboard = DashboardSettingFragment.getDashboardSetting(this, page, DashboardType.Value);
        // A null setting returns before the list is touched, so the tiles keep their previous
        // values.
        if (strDashboard == null) return;
        String[] values = strDashboard.split(",");
        for (String value : values) {
            int type = Dashboard.TYPE_timerTimeMS;
            try {
                type = Integer.parseInt(value);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Values are appended to an empty string, so a tile shows the field's default string
            // form; with null data or a type not listed here it stays empty.
            String showVaule = "";
            if (fieldData != null) {
                if (type== Dashboard.TYPE_timerTimeMS) showVaule += fieldData.timerTimeMS;
                if (type== Dashboard.TYPE_speedMS) showVaule += fieldData.speedMS;
                if (type== Dashboard.TYPE_speedKMH) showVaule += fieldData.speedKMH;
                if (type== Dashboard.TYPE_cadence) showVaule += fieldData.cadence;
                if (type== Dashboard.TYPE_power) showVaule += fieldData.power;
                if (type== Dashboard.TYPE_heartRate) showVaule += fieldData.heartRate;
                if (type== Dashboard.TYPE_totalDistM) showVaule += fieldData.totalDistM;
                if (type== Dashboard.TYPE_kilocalorie) showVaule += fieldData.totalKilocalorie;
                if (type== Dashboard.TYPE_3sPower) showVaule += fieldData.recent3sPower;
                if (type== Dashboard.TYPE_30sPower) showVaule += fieldData.recent30sPower;
                if (type== Dashboard.TYPE_3MinsPower) showVaule += fieldData.recent3MinsPower;
                if (type== Dashboard.TYPE_20MinsPower) showVaule += fieldData.recent20MinsPower;
            }
            Dashboard dashboard = new Dashboard(type, showVaule);
            newList.add(dashboard);
        }
        listDashboard.clear();
        listDashboard.addAll(newList);
        adapter.notifyDataSetChanged();
    }

    /**
     * With null data, appends one chart per configured id with an empty series; with data, updates
     * the chart at the same index, appending the new point and replacing the text.
     */
    private void setDashboardChart(List<Dashboard> listChart, DashboardAdapter adapter, int page, FieldData fieldData) {
        String strDashboard = DashboardSettingFragment.getDashboardSetting(this, page, DashboardType.Chart);
        if (strDashboard == null) return;
        String[] values = strDashboard.split(",");
        int index = 0;
        for (String value : values) {
            // Unparseable ids fall back to TYPE_heartRate here, unlike the timer fallback for
            // value tiles.
            int type = Dashboard.TYPE_heartRate;
            try {
                type = Integer.parseInt(value);
            }catch (Exception e) {
                e.printStackTrace();
            }
            String showVaule = "";
            List newValues = new ArrayList();
            if (fieldData != null) {
                // The plotted point is clamped so values at or below zero go in as 0, while the
                // text shows the raw value; types without a line here, such as timer or distance,
                // add no point and show an empty string.
                if (type== Dashboard.TYPE_speedMS) { showVaule += fieldData.speedMS; newValues.add(fieldData.speedMS > 0 ? fieldData.speedMS : 0);}
                if (type== Dashboard.TYPE_speedKMH) { showVaule += fieldData.speedKMH; newValues.add(fieldData.speedKMH > 0 ? fieldData.speedKMH : 0);}
                if (type== Dashboard.TYPE_cadence) { showVaule += fieldData.cadence; newValues.add(fieldData.cadence > 0 ? fieldData.cadence : 0);}
                if (type== Dashboard.TYPE_power) { showVaule += fieldData.power; newValues.add(fieldData.power > 0 ? fieldData.power : 0);}
                if (type== Dashboard.TYPE_heartRate) { showVaule += fieldData.heartRate; newValues.add(fieldData.heartRate > 0 ? fieldData.heartRate : 0);}
                if (type== Dashboard.TYPE_kilocalorie) { showVaule += fieldData.totalKilocalorie; newValues.add(fieldData.totalKilocalorie > 0 ? (float)fieldData.totalKilocalorie : 0f);}
                if (type== Dashboard.TYPE_3sPower) { showVaule += fieldData.recent3sPower; newValues.add(fieldData.recent3sPower > 0 ? fieldData.recent3sPower : 0);}
                if (type== Dashboard.TYPE_30sPower) { showVaule += fieldData.recent30sPower; newValues.add(fieldData.recent30sPower > 0 ? fieldData.recent30sPower : 0);}
                if (type== Dashboard.TYPE_3MinsPower) { showVaule += fieldData.recent3MinsPower; newValues.add(fieldData.recent3MinsPower > 0 ? fieldData.recent3MinsPower : 0);}
                if (type== Dashboard.TYPE_20MinsPower) { showVaule += fieldData.recent20MinsPower; newValues.add(fieldData.recent20MinsPower > 0 ? fieldData.recent20MinsPower : 0);}
                // Relies on the entries created by the null-data call in init, one per id in the
                // setting, since the setting is read again on every sample.
                Dashboard dashboard = listChart.get(index);
                if (dashboard.type == type) {
                    dashboard.appendItems(newValues);
                    dashboard.value = showVaule;
                } else {
                    // A chart whose type no longer matches its setting entry is switched to the
                    // new type and reset to zeros before the new point is added.
                    dashboard.type = type;
                    dashboard.resetItemsZero();
                    dashboard.appendItems(newValues);
                    dashboard.value = showVaule;
                }
            } else {
                // Without data no values are added, so each chart starts with an empty series for
                // its type.
                Dashboard dashboard = new Dashboard(type, newValues);
                listChart.add(dashboard);
            }
            index++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs mRouteData and at least one vertex, since the route end distance is read from the last
     * entry. The profile plots distance against altitude; the current point uses the ridden
     * distance clamped to the route end, e.g. on a 20000 m route, 20350 m ridden is drawn at x
     * 20000 with the current altitude.
     */
    private void setAltChart(FieldData fieldData) {
        if (mRouteData==null) return;
        List<Entry> newAltValues = new ArrayList<>();
        List<Entry> newNowValues = new ArrayList<>();
        ArrayList<Float> vertexDistMList = mRouteData.getVertexDistM();
        ArrayList<Float> vertexAltMList = mRouteData.getVertexAltMList();
        int size = vertexDistMList.size();
        float maxXDistM = vertexDistMList.get(size-1);
        // Only the first call copies the vertex lists into entries; later calls reuse the cached
        // profile.
        if (mentryAltValues.isEmpty()) {
            for (int i=0;i<size;i++) {
                float x = vertexDistMList.get(i);
                float y = vertexAltMList.get(i);
                newAltValues.add(new Entry(x, y));
            }
            mentryAltValues.addAll(newAltValues);
        } else {
            newAltValues.addAll(mentryAltValues);
        }

        if (fieldData != null) {
            LatLong latLong = fieldData.getNowLatLong();
            if (fieldData.totalDistM <= maxXDistM) { // 一般情況
                if (latLong != null)
                    newNowValues.add(new Entry(fieldData.totalDistM, latLong.altitude));
            } else { // 超出路線終點時放在最後
                if (latLong != null)
                    newNowValues.add(new Entry(maxXDistM, latLong.altitude));
            }
        } else {
            // Without sample data the current point is put on the first vertex, which is what the
            // first call from SetRouteDataTask shows.
            if (newAltValues.isEmpty()==false) {
                newNowValues.add(newAltValues.get(0));
            }
        }

        AltChartUtils.notifyDataSetChanged(mChartAlt, newAltValues, newNowValues);
        // Axis unit labels follow the unit switch: "Kilometers" gives km and m, and any other
        // value gives mi and ft.
        String unit = Utils.getUnitSwitchType(MainApplication.mContext);
        if (unit.contentEquals("Kilometers")) {
            mtvUnitX.setText("km");
            mtvUnitY.setText("m");
        } else {
            mtvUnitX.setText("mi");
            mtvUnitY.setText("ft");
        }

        // The slope text keeps its last value when a sample has no slope.
        if (fieldData != null && fieldData.slope != null) {
            double slope = fieldData.slope;
            mtvSlope.setText(String.format("%.1f", slope) + "%");
        }
    }

    /**
     * Returns null for a null target; otherwise joins the duration, distance, power, heart rate,
     * speed and cadence texts in that order.
     */
    private String getStepContext(TrainingTargetData trainingTargetData) {
        String context = null;
        if (trainingTargetData == null) return context;
        context = "";
        String space = "";
        context += TrainingItemAdapter.getDurationText((int) trainingTargetData.duration); // 時間
        // A space is added before the next part only when the text so far is non-empty, so empty
        // leading parts add no space.
        space = context.isEmpty() ? "" : " ";
        context += space + TrainingItemAdapter.getDistanceText((int) trainingTargetData.distanceM); // 距離
        space = context.isEmpty() ? "" : " ";
        context += space + TrainingItemAdapter.getFTPText2(trainingTargetData.powerMin, trainingTargetData.powerMax); // 功率
        space = context.isEmpty() ? "" : " ";
        context += space + TrainingItemAdapter.getHRMText2(trainingTargetData.heartRateMin, trainingTargetData.heartRateMax); // 心跳
        space = context.isEmpty() ? "" : " ";
        context += space + TrainingItemAdapter.getSPDText2((int) trainingTargetData.speedKMHMin, (int) trainingTargetData.speedKMHMax); // 速度
        space = context.isEmpty() ? "" : " ";
        context += space + TrainingItemAdapter.getRPMText(trainingTargetData.cadenceMin, trainingTargetData.cadenceMax); // 踏頻
        return context;
    }

    /**
     * Only acts in Plan mode with a current target from the service, and writes the views through
     * runOnUiThread because both start and the state callbacks call it.
     */
    private void changeStepAction(int groupIndex, int itemIndex) {
        if (mGoType == GoType.Plan) {
            TrainingTargetData trainingTargetData = null;
            if (mbBindService) {
                trainingTargetData = m_ActivityRecordService.getTrainingTargetData();
            }

            if (trainingTargetData != null) {
                final String finalContext = getStepContext(trainingTargetData);
                final TrainingTargetData finalTargetData = trainingTargetData;
                // The step counter shows curExpandActionIndex over expandActionCount, and the
                // target power panel is refreshed from the service at the same time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Step Title
                        mtvStep_context2.setText(finalTargetData.title);
                        // Step Current/Step Count Step
                        mtvStep_index1.setText("" + finalTargetData.curExpandActionIndex);
                        mtvStep_index2.setText("/");
                        mtvStep_index3.setText("" + finalTargetData.expandActionCount);
                        mtvStep_index4.setText("STEPS");
                        // Step Context
                        mtvStep_context3.setText(finalContext);
                        // Set target power value
                        int value = m_ActivityRecordService.getNozaResistanceByPower();
                        setTargetpower(value);
                    }
                });

            }
        }
    }

    /**
     * For every power-type chart and the heart-rate chart, clears the series and text, sets the x
     * maximum to the step duration and the target band to the step's power or heart rate range,
     * and sets bRefresh.
     */
    private void resetActionChartInfo(int groupIndex, int itemIndex) {
        final String TAG_Dev = "devlog";
        Log.d(TAG_Dev, "resetActionChartInfo stepIndex=" + groupIndex + " ,actionIndex=" + itemIndex);
        TrainingTargetData trainingTargetData = null;
        if (mbBindService) {
            trainingTargetData = m_ActivityRecordService.getTrainingTargetData();
        }

        for (Dashboard dashboard : mlistChart2) {
            if (dashboard.type == Dashboard.TYPE_power ||
                    dashboard.type == Dashboard.TYPE_3sPower ||
                    dashboard.type == Dashboard.TYPE_30sPower ||
                    dashboard.type == Dashboard.TYPE_3MinsPower ||
                    dashboard.type == Dashboard.TYPE_20MinsPower) {
                dashboard.clearItems();
                dashboard.value = "";
                // Without a current target the axis and band limits become -1, as they do for the
                // y maximum in every case.
                dashboard.xAxisMaximum = trainingTargetData == null ? -1 : trainingTargetData.duration;
                dashboard.yAxisMaximum = -1;
                dashboard.targetMaximum = trainingTargetData == null ? -1 : (trainingTargetData.powerMax);
                dashboard.targetMinimum = trainingTargetData == null ? -1 : (trainingTargetData.powerMin);
                dashboard.bRefresh = true;
            } else if (dashboard.type == Dashboard.TYPE_heartRate) {
                dashboard.clearItems();
                dashboard.value = "";
                dashboard.xAxisMaximum = trainingTargetData == null ? -1 : trainingTargetData.duration;
                dashboard.yAxisMaximum = -1;
                dashboard.targetMaximum = trainingTargetData == null ? -1 : (trainingTargetData.heartRateMax);
                dashboard.targetMinimum = trainingTargetData == null ? -1 : (trainingTargetData.heartRateMin);
                dashboard.bRefresh = true;
            }
        }
    }

    /**
     * Every control here only acts while recording and bound, and nothing changes when the new
     * value falls outside its range.
     */
    @Override
    public void onClick(View view) {
        if (mGoType == GoType.FreeRide || mGoType == GoType.Plan) {
            if (view == mlayoutDec || view == mlayoutInc) {
                if (mState == STATE_START && mbBindService) { // 記錄中
                    int value = m_ActivityRecordService.getNozaResistanceByPower();
                    if (view == mlayoutDec) { // 减
                        value -= 10;
                    } else if (view == mlayoutInc) { // 加
                        value += 10;
                    }
                    // Target power moves by 10 and is dropped outside 0 to 2000, e.g. 1995 plus 10
                    // gives 2005 and the tap does nothing.
                    if (value < 0 || value > 2000)
                        return;
                    m_ActivityRecordService.setNozaResistanceByPower(value);
                    setTargetpower(value);
                }
            }
        }

        if (mGoType == GoType.FreeRide) {
            if (view == mlayoutDec_Load || view == mlayoutInc_Load) {
                if (mState == STATE_START && mbBindService) { // 記錄中
                    float value = m_ActivityRecordService.getNozaFreeRideSlope();
                    if (view == mlayoutDec_Load) { // 减
                        value -= 0.1d;
                    } else if (view == mlayoutInc_Load) { // 加
                        value += 0.1d;
                    }
                    // Ride slope moves by 0.1 and is dropped outside 0 to 25, e.g. a minus tap at
                    // 0.0 gives -0.1 and is ignored.
                    if (value < 0 || value > 25)
                        return;
                    m_ActivityRecordService.setNozaFreeRideSlope(value);
                    setRideSlope(value);
                }
            }

            // Resistance steps are delegated to the service, which returns the new level that is
            // then shown.
            if (view == mlayoutDec_Resistance || view == mlayoutInc_Resistance) {
                if (mState == STATE_START && mbBindService) { // 記錄中
                    int value = 0;
                    if (view == mlayoutDec_Resistance) { // 减
                        value = m_ActivityRecordService.reduceResistance();
                    } else if (view == mlayoutInc_Resistance) { // 加
                        value = m_ActivityRecordService.addResistance();
                    }
                    setResistance(value);
                }
            }
        }
    }

    /**
     * Shows the value as a share of the profile FTP: 250 with FTP 200 gives "FTP(200) 125%", the
     * readout "0250" and progress 250. An FTP of 0 makes the float percentage Infinity, or NaN for
     * a value of 0. Only FreeRide and Plan create mtvTitle2, and only they call this.
     */
    private void setTargetpower(int value) {
        float percent = (value * 100f) / ((float)mProfile.ftp);
        mtvTitle2.setText(String.format("FTP(%d) %.0f", mProfile.ftp, percent) + "%");
        if (mtvPercentValue!=null) {
            mtvPercentValue.setText(String.format("%04d", value));
        }
        if (mprogressBar!=null) {
            mprogressBar.setProgress(value);
        }
    }

    private void setRideSlope(float value) {
        if (mtvRideSlopeValue!=null) {
            // "%02.1f" gives one decimal, e.g. 3.0 shows "3.0" and 12.3 shows "12.3".
            mtvRideSlopeValue.setText(String.format("%02.1f", value));
        }
    }

    private void setResistance(int value) {
        if (mtvResistanceValue!=null) {
            // Zero padded to three digits, e.g. 7 shows "007".
            mtvResistanceValue.setText(String.format("%03d", value));
        }
    }

    /**
     * Hands the ready map to the wrapper created in onCreate and starts loading the route.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        map.setMap(googleMap);
        initMap();
    }

    /**
     * Both accessors use the private "Dashboard_Setting" preferences; the getter defaults to "ERG"
     * and the setter writes synchronously with commit.
     */
    public String getDashboardFreeRideMode() {
        SharedPreferences sharedPreferences = getSharedPreferences("Dashboard_Setting", MODE_PRIVATE);
        return sharedPreferences.getString("FreeRide_Mode", "ERG"); // 預設目標功率
    }

    public void setDashboardFreeRideMode(String mode) {
        SharedPreferences sharedPreferences = getSharedPreferences("Dashboard_Setting", MODE_PRIVATE);
        sharedPreferences.edit().putString("FreeRide_Mode", mode).commit();
    }

    /**
     * Skips everything when the wrapper has no map. The route is read by the "_id" and "_type"
     * extras; if none is found an error dialog offers to leave, otherwise the progress fragment
     * shows while map.doGoRouteTask runs.
     */
    private void initMap() {
        if (map.isNull())
            return;
        // Location permission is checked with request code 1 before the route is loaded.
        PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1);
        Bundle bundle = getIntent().getExtras();
        if (mGoType==GoType.Route) {
            mRoute = DataBaseUtils.readMyRoute(this, bundle.getString("_id"), bundle.getString("_type"));
            if (mRoute == null) {
                MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                    @Override
                    public void clickPositiveButton() {
                        finish();
                    }
                    @Override
                    public void clickNegativeButton() {
                    }
                };
                HashMap<String, String> args = new HashMap<>();
                args.put("title_text", MainApplication.mContext.getString(R.string.prompt));
                args.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
                args.put("msg_text", MainApplication.mContext.getString(R.string.hint_route_detail_error));
                MyDialogFragment dialogFragment = new MyDialogFragment(callback, args);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getFragmentManager(), "Error");
            } else {
                Log.d(TAG, "initMap get mRoute");
                showProgress(true);
                map.doGoRouteTask(this);
            }
        }
    }

    /**
     * Needs mRoute from initMap, because the task takes its id; the vertex maps are parsed in
     * SetRouteDataTask.
     */
    public void setRouteVertices(List<HashMap<String, String>> vertices) {
        Log.d(TAG, "setRouteVertices");
        mSetRouteDataTask = new SetRouteDataTask();
        mSetRouteDataTask.setData(mRoute.getId(), vertices);
        mSetRouteDataTask.execute(new Void[0]);
    }

    /**
     * Pages are the fixed dashboard views from init: instantiateItem adds the view for a position
     * and returns it as the key, destroyItem removes it, and keys match views by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private ArrayList<View> viewLists;
        public MyPagerAdapter() {

        }
        public MyPagerAdapter(ArrayList<View> viewLists) {
            this.viewLists = viewLists;
        }
        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewLists.get(position));
            return viewLists.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(viewLists.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Adds the progress fragment only when none is attached and removes it only when one is;
     * removal uses commitAllowingStateLoss so hiding it does not throw after the activity state
     * has been saved.
     */
    public void showProgress(boolean show) {
        Loog.d(TAG, "showProgress~" + String.valueOf(show));
        Fragment proessFgt = getFragmentManager().findFragmentByTag(MyPregressFragment.TAG);
        if (proessFgt == null) {
            if (show) {
                MyPregressFragment fragment = new MyPregressFragment();
                getFragmentManager().beginTransaction().add(R.id.layoutContainer, fragment, MyPregressFragment.TAG).commit();
            }
        } else if (!show) {
            getFragmentManager().beginTransaction().remove(proessFgt).commitAllowingStateLoss();
        }
    }

    /**
     * onPreExecute shows progress, doInBackground builds RouteData off the main thread, and
     * onPostExecute on the main thread draws the altitude chart and releases the route waiter
     * thread.
     */
    private class SetRouteDataTask extends AsyncTask<Void, Void, Void> {
        String routeId;
        List<HashMap<String, String>> vertices;

        public void setData(String routeId, List<HashMap<String, String>> vertices) {
            this.routeId = routeId;
            this.vertices = vertices;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "SetRouteDataTask start!");
            RouteData routeData = new RouteData();
            routeData.id = routeId;
            // Each vertex map needs "lat", "lng" and "alt" strings that Double.parseDouble
            // accepts; positions and altitudes are added pairwise in vertex order.
            for (HashMap<String, String> vertex : vertices) {
                double lat = Double.parseDouble(vertex.get("lat"));
                double lng = Double.parseDouble(vertex.get("lng"));
                double alt = Double.parseDouble(vertex.get("alt"));
                routeData.addVertexPos(lat, lng);
                routeData.addVertexAltM((float) alt);
            }
            // Assigned before onPostExecute sets the flag, so start, which only runs after the
            // flag wakes the waiter and the countdown ends, sees the route data.
            mRouteData = routeData;
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "SetRouteDataTask end notify!");
            // The profile is drawn before the flag is set, so it is on screen before the countdown
            // can begin.
            setAltChart(null);
            // Setting the flag and calling notifyAll inside one synchronized block means the
            // waiter sees it either before it waits or when it wakes.
            synchronized (mobjLock) {
                mbGetRouteData = true;
                showProgress(false);
                try {
                    mobjLock.notifyAll();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }

    /**
     * Shows the route finish alert through the main-thread showAlert path.
     */
    private RouteListener m_RouteListener = new RouteListener() {
        @Override
        public void finishRoute() {
            Log.v("Chk", "routeFinish");
            showAlert(getString(R.string.alert_routeFinish));
        }
    };

    /**
     * Called for every sample from the service. Value tiles and charts are refreshed in all modes;
     * Route mode also moves the altitude point and the map marker; Plan mode shows the remaining
     * time or distance of the current target.
     */
    private FieldDataListener m_FieldDataListener = new FieldDataListener() {
        @Override
        public void onDataChange(FieldData fieldData) {
            if (DEBUG) {
                if (fieldData.hasRouteData()) Log.v("Chk", "fieldData.routeGUID=" + fieldData.routeGUID);
                Log.v("Chk", "fieldData.timerTimeMS=" + fieldData.timerTimeMS);
                Log.v("Chk", "fieldData.speedMS=" + fieldData.speedMS);
                Log.v("Chk", "fieldData.speedKMH=" + fieldData.speedKMH);
                Log.v("Chk", "fieldData.cadence=" + fieldData.cadence);
                Log.v("Chk", "fieldData.power=" + fieldData.power);
                Log.v("Chk", "fieldData.heartRate=" + fieldData.heartRate);
                Log.v("Chk", "fieldData.totalDistM=" + fieldData.totalDistM);
                if (fieldData.slope != null) Log.v("Chk", "fieldData.slope=" + fieldData.slope);
                if (fieldData.latLongList != null) {
                    ArrayList<LatLong> latLongArrayList = fieldData.latLongList;
                    Log.v("Chk", "latLongList num=" + latLongArrayList.size());
                }
                LatLong latLong = fieldData.getNowLatLong();
                if (latLong != null) {
                    Log.v("Chk", "latLong(" + latLong.latitude + ", " + latLong.longitude + ")");
                    Log.v("Chk", "alt=" + latLong.altitude);
                }
            }

            refreshDashboard(fieldData);
            refreshChart(fieldData);

            if (mGoType == GoType.Route) {
                setAltChart(fieldData);
                if (map!=null) {
                    LatLong latLong = fieldData.getNowLatLong();
                    if (latLong!=null) {
                        map.setNowMarker(latLong.latitude, latLong.longitude);
                    }
                }
            }

            if (mGoType == GoType.Plan) {
                TrainingTargetData trainingTargetData = null;
                if (mbBindService) {
                    trainingTargetData = m_ActivityRecordService.getTrainingTargetData();
                }
                if (trainingTargetData != null) {
                    if (trainingTargetData.hasDuration()) {
                        long timeSec = trainingTargetData.remainSec;
                        mtvStep_context1.setText(Utils.getDuration(timeSec));
                        // Countdown warning
                        if (timeSec <= 5) {
                            // Five seconds or less left switches the countdown to the warning
                            // color, e.g. 5 switches it and 6 keeps the normal color.
                            mtvStep_context1.setTextColor(Color.parseColor("#FF4081"));
                        } else {
                            mtvStep_context1.setTextColor(Color.parseColor("#46c4f4"));
                        }
                        mtvStep_context4.setText("");
                    }
                    // When a target has both a duration and a distance, the distance text written
                    // here replaces the time.
                    if (trainingTargetData.hasDistanceM()) {
                        mtvStep_context1.setText(Utils.getFormatDistance_Value((float) trainingTargetData.remainDistanceM));
                        mtvStep_context4.setText(Utils.getFormatDistance_Unit((float) trainingTargetData.remainDistanceM));
                    }
                }
            }
        }
    };
}
