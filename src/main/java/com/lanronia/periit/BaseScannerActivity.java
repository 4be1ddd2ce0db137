package com.lanronia.periit;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the scanner screens.
 */
public class BaseScannerActivity extends AppCompatActivity {
}
