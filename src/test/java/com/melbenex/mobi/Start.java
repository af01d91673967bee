package com.melbenex.mobi;

import com.melbenex.mobi.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the Android device. The application starts, then each
 * entry point is started as the system would, and what it shows is printed.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        System.out.println("application started: " + app.getClass().getName() + " (" + app.getString(R.string.kibo_app_name) + ")");
    }
}
