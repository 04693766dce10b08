/*
 * Lists the stored map themes, each row painted in its own colours, and lets the user pick, edit,
 * delete or add one. A tap stores the theme's id as the current theme and closes the screen. A
 * long press offers edit or delete, and the add button opens an empty editor. The editor runs as
 * ThemeEditorActivity for a result, and the list is re-read on its return, because this adapter's
 * notifyDataSetChanged reloads the table before redrawing.
 */
package com.beldelio.holomap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelio.holomap.content.DbHelper;
import com.beldelio.holomap.fragment.ThemeEditorFragment;
import com.beldelio.maptilerenderlib.renderer.MapStyle;

import java.util.ArrayList;

public class ThemeActivity extends Activity {

	/**
	 * Marks the editor's return in onActivityResult; the result code is not checked, so a save and
	 * a cancel both reload the list.
	 */
	private static final int REQUEST_EDITOR = 1;

	private ThemeAdapter mAdapter;
	private PreferencesHandler mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		mPref = ((HolomapApplication) getApplication()).getPreferencesHandler();

		ListView list = (ListView) findViewById(R.id.themelist);
		mAdapter = new ThemeAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// getView later highlights the row whose id matches the stored one.
				mPref.setTHEMEID(mAdapter.getItem(pos).id);
				finish();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				final MapStyle style = mAdapter.getItem(pos);
				String[] options = { getString(R.string.edit), getString(R.string.delete) };
				new AlertDialog.Builder(ThemeActivity.this).setTitle(style.name)
						.setItems(options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is edit, matching the order of the options array; any
								// other index deletes.
								if (which == 0) {
									openEditor(style);
								} else {
									// After the row is deleted, the notify call re-reads the whole
									// table, which drops the theme from the list.
									DbHelper.deleteMapStyle(ThemeActivity.this, style.id);
									mAdapter.notifyDataSetChanged();
								}
							}
						}).show();
				return true;
			}
		});
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor(null);
			}
		});
	}

	/** Opens the editor on a theme, or on a new one when style is null. */
	private void openEditor(MapStyle style) {
		Intent it = new Intent(this, ThemeEditorActivity.class);
		// A new theme carries only the type, passed as the TYPE enum's ordinal; an edit also
		// passes the name, id and every colour, so the editor starts from the stored values.
		if (style == null) {
			it.putExtra(ThemeEditorFragment.EXTRA_TYPE, ThemeEditorFragment.TYPE.NEW.ordinal());
		} else {
			it.putExtra(ThemeEditorFragment.EXTRA_TYPE, ThemeEditorFragment.TYPE.EDIT.ordinal());
			it.putExtra(ThemeEditorFragment.EXTRA_NAME, style.name);
			it.putExtra(ThemeEditorFragment.EXTRA_ID, style.id);
			it.putExtra(ThemeEditorFragment.EXTRA_AREA_COLOR, style.areaColor);
			it.putExtra(ThemeEditorFragment.EXTRA_BACKGROUND_COLOR, style.background);
			it.putExtra(ThemeEditorFragment.EXTRA_MAIN_COLOR, style.mainColor);
			it.putExtra(ThemeEditorFragment.EXTRA_ROUTE_COLOR, style.routeColor);
			it.putExtra(ThemeEditorFragment.EXTRA_STREET_COLOR, style.streetColor);
			it.putExtra(ThemeEditorFragment.EXTRA_TEXT_COLOR, style.textColor);
		}
		startActivityForResult(it, REQUEST_EDITOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDITOR) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		DbHelper.closeDb();
		super.onPause();
	}

	private class ThemeAdapter extends BaseAdapter {
		ArrayList<MapStyle> list = new ArrayList<MapStyle>();

		public ThemeAdapter() {
			refreshData();
		}

		/**
		 * Builds a new list on each call. Each row's JSON is parsed into a MapStyle with the row's
		 * name and id. A row that fails to parse is logged and skipped, so the list can be shorter
		 * than the table.
		 */
		private void refreshData() {
			list = new ArrayList<MapStyle>();
			String[] columns = { DbHelper.MapStyle._ID, DbHelper.MapStyle._JSON, DbHelper.MapStyle._NAME };
			// The empty selection, group, having and order strings add no clauses, so every row
			// comes back in the database's own order.
			Cursor c = DbHelper.getDb(ThemeActivity.this).query(DbHelper.MapStyle.TABLE_NAME, columns, "", new String[] {}, "", "", "");
			while (c.moveToNext()) {
				try {
					list.add(Util.jsonToMapStyle(c.getString(c.getColumnIndex(DbHelper.MapStyle._JSON)),
							c.getString(c.getColumnIndex(DbHelper.MapStyle._NAME)), c.getLong(c.getColumnIndex(DbHelper.MapStyle._ID))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			c.close();
		}

		@Override
		public void notifyDataSetChanged() {
			refreshData();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MapStyle getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return list.get(pos).id;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A recycled row is reused and every field below is set again, so no colour from an
			// earlier theme stays.
			if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.item_theme, null);
			MapStyle style = list.get(pos);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(style.name);
			name.setTextColor(style.textColor);
			convertView.findViewById(R.id.background).setBackgroundColor(
					style.id == mPref.getTHEMEID() ? getResources().getColor(R.color.selected_theme) : style.background);
			convertView.findViewById(R.id.mainColor).setBackgroundColor(style.mainColor);
			convertView.findViewById(R.id.areaColor).setBackgroundColor(style.areaColor);
			convertView.findViewById(R.id.streetColor).setBackgroundColor(style.streetColor);
			convertView.findViewById(R.id.routeColor).setBackgroundColor(style.routeColor);
			return convertView;
		}
	}
}
