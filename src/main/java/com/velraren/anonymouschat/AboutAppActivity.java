/*
 * Shows a static about screen under a titled action bar and sends the user back to SettingActivity
 * through either the up arrow or the system back button, finishing this screen each time.
 */
package com.velraren.anonymouschat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutAppActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // getSupportActionBar returns null when the theme has no action bar, so the calls below
        // depend on one being present.
        actionBar = getSupportActionBar();
        actionBar.setTitle("About app");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    //action bar back button click listener
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(AboutAppActivity.this, SettingActivity.class));
            finish();
        }
        // Returns true for every item, not only home, so no menu item is passed on to the
        // superclass.
        return true;
    }

    // back button click listener
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AboutAppActivity.this, SettingActivity.class));
        finish();
    }
}
