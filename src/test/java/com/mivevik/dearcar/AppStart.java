package com.mivevik.dearcar;

import android.widget.TabHost;

import org.junit.Test;

/**
 * The app's start in its host here: Robolectric creates MainActivity, pointed at the server
 * stand-in, and the screen it opens on is printed. Run with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void run() {
        MainActivity activity = start().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        System.out.println("DearCar is running against " + server.apiUrl() + ", showing tab "
                + tabs.getCurrentTabTag() + " (" + tabs.getTabWidget().getTabCount() + " tabs)");
    }
}
