package com.cydator.gorush.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydator.gorush.R;

/**
 * The privacy policy: activity_privacy shows its policy title and policy_text.
 */
public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
