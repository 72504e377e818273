/*
 * Runs the help screen, whose three cards open outside apps. One composes a support email aimed at
 * a single named mail app. The other two open the terms and privacy pages in whatever app the
 * system picks for web links. The up arrow and the back button both return to SettingActivity and
 * finish this screen.
 */
package com.velraren.anonymouschat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class FaqHelpActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_help);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Help");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        //dirty way to get email app for sending email
        MaterialCardView emailBtn = findViewById(R.id.emailButton);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The intent is matched against installed activities before launch so that the
                    // mail app's own activity class can be targeted directly instead of going
                    // through a chooser.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setDataAndType(Uri.parse("support@mail.example"), "text/plain");
                    PackageManager pm = getApplicationContext().getPackageManager();
                    List<ResolveInfo> emailAppListed = pm.queryIntentActivities(emailIntent, 0);
                    String className = null;
                    // Scans the resolved activities for the one mail package the code names; the
                    // first matching entry with a non-empty class name ends the loop.
                    for (ResolveInfo resolveInfo : emailAppListed) {
                        if (resolveInfo.activityInfo.packageName.equals("com.google.android.gm")) {
                            className = resolveInfo.activityInfo.name;
                            if (className == null || className.isEmpty()) continue;
                            break;
                        }
                    }
                    // If nothing matched, className is still null here, and setting a null class
                    // name throws, which the catch below turns into the toast.
                    emailIntent.setClassName("com.google.android.gm", className);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "avchathelp");
                    startActivity(emailIntent);
                } catch (Exception e) {
                    Toast.makeText(FaqHelpActivity.this, "Gmail not found", Toast.LENGTH_SHORT).show();
                }

            }
        });

        MaterialCardView termsBtn = findViewById(R.id.termsCard);
        termsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
                public void onClick(View v){
                // ACTION_VIEW with a web URI lets the system choose the app that opens the page.
                Uri websiteUri = Uri.parse("https://legal.example/terms.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);
                startActivity(intent);
            }
        });

        MaterialCardView policyBtn = findViewById(R.id.policyCard);
        policyBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                Uri websiteUri = Uri.parse("https://legal.example/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);
                startActivity(intent);
            }
        });

    }

    //action bar back button click listener
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(FaqHelpActivity.this, SettingActivity.class));
            finish();
        }
        return true;
    }

    // back button click listener
    @Override
    public void onBackPressed() {
        startActivity(new Intent(FaqHelpActivity.this, SettingActivity.class));
        finish();
    }
}
