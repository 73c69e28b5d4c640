// Stand-in for Google's com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses, not served): a title and the list of the app's libraries.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fi.lanvivia.R;

public class OssLicensesMenuActivity extends Activity {
    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = activityTitle != null ? activityTitle : getString(R.string.oss_license_title);
        setTitle(title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setTextSize(20);
        root.addView(titleView);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        // Rows have no click handler, unlike the library's activity, where tapping a library opens
        // its license text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.oss_licenses_libraries)));
        root.addView(list);
        setContentView(root);
    }
}
