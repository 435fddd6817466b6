/*
 * Hosts one RouteDetailFragment, handing it the launching intent's extras as arguments, under a
 * toolbar whose title is a scrolling marquee text view. Titles set through either setTitle
 * overload go to that text view. Back presses, including the toolbar's home button, first go to
 * the fragment, which may consume them by collapsing its panel.
 */
package com.belleria.workout.route;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.belleria.workout.R;

public class RouteDetailActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's built-in title is blanked so only tvToolbarTitle shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView tvTitle= (TextView) findViewById(R.id.tvToolbarTitle);
        // A marquee scrolls only while the text is single-line and the view is selected and
        // focused, so all of these settings are needed together; a repeat limit of -1 makes it
        // scroll without end.
        tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();
        tvTitle.setSingleLine(true);
        tvTitle.setSelected(true);
        tvTitle.setMarqueeRepeatLimit(-1);

        findContentView();
        setViewListener();

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    @Override
    public void setTitle(int titleId) {
        TextView tvTitle= (TextView) findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tvTitle= (TextView) findViewById(R.id.tvToolbarTitle);
        tvTitle.setText(title);
    }

    private void findContentView() {
    }

    private void setViewListener() {
    }

    private void init() {
        // After recreation the fragment manager restores the fragment under its TAG, so adding
        // another would stack a second copy.
        if (getFragmentManager().findFragmentByTag(RouteDetailFragment.TAG) != null) {
            return;
        }
        Bundle extras = this.getIntent().getExtras();
        RouteDetailFragment fragment = new RouteDetailFragment();
        // The extras carry the "_id" and "_type" keys the fragment reads in its initMap; with no
        // extras it gets null arguments and skips loading a route.
        fragment.setArguments(extras);
        getFragmentManager().beginTransaction().add(R.id.container, fragment, RouteDetailFragment.TAG).commit();
    }

    private void uninit() {
    }

    @Override
    public void onBackPressed() {
        RouteDetailFragment mFragment = (RouteDetailFragment) getFragmentManager().findFragmentByTag(RouteDetailFragment.TAG);
        boolean flag = false;

        if (mFragment != null) {
            // The fragment returns true only when it collapsed an open panel; only then is the
            // default back, which finishes the activity, skipped.
            flag = mFragment.onBackPressed();
        }

        if (!flag) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed so it collapses the panel first; the super result is
            // still returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
