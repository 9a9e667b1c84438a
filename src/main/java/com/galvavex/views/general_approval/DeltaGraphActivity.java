package com.galvavex.views.general_approval;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvavex.R;

/**
 * TODO(area issue): being written.
 */
public class DeltaGraphActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delta_graph);
    }
}
