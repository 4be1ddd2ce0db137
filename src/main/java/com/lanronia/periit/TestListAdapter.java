package com.lanronia.periit;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class TestListAdapter extends ArrayAdapter<Test> {

    public TestListAdapter(Context context, int resource, ArrayList<Test> items) {
        super(context, resource, items);
    }
}
