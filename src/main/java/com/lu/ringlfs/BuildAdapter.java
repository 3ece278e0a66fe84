/*
 * Turns each title into a one-key map and builds a SimpleAdapter that binds that key to the
 * platform's one-line row. Each title then appears in that row's text1 view, in the order it was
 * put.
 */
package com.lu.ringlfs;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the list's titles, one row each in the order they are put, and builds its adapter.
 */
public class BuildAdapter {
	/**
	 * This key must be both the key putTitle stores and the adapter's from column, or rows show
	 * blank.
	 */
	private static final String TITLE = "title";

	private Context context;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public BuildAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Duplicate or null titles are kept as rows of their own. Nothing is checked.
	 */
	public void putTitle(String title) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(TITLE, title);
		rows.add(row);
	}

	/**
	 * Each call makes a new adapter over the same rows list.
	 */
	public SimpleAdapter buildSimpleAdapter() {
		return new SimpleAdapter(context, rows,
				android.R.layout.simple_list_item_1, new String[] { TITLE },
				new int[] { android.R.id.text1 });
	}
}
