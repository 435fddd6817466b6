/*
 * Settings screen that lists the entries of R.array.setting_array and reacts to a tap by opening
 * another screen or a web page. A tapped row is identified by comparing its text with specific
 * string resources, so an entry does something only if its text equals one of them in the current
 * locale. The terms and privacy entries choose a regional page from the device's default locale
 * and hand it to ACTION_VIEW. A non-selectable footer row shows the app's version name and last
 * update date.
 */
package com.belleria.workout.setting;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.workout.MainActivity;
import com.belleria.workout.R;
import com.belleria.workout.adapter.MySimpleAdapter;
import com.belleria.workout.common.Utils;
import com.belleria.workout.device.MyDeviceActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SettingFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment instance survives configuration changes, but its view is rebuilt, so
        // setViewListener and init run again for each new view.
        setRetainInstance(true);

        setViewListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        getActivity().setTitle(R.string.setting);
        ((MainActivity) getActivity()).setNavigationView(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uninit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes every action item while this fragment is shown.
        menu.clear();
    }

    private void findContentView() {
    }

    private void setViewListener() {

    }

    @Override
    public void onClick(View v) {
    }

    private void init() {
        // Adapter rows keep the order of the array resource.
        List<String> stringArray = Arrays.asList(getResources().getStringArray(R.array.setting_array));
        ListView listView = (ListView) getView().findViewById(R.id.list);
        final MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), stringArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch compares text rather than position, so reordering the array keeps each
                // action, while a row whose text matches no resource does nothing.
                String item = (String) adapter.getItem(position);
                if (item.equals(getString(R.string.setting_profile))) {
                    startActivity(new Intent(getActivity(), ProfileActivity.class));
                }
                else if (item.equals(getString(R.string.setting_devices))) {
                    startActivity(new Intent(getActivity(), MyDeviceActivity.class));
                }
                else if (item.equals(getString(R.string.setting_thirdparty))) {
                    startActivity(new Intent(getActivity(), ThirdPartyActivity.class));
                }
                else if (item.equals(getString(R.string.setting_terms_of_service))) {
                    // goto terms page
                    String TERMS_URL = "https://www.brand.example/us/terms";

                    // Country is checked before language, so zh_TW gets the tw page, other zh
                    // locales the gb page, the listed languages their own region, and any unlisted
                    // language such as pt keeps the us default.
                    final String defaultLanguage = Locale.getDefault().getLanguage();
                    final String defaultCountry = Locale.getDefault().getCountry();

                    if (defaultCountry.equals("TW")) {
                        TERMS_URL = "https://www.brand.example/tw/terms";
                    }
                    else {
                        if (defaultLanguage.equalsIgnoreCase("zh")) {
                            TERMS_URL = "https://www.brand.example/gb/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("da")) {
                            TERMS_URL = "https://www.brand.example/dk/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("de")) {
                            TERMS_URL = "https://www.brand.example/de/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("en")) {
                            TERMS_URL = "https://www.brand.example/us/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("fr")) {
                            TERMS_URL = "https://www.brand.example/fr/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("nl")) {
                            TERMS_URL = "https://www.brand.example/nl/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("it")) {
                            TERMS_URL = "https://www.brand.example/it/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("es")) {
                            TERMS_URL = "https://www.brand.example/es/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("th")) {
                            TERMS_URL = "https://www.brand.example/th/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("ja")) {
                            TERMS_URL = "https://www.brand.example/jp/terms";
                        } else if (defaultLanguage.equalsIgnoreCase("ko")) {
                            TERMS_URL = "https://www.brand.example/kr/terms";
                        }
                    }
                    // ACTION_VIEW lets whichever installed app handles the link open it;
                    // startActivity throws ActivityNotFoundException when none does.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(TERMS_URL));
                    startActivity(intent);
                }
                else if (item.equals(getString(R.string.setting_privacy))) {
                    // goto policy page
                    String POLICY_URL = "https://www.brand.example/us/policy";

                    // Same locale-to-region mapping as for terms, applied to the policy pages.
                    final String defaultLanguage = Locale.getDefault().getLanguage();
                    final String defaultCountry = Locale.getDefault().getCountry();

                    if (defaultCountry.equals("TW")) {
                        POLICY_URL = "https://www.brand.example/tw/policy";
                    }
                    else {
                        if (defaultLanguage.equalsIgnoreCase("zh")) {
                            POLICY_URL = "https://www.brand.example/gb/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("da")) {
                            POLICY_URL = "https://www.brand.example/dk/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("de")) {
                            POLICY_URL = "https://www.brand.example/de/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("en")) {
                            POLICY_URL = "https://www.brand.example/us/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("fr")) {
                            POLICY_URL = "https://www.brand.example/fr/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("nl")) {
                            POLICY_URL = "https://www.brand.example/nl/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("it")) {
                            POLICY_URL = "https://www.brand.example/it/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("es")) {
                            POLICY_URL = "https://www.brand.example/es/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("th")) {
                            POLICY_URL = "https://www.brand.example/th/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("ja")) {
                            POLICY_URL = "https://www.brand.example/jp/policy";
                        } else if (defaultLanguage.equalsIgnoreCase("ko")) {
                            POLICY_URL = "https://www.brand.example/kr/policy";
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(POLICY_URL));
                    startActivity(intent);
                }
                else if (item.equals(getString(R.string.setting_unit))) {
                    startActivity(new Intent(getActivity(), UnitSwitchActivity.class));
                }
            }
        });

        // The footer is added with isSelectable false, so it does not react as a list item and
        // does not reach the click listener.
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_copyright, null);
        listView.addFooterView(view, null, false);

        // Both stay empty if the package lookup fails, leaving blanks in the version line.
        String versionName = "", lastUpdateTime = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            // lastUpdateTime is in milliseconds since the epoch and is formatted with the
            // yyyy/MM/dd pattern.
            lastUpdateTime = Utils.getDateTime("yyyy/MM/dd", packageInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tv_copyright = (TextView) view.findViewById(R.id.tv_title);
        // Version name and date are joined with a space and passed as the format argument of
        // R.string.version.
        tv_copyright.setText(getString(R.string.version, versionName + " " + lastUpdateTime));
    }

    private void uninit() {

    }
}
