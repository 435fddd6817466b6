/*
 * Hosts the app's screens in a single fragment container behind a navigation drawer, switching
 * between them by fragment tag. On creation it reads a stored privacy-policy consent flag. Without
 * consent it opens PrivacyPolicyActivity, and init runs only if that activity returns RESULT_OK;
 * otherwise the activity finishes. init requests permissions, shows the main screen unless a
 * fragment was restored, starts the device utilities and the app state monitor, and handles an
 * import request in the launch intent. Later intents reach the same import path through
 * onNewIntent.
 */
package com.belleria.workout;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.sportmanager.ble.BLEGateway;
import com.belleria.workout.device.AppStateMonitor;
import com.belleria.workout.device.DeviceUtility;
import com.belleria.workout.record.RecordFragment;
import com.belleria.workout.setting.SettingFragment;
import com.belleria.workout.training.TrainingFragment;
import com.belleria.workout.workout.WorkoutFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = "MainActivity";

    private NavigationView mNavigationView;
    /**
     * Set by the first back press on the main screen and cleared by a delayed runnable 2000 ms
     * later, so exiting needs two presses inside that window.
     */
    private boolean mbBackPressedToExitOnce = false;
    /**
     * Kept between back presses so the exit hint reuses one toast instead of stacking new ones.
     */
    private Toast mtoastExit = null;
    /**
     * Holds the tag of the screen treated as current; switchFragment compares against it, and only
     * setNavigationView changes it.
     */
    private String mCurrentNavigationTAG = MainFragment.TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; the onDrawerOpened override only
        // delegates to the default behaviour.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        // Makes the drawer indicator match the drawer's current open or closed state.
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Consent is kept in a private preferences file, and a missing key reads as false, so a
        // first launch always goes to the policy screen.
        final String PRIVACY_SETTING = "PREFERENCES_KEY_PRIVACY_SETTING";
        final String PRIVACY_POLICY = "PREFERENCES_KEY_PRIVACY_POLICY";
        SharedPreferences settings = getSharedPreferences(PRIVACY_SETTING, MODE_PRIVATE);
        boolean bAgreePolicy = settings.getBoolean(PRIVACY_POLICY, false);
        if (bAgreePolicy) {
            init();
        } else {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            // Request code 9999 is matched in onActivityResult to decide between init and finish.
            startActivityForResult(intent, 9999);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // original launch intent.
        setIntent(intent);
        gotoImport(intent);
    }

    /**
     * Acts only when the extras contain "import_uri". With no WorkoutFragment under its tag, it
     * creates one that receives the whole extras bundle as arguments and checks the workout drawer
     * item. Otherwise it asks the existing fragment to import.
     */
    private void gotoImport(Intent intent) {
        Log.d(TAG, "gotoImport");

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("import_uri")) {

                Log.d(TAG, " containsKey(\"import_uri\")");

                Fragment fragmentByTag = getFragmentManager().findFragmentByTag(WorkoutFragment.TAG);
                if (fragmentByTag == null) {
                    Fragment fragment = new WorkoutFragment();
                    fragment.setArguments(bundle);
                    navigation(fragment, WorkoutFragment.TAG);
                    mNavigationView.setCheckedItem(R.id.nav_workout);
                } else {
                    Log.d(TAG, " fragmentByTag != null");

                    ((WorkoutFragment) fragmentByTag).gotoImport();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    /**
     * Writes into the custom toolbar TextView, because onCreate blanks the toolbar's built-in
     * title.
     */
    public void setTitle(int res) {
        TextView textView = findViewById(R.id.tvToolbarTitle);
        textView.setText(res);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = findViewById(R.id.tvToolbarTitle);
        textView.setText(title);
    }

    private void init() {
        requestAllPermissions();
        // A fragment restored after a configuration change keeps its screen.
        boolean bRestored = getFragmentManager().findFragmentById(R.id.container) != null;
        if (!bRestored) {
            // MainFragment
            navigation(new MainFragment(), MainFragment.TAG);
            // Navigation view
            mNavigationView.setCheckedItem(R.id.nav_main);
        }
        // Given the application context so the utility does not hold on to this activity.
        DeviceUtility.init(getApplicationContext());
        // Relies on MainApplication.onCreate having set the static context before any activity
        // starts.
        AppStateMonitor.start((Application) MainApplication.mContext);

        // Skipped on restore, so the launch intent's import is not repeated after a configuration
        // change.
        if (!bRestored) {
            gotoImport(getIntent());
        }
    }

    private void uninit() {
        // Closes the BLE gateway and stops the monitor that init started.
        BLEGateway.close();
        AppStateMonitor.stop((Application) MainApplication.mContext);
    }

    private void navigationItemSelected(int id) {
        if (id == R.id.nav_main) {
            navigation(new MainFragment(), MainFragment.TAG);

        } else if (id == R.id.nav_workout) {
            navigation(new WorkoutFragment(), WorkoutFragment.TAG);

        } else if (id == R.id.nav_trainingPlan) {
            navigation(new TrainingFragment(), TrainingFragment.TAG);

        } else if (id == R.id.nav_activity) {
            navigation(new RecordFragment(), RecordFragment.TAG);

        } else if (id == R.id.nav_settings) {
            navigation(new SettingFragment(), SettingFragment.TAG);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any selection, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);
    }

    private void navigation(Fragment fragment, String tag) {
        switchFragment(fragment, tag);
    }

    /**
     * Records the tag as current and checks the matching drawer item. An unknown tag is still
     * recorded but leaves the checked item unchanged.
     */
    public void setNavigationView(String tag) {
        mCurrentNavigationTAG = tag;
        if (tag.equals(MainFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_main);
        } else if (tag.equals(WorkoutFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_workout);
        } else if (tag.equals(TrainingFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_trainingPlan);
        } else if (tag.equals(RecordFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_activity);
        } else if (tag.equals(SettingFragment.TAG)) {
            mNavigationView.setCheckedItem(R.id.nav_settings);
        }
    }

    /**
     * If a fragment with this tag is attached and the tag is already current, it is only shown.
     * Otherwise the back stack is cleared and the container's content is replaced. For example,
     * with Main current, choosing Main again shows the existing fragment, while choosing Workout
     * replaces it. mCurrentNavigationTAG is not updated here.
     */
    public void switchFragment(Fragment toFragment, String tag) {
        Fragment ext = getFragmentManager().findFragmentByTag(tag);
        boolean needAdd = !mCurrentNavigationTAG.equals(tag);
        if (ext != null && !needAdd) {
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved, instead of throwing.
            getFragmentManager().beginTransaction().show(ext).commitAllowingStateLoss();
        } else {
            // Pop all of back stack
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // A null fragment only clears the back stack and leaves the container as it is.
            if (toFragment != null) {
                getFragmentManager().beginTransaction().replace(R.id.container, toFragment, tag).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().findFragmentByTag(MainFragment.TAG) == null) {
            switchFragment(new MainFragment(), MainFragment.TAG);
        } else {
            if (mbBackPressedToExitOnce) {
                // This is the second press inside the window, so the default back handling runs
                // and the activity finishes.
                super.onBackPressed();
            } else {
                mbBackPressedToExitOnce = true;
                showExitToast(getString(R.string.hint_close_ap));
                // The Handler uses the current thread's looper, which is the main thread here, so
                // the reset runs on the UI thread after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mbBackPressedToExitOnce = false;
                    }
                }, 2000L);
            }
        }
    }

    private void showExitToast(String message) {
        if (mtoastExit == null) {
            mtoastExit = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            // A toast with no view is rebuilt rather than updated, because setText needs the view
            // that makeText creates.
            if (mtoastExit.getView() == null) {
                mtoastExit = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            } else {
                mtoastExit.setText(message);
            }
        }

        mtoastExit.show();
    }

    private void killExitToast() {
        if (mtoastExit != null) {
            mtoastExit.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Cancels the exit hint so it does not stay on screen after the activity leaves the
        // foreground.
        killExitToast();
        super.onPause();
    }

    private void requestAllPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        List<String> mPermissionList = new ArrayList<>();
        // Collects only the permissions not yet granted, so nothing is requested when all three
        // are already held.
        for (int i = 0; i < permissions.length; i++) {
            int hasPermission = checkCallingOrSelfPermission(permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {
            // Requested with request code 1.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 1);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        navigationItemSelected(item.getItemId());
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including backing out of the policy screen, finishes
        // the activity without calling init.
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                init();
            } else {
                finish();
            }
        }
    }
}
