package com.lanronia.periit;

import android.support.v7.app.AppCompatActivity;

public class ActiveStudentActivity extends AppCompatActivity {
}
