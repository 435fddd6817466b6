/*
 * Shows and edits two integers, FTP and HR, stored in the "Profile" shared preferences file. The
 * fields are filled from getProfile when the activity is created, and whatever they hold is
 * written back when it is destroyed. The static getProfile also serves other callers and seeds
 * defaults of 200 and 190 the first time each key is missing.
 */
package com.belleria.workout.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.data.Profile;

public class ProfileActivity extends AppCompatActivity {
    public static final String TAG = "ProfileActivity";

    private TextView tvFTP, tvHR;
	private EditText etFTP, etHR;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();

        init();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving happens only on destroy, so edits are not written when the activity is merely
        // paused or stopped.
        uninit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.setting_profile);

        Log.d(TAG, "onResume");
    }
    
    /**
     * A missing key is written with its default before reading, so after the first call the file
     * holds both values and later reads, including this screen, see stored numbers rather than
     * fallbacks.
     */
    public static Profile getProfile(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Profile", MODE_PRIVATE);
		if (!sp.contains("FTP")) sp.edit().putInt("FTP", 200).commit();
		if (!sp.contains("HR")) sp.edit().putInt("HR", 190).commit();
		int ftp = sp.getInt("FTP", 200);
		int hr = sp.getInt("HR", 190);
		
		Profile profile = new Profile();
		profile.ftp = ftp;
		profile.hr = hr;
		return profile;
	}
	
	private void refreshData() {
		Profile profile = getProfile(this);
		etFTP.setText(profile.ftp + "");
		etHR.setText(profile.hr + "");
		
		// Places the cursor after the FTP text, e.g. at index 3 for "200", so typing appends.
		Selection.setSelection(etFTP.getText(), etFTP.length());
	}
	
	/**
	 * An empty field leaves its stored value unchanged instead of writing zero; commit writes the
	 * edit synchronously.
	 */
	private void saveData() {
		SharedPreferences sp = getSharedPreferences("Profile", MODE_PRIVATE);
		String szFTP = etFTP.getText().toString();
		String szHR = etHR.getText().toString();
		SharedPreferences.Editor editor = sp.edit();
		if (!szFTP.isEmpty()) editor.putInt("FTP", Integer.parseInt(szFTP));
		if (!szHR.isEmpty()) editor.putInt("HR", Integer.parseInt(szHR));
		editor.commit();
	}

	private void findContentView() {
        tvFTP = (TextView) findViewById(R.id.tvFTP);
        tvHR = (TextView) findViewById(R.id.tvHR);
        etFTP = (EditText) findViewById(R.id.etFTP);
        etHR = (EditText) findViewById(R.id.etHR);
	}

    /**
     * On the keyboard's Next action from the FTP field the cursor is moved to the end of the HR
     * text; returning false keeps the default handling that moves focus.
     */
    private void setViewListener() {
        etFTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Selection.setSelection(etHR.getText(), etHR.length());
                    return false;
				}
				return false;
			}
		});
    }

    /**
     * The toolbar's own title was blanked in onCreate, so titles go to the custom TextView inside
     * it.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

	private void init() {
		refreshData();
	}

	private void uninit() {
		saveData();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow acts like Back, finishing the activity and so leading to the save
                // in onDestroy.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
