/*
 * Builds the home list from the day names in the names string array, then adds the Sehri/Iftar and
 * Ashra rows, and opens a screen for whichever row is tapped. A day row starts DuaActivity with
 * its own position as "pos". A row after the days starts ShehriActivity with "activityIndex"
 * counted from the first extra row. The tests set the public static mIsPremium flag to true to
 * hide the banner ad on the dua screens.
 */
package com.calridex.ramadanduas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    // nothing in the app buys premium: ads stay on
    public static boolean mIsPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // the thirty days, then the Sehri/Iftar and Ashra entries
        final List<String> entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.names)));
        // days is read before the two extra rows are added, so it marks where the day rows end;
        // with thirty names it is 30.
        final int days = entries.size();
        entries.add(getString(R.string.sehri_iftar));
        entries.add(getString(R.string.ashra));

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (position < days) {
                    intent = new Intent(MainActivity.this, DuaActivity.class);
                    intent.putExtra("pos", position);
                } else {
                    intent = new Intent(MainActivity.this, ShehriActivity.class);
                    // Example: with 30 days, row 31 gives activityIndex 1, which is the Ashra
                    // screen.
                    intent.putExtra("activityIndex", position - days);
                }
                startActivity(intent);
            }
        });
    }
}
