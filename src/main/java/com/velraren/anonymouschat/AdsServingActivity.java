/*
 * Puts an interstitial ad in front of a one-to-one chat. On creation it requests an ad and shows
 * it as soon as it loads. When loading fails, showing fails or the ad is dismissed, the progress
 * bar and loading text hide and the continue card appears. Tapping that card opens OnetoOne with
 * the incoming user extra forwarded under a new key. mInterstitialAd holds the loaded ad and is
 * set back to null once it is finished with.
 */
package com.velraren.anonymouschat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.Objects;

public class AdsServingActivity extends AppCompatActivity {
     MaterialTextView materialTextView;
     ProgressBar adLoadingBar;
     MaterialCardView showAdBtn;
     InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_serving);

        // requireNonNull makes a theme without an action bar fail here at once; the blank title,
        // zero elevation and transparent background keep the bar in place but invisible.
        Objects.requireNonNull(getSupportActionBar()).setTitle(" ");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        materialTextView = findViewById(R.id.adLoadingText);
        adLoadingBar = findViewById(R.id.adLodingBar);
        showAdBtn = findViewById(R.id.textContinue);


        showAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdsServingActivity.this, OnetoOne.class);
                // The extra arrives as "passeddataUser" and is forwarded as "passeddata"; if the
                // incoming intent lacks it, null is forwarded.
                intent.putExtra("passeddata",getIntent().getStringExtra("passeddataUser"));
                startActivity(intent);
                // Finishing keeps this ad screen out of the back stack, so leaving the chat does
                // not come back here.
                finish();
            }
        });

        loadAds();
    }   // OnCreate end

    public void loadAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; the result arrives later through one of the two callbacks
        // below, while the progress bar stays as the layout set it.
        InterstitialAd.load(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                // The content callback is attached before showAds runs, so a dismissal or a
                // failure to show is caught from the first display.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when ad fails to show.
                        mInterstitialAd = null;
                        // Failed show, dismissal and failed load all end with the same three
                        // visibility changes, so on each of these paths the user gets the continue
                        // card whether or not an ad was seen.
                        showAdBtn.setVisibility(View.VISIBLE);
                        adLoadingBar.setVisibility(View.GONE);
                        materialTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Toast.makeText(AdsServingActivity.this, "Close ad to continue", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        mInterstitialAd = null;
                        showAdBtn.setVisibility(View.VISIBLE);
                        adLoadingBar.setVisibility(View.GONE);
                        materialTextView.setVisibility(View.GONE);
                    }
                });

                showAds();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                showAdBtn.setVisibility(View.VISIBLE);
                adLoadingBar.setVisibility(View.GONE);
                materialTextView.setVisibility(View.GONE);
            }
        });
    }

    public void showAds(){
        // The field is null after a failed load or once the ad has finished, and calling this then
        // does nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(AdsServingActivity.this);
        }
    }
}
