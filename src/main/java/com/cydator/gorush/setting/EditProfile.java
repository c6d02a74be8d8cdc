/*
 * An activity that, on creation, only inflates the edit-profile layout and attaches no listeners
 * or data.
 */
package com.cydator.gorush.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydator.gorush.R;

public class EditProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
    }
}
