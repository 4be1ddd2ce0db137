/*
 * Shows a fixed list of twenty staff rows, each with a name and a four-digit number, in the same
 * two-field row layout the student list uses. The two public static lists hold the data, so every
 * instance of the fragment and any other class share them. onActivityCreated empties and refills
 * them, then wraps them in a private adapter that reports the name list's size as the row count
 * and draws row i from entry i of each list. A row click reads the name at the clicked position
 * from the same static list.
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

import java.util.ArrayList;
import java.util.List;

public class Page2Fragment extends ListFragment {
    /**
     * StaffNameList index i pairs with StaffAppList index i. Both start empty and stay empty until
     * onActivityCreated runs, so any reader before then sees zero entries.
     */
    public static List<String> StaffNameList = new ArrayList<String>();
    public static List<String> StaffAppList = new ArrayList<String>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the lists are static, so drop entries left from an earlier creation
        StaffNameList.clear();
        StaffAppList.clear();
        // Names and numbers are added in matching order, twenty each, so position 0 pairs
        // StaffMember01 with 8910 and position 19 pairs StaffMember20 with 8929; adding a name
        // without its number would make getView for the last row read past the end of
        // StaffAppList.
        StaffNameList.add("StaffMember01");
        StaffNameList.add("StaffMember02");
        StaffNameList.add("StaffMember03");
        StaffNameList.add("StaffMember04");
        StaffNameList.add("StaffMember05");
        StaffNameList.add("StaffMember06");
        StaffNameList.add("StaffMember07");
        StaffNameList.add("StaffMember08");
        StaffNameList.add("StaffMember09");
        StaffNameList.add("StaffMember10");
        StaffNameList.add("StaffMember11");
        StaffNameList.add("StaffMember12");
        StaffNameList.add("StaffMember13");
        StaffNameList.add("StaffMember14");
        StaffNameList.add("StaffMember15");
        StaffNameList.add("StaffMember16");
        StaffNameList.add("StaffMember17");
        StaffNameList.add("StaffMember18");
        StaffNameList.add("StaffMember19");
        StaffNameList.add("StaffMember20");
        StaffAppList.add("8910");
        StaffAppList.add("8911");
        StaffAppList.add("8912");
        StaffAppList.add("8913");
        StaffAppList.add("8914");
        StaffAppList.add("8915");
        StaffAppList.add("8916");
        StaffAppList.add("8917");
        StaffAppList.add("8918");
        StaffAppList.add("8919");
        StaffAppList.add("8920");
        StaffAppList.add("8921");
        StaffAppList.add("8922");
        StaffAppList.add("8923");
        StaffAppList.add("8924");
        StaffAppList.add("8925");
        StaffAppList.add("8926");
        StaffAppList.add("8927");
        StaffAppList.add("8928");
        StaffAppList.add("8929");
        // The adapter holds the static lists themselves, so a later clear and refill by a new
        // instance changes what this adapter's rows show.
        setListAdapter(new MyListAdaptertwo(getActivity(), StaffNameList,StaffAppList));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Reading from the static list by position works because row positions map one-to-one to
        // list indices.
        String staffName = StaffNameList.get(position);
    }

    private class MyListAdaptertwo extends BaseAdapter {
        List<String> namestu;
        List<String> roll;
        /**
         * The Activity argument is not stored; rows take their inflater from the fragment's
         * getActivity at draw time, so rows can only be built while the fragment is attached.
         */
        public MyListAdaptertwo(Activity activity, List<String> namestu, List<String> roll) {
            this.namestu = namestu;
            this.roll = roll;
        }

        @Override
        public int getCount() {
            return namestu.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the staff name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated for every call, ignoring oldView; stud_id receives the
            // number and stud_name receives the name.
            View MyView = inflater.inflate(R.layout.custom_fragment, parent, false);
            TextView student_roll = (TextView)MyView.findViewById(R.id.stud_id);
            TextView student_name = (TextView)MyView.findViewById(R.id.stud_name);
            student_roll.setText(roll.get(position));
            student_name.setText(namestu.get(position));
            return MyView;
        }
    }
}
