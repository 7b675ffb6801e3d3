/*
 * Builds and animates the three-tab bar for messages, contacts and settings. setupTabs must run
 * first, because it creates the tabs that the other methods look up by index. animateTab grows the
 * selected tab's icon and green circle, shrinks the previously selected one, and moves the unread
 * badge for tabs in TABS_WITH_NOTIFICATIONS. setNotificationsNr shows, updates or fades out that
 * badge on the messages tab. The last selected index and the last badge count are the state kept
 * between calls.
 */
package com.mivevik.dearcar.engine;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivevik.dearcar.R;

import java.util.ArrayList;

public class TabsController {
    public static final int DEFAULT_SELECTED_TAB = 0;

    private static final String TAG_SENT = "sent_messages";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_CONTACTS = "contacts";

    /**
     * Static and shared; each construction adds index 0 again, and the duplicates do not change
     * the contains check in animateTab.
     */
    public static ArrayList<Integer> TABS_WITH_NOTIFICATIONS = new ArrayList<>();
    private TabHost mTabHost;
    /**
     * Index of the tab last animated up; starts at 0, the default tab.
     */
    private int mPreviousSelectedPos = 0;
    private int mNotificationNr = 0;

    public TabsController(TabHost tabHost) {
        mTabHost = tabHost;
        TABS_WITH_NOTIFICATIONS.add(0); // messages tab
    }

    public void setupTabs(Activity activity, TabHost.OnTabChangeListener onTabChangeListener) {
        // setup must run before addTab when the TabHost comes from a layout rather than a
        // TabActivity.
        mTabHost.setup();
        // Indexes follow this add order: 0 messages, 1 contacts, 2 settings, and the other methods
        // rely on them.
        mTabHost.addTab(newTab(TAG_SENT, activity.getString(R.string.tab_messages), R.drawable.tab_msgs, R.id.messages_fragment, activity));
        mTabHost.addTab(newTab(TAG_CONTACTS, activity.getString(R.string.tab_contacts), R.drawable.tab_contacts, R.id.contacts_fragment, activity));
        mTabHost.addTab(newTab(TAG_SETTINGS, activity.getString(R.string.tab_settings), R.drawable.tab_settings, R.id.settings_fragment, activity));
        mTabHost.setOnTabChangedListener(onTabChangeListener);
        // Opens the settings tab (index 2) until a device has been added, otherwise the messages
        // tab.
        int tabId = SavePref.getInstance().isAdded() ? DEFAULT_SELECTED_TAB : 2;
        mTabHost.setCurrentTab(tabId);
    }

    private TabHost.TabSpec newTab(String tag, String title, int resId, int contentId, Activity activity) {
        // The tab widget is passed as parent only so layout params inflate correctly; attachToRoot
        // is false because TabHost adds the indicator itself.
        ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.tabs);
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.tab, view, false);
        TextView tabTitle = (TextView) viewLayout.findViewById(R.id.text);
        tabTitle.setText(title);
        ImageView imageView = (ImageView) viewLayout.findViewById(R.id.imageView);
        imageView.setImageResource(resId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(viewLayout);
        tabSpec.setContent(contentId);
        return tabSpec;
    }

    public void disableTabs() {
        // Only tabs 0 and 1 are affected; the settings tab stays usable.
        mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_view).setEnabled(false);
        mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_view).setEnabled(false);
    }

    public void enableTabs() {
        mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
        mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
    }

    /**
     * scrollUp true animates the tab into its selected state, false back to normal.
     */
    public void animateTab(int position, boolean scrollUp, Activity activity) {
        final View tab = mTabHost.getTabWidget().getChildTabViewAt(position);
        ImageView imageView = (ImageView) tab.findViewById(R.id.imageView);
        final View greenCircle = tab.findViewById(R.id.green_circle);
        final TextView notificationsText = (TextView) tab.findViewById(R.id.notifications);
        Animation imageAnim;
        Animation circleAnim;
        boolean selected;

        if (scrollUp) {
            selected = true;
            imageAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_12);
            circleAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_circle);

            // Shrink the previously selected tab first, then record this one; if position equals
            // the previous index, the same tab is shrunk and regrown in one call.
            animateTab(mPreviousSelectedPos, false, activity);
            mPreviousSelectedPos = position;
        } else {
            selected = false;
            imageAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_12_back);
            circleAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_circle_back);
            // The circle is hidden only once its shrink finishes, so it stays visible while
            // animating back.
            circleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    greenCircle.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Fill-after keeps the scaled size once the animation ends instead of snapping back.
        imageAnim.setFillAfter(true);
        imageView.startAnimation(imageAnim);
        TypedValue outValue = new TypedValue();
        // resolveRefs true follows resource references to reach the float scale value.
        activity.getResources().getValue(R.dimen.tab_icon_scale, outValue, true);
        float iconScale = outValue.getFloat();
        int duration = activity.getResources().getInteger(R.integer.tab_scale_anim);

        // Badge shift in pixels is 11 dp times density; for example density 2.0 gives 22 px right
        // and 22 px up when selected.
        int badgeOffset = (int) (ScreenDetails.getInstance().getDensity() * 11);

        if (TABS_WITH_NOTIFICATIONS.contains(position)) {
            if (selected) {
                ViewPropertyAnimator animator = notificationsText.animate().scaleX(iconScale).translationX(badgeOffset);
                animator.setDuration(duration);
                // animate() returns the same animator for a view, so the Y scale and shift join
                // the X ones started just above.
                notificationsText.animate().scaleY(iconScale).translationY(-badgeOffset).setDuration(duration);
            } else {
                ViewPropertyAnimator animator = notificationsText.animate().scaleX(1).translationX(0);
                animator.setDuration(duration);
                notificationsText.animate().scaleY(1).translationY(0).setDuration(duration);
            }
        }

        // Made visible again before starting, since an earlier deselect may have hidden it.
        greenCircle.setVisibility(View.VISIBLE);
        circleAnim.setFillAfter(true);
        greenCircle.startAnimation(circleAnim);
    }


    public void setNotificationsNr(int nr) {
        // An unchanged count returns early, so the fade does not replay.
        if (mNotificationNr == nr) return;

        mNotificationNr = nr;

        // Child 0 is the messages tab's indicator.
        final TextView notifications = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.notifications);
        Animation notificationsAnim;
        if(nr > 0) {
            notifications.setVisibility(View.VISIBLE);
            notifications.setText(String.valueOf(nr));
            notificationsAnim = AnimationUtils.loadAnimation(notifications.getContext(), R.anim.fade_in);
        }
        else if(notifications.getVisibility() == View.VISIBLE) {
            notificationsAnim = AnimationUtils.loadAnimation(notifications.getContext(), R.anim.fade_out);
        }
        else{
            // The count is zero or less and the badge is already hidden, so there is nothing to
            // animate.
            return;
        }

        notificationsAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The count is read when the animation ends, so if a positive count arrives during
                // a fade-out, the badge stays visible.
                if (mNotificationNr < 1) {
                    notifications.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        notifications.startAnimation(notificationsAnim);
    }
}
