/*
 * Shows a list of students, one row per entry, with two text fields per row filled from
 * TaskActivity.StudentNameList and TaskActivity.StudentApplNoList. When the activity is created,
 * the fragment wraps those two lists in a private adapter, and the list view then asks that
 * adapter for a row count and for each row's view.
 */
package com.lanronia.periit.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronia.periit.R;
import com.lanronia.periit.TaskActivity;

import java.util.List;

public class Page1Fragment extends ListFragment {
    String[] proMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter keeps references to TaskActivity's lists rather than copies, so each row
        // shows what those lists hold at the moment it is drawn.
        setListAdapter(new MyListAdapter(getActivity(), TaskActivity.StudentNameList, TaskActivity.StudentApplNoList));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the name list directly because the adapter maps row i to list entry
        // i.
        String studentName = TaskActivity.StudentNameList.get(position);
    }
    private class MyListAdapter extends BaseAdapter {
        List<String> namestu;
        List<String> roll;
        public MyListAdapter(Activity activity, List<String> namestu, List<String> roll) {
            this.namestu = namestu;
            this.roll = roll;
        }

        @Override
        public int getCount() {
            // The row count comes from the name list only, so the number list must hold at least
            // as many entries; with 5 names and 4 numbers, getView throws
            // IndexOutOfBoundsException at position 4.
            return namestu.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, rather than a list entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            // Each call inflates a new row from custom_fragment without reusing oldView, and
            // passes false so the list view, not the inflater, attaches the row to parent.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View MyView = inflater.inflate(R.layout.custom_fragment, parent, false);
            TextView student_roll = (TextView)MyView.findViewById(R.id.stud_id);
            TextView student_name = (TextView)MyView.findViewById(R.id.stud_name);
            student_roll.setText(roll.get(position));
            student_name.setText(namestu.get(position));
            return MyView;
        }
    }
}
