/*
 * Robolectric tests of the home-screen widget providers as they run when the app sees itself in
 * its remote process. They place widgets through the shadow AppWidgetManager, fire the alarms the
 * providers schedule, send system broadcasts, and then read the views a host would show. News and
 * ads come from the rule's content server, and content.settle() follows each step that may fetch
 * or post work before anything is checked. Clicks are followed to what they start, either by class
 * name or by the link the intent carries.
 */
package com.melbenex.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melbenex.mobi.activities.YahooActivity;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.WidgetGaAction;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.receivers.WidgetAlarmManagerAnimationBroadcastReceiver;
import com.melbenex.mobi.receivers.WidgetAlarmManagerBroadcastReceiver;
import com.melbenex.mobi.services.KiboWidgetUpdateService;
import com.melbenex.mobi.utils.ContentFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * The home-screen widgets and their news list, in the remote process, against the content server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KiboWidgetTest {

    /**
     * The ad link the content server hands out. Fetching ads stores it, and the surprise button
     * opens it.
     */
    private static final String AD_URL = "https://ads.example.com/surprise-of-the-day";

    /**
     * Gives each test a content server with its URL and settle, which is called after any step
     * that may fetch.
     */
    @Rule
    public final ContentServerRule content = new ContentServerRule();

    private AppContext app;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The running-process list holds one entry: the remote process name with this test's own
        // pid. Code that checks which process it runs in therefore sees the remote one.
        ActivityManager.RunningAppProcessInfo remote =
                new ActivityManager.RunningAppProcessInfo("com.melbenex.mobi:remote", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(remote));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each update is applied anew into a widget host, as a launcher does.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The scheduled alarm that goes to receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // filterEquals compares action, data, type, class and categories but not extras, so any
        // alarm whose saved intent targets receiver matches. The first such alarm is returned.
        return alarms.getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation).getSavedIntent()
                .filterEquals(new Intent(app, receiver))).findFirst().orElse(null);
    }

    private ListView newsAfterTheAlarm(int id) throws Exception {
        // Firing the news alarm runs the receiver's update, and settle lets the fetch and the list
        // refresh finish before the list is read.
        alarms.fireAlarm(alarmFor(WidgetAlarmManagerBroadcastReceiver.class));
        content.settle();
        return (ListView) widgets.getViewFor(id).findViewById(R.id.lvwWidgetNewsItems);
    }

    private String nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An explicit intent gives its class name. An intent without a component, such as one
        // viewing a link, gives its data string instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void placedWidgetShowsClockDateSearchBarAndOpensSearchAndSurprise() throws Exception {
        Preferences.INSTANCE.edit().putBoolean("config_should_enable_yahoo_widget", true);
        // The date is taken before the widget is placed, so a day change in between still passes:
        // the shown date must equal this one or the one formatted afterwards.
        String dayBefore = new SimpleDateFormat("EEE, MMM dd").format(new Date());
        int id = widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        View widget = widgets.getViewFor(id);
        // The pattern is two digits, a colon and two digits, so a 24-hour time such as 09:41
        // matches.
        assertTrue(text(widget, R.id.txtWidgetTime).matches("[0-2][0-9]:[0-5][0-9]"));
        String date = text(widget, R.id.txtWidgetDate);
        assertTrue(date.equals(dayBefore) || date.equals(new SimpleDateFormat("EEE, MMM dd").format(new Date())));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imgWidgetYahooSearchBar).getVisibility());

        // The provider started the update service; the service forwards TIME_TICK to it.
        assertEquals(KiboWidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(KiboWidgetUpdateService.class);
        // A stale time is pushed into the widget first, so only a redraw can bring back a real
        // time.
        RemoteViews stale = new RemoteViews(app.getPackageName(), R.layout.lo_widget_kibo);
        stale.setTextViewText(R.id.txtWidgetTime, "--:--");
        AppWidgetManager.getInstance(app).updateAppWidget(id, stale);
        assertEquals("--:--", text(widgets.getViewFor(id), R.id.txtWidgetTime));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        content.settle();
        widget = widgets.getViewFor(id);
        // A well-formed time in place of the stale text shows that the tick redrew the widget.
        assertTrue(text(widget, R.id.txtWidgetTime).matches("[0-2][0-9]:[0-5][0-9]"));

        widget.findViewById(R.id.imgWidgetYahooSearchBar).performClick();
        content.settle();
        assertEquals(YahooActivity.class.getName(), nextStartedActivity());

        // Ads are fetched first so the surprise button has a link to open.
        ContentFetcher.fetchAds();
        content.settle();
        widget.findViewById(R.id.btnWidgetSurpriseOfTheDay).performClick();
        content.settle();
        assertEquals(AD_URL, nextStartedActivity());
    }

    @Test
    public void newsAlarmFillsTheListAndARowTapOpensItsItem() throws Exception {
        int id = widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        ListView list = newsAfterTheAlarm(id);
        assertNotNull(alarmFor(WidgetAlarmManagerBroadcastReceiver.class));
        // The stored news hold three items in server order, shown as rows 0 to 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("City opens new riverside park", text(list.getAdapter().getView(0, null, list), R.id.txtNewsItemTitle));
        assertEquals("Storm expected over the weekend", text(list.getAdapter().getView(1, null, list), R.id.txtNewsItemTitle));
        assertEquals("Home team wins the final", text(list.getAdapter().getView(2, null, list), R.id.txtNewsItemTitle));

        // A tap: the launcher fills the list's template with the row's fill-in intent and sends it.
        RemoteViews row = new KiboListRemoteViewsFactory(app, KiboWidgetProvider.class.getName()).getViewAt(1);
        // The collection-child flag makes apply keep the row's click as a fill-in response in a
        // view tag, instead of as a pending intent of its own.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View rowView = row.apply(app, list);
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) rowView.getTag(com.android.internal.R.id.fillInIntent);
        ((PendingIntent) list.getTag()).send(app, 0, response.getLaunchOptions(rowView).first);
        content.settle();
        assertEquals("https://news.example.com/weekend-storm", nextStartedActivity());
    }

    @Test
    public void screenOnBlinksTheBadgeHowManyTimesToAnimateWidgetAndLeavesItShown() throws Exception {
        // Three blinks are asked for, on the provider class with 43 in its name.
        Preferences.INSTANCE.edit().putInt("howManyTimesToAnimateWidget", 3);
        int id = widgets.createWidget(KiboWidgetProvider43.class, R.layout.lo_widget_kibo);
        Robolectric.setupService(KiboWidgetUpdateService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        content.settle();
        String badge = "";
        // Each pass fires the pending animation alarm and records whether the badge shows. The
        // loop ends when no animation alarm is left, or once the record reaches 30 chars, so an
        // alarm that keeps rescheduling cannot loop forever.
        for (ShadowAlarmManager.ScheduledAlarm alarm; badge.length() < 30
                && (alarm = alarmFor(WidgetAlarmManagerAnimationBroadcastReceiver.class)) != null; ) {
            alarms.fireAlarm(alarm);
            content.settle();
            badge += widgets.getViewFor(id).findViewById(R.id.btnWidgetSurpriseOfTheDay).getVisibility() == View.VISIBLE ? "on " : "off ";
        }
        // There were three firings: hidden on the first, shown on the next two, and then no alarm
        // remained, so the badge ends up shown.
        assertEquals("off on on ", badge);
    }

    @Test
    public void aLaterNewsFetchReachesTheList() throws Exception {
        int id = widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        newsAfterTheAlarm(id);
        // Over an hour later the news come from another base, with two other items.
        Preferences.INSTANCE.edit().putString("urlNewsBase", content.server.getUrl() + "later/")
                .putLong("prefs_last_get_news_time", System.currentTimeMillis() - 62 * 60 * 1000);
        ListView list = newsAfterTheAlarm(id);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 of the new list is the second of the two later items.
        assertEquals("Clear skies all week", text(list.getAdapter().getView(1, null, list), R.id.txtNewsItemTitle));
    }

    @Test
    public void moreRowsAskedForThanNewsStoredShowsAllTheNews() throws Exception {
        // Six rows are asked for but only three news are stored, so the list shows the three.
        Preferences.INSTANCE.edit().putInt("numOfWidgetNewsItems", 6);
        int id = widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        assertEquals(3, newsAfterTheAlarm(id).getAdapter().getCount());
    }

    @Test
    public void disablingTheLastWidgetCancelsTheAlarmAndStopsTheService() throws Exception {
        widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        assertNotNull(alarmFor(WidgetAlarmManagerBroadcastReceiver.class));
        // The disabled broadcast is sent straight to the provider class, as happens when the last
        // widget is removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, KiboWidgetProvider.class));
        content.settle();
        assertNull(alarmFor(WidgetAlarmManagerBroadcastReceiver.class));
        // getNextStoppedService shows the update service was stopped along with the alarm.
        assertEquals(KiboWidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aWidgetThatNeedsNoUpdateServiceStartsNone() {
        // An anonymous subclass that reports no service is needed, so its onEnabled must start
        // nothing.
        new KiboWidgetProvider() {
            @Override
            public boolean isServiceNeeded() {
                return false;
            }
        }.onEnabled(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void contentIsFetchedWhenItsLastFetchIsOverAnHourOld() throws Exception {
        long now = System.currentTimeMillis();
        // News fetched 30 minutes ago are fresh, while ads fetched 62 minutes ago are past the
        // hour, so only ads are fetched.
        long newsTime = now - 30 * 60 * 1000;
        Preferences.INSTANCE.edit().putLong("prefs_last_get_news_time", newsTime).putLong("prefs_last_get_ads_time", now - 62 * 60 * 1000);
        KiboListRemoteViewsFactory.initNewsWidget(app, KiboWidgetProvider.class.getName());
        content.settle();
        // The stored ad link shows ads were fetched, and the unchanged news time shows news were
        // not.
        assertEquals(AD_URL, Preferences.INSTANCE.getString("widgetAdUrl", ""));
        assertEquals(newsTime, Preferences.INSTANCE.getLong("prefs_last_get_news_time", 0));
    }

    @Test
    public void factoryFallsBackToKiboWidgetProviderForAnUnknownClassName() {
        long now = System.currentTimeMillis();
        // Both fetch times are set to now, so nothing is over an hour old and initNewsWidget has
        // nothing to fetch.
        Preferences.INSTANCE.edit().putLong("prefs_last_get_news_time", now).putLong("prefs_last_get_ads_time", now);
        KiboListRemoteViewsFactory.initNewsWidget(app, KiboWidgetProvider43.class.getName());
        // A factory for a class name that does not exist.
        new KiboListRemoteViewsFactory(app, "com.melbenex.mobi.NoSuchWidget");
        Preferences.INSTANCE.edit().putLong("widgetGetNewsLastEventTimestamp", -1);
        // The log is cleared so that the first Analytics entry is the one from trackEvent.
        ShadowLog.clear();
        KiboListRemoteViewsFactory.trackEvent(AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_GET_NEWS, 1);
        // The trailing space makes KiboWidget match only as a whole name; a longer name that
        // starts with KiboWidget would not pass.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("widgetName=KiboWidget "));
    }
}
