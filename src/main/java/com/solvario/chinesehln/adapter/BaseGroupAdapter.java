/*
 * Backs a list view with a GroupEntity: the count, the item lookup and the id all come straight
 * from the list. setGroup keeps the caller's list itself, without copying, so later changes to
 * that list show up here. Neither setGroup nor addItem calls notifyDataSetChanged, so the caller
 * must do it.
 */
package com.solvario.chinesehln.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.news.entities.GroupEntity;
import com.news.entities.IEntity;

/**
 * An adapter over a group of entities. An item's id is its position, which the list helpers hand
 * to the detail screen with getAllItems().
 */
public abstract class BaseGroupAdapter<T extends IEntity> extends BaseAdapter {

	protected GroupEntity<T> group = new GroupEntity<T>();

	public BaseGroupAdapter(Context context) {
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

	public void setGroup(GroupEntity<T> g) {
		group = g;
	}

	public void addItem(T item) {
		group.add(item);
	}

	public GroupEntity<T> getAllItems() {
		return group;
	}
}
