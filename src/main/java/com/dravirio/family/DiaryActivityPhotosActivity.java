/*
 * Shows the diary activity photos layout under a toolbar whose up arrow acts as the back button.
 */
package com.dravirio.family;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DiaryActivityPhotosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diary_activity_photos);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_top);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same path as back, closing this screen by default.
        onBackPressed();
        return true;
    }
}
