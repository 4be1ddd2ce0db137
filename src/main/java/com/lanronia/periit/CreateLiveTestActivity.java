/*
 * Sets activity_create_live_test as its content view and adds no behavior beyond that.
 */
package com.lanronia.periit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CreateLiveTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live_test);
    }
}
