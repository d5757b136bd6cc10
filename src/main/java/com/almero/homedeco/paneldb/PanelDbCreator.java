/*
 * Lists five preset groups and, on a tap, builds that group through the matching PanelDbPreset
 * subclass, whose constructor does the building, then opens its preview. createPresetDb builds a
 * group by number without any screen.
 */
package com.almero.homedeco.paneldb;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class PanelDbCreator extends ListActivity {
	
	private static final String[] LIST_TITLE = {
		"Preset 01",
		"Preset 02",
		"Preset 03",
		"Preset 04",
		"Preset 05",
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LIST_TITLE));
		
		getListView().setTextFilterEnabled(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doItemClick(position);
			}
		});
	}
	
	/**
	 * Position 0 becomes group id 1001, and the switch subtracts the same offset to get 0 back.
	 * The preset receives 1001, which is at least 20, so its constructor removes that group's rows
	 * before rewriting them.
	 */
	private void doItemClick(int position) {
		// group index: preset db export start + 1 + list position
		position += PanelDbConst.DB_EXPORT;
		position += 1;
		
		PanelDbPreset mDbCreator = null;
		
		switch(position - PanelDbConst.DB_EXPORT - 1) {
		case 0:
			mDbCreator = new PanelDbPreset_01(this, position);
			break;
		case 1:
			mDbCreator = new PanelDbPreset_02(this, position);
			break;
		case 2:
			mDbCreator = new PanelDbPreset_03(this, position);
			break;
		case 3:
			mDbCreator = new PanelDbPreset_04(this, position);
			break;
		case 4:
			mDbCreator = new PanelDbPreset_05(this, position);
			break;
		}
		
		if(mDbCreator != null)
			mDbCreator.startPreview(this);
	}
	
	// public interface
	public static void createPresetDb(Context context, int groupIndex) {
		// groupIndex between 1 and 5.
		switch(groupIndex) {
		// Values outside 1 to 5 match no case and nothing is built. These ids are below 20, so the
		// PanelDbPreset constructor skips its removal step.
		case 1:
			new PanelDbPreset_01(context, groupIndex);
			break;
		case 2:
			new PanelDbPreset_02(context, groupIndex);
			break;
		case 3:
			new PanelDbPreset_03(context, groupIndex);
			break;
		case 4:
			new PanelDbPreset_04(context, groupIndex);
			break;
		case 5:
			new PanelDbPreset_05(context, groupIndex);
			break;
		}
	}
}
