package com.zenrezo.trackr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the Places service's answer to an added place, given as the "answer" extra.
 */
public class MMOActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView answer = new TextView(this);
        answer.setText(getIntent().getStringExtra("answer"));
        setContentView(answer);
    }
}
