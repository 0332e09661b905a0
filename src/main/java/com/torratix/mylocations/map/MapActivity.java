/*
 * Shows MapFragment unless the device is large-landscape, in which case it closes at once. Outside
 * search mode it adds a floating button layer.
 */
package com.torratix.mylocations.map;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torratix.mylocations.AppContext;
import com.torratix.mylocations.R;

/**
 * Hosts the map fragment.
 *
 */
public class MapActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext context = (AppContext) getApplicationContext();
        if (context.isLargeLandscape()) {
            finish();
            return;
        }

        setContentView(R.layout.map_frame);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_content, new MapFragment())
                    .commit();
        }

        if (!context.searchMode) {
            FrameLayout parent = findViewById(R.id.map_frame);
            getLayoutInflater().inflate(R.layout.fab, parent);
        }
    }

    @Override
    protected void onDestroy() {
        AppContext context = (AppContext) getApplicationContext();
        // This runs before super.onDestroy, so the flag also clears when onCreate returned early
        // after finish().
        context.mapActivityStarted = false;

        super.onDestroy();
    }
}
