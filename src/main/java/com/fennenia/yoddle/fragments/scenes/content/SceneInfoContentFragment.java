/*
 * Shows a place's description, hours, phone and website as a list of editable rows and opens map
 * directions in a browser. Each time the scene is set, or on start through refreshUI, four
 * SceneItem rows are rebuilt from the YoPlace fields and bound through SceneItemArrayAdapter,
 * which calls back onEditClicked. That callback remembers the row in itemToEdit and opens an edit
 * dialog. On save, onYoddleEditDialogClick writes the value into the row, redraws it, and sends a
 * one-field JSON update through updatePlaceClient, whose result is merged back into the shown
 * scene.
 */
package com.fennenia.yoddle.fragments.scenes.content;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomImageButton;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.array_adapters.SceneItemArrayAdapter;
import com.fennenia.yoddle.clients.UpdatePlaceClient;
import com.fennenia.yoddle.dialogs.YoddleEditDialog;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.listeners.YoddleEditDialogListener;
import com.fennenia.yoddle.managers.MyLocationManager;
import com.fennenia.yoddle.managers.PlaceManager;
import com.fennenia.yoddle.models.Scene;
import com.fennenia.yoddle.models.SceneItem;
import com.fennenia.yoddle.models.YoPlace;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoContentFragment extends BaseContentFragment implements SceneItemArrayAdapter.SceneItemCellEditListener, YoddleEditDialogListener {
	private ListView listView;
	private CustomImageButton directionsBtn;
	private boolean isEditable;
	/**
	 * Row whose edit dialog is open; set by onEditClicked and cleared after the dialog answers,
	 * except when a save is abandoned for lack of a connection.
	 */
	private SceneItem itemToEdit;
	
	private ArrayList<SceneItem> tableData;
	private SceneItemArrayAdapter adapter;
	
	/**
	 * Merges the server's place into the shown scene: with nothing shown yet the result becomes
	 * the scene, otherwise both the place fields and the scene fields are updated in place;
	 * failures are only logged.
	 */
	private final UpdatePlaceClient updatePlaceClient = new UpdatePlaceClient(new BaseClient.ClientListener<YoPlace>() {
		@Override
		public void didExecuteWithResult(YoPlace result) {
			if (sceneToDisplay == null) {
				sceneToDisplay = result;
			}
			else {
				((YoPlace)sceneToDisplay).updateWithPlace(result);
				sceneToDisplay.updateWithScene(result);
			}
		}
		
		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scene_info_content, container, false);

		listView = view.findViewById(R.id.place_info_list);
		
		directionsBtn = view.findViewById(R.id.scene_info_content_getDirectionBtn);
		directionsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Location myLocation = MyLocationManager.getInstance().getMyLocation();
				// All three must be present or the tap does nothing; for example, standing at
				// 40.1,-75.2 with a scene at 40.3,-75.0, the URL ends with
				// saddr=40.1,-75.2&daddr=40.3,-75.0.
				if (myLocation != null && sceneToDisplay != null && activeActivity != null) {		
					String uri = "https://maps.google." +
							"com/maps?saddr=" + myLocation.getLatitude() + "," + myLocation.getLongitude();
					uri += "&daddr=" + sceneToDisplay.latitude + "," + sceneToDisplay.longitude;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					activeActivity.startActivity(browserIntent);
				}
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	
		refreshUI();
	}
	
	@Override
	public void setSceneToDisplay(Scene newScene) {
		super.setSceneToDisplay(newScene);
		
		//Populate list
		tableData = new ArrayList<SceneItem>();
		
		// Rows are built only for places and only once the view exists; otherwise tableData stays
		// empty and the list keeps its previous adapter. Every call that does build rows creates a
		// new adapter with this fragment as its edit listener.
		if (sceneToDisplay.isPlace() && listView != null) {
			YoPlace place = (YoPlace)sceneToDisplay;
			// One editability flag from PlaceManager applies to all four rows.
			isEditable = PlaceManager.getInstance().canUserEditPlace(place);

			String description, hours, phone, website;
			description = place.description;
			hours = place.hours;
			phone = place.phone_number;
			website = place.website;
			
			//Fill in table data
			tableData.add(new SceneItem("Place Description", description, SceneItem.SceneItemType.PLACE_DESCRIPTION, isEditable));
			tableData.add(new SceneItem("Hours", hours, SceneItem.SceneItemType.HOURS, isEditable));
			tableData.add(new SceneItem("Phone #", phone, SceneItem.SceneItemType.PHONE, isEditable));
			tableData.add(new SceneItem("Website", website, SceneItem.SceneItemType.WEBSITE, isEditable));
	
			adapter = new SceneItemArrayAdapter(activeActivity, R.layout.cell_scene_item, tableData);
			adapter.listener = this;
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void refreshUI() {
		super.refreshUI();
		// Re-applies the current scene so the rows are rebuilt from its latest fields, for
		// instance after the update callback has merged in new values.
		setSceneToDisplay(sceneToDisplay);
	}

	@Override
	public void onEditClicked(SceneItem item) {
		// Kept for onYoddleEditDialogClick, which receives only the new text; this fragment is
		// passed as the dialog's listener.
		itemToEdit = item;
		YoddleEditDialog dialog = new YoddleEditDialog(activeActivity,
				item.name, item.content, "Cancel", "Save", this);
		dialog.show();
	}

	@Override
	public void onYoddleEditDialogClick(YoddleEditDialog dialog, View v,
			boolean isPositiveBtn, String newValue) {
		if (isPositiveBtn) {
			if (itemToEdit != null) {
				// Checked before the local change, so an offline save leaves the row untouched;
				// the early return skips the reset at the end, leaving itemToEdit set.
				if (!InternetConnectedAgent.isConnectedToInternetWithNotification(activeActivity)) {
					return;
				}

				//Update local data
				itemToEdit.content = newValue;
				// The row is updated and redrawn at once, before the server answers.
				adapter.notifyDataSetChanged();
				
				if (sceneToDisplay instanceof YoPlace) {
					//Updated Database
					JSONObject updateDict = new JSONObject();
					try {
						String updateKey = "";

						// Maps the row type to its server field; for example, saving 12345 on the
						// Phone row of place 42 sends place_id "42" and phone_number "12345", with
						// the id written as a string.
						switch (itemToEdit.sceneItemType) {
						case HOURS:
							updateKey = "hours";
							break;
						case PHONE:
							updateKey = "phone_number";
							break;
						case PLACE_DESCRIPTION:
							updateKey = "description";
							break;
						case WEBSITE:
							updateKey = "website";
							break;
						}

						updateDict.put("place_id", Integer.toString(((YoPlace)sceneToDisplay).place_id));
						updateDict.put(updateKey, itemToEdit.content);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					updatePlaceClient.updatePlace(updateDict);
				}
			}
		}
		
		// Cleared after Cancel and after a completed save, so a later dialog never reuses the old
		// row.
		itemToEdit = null;
	}
}
