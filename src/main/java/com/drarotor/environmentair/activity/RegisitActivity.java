/*
 * Inflates activity_regisit and closes this screen when either the send view or the tv_go view is
 * tapped; both share one listener.
 */
package com.drarotor.environmentair.activity;

import android.os.Bundle;
import android.view.View;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.base.MyBaseActivity;

public class RegisitActivity extends MyBaseActivity {

    /**
     * Shared by both views; all it does is call finish(), so a tap only ends this activity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regisit);
        findViewById(R.id.send).setOnClickListener(clickListener);
        findViewById(R.id.tv_go).setOnClickListener(clickListener);
    }
}
