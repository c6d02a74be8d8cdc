/*
 * Opens with the toolbar titled ban_title, an up arrow that closes the screen, and a fair play
 * link that opens FairPlay on top.
 */
package com.cydator.gorush.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cydator.gorush.R;
import com.cydator.gorush.databinding.ActivityBlockUserBinding;
import com.cydator.gorush.setting.FairPlay;

/**
 * Shown to a blocked account: the ban texts of its layout and a link to the fair play rules.
 */
public class BlockUser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBlockUserBinding binding = ActivityBlockUserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // getSupportActionBar is used only after setSupportActionBar, so the title and up arrow go
        // on this layout's toolbar.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.ban_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.fairPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BlockUser.this, FairPlay.class));
            }
        });
    }

    /**
     * Up only finishes this screen, returning to whatever activity lies below it in the task.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
