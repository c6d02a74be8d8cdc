/*
 * Shows the fair play layout under a toolbar whose up arrow closes the screen; BlockUser opens it
 * from its fair play link.
 */
package com.cydator.gorush.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydator.gorush.databinding.ActivityFairPlayBinding;

/**
 * The fair play rules, as written in activity_fair_play.
 */
public class FairPlay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFairPlayBinding binding = ActivityFairPlayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setSupportActionBar comes first, so the up arrow goes on this layout's toolbar.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up finishes this screen, returning to the one that opened it, such as BlockUser.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
