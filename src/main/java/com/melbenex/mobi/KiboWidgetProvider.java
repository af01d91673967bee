package com.melbenex.mobi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.services.KiboWidgetUpdateService;

/**
 * The home-screen widget: clock, date, search bar, the surprise of the day and the news list.
 * The provider receives its own clicks; KiboWidgetUpdateService forwards the clock ticks to it.
 */
public class KiboWidgetProvider extends KiboWidgetProviderBase {

    /**
     * Arms the surprise-of-the-day button.
     */
    @Override
    protected void customizeViews(Context context, RemoteViews views) {
        Intent surpriseIntent = new Intent(context, getReceiverClass());
        surpriseIntent.setAction("clickOnSurpriseOfTheDay");
        views.setOnClickPendingIntent(R.id.btnWidgetSurpriseOfTheDay,
                PendingIntent.getBroadcast(context, 236, surpriseIntent, 0));
    }

    /**
     * The badge blinks: a screen-on arms the animation alarm, and each "animateWidget" hides or
     * shows the badge and arms the next, until it has animated howManyTimesToAnimateWidget times;
     * the last leaves it shown. Each provider counts its own.
     */
    @Override
    public void handleAction(Context aContext, AppWidgetManager appWidgetManager, int[] appWidgetIds, String action) {
        String countKey = "widgetAnimationCount" + getWidgetId();
        int count = action.equals(Intent.ACTION_SCREEN_ON) ? 0 : Preferences.INSTANCE.getInt(countKey, 0) + 1;
        int times = Preferences.INSTANCE.getInt("howManyTimesToAnimateWidget", Defaults.HOW_MANY_TIMES_TO_ANIMATE_WIDGET);
        Preferences.INSTANCE.edit().putInt(countKey, count);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(aContext.getPackageName(), getLayoutId());
            views.setViewVisibility(getBadgeId(), count % 2 == 1 && count < times ? View.INVISIBLE : View.VISIBLE);
            updateWidget(aContext, appWidgetManager, id, views);
        }
        if (count < times) {
            scheduleAnimationUpdate(aContext);
        }
    }

    @Override
    protected Class<?> getReceiverClass() {
        return getClass();
    }

    @Override
    protected Class<?> getServiceClass() {
        return KiboWidgetUpdateService.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lo_widget_kibo;
    }

    @Override
    public int getTitleId() {
        return R.id.txtWidgetTitle;
    }

    @Override
    public int getSearchBarId() {
        return R.id.imgWidgetYahooSearchBar;
    }

    @Override
    public int getBadgeId() {
        return R.id.btnWidgetSurpriseOfTheDay;
    }

    @Override
    public int getBackgroundId() {
        return R.drawable.widget_background;
    }

    @Override
    public int getTextColorId() {
        return R.color.widget_text_color;
    }

    @Override
    public int getAccentColorId() {
        return R.color.widget_accent_color;
    }

    @Override
    public int getDividerId() {
        return R.id.imgWidgetDivider;
    }

    @Override
    protected String getProviderName() {
        return getClass().getName();
    }

    @Override
    public int getWidgetId() {
        return 1;
    }

    @Override
    public String getWidgetName() {
        return "KiboWidget";
    }

    /**
     * The update service forwards the clock ticks, so the base starts it.
     */
    @Override
    public boolean isServiceNeeded() {
        return true;
    }
}
