/*
 * Base for home-screen widget providers: subclasses supply the layout, resource ids, names and
 * receiver and service classes, and this class wires the shared behavior around them. When the
 * first instance appears, onEnabled starts the optional update service and arms a one-shot news
 * alarm. When the last instance goes away, onDisabled stops the service and cancels that alarm,
 * and each of these steps is reported as an analytics event. Every broadcast passes through
 * onReceive, which lets the framework dispatch the standard widget callbacks and then routes the
 * action in handleIntent. Redrawing goes onUpdate → updateWidget → setPendingIntents, which builds
 * one fresh RemoteViews per instance and pushes it with updateAppWidget.
 */
package com.melbenex.mobi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.melbenex.mobi.analytics.AnalyticsScore;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.WidgetGaAction;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.flavor.FlavorConfig;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.receivers.WidgetAlarmManagerAnimationBroadcastReceiver;
import com.melbenex.mobi.receivers.WidgetAlarmManagerBroadcastReceiver;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.yahoosearch.YahooSearchManager;
import com.melbenex.mobi.yahoosearch.YahooSearchState;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The layout from getLayoutId must contain R.id.txtWidgetTime, R.id.txtWidgetDate and
 * R.id.imgWidgetYahooSearchBar, because updateWidget sets those views directly whatever the
 * subclass.
 */
public abstract class KiboWidgetProviderBase extends AppWidgetProvider {

	/**
	 * Called last in setPendingIntents, after the search-bar and flavor click intents are bound,
	 * so a subclass works on the same RemoteViews and can replace those bindings.
	 */
	protected abstract void customizeViews(Context context, RemoteViews views);

	/**
	 * Component that receives the click broadcasts built in setPendingIntents; their actions, such
	 * as clickOnSearchBar, are the ones handleIntent matches.
	 */
	protected abstract Class<?> getReceiverClass();

	/**
	 * Service started by startUpdateService when isServiceNeeded is true and stopped by
	 * stopUpdateService without that check.
	 */
	protected abstract Class<?> getServiceClass();

	/**
	 * Shared, mutable formatters built with the default locale when the class loads; HH is a
	 * 24-hour hour, so 9:05 pm comes out of formatTime as 21:05.
	 */
	public static SimpleDateFormat hourFormat = new SimpleDateFormat("HH"), minuteFormat = new SimpleDateFormat("mm"),
			dayOfWeekFormat = new SimpleDateFormat("EEE"), dateFormat = new SimpleDateFormat("MMM dd");
	private final String logTag = "KiboWidgetProviderBase";

	public abstract int getLayoutId();

	public abstract int getTitleId();

	public abstract int getSearchBarId();

	public abstract int getBadgeId();

	public abstract int getBackgroundId();

	public abstract int getTextColorId();

	public abstract int getAccentColorId();

	public abstract int getDividerId();

	/**
	 * Class name used as the news alarm's extra and to build the ComponentName whose instance ids
	 * handleIntent passes on; if it names another class, the id array holds that component's
	 * instances instead.
	 */
	protected abstract String getProviderName();

	public abstract int getWidgetId();

	public abstract String getWidgetName();

	public abstract boolean isServiceNeeded();


	/**
	 * The framework calls this when the last instance of this provider is removed, so the service
	 * and the pending news alarm are torn down once, not per instance.
	 */
	@Override
	public void onDisabled(Context context)
	{
		Logger.getInstance().debug(logTag, "KiboWidgetProviderBase::onDisabled");
		stopUpdateService(context);
		cancelNewsUpdate(context);
		trackEvent(context, AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_INSTANCE_DISABLED, describeWidget(),
				EventParams.getScore(AnalyticsScore.SCORE_WIDGET_INSTANCE_DISABLED));
		super.onDisabled(context);
	}

	/**
	 * Fires for every removal, so removing the last instance yields a deleted event here and a
	 * disabled event from onDisabled; the label names the provider's widget id, not the deleted
	 * instance ids.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		trackEvent(context, AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_INSTANCE_DELETED, describeWidget(),
				EventParams.getScore(AnalyticsScore.SCORE_WIDGET_INSTANCE_DELETED));
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * The tracker is initialized before the service starts; onReceive calls this on every
	 * broadcast, and startService on a running service just delivers another start command.
	 */
	protected void startUpdateService(Context context) {
    	if( isServiceNeeded() ) {
			AnalyticsTracker.getInstance(context).initialize();
			context.startService(new Intent(context, getServiceClass()));
		}
    }
	
	/**
	 * Arms one RTC alarm that broadcasts to WidgetAlarmManagerBroadcastReceiver with the provider
	 * class in the appWidgetProvider extra. Request code 0 with FLAG_UPDATE_CURRENT reuses the
	 * same PendingIntent with fresh extras, and AlarmManager.set with a matching PendingIntent
	 * replaces the earlier alarm instead of adding a second one.
	 */
	public static void scheduleNewsUpdate(Context context, String providerClass) {
		Intent updateIntent = new Intent(context, WidgetAlarmManagerBroadcastReceiver.class);
		updateIntent.putExtra("appWidgetProvider", providerClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent , PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long currTime = new Date().getTime();
		// Stored minutes become milliseconds: a stored 30 gives 30 * 60 * 1000 = 1,800,000 ms from
		// now. RTC alarms do not wake a sleeping device; the broadcast goes out once it wakes.
		long timeOffset  = Preferences.INSTANCE.getLong("minsTillNextWidgetNewsUpdate",
		Defaults.MINS_TILL_NEXT_WIDGET_NEWS_UPDATE) * 60 * 1000;
		alarmManager.set(AlarmManager.RTC , currTime + timeOffset, pendingIntent);
	}

	/**
	 * One-shot, not repeating, so each further animation tick needs another call; with flags 0 an
	 * existing matching PendingIntent is reused unchanged and setting it again moves the pending
	 * alarm.
	 */
	public static void scheduleAnimationUpdate(Context context) {
		Intent updateIntent = new Intent(context, WidgetAlarmManagerAnimationBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long currTime = new Date().getTime();
		// Seconds become milliseconds: a stored 5 gives 5000 ms.
		long timeOffset  = Preferences.INSTANCE.getLong("widgetAnimationIntervalInSeconds" ,
				Defaults.WIDGET_ANIMATION_INTERVAL_IN_SECONDS) * 1000;
		alarmManager.set(AlarmManager.RTC , currTime + timeOffset, pendingIntent);
	}

	protected void stopUpdateService(Context context) {
		context.stopService(new Intent(context, getServiceClass()));
	}
	
	/**
	 * Intent equality ignores extras, so this intent with the same receiver and request code 0
	 * matches the one from scheduleNewsUpdate whatever provider name it carried, and cancel
	 * removes that alarm.
	 */
	public static void cancelNewsUpdate(Context context) {
        Intent updateIntent = new Intent(context, WidgetAlarmManagerBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent , 0);
               
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
	
	/**
	 * Called when the first instance of this provider is placed; the news alarm is armed carrying
	 * this provider's class name.
	 */
	@Override
	public void onEnabled(Context context)
	{
		Logger.getInstance().debug(logTag, "KiboWidgetProviderBase::onEnabled");
		startUpdateService(context);
		scheduleNewsUpdate(context, getProviderName());
		trackEvent(context, AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_INSTANCE_ENABLED, describeWidget(),
				EventParams.getScore(AnalyticsScore.SCORE_WIDGET_INSTANCE_ENABLED));
		super.onEnabled(context);
	}

	/**
	 * Filled lazily by trackEvent on first use and reused for later events sent from this provider
	 * object.
	 */
	private AnalyticsTracker analytics;

	public void trackEvent(Context context, AnalyticsCategory category, Enum action, String label, int value) {
		if (analytics == null) {
			analytics = AnalyticsTracker.getInstance(context);
		}
		analytics.sendEvent(category, action, label, value);
	}

	/**
	 * super.onReceive first dispatches standard widget broadcasts to onUpdate, onEnabled,
	 * onDisabled and onDeleted; then every broadcast, standard or custom, also reaches
	 * startUpdateService and handleIntent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.getInstance().debug(logTag, "::onReceive:" + intent.getAction());

		super.onReceive(context, intent);

		startUpdateService(context);
		handleIntent(context, intent);
	}
	
	/**
	 * The intent must carry an action, since it is compared with equals. Instance ids are looked
	 * up up front because time ticks and the two animation triggers act on all placed instances.
	 * Unmatched actions, including standard widget broadcasts already dispatched by
	 * super.onReceive, go to FlavorConfig.handleWidgetIntent.
	 */
	protected void handleIntent(Context aContext, Intent aIntent) {
		String action = aIntent.getAction();

		Logger.getInstance().debug(logTag, "::handleIntent:" + action);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(aContext);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(aContext, getProviderName()));

		if (action.equals("clickOnSearchBar")) {
			YahooSearchManager.getInstance().openSearch(aContext, "fromWidget");
		} else if (action.equals(Intent.ACTION_TIME_TICK)) {
			// A time tick redraws every instance so the minute shown by formatTime advances.
			onUpdate(aContext, appWidgetManager, appWidgetIds);
		} else if (action.equals("clickOnSurpriseOfTheDay")) {
			openSurpriseAd(aContext);
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			// Screen-on and animateWidget both go to handleAction, which does nothing here and is
			// overridden by subclasses that react to them.
			handleAction(aContext, appWidgetManager, appWidgetIds, action);
		} else if (action.equals("animateWidget")) {
			handleAction(aContext, appWidgetManager, appWidgetIds, action);
		}
		else {
			FlavorConfig.handleWidgetIntent(aContext, aIntent, action, getWidgetId(), getWidgetName());
		}
	}

	/**
	 * The click is tracked before the URL is checked, so an empty widgetAdUrl still logs an ad
	 * click but opens nothing. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
	 * non-activity context.
	 */
	private void openSurpriseAd(Context context) {
		String url = Preferences.INSTANCE.getString("widgetAdUrl", "");
		String eventParams = EventParams.format("Source", "fromWidget", "AdUrl", url,
				"AdTypeName", "SurpriseOfTheDay", "widgetId", String.valueOf(getWidgetId()), "widgetName",
				getWidgetName());
		trackEvent(context, AnalyticsCategory.GA_CAT_WIDGET, WidgetGaAction.GA_CAT_WIDGET_AD_CLICKED, eventParams,
				EventParams.getScore(AnalyticsScore.SCORE_WIDGET_AD_CLICKED));
		Intent startAdActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startAdActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!url.isEmpty()) {
			context.startActivity(startAdActivityIntent);
		}
	}
	
	 /**
	  * Each id gets its own new RemoteViews from getLayoutId, so no view state carries from one
	  * instance to another; an empty id array draws nothing.
	  */
	 @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.getInstance().debug(logTag, "::onUpdate:" + appWidgetIds.length);
					
		for(int id : appWidgetIds) {
			Logger.getInstance().debug(logTag, "::appWidgetId:" + id);
    		
			int layoutId = getLayoutId();
    		    		
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
			updateWidget(context, appWidgetManager, id, remoteViews);
		}
		
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
	
	public void handleAction(Context aContext, AppWidgetManager appWidgetManager, int[] appWidgetIds, String action) {

	}
	
	/**
	 * Request code 235 and the clickOnSearchBar action identify this PendingIntent, and flags 0
	 * reuse an existing match as is. The flavor bindings and then customizeViews run afterwards;
	 * on the same view a later setOnClickPendingIntent replaces an earlier one.
	 */
	protected void setPendingIntents(Context aContext, RemoteViews remoteViews) {
		Logger.getInstance().debug("KiboWidgetProviderBase::setPendingIntent", "ENTERED");
		
		int clickOnSearchBar = 235;
		Intent clickOnSearchBarIntent = new Intent(aContext, getReceiverClass());
		clickOnSearchBarIntent.setAction("clickOnSearchBar");
		PendingIntent pendingIntentOnSearchBar = PendingIntent.getBroadcast(aContext, clickOnSearchBar, 
				clickOnSearchBarIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.imgWidgetYahooSearchBar, pendingIntentOnSearchBar);

		FlavorConfig.setWidgetPendingIntents(aContext, remoteViews, getReceiverClass());
		
		customizeViews(aContext, remoteViews);
	}

	/**
	 * Joins the two shared formatters into a zero-padded 24-hour HH:mm string such as 07:30.
	 */
	protected String formatTime(Date date) {
		return hourFormat.format(date) + ":" + minuteFormat.format(date);
	}
	
	/**
	 * FlavorConfig fills its views first, then click intents are bound, then time, date and
	 * search-bar visibility are set, and updateAppWidget pushes the whole RemoteViews for this one
	 * instance.
	 */
	protected void updateWidget(Context aContext, AppWidgetManager appWidgetManager, int aAppWidgetId, RemoteViews remoteViews) {
		Logger.getInstance().debug("KiboWidgetProviderBase::updateKiboWidget", " aAppWidgetId=" + aAppWidgetId);

		FlavorConfig.updateWidgetViews(aContext, aAppWidgetId, remoteViews, getProviderName());
		
		Date now = new Date();
		String currentTime = formatTime(now);

        //update Pending intents
        setPendingIntents(aContext, remoteViews);
        		
		remoteViews.setTextViewText(R.id.txtWidgetTime, currentTime);
		// Built from default-locale abbreviations: a short weekday name, a comma, then the
		// abbreviated month and a two-digit day.
		remoteViews.setTextViewText(R.id.txtWidgetDate, dayOfWeekFormat.format(now) + ", "
				+ dateFormat.format(now));

		// The search bar shows only when the config flag is on, YahooSearchState reports enabled
		// and the yahoo_search_app_id string is non-empty; GONE removes it from the layout rather
		// than leaving a gap.
		boolean shouldShowSearchBar = SystemUtils.getConfigBoolean("config_should_enable_yahoo_widget", false)
				&& YahooSearchState.isEnabled()
				&& !aContext.getResources().getString(R.string.yahoo_search_app_id).equals("");
		if (shouldShowSearchBar) {
			remoteViews.setViewVisibility(R.id.imgWidgetYahooSearchBar, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.imgWidgetYahooSearchBar, View.GONE);
		}
		
		appWidgetManager.updateAppWidget(aAppWidgetId, remoteViews);
	}

	/**
	 * The same widgetId and widgetName pair labels the enabled, disabled and deleted events.
	 */
	public String describeWidget() {
		return EventParams.format("widgetId", String.valueOf(getWidgetId()),
				"widgetName", getWidgetName());
	}

}
