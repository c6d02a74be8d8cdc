package com.cydator.gorush.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydator.gorush.R;

/**
 * The privacy policy: activity_privacy shows policy_text under a toolbar titled policy.
 */
public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
