/*
 * Shows one scene's chat as a list that refreshes itself, and lets the user post messages with an
 * optional image and @-tags for other users. A self-rescheduling runnable calls refreshUI every
 * seven seconds. Each fetched batch goes through parseNewChats, which merges it into tableData in
 * place and notifies the adapter. sendPost adds a row flagged as waiting at once, and
 * isSendingChatMsg pauses polling until the send callback clears it. Pulling the list down asks
 * for chats older than the first row, and isDoingScrollRefresh tells the merge to keep every
 * current row.
 */
package com.fennenia.yoddle.fragments.scenes.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.PullDownListView;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.FullScreenPhotoActivity;
import com.fennenia.yoddle.activities.MenuActivity;
import com.fennenia.yoddle.activities.scenes.SceneActivity;
import com.fennenia.yoddle.array_adapters.ChatCellArrayAdapter;
import com.fennenia.yoddle.array_adapters.UserTagArrayAdapter;
import com.fennenia.yoddle.clients.DeletionClient;
import com.fennenia.yoddle.clients.GetChatsClient;
import com.fennenia.yoddle.clients.ImageUploadClient;
import com.fennenia.yoddle.clients.SendChatClient;
import com.fennenia.yoddle.clients.UsersForSceneClient;
import com.fennenia.yoddle.dialogs.LoginDialog;
import com.fennenia.yoddle.dialogs.YoddleDialog;
import com.fennenia.yoddle.fragments.BaseContentFragment;
import com.fennenia.yoddle.fragments.NotificationBadgeFragment;
import com.fennenia.yoddle.listeners.YoddleDialogListener;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.PhotoData;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.models.YoddleChatEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;

import garvonex.pulltorefreshlistview.widget.RefreshableListView;
import garvonex.pulltorefreshlistview.widget.extend.PullToRefreshListView;

public class SceneChatContentFragment extends BaseContentFragment implements PullDownListView.ListViewTouchEventListener, ChatCellArrayAdapter.ChatAdapterListener {
	/**
	 * Request code for both the gallery pick and the camera capture in addPic; both are started on
	 * the host activity, so the result is delivered there with this code.
	 */
	public static final int RESULT_LOAD_IMAGE_CHAT = 1002;

	/**
	 * At 7000 the poll runs about every seven seconds while the refresh is started.
	 */
	private static final long CHAT_REFRESH_RATE = 7000;	// the time between updates in miliseonds

	//Views
	private ImageView noChatsImageView;
	private PullToRefreshListView listView;
	private ImageView previewImageView;
	public MultiAutoCompleteTextView chatTextView;
	private Button sendPostBtn;
	private CustomImageButton addPicBtn;
	private ChatCellArrayAdapter adapter;
	private ImageView inviteFriendsImageView;

	/**
	 * Set by selectedImageFromGallery and copied onto the outgoing event as localImage; cleared
	 * once a send passes the check.
	 */
	public Bitmap attachedImage;

	/**
	 * Path returned by the image upload; sendPost attaches the image only when this is non-null.
	 */
	public String attachedImagePath;

	/**
	 * Created once in onCreateView and handed to the adapter; later code only changes it in place
	 * (add, remove, clear, addAll) and then calls notifyDataSetChanged.
	 */
	private ArrayList<YoddleChatEvent> tableData;
	/**
	 * Candidates for @-tag completion, seeded with the current user, then extended with friends
	 * and scene subscribers; contains keeps each entry once under User's equals.
	 */
	private ArrayList<User> friends;
	private UserTagArrayAdapter friendsAdapter;

	/**
	 * Static URI of the empty MediaStore image row that addPic creates for the camera to write
	 * into; being static, it is shared by all instances.
	 */
	static public Uri newChatImageUri;

	private boolean isEditingChatMsg = false;
	/**
	 * True from a sendPost that passes the check until sendChatClient reports success or failure;
	 * while it is true, refreshUI sends no fetch.
	 */
	private boolean isSendingChatMsg = false;
	/**
	 * True while a pull-down fetch of older chats is pending; it makes the timer skip its poll and
	 * makes parseNewChats keep all current rows; only the getChatsClient success path resets it.
	 */
	private boolean isDoingScrollRefresh = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * poll runs there.
	 */
	private final Handler refreshHandler = new Handler();
	private final Runnable refreshChatRunnable = new Runnable() {
		public void run() {
			// The runnable reposts itself whether or not it polled, so polling picks up again on
			// the first tick after the flag clears.
			if (!isDoingScrollRefresh) {
				refreshUI();
			}
			// reschedule this Runnable until further notice
			refreshHandler.postDelayed(refreshChatRunnable, CHAT_REFRESH_RATE);
		}
	};

	/**
	 * Registered for CHAT_BOX_CLOSED in onCreate and unregistered in onDestroy; its handler has no
	 * body.
	 */
	private final BroadcastReceiver closeChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Started from onCreateView; each subscriber not already in friends is appended, then the tag
	 * adapter is refreshed so the new names can be completed.
	 */
	private final UsersForSceneClient usersForSceneClient = new UsersForSceneClient(new BaseClient.ClientListener<ArrayList<User>>() {
		@Override
		public void didExecuteWithResult(ArrayList<User> result) {
			for (User user : result) {
				if (!friends.contains(user)) {
					friends.add(user);
				}
			}
			refreshAutoCompleteTag();
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
	});

	private final SendChatClient sendChatClient = new SendChatClient(new BaseClient.ClientListener() {
		@Override
		public void didExecuteWithResult(Object result) {
			// The flag must be cleared before refreshUI, because refreshUI's guard skips the fetch
			// while it is true.
			isSendingChatMsg = false;
			refreshParentActivity();
			refreshUI();
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
			// The unsent rows leave the list, and polling resumes.
			isSendingChatMsg = false;
			// Walking backwards keeps the unvisited indexes valid while removing; with three rows,
			// removing index 2 and then index 1 never shifts a row that is still to be checked.
			for (int i = tableData.size() - 1; i >= 0; i--) {
				if (tableData.get(i).isWaitingForSendSuccess) tableData.remove(i);
			}
			adapter.notifyDataSetChanged();
			refreshUI();
		}
	});

	private final GetChatsClient getChatsClient = new GetChatsClient(new BaseClient.ClientListener<ArrayList<YoddleChatEvent>>() {
		@Override
		public void didExecuteWithResult(ArrayList<YoddleChatEvent> result) {
			// Every successful fetch, polled or pulled, resets the scene's chat badge.
			NotificationManager.getInstance().didResetBadgeForScene(sceneToDisplay, NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE_CHATS);
			//take the old count before the parse merges chat data locally....
			int oldChatCount = tableData.size();
			parseNewChats(result);
			// The flag is cleared only after parseNewChats, because the merge reads it to decide
			// whether older rows are kept.
			isDoingScrollRefresh = false;
			int newChatCount = tableData.size();
			refreshList();
			Log.i("old count", oldChatCount + ":new count " + newChatCount + " loaded chat count:" + result.size());
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
	});

	private final BroadcastReceiver fullScreenImageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String image_path = (String) intent.getExtras().get("FULL_SCREEN_IMAGE_URL");
			// getInt gives 0 when the extra is absent.
			int image_id = intent.getExtras().getInt("FULL_SCREEN_IMAGE_ID");
			// Make sure the image url is not empty
			if (image_path != null && image_path.length() > 3) {
				ArrayList<PhotoData> photos = new ArrayList<PhotoData>();
				PhotoData pd = new PhotoData();
				pd.image_id = image_id;
				pd.image_path = image_path;
				photos.add(pd);
				Intent fullScreenIntent = new Intent(activeActivity, FullScreenPhotoActivity.class);
				fullScreenIntent.putExtra("PHOTO_GALLERY_ARRAY", photos);
				fullScreenIntent.putExtra("PHOTO_GALLERY_CURRENT_INDEX", 0);
				startActivity(fullScreenIntent);
			}
		}
	};

	/**
	 * Client for deleting chats
	 */
	protected final DeletionClient deletionClient = new DeletionClient(new BaseClient.ClientListener() {
		@Override
		public void didExecuteWithResult(Object result) {
			// The work is posted to the main looper so that the list and view updates run on the
			// UI thread, whatever thread delivers this callback.
			Runnable task = new Runnable() {

				@Override
				public void run() {
					Log.d("CHAT","Deleted  Chat clearing list");
					// get rid of deleted from the data
					tableData.clear();
					adapter.notifyDataSetChanged();
					refreshParentActivity();
					refreshUI();
				}
			};
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(task);
		}

		@Override
		public void didFail(String errorMessage) {
			Log.w(TAG, errorMessage);
		}
	});

	/**
	 * Has no body; the list has already been updated when parseNewChats calls
	 * notifyDataSetChanged.
	 */
	private void refreshList() {
	}

	/**
	 * Returns true at the first event still flagged as waiting for send success; a null or empty
	 * list gives false.
	 */
	boolean PendingChatsExist(ArrayList<YoddleChatEvent> chats) {

		if (chats != null) {
			boolean result = false;
			for (int i = 0; i < chats.size(); i++) {
				YoddleChatEvent chat = chats.get(i);
				if (chat.isWaitingForSendSuccess) {
					result = true;
					break;
				}
			}
			return result;
		}

		return false;
	}

	/**
	 * Both receivers are registered on activeActivity here and must be matched by the unregister
	 * calls in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHAT_BOX_CLOSED");
		activeActivity.registerReceiver(closeChatReceiver, intentFilter);

		//Full screen image
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("FULL_SCREEN_IMAGE");
		activeActivity.registerReceiver(fullScreenImageReceiver, intentFilter1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_content, container, false);

		noChatsImageView = view.findViewById(R.id.chat_content_noChatsImageView);

		listView = view.findViewById(R.id.chat_list_view);

		// A fresh list for each view creation; the adapter and the list view share this exact
		// instance.
		tableData = new ArrayList<YoddleChatEvent>();
		adapter = new ChatCellArrayAdapter(activeActivity, R.layout.cell_chat, tableData);
		adapter.chatListener = this;
		listView.setAdapter(adapter);

		listView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

			@Override
			public void updateBackground() {
				// A pull gesture runs onListViewPulledDown; the other two hooks do nothing.
				onListViewPulledDown();
			}

			@Override
			public void updateUI() {
			}

			@Override
			public void onUpdateStart() {
			}
		});

		previewImageView = view.findViewById(R.id.chat_preview_image);

		chatTextView = view.findViewById(R.id.chat_textview);

		sendPostBtn = view.findViewById(R.id.chat_send);

		addPicBtn = view.findViewById(R.id.chat_photo);

		inviteFriendsImageView = (CustomImageButton) view.findViewById(R.id.chat_content_invite_friends);

		sendPostBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPost();
			}
		});

		// Set up the button to open the add image menu
		addPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPic();
			}
		});

		inviteFriendsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a SceneActivity host opens the invite screen; any other MenuActivity
				// ignores the tap.
				MenuActivity activity = (MenuActivity) getActivity();
				if (activity instanceof SceneActivity) {
					SceneActivity sceneActivity = (SceneActivity) activity;
					sceneActivity.showInviteToScene();
				}
			}
		});

		//Friend selector
		refreshAutoCompleteTag();

		// Reads sceneToDisplay.scene_id, so the scene must already be set when the view is
		// created.
		usersForSceneClient.retrieveUsersSubscribedToScene(sceneToDisplay.scene_id);
		chatTextView.setTokenizer(new SpaceTokenizer());
		return view;
	}

	/**
	 * Setup auto complete for tagging friends
	 */
	private void refreshAutoCompleteTag() {

		// The first call seeds the list with the current user before friends are merged in.
		if (friends == null) {
			friends = new ArrayList<>();
			friends.add(UserManager.getInstance().currentUser);
		}
		for (User friend : FriendManager.getInstance().getFriendsList()) {
			if (!friends.contains(friend)) {
				friends.add(friend);
			}
		}

		// The adapter is built only once an activity is attached; later calls just notify it,
		// because it holds this same friends list.
		if (getActivity() != null) {
			if (friendsAdapter == null) {
				friendsAdapter = new UserTagArrayAdapter(getActivity(), R.layout.cell_friend_tag, friends);
				chatTextView.setAdapter(friendsAdapter);
			} else {
				// Notify the adapter about the changes
				friendsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshUI();
		startChatRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		// With no focused view, a new View stands in so there is still a view to take a window
		// token from.
		if (view == null) {
			view = new View(getActivity());
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		activeActivity.unregisterReceiver(fullScreenImageReceiver);
		activeActivity.unregisterReceiver(closeChatReceiver);

		// Removing the pending post is what ends the self-rescheduling poll; without it the
		// handler would keep running it every seven seconds.
		stopChatRefresh();

		if (tableData != null) {
			tableData.clear();
		}
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		// Skipped while a send is pending or when no scene is set.
		if (sceneToDisplay != null && !isSendingChatMsg) {
			Date now = new Date();
			// The bound is in Unix seconds plus ten; for example, 1,700,000,000,000 ms becomes
			// 1,700,000,000 + 10 = 1,700,000,010.
			getChatsClient.requestChatsForScene(sceneToDisplay.scene_id, now.getTime() / 1000 + 10);
		}
	}

	public void startChatRefresh() {
		// Removing first means repeated calls never leave two chains of posts; run() then fetches
		// at once on the calling thread and posts the next tick.
		stopChatRefresh();
		refreshChatRunnable.run();
	}

	public void stopChatRefresh() {
		refreshHandler.removeCallbacks(refreshChatRunnable);
	}

	public void addPic() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activeActivity);
		builder.setMessage("Add an Image!")
				.setCancelable(true)
				.setPositiveButton("Photo Gallery", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();

						// The positive button opens the gallery picker and the negative one the
						// camera; both report back under RESULT_LOAD_IMAGE_CHAT.
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						getActivity().startActivityForResult(i, RESULT_LOAD_IMAGE_CHAT);
					}
				})
				.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();

						ContentValues values = new ContentValues();
						// The inserted empty row's URI is passed as EXTRA_OUTPUT, so the camera
						// writes the full image into it.
						newChatImageUri = activeActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, newChatImageUri);
						getActivity().startActivityForResult(intent, RESULT_LOAD_IMAGE_CHAT);

					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void sendPost() {
		// With no logged-in user, a login prompt appears and nothing is sent.
		if (UserManager.getInstance().currentUser == null) {
			LoginDialog loginDialog = new LoginDialog(getActivity());
			loginDialog.setMessage(LoginDialog.LoginMessageType.DEFAULT_MSG);
			loginDialog.show();
		} else {
			int user_id = UserManager.getInstance().currentUser.user_id;
			// The epoch is in seconds, the same unit parseNewChats sorts by and refreshUI requests
			// with.
			long now = new Date().getTime() / 1000;
			YoddleChatEvent eventToSend = YoddleChatEvent.createEmptyChatEvent(sceneToDisplay.scene_id, user_id, now);
			eventToSend.username = UserManager.getInstance().currentUser.username;
			eventToSend.message = chatTextView.getText().toString();
			// A bitmap with no uploaded path is not attached, so such a post goes out as text
			// only.
			if (attachedImagePath != null) {
				eventToSend.image_path = attachedImagePath;
				eventToSend.localImage = attachedImage;//cache this for later or null
			}
			if (chatEventIsGoodToSend(eventToSend)) {
				// reset the post block
				attachedImagePath = null;
				attachedImage = null;
				chatTextView.setText("");
				previewImageView.setImageBitmap(null);
				previewImageView.setVisibility(View.GONE);
				// Blocks polling in refreshUI until sendChatClient reports back, which clears it
				// again.
				isSendingChatMsg = true;
				isEditingChatMsg = false;
				eventToSend.isChatEditable = false;
				// The flag shows the row at once; parseNewChats clears it when the server copy
				// matches, and a failed send removes the row.
				eventToSend.isWaitingForSendSuccess = true;
				// update the chat list right away for responsiveness
				tableData.add(eventToSend);
				adapter.notifyDataSetChanged();
				scrollListToBottom(500);
				// reset text input toolbar
				activeActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				InputMethodManager imm = (InputMethodManager) activeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatTextView.getWindowToken(), 0);
				// The request goes out last, after the local row, the composer and the keyboard
				// have been updated.
				sendChatClient.sendChatMessage(eventToSend);
			} else {
				String message = "You are trying to send a chat with no message. Please type a message and try again!";
				Toast toast = Toast.makeText(activeActivity, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}
	}

	/**
	 * Waits the given delay, then posts to the main looper to select the last row; nothing happens
	 * while the list is empty.
	 */
	private void scrollListToBottom(int delayMiliSeconds) {
		if (listView != null) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Runnable task = new Runnable() {

						@Override
						public void run() {
							if (listView.getCount() > 0) {
								listView.setSelection(listView.getCount() - 1);
							}
						}
					};
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(task);
				}
			}, delayMiliSeconds);
		}
	}

	private boolean chatEventIsGoodToSend(YoddleChatEvent chatEvent) {
		// Rejects only an exactly empty message with no local image; a message of a single space
		// is still sendable.
		return !((chatEvent.message.equals("")) && (chatEvent.localImage == null));
	}

	public void selectedImageFromGallery(Bitmap newLocalImage) {

		int sizeMe = tableData.size();
		Log.i("size", "sizeMe" + sizeMe);
		// Set the global bitmap of the image
		attachedImage = newLocalImage;
		// Set the preview image
		previewImageView.setImageBitmap(attachedImage);
		previewImageView.setVisibility(View.VISIBLE);

		// Start the image upload service to save the new image to the server
		try {
			ImageUploadClient imageUploadClient = new ImageUploadClient(new BaseClient.ClientListener() {
				@Override
				public void didExecuteWithResult(Object result) {
				}

				@Override
				public void didFail(String errorMessage) {
				}
			});
			// The returned path becomes attachedImagePath, which sendPost puts on the next event;
			// the listener bodies are empty, and on JSONException the earlier path is kept. This
			// reads currentUser.user_id, so a user must be logged in.
			attachedImagePath = imageUploadClient.saveImageToServer(newLocalImage, UserManager.getInstance().currentUser.user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with tableData [A at 10, P at 20 waiting] and a fetch of [A' at 10, P' at 20, B at
	 * 30], where isMostLikely pairs A' with A and P' with P, A is kept with A' user data, P'
	 * replaces P and B is added, giving [A, P', B] after the sort.
	 */
	private void parseNewChats(ArrayList<YoddleChatEvent> tempChats) {

		ArrayList<YoddleChatEvent> allChats = new ArrayList<YoddleChatEvent>();

		for (YoddleChatEvent chatEvent : tempChats) {
			boolean existingChatFound = false;
			for (YoddleChatEvent existingEvent : tableData) {
				// For each fetched chat, only the first current row that isMostLikely matches is
				// used.
				if (existingEvent.isMostLikely(chatEvent)) {
					// Since this is chat event is still in the table, add it to the new list
					if (existingEvent.isWaitingForSendSuccess) {
						// if it was just waiting for confirmed send just use the fresh chat data
						allChats.add(chatEvent);
						// go back to being a reularly displayed chat
						existingEvent.isWaitingForSendSuccess = false;
					} else {
						//preserve existing  chat image and content

						//as it possible to update the user display name and avatar for now we going to overwrite and only chat entry info.
						//should be fine probably as the chat msg caches all this info
						existingEvent.userData = chatEvent.userData;

						// The existing object is kept, so its local image and content survive;
						// only userData is taken from the server copy.
						allChats.add(existingEvent);
					}//pending send

					existingChatFound = true;
					break;
				}
			}
			if (!existingChatFound) {
				// Add the chat event to the table if its exists on the server and not in the table
				allChats.add(chatEvent);
			}
		}

		// A pull-down result holds older chats, so each current row is kept unless an entry with
		// the same event_id is already in the new list.
		if (isDoingScrollRefresh) {
			// If we are doing a scroll refresh we need to make sure to keep all the old chats as well
			for (YoddleChatEvent existingChat : tableData) {
				boolean didAlreadyAdd = false;
				for (YoddleChatEvent aChat : allChats) {
					if (aChat.event_id == existingChat.event_id) {
						didAlreadyAdd = true;
						break;
					}
				}
				if (!didAlreadyAdd) {
					// Finally add back the old chats to the new list
					allChats.add(existingChat);
				}
			}
		} else {
			// If we are not doing a scroll refresh then we only want to add back chats that have
			// not yet been confirmed on the server and are thus not included in the newly loaded chats.
			for (YoddleChatEvent existingChat : tableData) {
				boolean didAlreadyAdd = false;
				for (YoddleChatEvent aChat : allChats) {
					// On a regular poll, a current row is kept only when no merged entry
					// isMostLikely matches it.
					if (aChat.isMostLikely(existingChat)) {
						didAlreadyAdd = true;
						break;
					}
				}
				if (!didAlreadyAdd) {
					// Finally add back the old chats to the new list
					allChats.add(existingChat);
				}
			}
		}

		// Sort the chat events correctly in ascending order
		Collections.sort(allChats, new Comparator<YoddleChatEvent>() {
			public int compare(YoddleChatEvent lhs, YoddleChatEvent rhs) {
				// Sorted by epoch ascending, so index 0 is the oldest chat, which is what
				// onListViewPulledDown relies on; the sort is stable, so equal epochs keep their
				// merge order.
				Long one = lhs.epoch;
				Long two = rhs.epoch;
				return one.compareTo(two);
			}
		});

		// Finally set the chat events in the table view adapter
		tableData.clear();
		tableData.addAll(allChats);
		adapter.notifyDataSetChanged();

		// An empty merge shows the no-chats image; any row hides it.
		boolean showNoChatsImage = tableData.size() == 0 ? true : false;
		displayNoChatsImg(showNoChatsImage);
	}

	//Shows or hides the "No chats" image view
	private void displayNoChatsImg(boolean willDisplay) {
		if (willDisplay) {
			noChatsImageView.setVisibility(View.VISIBLE);
		} else {
			noChatsImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onListViewPulledDown() {
		// Ignored while a message is being edited or the list is empty, and in that case the
		// scroll flag stays false.
		if (!isEditingChatMsg && tableData.size() >= 1) {
			isDoingScrollRefresh = true;
			// The oldest row's epoch is used as the bound in place of the poll's "now + 10", so
			// the server returns earlier chats.
			long earliestMsg = tableData.get(0).epoch;
			getChatsClient.requestChatsForScene(sceneToDisplay.scene_id, earliestMsg);
		}
	}

	@Override
	public void deleteChat(final YoddleChatEvent chat) {
		final YoddleChatEvent chatToDelete = chat;
		// A null chat is ignored; otherwise the delete runs only after the user confirms with the
		// positive button.
		if (chatToDelete != null) {
			YoddleDialog deleteDialog = new YoddleDialog(activeActivity, "Delete Chat?  This action can not be undone!", "Cancel", "Delete", new YoddleDialogListener() {
				@Override
				public void onYoddleDialogClick(YoddleDialog dialog, View v, boolean isPositiveBtn) {
					if (isPositiveBtn) {
						deletionClient.deleteChat(chatToDelete.event_id);
					}
				}
			});
			deleteDialog.show();
		}
	}

	@Override
	public void openYoFile(int user_id) {
		// Assumes the host is a MenuActivity; with no active activity the tap is ignored.
		if (activeActivity != null) ((MenuActivity) activeActivity).openYoFile(user_id);
	}

	// Splits tokens on spaces and prefixes completed plain-text tags with "@"
	class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;
			while (i > 0 && text.charAt(i - 1) != ' ') {
				i--;
			}
			while (i < cursor && text.charAt(i) == ' ') {
				i++;
			}
			return i;
		}

		/**
		 * Returns the first space at or after the cursor, or the text length; in "bo x" from
		 * cursor 0 it returns 2.
		 */
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();
			while (i < len) {
				if (text.charAt(i) == ' ') {
					return i;
				} else {
					i++;
				}
			}
			return len;
		}

		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == ' ') {
				i--;
			}
			if (i > 0 && text.charAt(i - 1) == ' ') {
				return text;
			} else {
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text
							+ " ");
					TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
							Object.class, sp, 0);
					return sp;
				} else {
					return "@" + text + " ";
				}
			}
		}
	}
}
