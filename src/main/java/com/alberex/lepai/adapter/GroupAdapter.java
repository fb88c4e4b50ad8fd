package com.alberex.lepai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The rows of a list screen: the group last set, one row an item. */
public abstract class GroupAdapter<T> extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected List<T> group = new ArrayList<T>();

    public GroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGroup(List<T> group) {
        this.group = group;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return group.size();
    }

    @Override
    public T getItem(int position) {
        return group.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
