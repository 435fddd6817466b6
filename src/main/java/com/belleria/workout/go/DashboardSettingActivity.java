/*
 * Hosts the dashboard-setting fragment in a screen with a toolbar, passing the launching intent's
 * extras to it as arguments. Back presses go to the fragment first, so it can store the chosen
 * dashboard type before the screen closes. The toolbar's own title is blanked, and both setTitle
 * overrides write into a separate TextView instead. The up arrow goes through onBackPressed, so it
 * takes the same saving path as the back key.
 */
package com.belleria.workout.go;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.belleria.workout.R;

public class DashboardSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's built-in title is cleared so that only tvToolbarTitle, filled by the
        // setTitle overrides below, shows a title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            init();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        uninit();
    }

    @Override
    public void setTitle(int titleId) {

        // The fragment's onResume calls setTitle(R.string.setting), which ends up here instead of
        // the toolbar's own title.
        TextView mtvTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        mtvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {

        TextView mtvTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        mtvTitle.setText(title);
    }

    private void init() {

        Bundle bundle = getIntent().getExtras();

        DashboardSettingFragment fragment = new DashboardSettingFragment();
        fragment.setArguments(bundle);

        // The tag used here is the one onBackPressed later uses to find the fragment again.
        getFragmentManager().beginTransaction()
                .add(R.id.container, fragment, DashboardSettingFragment.TAG)
                .commit();
    }

    @Override
    public void onBackPressed() {

        final DashboardSettingFragment f = (DashboardSettingFragment) getFragmentManager().findFragmentByTag(DashboardSettingFragment.TAG);

        if (f != null) {
            // The fragment stores its selection and returns false, so execution falls through to
            // super.onBackPressed and the activity finishes.
            if (f.onBackPressed())
                return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reuses the back path so the selection is saved;
                // super.onOptionsItemSelected is still called for every item.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void findContentView() {
        //something find in here if create more view.
    }

    private void setViewListener() {
        //something listener in here if create more listener.
    }

    private void uninit() {
        //something un-initial in here if initial more data or thread.
    }

}
