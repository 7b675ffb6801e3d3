/*
 * Checks what MainActivity shows at launch in two cases: before any account exists, the third tab
 * is selected and the other two are disabled; after two sign-ups and a message, the first tab is
 * selected, its conversation list holds one item and its badge reads "1".
 */
package com.mivevik.dearcar;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newDeviceOpensOnSettingsWithOtherTabsDisabled() {
        MainActivity activity = start().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(2, tabs.getCurrentTab());
        assertFalse(tabs.getTabWidget().getChildTabViewAt(0).isEnabled());
        assertFalse(tabs.getTabWidget().getChildTabViewAt(1).isEnabled());
        assertTrue(activity.findViewById(R.id.settings_fragment).isShown());
        // The three tabs must split the widget's width evenly, each within 2 pixels; for example,
        // a 1080-pixel widget gives widths of 360 and left edges at 0, 360 and 720.
        int third = tabs.getTabWidget().getWidth() / 3;
        for (int i = 0; i < 3; i++) {
            View tab = tabs.getTabWidget().getChildTabViewAt(i);
            assertEquals(third, tab.getWidth(), 2);
            assertEquals(i * third, tab.getLeft(), 2);
        }
    }

    @Test
    public void registeredDeviceOpensOnMessagesWithConversationsAndUnreadBadge() throws Exception {
        signUp("bob", "B22BOB");
        // The message is addressed to A11ANA before the second sign-up uses that same value, so it
        // already exists when that user's activity starts.
        send("plate", "A11ANA", "hello");
        signUp("ana", "A11ANA");
        final MainActivity activity = start().get();
        final TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        final TextView badge = (TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.notifications);
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.list);
        // The adapter and the badge are read through waitFor rather than at once, and the badge
        // text is checked only after the list holds one item and the badge is visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && badge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", badge.getText().toString());
        assertTrue(tabs.getTabWidget().getChildTabViewAt(1).isEnabled());
    }
}
