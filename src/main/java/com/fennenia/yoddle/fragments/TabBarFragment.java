/*
 * Drives the app's five-button bottom tab bar and the two badge views on it. A tap maps its button
 * to a screen type and a target activity, and for every tab except the know tab also to a login
 * prompt. A logged-out user tapping a gated tab sees only the prompt. Otherwise the button is
 * marked selected, ScreenManager records the screen, and the activity starts, 200 ms later if
 * ScreenManager reports that it purged activities. A Handler loop refreshes the badge counts every
 * 18 seconds from onStart until onDestroy, and other screens call in to sync the selected tab or
 * to navigate with a deep link or a friend list.
 */
package com.fennenia.yoddle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.lib.ui.CustomToggleImageButton;
import com.fennenia.yoddle.MyApp;
import com.fennenia.yoddle.R;
import com.fennenia.yoddle.activities.main.CreateSceneActivity;
import com.fennenia.yoddle.activities.main.LocateFriendsActivity;
import com.fennenia.yoddle.activities.main.NotificationsActivity;
import com.fennenia.yoddle.activities.main.TheKnowActivity;
import com.fennenia.yoddle.activities.main.YofileActivity;
import com.fennenia.yoddle.cells.UserProfileCell;
import com.fennenia.yoddle.dialogs.LoginDialog;
import com.fennenia.yoddle.globals.Constants;
import com.fennenia.yoddle.managers.FriendManager;
import com.fennenia.yoddle.managers.NotificationManager;
import com.fennenia.yoddle.managers.ScreenManager;
import com.fennenia.yoddle.managers.UserManager;
import com.fennenia.yoddle.models.User;
import com.fennenia.yoddle.util.BadgeNotification;

import java.util.ArrayList;

public class TabBarFragment extends BaseFragment
{
    /**
     * 18 * 1000 = 18000 ms between badge refreshes.
     */
    private static final long TAB_BAR_REFRESH_RATE = 18 * 1000;

    public CustomToggleImageButton locateFriendsBtn;
    public CustomToggleImageButton createSceneBtn;
    public CustomToggleImageButton theKnowBtn;
    public CustomToggleImageButton notificationsBtn;
    public CustomToggleImageButton yoFileBtn;

    private View mainView;
    private BadgeNotification messageBadge;
    private BadgeNotification sceneBadge;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * refresh passes run on that thread.
     */
    private final Handler refreshHandler = new Handler();

    private final Runnable refreshTabBarRunnable =  new Runnable()
    {
        @Override
        public void run()
        {
            // The badges are null until onCreateView runs, and in that case the refresh is skipped
            // but the loop still reschedules itself.
            if (sceneBadge != null && messageBadge != null)
            {
                // NotificationManager is refreshed first, and each badge then reads its current
                // count.
                NotificationManager.getInstance().refreshNotificationBadge();
                NotificationManager.getInstance().refreshSceneNotificationBadge();
                sceneBadge.grabCurrentCountAfterCreate();
                messageBadge.grabCurrentCountAfterCreate();
            }
            // Reposting itself makes this an endless loop, which only removeCallbacks in
            // stopTabBarRefresh ends.
            refreshHandler.postDelayed(refreshTabBarRunnable, TAB_BAR_REFRESH_RATE);
        }
    };

    /*
     * Lifecycle
     */

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab_bar, container, false);
        this.mainView = view;

        locateFriendsBtn = view.findViewById(R.id.fragment_tab_bar_loc_friends_btn);
        createSceneBtn = view.findViewById(R.id.fragment_tab_bar_create_scene_btn);
        theKnowBtn = view.findViewById(R.id.fragment_tab_bar_the_know_btn);
        notificationsBtn = view.findViewById(R.id.fragment_tab_bar_notifications_btn);
        yoFileBtn = view.findViewById(R.id.fragment_tab_bar_yo_file_btn);

        locateFriendsBtn.setImagesForSelectionStates(R.drawable.button_footer_locate_friends_on, R.drawable.button_footer_locate_friends);
        createSceneBtn.setImagesForSelectionStates(R.drawable.button_footer_create_scene_on, R.drawable.button_footer_create_scene);
        theKnowBtn.setImagesForSelectionStates(R.drawable.button_the_know_on, R.drawable.button_the_know);
        notificationsBtn.setImagesForSelectionStates(R.drawable.button_footer_invitations_on, R.drawable.button_footer_invitations);
        yoFileBtn.setImagesForSelectionStates(R.drawable.button_my_scenes_on, R.drawable.button_my_scenes);

        locateFriendsBtn.setOnClickListener(clickListener);
        createSceneBtn.setOnClickListener(clickListener);
        theKnowBtn.setOnClickListener(clickListener);
        notificationsBtn.setOnClickListener(clickListener);
        yoFileBtn.setOnClickListener(clickListener);

        // Setup Badge Notifications
        messageBadge = view.findViewById(R.id.notification_badge_fragment_my_messages);
        sceneBadge = view.findViewById(R.id.notification_badge_fragment_my_scenes);

        messageBadge.setArguments(NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_MESSAGE, -1);
        sceneBadge.setArguments(NotificationBadgeFragment.NotificationBadgeType.NOTIFICATION_BADGE_TYPE_SCENE, -1);

        // The know tab starts selected until a tap or updateSelectedStateForScreen changes that.
        theKnowBtn.setIsSelected(true);

        return view;
    }

    public void onStart()
    {
        super.onStart();

        // Restarted on every onStart, but only onDestroy stops it, so the loop keeps running
        // through onStop.
        startTabBarRefresh();
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
        stopTabBarRefresh();
    }

    /**
     * No loop starts without a current user. Pending callbacks are removed first, so a second
     * call, such as one from a later onStart, does not leave two loops posting side by side. run()
     * then refreshes at once and schedules the next pass.
     */
    public void startTabBarRefresh()
    {
        if (UserManager.getInstance().currentUser != null)
        {
            stopTabBarRefresh();
            refreshTabBarRunnable.run();
        }
    }

    public void stopTabBarRefresh()
    {
        refreshHandler.removeCallbacks(refreshTabBarRunnable);
    }

    /*
     * View Interaction
     */

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tabBtnTapped(v);
        }
    };

    /**
     * A plain tap passes no deep link, so the profile tab opens on SCENES.
     */
    public void tabBtnTapped(View v)
    {
        this.tabBtnTapped(v, null);
    }

    /**
     * v must be one of the five CustomToggleImageButtons, or the cast throws. The screen type
     * defaults to THE_KNOW_SCREEN, so a button that matches none of the fields selects itself,
     * records that screen, and starts nothing because intent stays null.
     */
    public void tabBtnTapped(View v, UserProfileCell.UserContentType yoFileDeepLink)
    {
        Constants.ScreenType screenTypeToPurge = Constants.ScreenType.THE_KNOW_SCREEN;
        Intent intent = null;
        LoginDialog.LoginMessageType msgType = null;
        CustomToggleImageButton imgBtn = (CustomToggleImageButton) v;

        if (imgBtn == locateFriendsBtn)
        {
            screenTypeToPurge = Constants.ScreenType.LOCATE_FRIENDS_SCREEN;
            intent = new Intent(getActivity(), LocateFriendsActivity.class);
            msgType = LoginDialog.LoginMessageType.LOCATE_FRIENDS_MSG;
        }
        else if (imgBtn == createSceneBtn)
        {
            screenTypeToPurge = Constants.ScreenType.CREATE_SCENE_SCREEN;
            intent = new Intent(getActivity(), CreateSceneActivity.class);
            msgType = LoginDialog.LoginMessageType.CREATE_SCENE_MSG;
        }
        else if (imgBtn == theKnowBtn)
        {
            // No msgType is set here, so the know tab is never gated by login.
            screenTypeToPurge = Constants.ScreenType.THE_KNOW_SCREEN;
            intent = new Intent(getActivity(), TheKnowActivity.class);
        }
        else if (imgBtn == notificationsBtn)
        {
            screenTypeToPurge = Constants.ScreenType.NOTIFICATIONS_SCREEN;
            intent = new Intent(getActivity(), NotificationsActivity.class);
            msgType = LoginDialog.LoginMessageType.NOTIF_MSG;
        }
        else if (imgBtn == yoFileBtn)
        {
            screenTypeToPurge = Constants.ScreenType.YO_FILE_SCREEN;
            intent = new Intent(getActivity(), YofileActivity.class);
            msgType = LoginDialog.LoginMessageType.YOFILE_MSG;

            // The profile extras are added only when there is a current user.
            if (UserManager.getInstance().currentUser != null)
            {
                // Marks that the profile was opened while the profile screen itself was the host.
                if (getActivity() instanceof YofileActivity)
                {
                    intent.putExtra("YOFILE_RESUME_KEY", "YOFILE_RESUME_KEY");
                }

                intent.putExtra("USER_KEY", UserManager.getInstance().currentUser.toString());

                // transitionToYoFileWithScreen supplies the deep link, and a plain tap falls back
                // to SCENES.
                if (yoFileDeepLink != null)
                {
                    intent.putExtra("YOFILE_FRAGMENT_KEY", yoFileDeepLink);
                }
                else
                {
                    intent.putExtra("YOFILE_FRAGMENT_KEY", UserProfileCell.UserContentType.SCENES);
                }
            }
        }

        // For a logged-out user on a gated tab only the dialog shows, and the selection and screen
        // state stay unchanged.
        if (UserManager.getInstance().isLoggedIn() == false && msgType != null)
        {
            LoginDialog loginDialog = new LoginDialog(getActivity());
            loginDialog.setMessage(msgType);
            loginDialog.show();
        }
        else
        {
            // Update the selected state of the buttons
            deselectAllButtons();
            imgBtn.setIsSelected(true);
            ScreenManager.getInstance().setCurrentScreenType(screenTypeToPurge);

            // When purging returns true the start is delayed by 200 ms, and otherwise the activity
            // starts at once.
            if (ScreenManager.getInstance().purgeUnusedActivites(screenTypeToPurge))
            {
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals.
                final Intent finalIntent = intent;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (finalIntent != null)
                        {
                            startIntent(finalIntent);
                        }
                    }
                }, 200);
            }
            else
            {
                if (intent != null)
                {
                    startIntent(intent);
                }
            }
        }
    }

    public void transitionToYoFileWithScreen(UserProfileCell.UserContentType yoFileDeepLink)
    {
        // Goes through the same tap path, so the login gate and the screen bookkeeping also apply
        // to deep links.
        this.tabBtnTapped(yoFileBtn, yoFileDeepLink);
    }

    public void startIntent(Intent intent)
    {
        // REORDER_TO_FRONT brings an existing instance of the target activity to the front instead
        // of stacking a new one, and IS_ROOT is passed along as an extra for the receiving
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("IS_ROOT", true);
        // Launches from whichever activity MyApp reports as current, and with none the intent is
        // dropped.
        if (MyApp.getInstance().getCurrentActivity() != null)
            MyApp.getInstance().getCurrentActivity().startActivity(intent);
    }

    public void toKnowWithFriendsToLocate(ArrayList<User> firendsToLocateIn)
    {
        // Stored in the FriendManager singleton before the launch so the list is held there for
        // the know screen. Unlike a tap, this path skips the login check and the purge.
        FriendManager.getInstance().friendsToLocate = firendsToLocateIn;
        this.updateSelectedStateForScreen(Constants.ScreenType.THE_KNOW_SCREEN);

        Intent knowIntent = new Intent(getActivity(), TheKnowActivity.class);
        this.startIntent(knowIntent);
    }

    public void updateSelectedStateForScreen(Constants.ScreenType screenType)
    {
        // Only changes which button looks selected and what ScreenManager records, and nothing is
        // started. A type with no case leaves all five buttons deselected.
        this.deselectAllButtons();

        switch (screenType)
        {
            case LOCATE_FRIENDS_SCREEN:
                locateFriendsBtn.setIsSelected(true);
                break;

            case CREATE_SCENE_SCREEN:
                createSceneBtn.setIsSelected(true);
                break;

            case THE_KNOW_SCREEN:
                theKnowBtn.setIsSelected(true);
                break;

            case NOTIFICATIONS_SCREEN:
                notificationsBtn.setIsSelected(true);
                break;

            case YO_FILE_SCREEN:
                yoFileBtn.setIsSelected(true);
                break;

            default:
                break;
        }

        ScreenManager.getInstance().setCurrentScreenType(screenType);
    }

    private void deselectAllButtons()
    {
        // Requires onCreateView to have run, because all five button fields are dereferenced.
        locateFriendsBtn.setIsSelected(false);
        createSceneBtn.setIsSelected(false);
        theKnowBtn.setIsSelected(false);
        notificationsBtn.setIsSelected(false);
        yoFileBtn.setIsSelected(false);
    }

    public void show()
    {
        // Does nothing before the view exists.
        if (this.mainView != null)
            this.mainView.setVisibility(View.VISIBLE);
    }

}
