/*
 * Shows a privacy notice whose text embeds two translated labels, turns each label into a link
 * whose address depends on the device language, and asks the user to accept or decline. onCreate
 * binds the views first, then wires the buttons, then fills the text. Accepting stores true under
 * PREFERENCES_KEY_PRIVACY_POLICY in the PREFERENCES_PRIVACY_SETTING preferences and returns
 * RESULT_OK. Declining returns RESULT_CANCELED and writes nothing. The back key is swallowed, so
 * the screen is left through the two buttons.
 */
package com.belleria.workout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.belleria.workout.view.AutoSizeTextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that the accept button opens with mode 0 and writes its
     * flag into.
     */
    public final static String PREFERENCES_PRIVACY_SETTING = "PREFERENCES_KEY_PRIVACY_SETTING";
    /**
     * Key of the boolean that accept sets to true; this class never writes false, so a value
     * stored by an earlier accept stays after a later decline.
     */
    public final static String PREFERENCES_KEY_PRIVACY_POLICY = "PREFERENCES_KEY_PRIVACY_POLICY";
    public final static int REQUEST_PRIVACY_CODE = 9999;

    private final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    /**
     * The three view fields are set only by findContentView and are null until onCreate has called
     * it.
     */
    private TextView mTextview;
    private AutoSizeTextView mAgreeButton;
    private AutoSizeTextView mNotAgreeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Binding must come first, because setViewListener and setData dereference the fields it
        // sets and would throw a NullPointerException otherwise.
        findContentView();
        setViewListener();
        setData();
    }

    /**
     * Not calling super keeps the back key from finishing the activity, so backing out returns no
     * result. The user has to press accept or decline, and each of those sets a result before
     * finish.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }


    private void findContentView() {
        // Both buttons are AutoSizeTextView instances used only as click targets.
        mTextview = findViewById(R.id.policy_content1);
        mAgreeButton = findViewById(R.id.agree);
        mNotAgreeButton = findViewById(R.id.not_agree);
    }

    /**
     * Fills the notice text first, because addLinks searches that text for the labels.
     */
    private void setData() {
        String addstr1 = getResources().getString(R.string.privacy_terms_of_service);
        String addstr2 = getResources().getString(R.string.privacy_policy);
        // The content string is a format string that receives the terms label and then the policy
        // label as its arguments; the labels get links only if the format string actually inserts
        // them.
        mTextview.setText(String.format(getResources().getString(R.string.privacy_policy_content1), addstr1, addstr2));
        // LinkMovementMethod makes the URL spans added below respond to taps instead of being
        // styled text only.
        mTextview.setMovementMethod(LinkMovementMethod.getInstance());
        addLinks(addstr1);
        addLinks(addstr2);
    }

    /**
     * Links the occurrences of string in mTextview to a fixed address picked from the device
     * language. The label is compared by content with the two string resources: text matching
     * neither resource gets no link, and if both resources had the same text only the terms branch
     * would run.
     */
    private void addLinks(final String string) {
        // Read from the default locale on each call. The code is compared case-insensitively, so
        // "EN" and "en" select the same branch.
        String language = Locale.getDefault().getLanguage();
        if (string.equals(getResources().getString(R.string.privacy_terms_of_service))) {
            Linkify.TransformFilter lookFor;
            if (language.equalsIgnoreCase("zh")) {
                // Each filter ignores the matched text and the url argument and returns a constant
                // address, so the link target never depends on what was matched.
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        // The country is read again when Linkify calls the filter during addLinks.
                        // For Chinese, country TW gets one address, and any other country, such as
                        // CN or none, gets the second one.
                        if (Locale.getDefault().getCountry().equals("TW")) {
                            return "https://www.vendor.example/tw/terms";
                        } else {
                            return "https://www.vendor.example/gb/terms";
                        }
                    }
                };
            } else if (language.equalsIgnoreCase("da")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/dk/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("de")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/de/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("en")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/us/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("fr")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/fr/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("nl")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/nl/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("it")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/it/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("es")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/es/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("th")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/th/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("ja")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/jp/terms";
                    }
                };
            } else if (language.equalsIgnoreCase("ko")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/kr/terms";
                    }
                };
            } else {
                // Languages not listed above fall back to the same address as en.
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/us/terms";
                    }
                };
            }
            // The pattern is compiled from translated display text, quoted so that characters such
            // as '(' or '.' in a label match literally.
            Pattern pattern = Pattern.compile(Pattern.quote(string));
            // A null match filter accepts every match, and the empty scheme prefix leaves the
            // filter's returned address as the link target.
            Linkify.addLinks(mTextview, pattern, "", null, lookFor);
        } else if (string.equals(getResources().getString(R.string.privacy_policy))) {
            Linkify.TransformFilter lookFor;
            if (language.equalsIgnoreCase("zh")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        // As above, Chinese with country TW gets one policy address and every
                        // other Chinese locale gets the other.
                        if (Locale.getDefault().getCountry().equals("TW")) {
                            return "https://www.vendor.example/tw/policy";
                        } else {
                            return "https://www.vendor.example/gb/policy";
                        }
                    }
                };
            } else if (language.equalsIgnoreCase("da")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/dk/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("de")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/de/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("en")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/us/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("fr")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/fr/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("nl")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/nl/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("it")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/it/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("es")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/es/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("th")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/th/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("ja")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/jp/policy";
                    }
                };
            } else if (language.equalsIgnoreCase("ko")) {
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/kr/policy";
                    }
                };
            } else {
                // Unlisted languages fall back to the en policy address.
                lookFor = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://www.vendor.example/us/policy";
                    }
                };
            }
            // Same rules as the terms link: the label is matched literally, and every occurrence is
            // linked.
            Pattern pattern = Pattern.compile(Pattern.quote(string));
            Linkify.addLinks(mTextview, pattern, "", null, lookFor);
        }
    }

    /**
     * Wires the two buttons. Both set a result before finishing, so the caller receives RESULT_OK
     * or RESULT_CANCELED.
     */
    private void setViewListener() {
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences settings = getSharedPreferences(PREFERENCES_PRIVACY_SETTING, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(PREFERENCES_KEY_PRIVACY_POLICY, true);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so code in this process that reads the flag after RESULT_OK sees
                // true.
                editor.apply();

                setResult(RESULT_OK);
                finish();
            }
        });

        mNotAgreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining leaves the stored preference as it was.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Only passes the result to the superclass; this activity handles no request code of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
