package com.lanronia.periit;

import android.support.v7.app.AppCompatActivity;

public class AssignmentTestDetailActivity extends AppCompatActivity {
}
