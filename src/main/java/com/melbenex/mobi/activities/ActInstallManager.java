/*
 * Guides a user through setting up the keyboard: a terms-of-use screen, a main screen with three
 * numbered steps (enable the keyboard, make it the default, customize), an optional keep-in-touch
 * email screen and a closing settings screen. All screens live in one content view and are
 * switched by toggling their visibility. Progress is stored in Preferences as millisecond
 * timestamps, where any value above zero means the step happened. onCreate reads these markers to
 * skip the flow entirely, and onResume uses them with the State flags to decide between finishing
 * and rebuilding the visible screen. Input-method observers call back into the keyboard listener
 * methods, which move the highlighted step forward.
 */
package com.melbenex.mobi.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.AppLinks;
import com.facebook.appevents.AppEventsLogger;
import com.melbenex.mobi.AppResources.ResColor;
import com.melbenex.mobi.AppResources.ResDrawable;
import com.melbenex.mobi.AppResources.ResId;
import com.melbenex.mobi.AppResources.ResBool;
import com.melbenex.mobi.AppResources.ResLayout;
import com.melbenex.mobi.AppResources.ResString;
import com.melbenex.mobi.LatinIMESettings;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.GaAction;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.flavor.FlavorConfig;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.services.InstallerKeyboardSetEnabledDetectorService;
import com.melbenex.mobi.utils.DeviceInfo;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.KeepInTouchEmailStore;
import com.melbenex.mobi.utils.KeyboardSelectionListener;
import com.melbenex.mobi.utils.KeyboardStateListener;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.ViewUtils;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Besides driving the install screens, the activity receives keyboard selection and default-change
 * callbacks and push registration events. Every analytics call is guarded because the tracker
 * field is only assigned in onResume.
 */
public class ActInstallManager extends BaseActivity implements
        KeyboardSelectionListener, KeyboardStateListener,
        PushEventListener {
	
	/**
	 * Flags that outlive a single screen. keyboardEnabledExtra comes from the launching intent.
	 * finishRequested is set when the branded done path opens the next activity, and
	 * settingsOpened is set whenever a settings activity is started. onResume reads them to decide
	 * whether the user is coming back and the activity should close.
	 */
	private class State {
		boolean keyboardEnabledExtra;
		boolean finishRequested;
		boolean settingsOpened;
	}

	private Context context;

	private AppContext kiboApp;

	/**
	 * Taken from SystemUtils.isLongPackageName() in onCreate. It chooses between opening the main
	 * activity and opening keyboard settings at the end of the flow, and whether the bottom layout
	 * stays visible.
	 */
	private boolean isBranded;
	private State state = new State();

	private RelativeLayout termsOfUseLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout keepInTouchLayout;
	private ScrollView settingsScroll;
	private RelativeLayout enableKeyboardLayout;
	private RelativeLayout selectKeyboardLayout;
	private RelativeLayout customizeLayout;
	private EditText emailInput;
	
    private TextView privacyPolicyText;
    private CheckBox privacyCheckBox;

	private Button acceptButton;
	private Button declineButton;

	private Button keepInTouchDoneButton;
	private TextView keepInTouchSkipText;
	private Button faqButton;
	private Button supportButton;

	private Button settingsButton;
	private Button howToUseButton;
	private Button doneButton;

	private ImageView brandImage;
	private TextView brandText;
	private TextView poweredByText;

	private TextView stepStartText;
	
	/**
	 * Read from a brand boolean resource in onCreate. When true, step three leads to the
	 * keep-in-touch screen and completion is marked by the keep-in-touch timestamp. When false,
	 * step three goes straight to settings and completion is marked by the settings-done
	 * timestamp.
	 */
	private boolean keepInTouchStepEnabled;
	
	/**
	 * Stays null until trackInstallEntry runs in the first onResume, which is why click handlers
	 * null-check it.
	 */
	private AnalyticsTracker analytics;
	private KeepInTouchEmailStore keepInTouchEmailStore;

	/**
	 * One value per numbered step layout, in step order: 1 enable, 2 set default, 3 customize.
	 */
	enum MainButton {
		MAIN_BTN_ENABLE, MAIN_BTN_SET_DEFAULT, MAIN_BTN_CUSTOMIZE
	}

	enum ButtonState {
		BTN_STATE_NORMAL,
		BTN_STATE_DISABLED
	}

	/**
	 * INSTALL_SCREEN_SETTINGS covers two views, the scroll container and the layout inside it,
	 * which are always shown or hidden together.
	 */
	enum InstallScreen {
		INSTALL_SCREEN_TERMS_OF_USE,
		INSTALL_SCREEN_MAIN,
		INSTALL_SCREEN_KEEP_IN_TOUCH,
		INSTALL_SCREEN_SETTINGS
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init keep in touch email store
		keepInTouchEmailStore = new KeepInTouchEmailStore(this);
		// Loaded here so that showKeepInTouchScreen can prefill the email field from the store
		// later.
		keepInTouchEmailStore.load();

		if (AppLinks.getTargetUrlFromInboundIntent(AppContext.getInstance(), getIntent()) != null) {
		}

		Logger.getInstance().log("ActInstallManager", "onCreate");

		context = this;
		kiboApp = (AppContext) context.getApplicationContext();

		// A true keyboard_enabled extra makes every onResume of this instance send the
		// keyboard-set-enabled event, because the flag is never reset.
		Bundle extras = getIntent().getExtras();
		state.keyboardEnabledExtra = false;
		if (extras != null) {
			state.keyboardEnabledExtra = extras.getBoolean("keyboard_enabled");
		}

		isBranded = SystemUtils.isLongPackageName();
		state.finishRequested = false;
		state.settingsOpened = false;

		// bindViews calls setContentView and fills the view fields, so it must run before
		// setClickListeners, which attaches listeners to those fields.
		bindViews();
		setClickListeners();

		initPushNotifications();
		
		Logger.getInstance().log("ActInstallManager", "before decision maker");

		// The completion test matches the one in onResume. For example, with the keep-in-touch
		// step enabled and a stored keep-in-touch timestamp above zero, the install UI is skipped.
		// With the step disabled, a settings-done timestamp above zero is needed instead.
		keepInTouchStepEnabled = context.getResources().getBoolean(ResBool.config_brand_support_install_step_keep_in_touch);
		boolean keepInTouchPressed = isKeepInTouchPressed();
		boolean settingsDone = isSettingsDone();
		
		Bundle extras2 = getIntent().getExtras();
		if (extras2 != null) {
			extras2.getBoolean("create_activity_settings", false);
		}
		
		if ((keepInTouchStepEnabled && keepInTouchPressed) || (!keepInTouchStepEnabled && settingsDone)) {
			
			// The literal comparison always holds, so only isBranded decides whether the main
			// activity or keyboard settings opens.
			if (isBranded && "feed".equals("feed")) {
				openNextActivity("fromIconApp");
			} else {
				openLatinImeSettings(true);
			}
			// Runs after the next activity has been started, so a finished install never shows its
			// own screens again.
			finish();
		}			
	}
    
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// The tracker's pending hits are dispatched before the activity leaves the foreground,
    	// paired with the activateApp call in onResume.
    	if (null != analytics){
    		analytics.dispatch();
    		AppEventsLogger.deactivateApp(context, getResources().getString(ResString.app_id_facebook));
    	}
    }
	
    @Override
    protected void onDestroy() {
        // The push fragment is paused before the base class tears the activity down.
        PushFragment pushFragment = PushFragment.getPushFragment(this);
        if (pushFragment != null) {
            pushFragment.onPause();
        }
        super.onDestroy();
    }
	
    @Override
	protected void onResume() {
		super.onResume();	
		
		// Must come first: it assigns the analytics field that the rest of this method and every
		// click handler rely on.
		trackInstallEntry();
		
    	if (null != analytics){
    		analytics.dispatch();
    		AppEventsLogger.activateApp(context, getResources().getString(ResString.app_id_facebook));
    	}

		AnalyticsTracker.getInstance(context).onAppResumed();

		// Repeats on every resume for as long as this instance lives, since the extra is copied
		// into State once in onCreate.
		if (state.keyboardEnabledExtra) {
			if (null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
	                    GaAction.GA_ACT_INST_MAN_MAIN_ENABLE_KEYBOARD_SET_ENABLED, "",
	                    EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEYBOARD_SET_ENABLED));
            }
		}

		boolean keepInTouchPressed = isKeepInTouchPressed();
		boolean settingsDone = isSettingsDone();

		// Finishes only if the user is returning from something this activity launched, it is not
		// the branded case of having opened settings, and the relevant completion timestamp
		// exists. For example, when not branded with the step disabled, pressing done sets
		// settingsOpened and showSettingsScreen has already written settings-done, so the activity
		// finishes. When branded, returning from the settings button rebuilds the screens instead.
		if ((state.finishRequested || state.settingsOpened) &&
				! (isBranded && state.settingsOpened) &&
				! (keepInTouchStepEnabled && !keepInTouchPressed) &&
				! (!keepInTouchStepEnabled && !settingsDone))
		{
			finish();
		} else {
			showInitialScreen();
		}
    }

	/**
	 * Rebuilds the visible state from scratch on each resume. It hides every screen, dims all
	 * three steps, then shows exactly one screen chosen from terms acceptance and the live
	 * keyboard enabled/default state.
	 */
	private void showInitialScreen() {
		boolean termsAccepted = isTermsAccepted();
		boolean keyboardEnabled = SystemUtils.isKeyboardEnabled(context);
		boolean defaultKeyboard = SystemUtils.isDefaultKeyboard(context);

		// INVISIBLE rather than GONE, so the bottom layout keeps its space in the layout while it
		// is hidden.
		if (!isBranded) {
			LinearLayout bottomLayout = (LinearLayout) findViewById(ResId.lolinInstBottom);
			bottomLayout.setVisibility(View.INVISIBLE);
		}

		setScreenVisibility(InstallScreen.INSTALL_SCREEN_TERMS_OF_USE, View.GONE);
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.GONE);
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_SETTINGS, View.GONE);
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_KEEP_IN_TOUCH, View.GONE);

		// Resetting all three steps first means a step left active or checked by an earlier pass
		// does not carry over.
		styleMainButton(MainButton.MAIN_BTN_ENABLE, false, false);
		styleMainButton(MainButton.MAIN_BTN_SET_DEFAULT, false, false);
		styleMainButton(MainButton.MAIN_BTN_CUSTOMIZE, false, false);

		disableMainButtons();

		if (termsAccepted) {
			setScreenVisibility(InstallScreen.INSTALL_SCREEN_TERMS_OF_USE, View.GONE);

			if (isBranded) {
				Logger.getInstance().log("ActInstallManager", "ActInstallManager -> initDesign -> IsTermsAccepted -> IsBrandedApp -> fireGetSourcesAndNewsAlarm");
				FlavorConfig.fireGetSourcesAndNewsAlarm();
			}

			// Zero alpha makes the overlay background fully transparent. The keep-in-touch screen
			// sets it to 255, opaque.
			setOverlayAlpha(0);

			// With the keyboard already enabled and default, the numbered steps are skipped and
			// the screen after step three is shown directly.
			if (keyboardEnabled && defaultKeyboard) {
				if (keepInTouchStepEnabled) {
					showKeepInTouchScreen();
				} else {
					showSettingsScreen();
				}
			} else {
				// The first unfinished step becomes active. Enabled but not default activates step
				// 2 and shows step 1 as checked.
				if (!keyboardEnabled) {
					setActiveMainButton(MainButton.MAIN_BTN_ENABLE);
				} else {
					setActiveMainButton(MainButton.MAIN_BTN_SET_DEFAULT);
				}
				setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.VISIBLE);
			}
		} else {
			setScreenVisibility(InstallScreen.INSTALL_SCREEN_TERMS_OF_USE, View.VISIBLE);
		}
	}

	/**
	 * Besides coloring the title, each call also resets that step's title text and sets its size
	 * to 20, so text and size are rewritten on every style change.
	 */
	private void setButtonTextColor(MainButton button, ButtonState state) {
		TextView text = null;

		switch (button) {
			case MAIN_BTN_ENABLE:
				text = (TextView) enableKeyboardLayout.findViewById(ResId.txtBut2Title);
				text.setText(ResString.btn_text_inst_step_enable_keyboard);
				text.setTextSize(20);
				break;
			case MAIN_BTN_SET_DEFAULT:
				text = (TextView) selectKeyboardLayout.findViewById(ResId.txtBut2Title);
				text.setText(ResString.btn_text_inst_step_set_keyboard_as_default);
				text.setTextSize(20);
				break;
			case MAIN_BTN_CUSTOMIZE:
				text = (TextView) customizeLayout.findViewById(ResId.txtBut2Title);
				text.setText(ResString.btn_text_inst_step_customize_and_finish);
				text.setTextSize(20);
				break;
			default:
				break;
		}
		
		// Reached only when the button value matches no case, leaving nothing to color.
		if (text == null) {
			return;
		}

		switch (state) {
			case BTN_STATE_NORMAL:
				text.setTextColor(getResources().getColor(ResColor.install_main_btn_normal_text_color));
				break;
			case BTN_STATE_DISABLED:
				text.setTextColor(getResources().getColor(ResColor.install_main_btn_disabled_text_color));
				break;
			default:
				break;
		}
	}

	/**
	 * Only the title colors change here. Backgrounds, icons and the enabled flag are left as
	 * styleMainButton set them.
	 */
	private void disableMainButtons() {
		setButtonTextColor(MainButton.MAIN_BTN_ENABLE, ButtonState.BTN_STATE_DISABLED);
		setButtonTextColor(MainButton.MAIN_BTN_SET_DEFAULT, ButtonState.BTN_STATE_DISABLED);
		setButtonTextColor(MainButton.MAIN_BTN_CUSTOMIZE, ButtonState.BTN_STATE_DISABLED);
	}

	/**
	 * Assigns the shared analytics field and records whether the user arrived at the terms screen
	 * or at the enable-keyboard step. The choice depends on the same preference key that
	 * isTermsAccepted reads, where a value of zero or less means the terms have not been accepted.
	 */
	private void trackInstallEntry() {
		analytics = AnalyticsTracker.getInstance(this);

		/* determine if the terms of use were accepted yet */
		long termsAcceptedTime = Preferences.INSTANCE.getLong("kibo_terms_of_use_accepted_state", 0L);
		
		if (termsAcceptedTime <= 0) {
			// terms of use not accepted yet
			analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER, GaAction.GA_ACT_INST_TERM_OF_USE_OPENED,
					"", EventParams.score(AnalyticsLabel.SCORE_INSTALL_TERMS_OF_USE_OPENED));
		} else {
			analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER, GaAction.GA_ACT_INST_MAN_MAIN_ENABLE_KEYBOARD_ENTERED,
					"", EventParams.score(AnalyticsLabel.SCORE_INSTALL_ENABLE_KEYBOARD_ENTERED));
		}
		
		AnalyticsTracker.trackScreen(this);
	}

	/**
	 * isActive true makes the step the active one: the layout is enabled, so clicks reach it, and
	 * gets the active background and arrow. false disables the layout and shows a check when
	 * isChecked, otherwise a dimmed arrow. The step number icon follows the same state.
	 */
	private void styleMainButton(MainButton button, boolean isActive, boolean isChecked) {
		Resources resources = getResources();

		// The three cases differ only in which layout they touch and which step-number icon (one,
		// two or three) they set.
		switch (button) {
			case MAIN_BTN_ENABLE:
				// A disabled layout receives no clicks, so only the active step responds to taps.
				enableKeyboardLayout.setEnabled(isActive);

				if(isActive) {
					ImageView statusImage = (ImageView) enableKeyboardLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) enableKeyboardLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(enableKeyboardLayout, resources.getDrawable(ResDrawable.btn_install_main_state_active_background));
					statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_enable);
					stepNumberImage.setImageResource(ResDrawable.icon_install_main_one_enable);

					setButtonTextColor(MainButton.MAIN_BTN_ENABLE, ButtonState.BTN_STATE_NORMAL);
				} else {
					ImageView statusImage = (ImageView) enableKeyboardLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) enableKeyboardLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(enableKeyboardLayout, resources.getDrawable(ResDrawable.btn_install_main_state_disabled_background));

					if (isChecked) {
						statusImage.setImageResource(ResDrawable.icon_install_main_check);
					} else {
						statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_disable);
					}

					stepNumberImage.setImageResource(ResDrawable.icon_install_main_one_disable);

					setButtonTextColor(MainButton.MAIN_BTN_ENABLE, ButtonState.BTN_STATE_DISABLED);
				}
				break;
			case MAIN_BTN_SET_DEFAULT:
				selectKeyboardLayout.setEnabled(isActive);

				if(isActive) {
					ImageView statusImage = (ImageView) selectKeyboardLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) selectKeyboardLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(selectKeyboardLayout, resources.getDrawable(ResDrawable.btn_install_main_state_active_background));
					statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_enable);
					stepNumberImage.setImageResource(ResDrawable.icon_install_main_two_enable);

					setButtonTextColor(MainButton.MAIN_BTN_SET_DEFAULT, ButtonState.BTN_STATE_NORMAL);
				} else {
					ImageView statusImage = (ImageView) selectKeyboardLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) selectKeyboardLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(selectKeyboardLayout, resources.getDrawable(ResDrawable.btn_install_main_state_disabled_background));

					if (isChecked) {
						statusImage.setImageResource(ResDrawable.icon_install_main_check);
					} else {
						statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_disable);
					}

					stepNumberImage.setImageResource(ResDrawable.icon_install_main_two_disable);

					setButtonTextColor(MainButton.MAIN_BTN_SET_DEFAULT, ButtonState.BTN_STATE_DISABLED);
				} 
				break;
			case MAIN_BTN_CUSTOMIZE:
				customizeLayout.setEnabled(isActive);

				if(isActive) {
					ImageView statusImage = (ImageView) customizeLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) customizeLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(customizeLayout, resources.getDrawable(ResDrawable.btn_install_main_state_active_background));
					statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_enable);
					stepNumberImage.setImageResource(ResDrawable.icon_install_main_three_enable);

					setButtonTextColor(MainButton.MAIN_BTN_CUSTOMIZE, ButtonState.BTN_STATE_NORMAL);
				} else {
					ImageView statusImage = (ImageView) customizeLayout.findViewById(ResId.imgBut2ImageStatus);
					ImageView stepNumberImage = (ImageView) customizeLayout.findViewById(ResId.imgBut2ImageStepNumber);

					ViewUtils.setBackground(customizeLayout, resources.getDrawable(ResDrawable.btn_install_main_state_disabled_background));

					if (isChecked) {
						statusImage.setImageResource(ResDrawable.icon_install_main_check);
					} else {
						statusImage.setImageResource(ResDrawable.icon_install_main_arrow_right_disable);
					}

					stepNumberImage.setImageResource(ResDrawable.icon_install_main_three_disable);

					setButtonTextColor(MainButton.MAIN_BTN_CUSTOMIZE, ButtonState.BTN_STATE_DISABLED);
				} 
				break;
			default:
				break;
		}
	}

	/**
	 * Steps before the active one are shown checked, and steps after it show a dimmed arrow. For
	 * example, MAIN_BTN_SET_DEFAULT gives step 1 a check, step 2 the active style, and step 3 a
	 * dimmed arrow.
	 */
	private void setActiveMainButton(MainButton mainButton) {
		switch(mainButton) {
			case MAIN_BTN_ENABLE:
				styleMainButton(MainButton.MAIN_BTN_ENABLE, true, false);
				styleMainButton(MainButton.MAIN_BTN_SET_DEFAULT, false, false);
				styleMainButton(MainButton.MAIN_BTN_CUSTOMIZE, false, false);
				break;
			case MAIN_BTN_SET_DEFAULT:
				styleMainButton(MainButton.MAIN_BTN_ENABLE, false, true);
				styleMainButton(MainButton.MAIN_BTN_SET_DEFAULT, true, false);
				styleMainButton(MainButton.MAIN_BTN_CUSTOMIZE, false, false);
				break;
			case MAIN_BTN_CUSTOMIZE:
				styleMainButton(MainButton.MAIN_BTN_ENABLE, false, true);
				styleMainButton(MainButton.MAIN_BTN_SET_DEFAULT, false, true);
				styleMainButton(MainButton.MAIN_BTN_CUSTOMIZE, true, false);
				break;
			default:
				break;
		}
	}

	/**
	 * createActivity travels to the settings activity as the create_activity_install extra.
	 */
	private void openLatinImeSettings(boolean createActivity) {
		openSettingsActivity(LatinIMESettings.class, createActivity);
	}

	/**
	 * The negated literal comparison always holds, so the main activity is always started. Any
	 * openedFrom value other than "fromInstallManager" is reported as "fromIconApp", and both
	 * brand extras are set to false.
	 */
	private void openNextActivity(String openedFrom) {
		if (!"feed".equals("lite")) {
			Intent intent = new Intent(getApplicationContext(), FlavorConfig.getMainActivityClass());
			if (openedFrom.equals("fromInstallManager")) {
				intent.putExtra("openedFrom", "fromInstallManager");
			} else {
				intent.putExtra("openedFrom", "fromIconApp");
			}
			
			intent.putExtra("show_brand_operation", false);
			intent.putExtra("show_view_news_indicator", false);
			startActivity(intent);
		}
	}

	/**
	 * The visibility value is passed straight to the view(s), so View.VISIBLE, View.INVISIBLE and
	 * View.GONE all apply unchanged.
	 */
	private void setScreenVisibility(InstallScreen screen, int visibility) {
		switch (screen) {
			case INSTALL_SCREEN_TERMS_OF_USE:
				termsOfUseLayout.setVisibility(visibility);
				break;
			case INSTALL_SCREEN_MAIN:
				mainLayout.setVisibility(visibility);
				break;
			case INSTALL_SCREEN_KEEP_IN_TOUCH:
				keepInTouchLayout.setVisibility(visibility);
				break;
			case INSTALL_SCREEN_SETTINGS:
				settingsScroll.setVisibility(visibility);
				settingsLayout.setVisibility(visibility);
				break;
			default:
				break;
		}
	}

	/**
	 * The stored value is the acceptance time in milliseconds, and the default of 0 means the
	 * terms have not been accepted yet.
	 */
	private boolean isTermsAccepted() {
		long termsOfUseAcceptedState = SystemUtils.getLong("kibo_terms_of_use_accepted_state", 0L);
		Log.d("AAA_map_pref", "ActInstall isTermsOfUseAccepted()  kibo_terms_of_use_accepted_state = " + termsOfUseAcceptedState);
		return termsOfUseAcceptedState > 0;
	}

	/**
	 * Every findViewById here depends on the layout set on the first line. The cast types must
	 * match the view types declared in that layout, or a ClassCastException is thrown.
	 */
	private void bindViews() {
		setContentView(ResLayout.lo_act_install_manager);

		termsOfUseLayout = (RelativeLayout) findViewById(ResId.loRlInstStepsTermOfUse);
		mainLayout = (RelativeLayout) findViewById(ResId.loRlInstMain);
		settingsLayout = (RelativeLayout) findViewById(ResId.install_layer_step_settings_rl);
		keepInTouchLayout = (RelativeLayout) findViewById(ResId.loRlInstStepKeepInTouch);
		settingsScroll = (ScrollView) findViewById(ResId.svwInstallStepSettings);

		acceptButton = (Button) findViewById(ResId.install_btn_accept_step_start);
		declineButton = (Button) findViewById(ResId.install_btn_decline_step_start);

		enableKeyboardLayout = (RelativeLayout) findViewById(ResId.lbtn2InstallMainEnableKeyboard);
		selectKeyboardLayout = (RelativeLayout) findViewById(ResId.lbtn2InstallMainSelectKeyboard);
		customizeLayout = (RelativeLayout) findViewById(ResId.lbtn2InstallMainCustomize);

		//Keep In Touch
		emailInput = (EditText) findViewById(ResId.installKeepInTouchEmailTv);
		keepInTouchDoneButton = (Button) findViewById(ResId.installKeepInTouchDoneBtn);
		keepInTouchSkipText = (TextView) findViewById(ResId.installKeepInTouchSkipTv);
		privacyPolicyText = (TextView) findViewById(ResId.installKeepInTouchPrivacyPolicyTv);
		privacyCheckBox = (CheckBox) findViewById(ResId.cbInstallKeepInTouchPrivacy);
		
		settingsButton = (Button) findViewById(ResId.install_btn_step_settings_settings);
		howToUseButton = (Button) findViewById(ResId.install_btn_step_settings_how_to_use);
		faqButton = (Button) findViewById(ResId.install_btn_step_settings_faq);
		supportButton = (Button) findViewById(ResId.install_btn_step_settings_support);
		doneButton = (Button) findViewById(ResId.install_btn_step_settings_done);

		hideHowToUseForBrand();

		brandImage = (ImageView) findViewById(ResId.install_tutorial_kibo_official_brand_image);
		brandText = (TextView) findViewById(ResId.install_tutorial_kibo_official_brand_text);		
		poweredByText = (TextView) findViewById(ResId.install_tutorial_text_kibo_official_brand_powered_by);
		
		stepStartText = (TextView) findViewById(ResId.install_page_text_view_step_start);
		// The terms string is a format pattern that receives the support web address. Newlines are
		// turned into <br /> because Html.fromHtml treats raw newlines as plain whitespace.
		stepStartText.setText(Html.fromHtml(String.format(context.getString(ResString.terms_of_use),
				context.getString(ResString.web_addr_support_help)).replace("\n", "<br />")));

        // When configured, the brand image replaces both the brand text and the powered-by text.
        if ((Boolean) Config.get("config_installer_activity_show_power_by_as_image")) {
	        brandImage.setVisibility(View.VISIBLE);
	        brandText.setVisibility(View.GONE);
			poweredByText.setVisibility(View.GONE);
        }		
	}

	/**
	 * The two literals differ, so the how-to-use button keeps the visibility given in the layout.
	 */
	private void hideHowToUseForBrand() {
		if ("feed".equals("lite")) {
			howToUseButton.setVisibility(View.GONE);
		}
	}

	private void setClickListeners() {
		acceptButton.setOnClickListener(acceptClickListener);
		declineButton.setOnClickListener(declineClickListener);

		enableKeyboardLayout.setOnClickListener(enableKeyboardClickListener);
		selectKeyboardLayout.setOnClickListener(selectKeyboardClickListener);
		customizeLayout.setOnClickListener(customizeClickListener);

		//Keep in touch
		keepInTouchDoneButton.setOnClickListener(keepInTouchDoneListener);
		keepInTouchSkipText.setOnClickListener(skipClickListener);
		privacyPolicyText.setOnClickListener(privacyPolicyClickListener);
		privacyCheckBox.setOnClickListener(privacyCheckListener);
		
		settingsButton.setOnClickListener(settingsClickListener);
		howToUseButton.setOnClickListener(howToUseClickListener);
		faqButton.setOnClickListener(faqClickListener);
		supportButton.setOnClickListener(supportClickListener);
		doneButton.setOnClickListener(doneClickListener);
	}

	/**
	 * Alpha runs from 0 (transparent) to 255 (opaque) and is applied to the overlay's background
	 * drawable.
	 */
	private void setOverlayAlpha(int alpha) {
		LinearLayout overlay = (LinearLayout) findViewById(ResId.loLiNonTransparentImagePosBottom);
		overlay.getBackground().setAlpha(alpha);
	}

    /**
     * settingsOpened is set after the launch, so the next onResume treats the user as returning
     * from settings. The request code 2 is not handled anywhere in this activity.
     */
    protected void openSettingsActivity(Class<? extends PreferenceActivity> act, boolean createActivityInstall) {
        Intent intent = new Intent();
        intent.setClass(this, act);
        intent.putExtra("settingsOpenedFrom", "fromInstallManager");
        intent.putExtra("create_activity_install", createActivityInstall);
        startActivityForResult(intent, 2);
		state.settingsOpened = true;
    }

	/* 
	 * KeyBoardListener
	 *****************************************************************/

	@Override
	public void onKeyboardSelected() {
		// The result is a string that is checked below for this package's name. Matching it
		// against getPackageName is how the code decides that the selected default keyboard
		// belongs to this app.
		String defaultInputMethodName = SystemUtils.getDefaultInputMethod(context);
		String applicationName = getPackageName();
		String keyboardParam = EventParams.of("keyboardsName", defaultInputMethodName);

		if(null != analytics){
			analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                    GaAction.GA_ACT_INST_MAN_MAIN_SELECT_KEYBOARD_SELECTED,  keyboardParam,
                    EventParams.score(AnalyticsLabel.SCORE_INSTALL_SELECT_KEYBOARD_SELECTED));
		}

		// The step is advanced only when this app's keyboard became the default. Choosing another
		// keyboard just records the event.
		if(defaultInputMethodName.contains(applicationName)) {
			setActiveMainButton(MainButton.MAIN_BTN_CUSTOMIZE);
		}
	}

	@Override
	public void onKeyboardSetDefault() {
		// Despite the method name, the check is whether the keyboard is enabled. If it is, step 2
		// (set default) becomes active.
		if(SystemUtils.isKeyboardEnabled(context)) {

			if(null != analytics){
					analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
	                        GaAction.GA_ACT_INST_MAN_MAIN_ENABLE_KEYBOARD_SET_ENABLED, "",
	                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEYBOARD_SET_ENABLED));
			}

			setActiveMainButton(MainButton.MAIN_BTN_SET_DEFAULT);
		} else{
			if(null != analytics){
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_MAIN_ENABLE_KEYBOARD_NOT_SET_ENABLED, "",
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_KEYBOARD_NOT_SET_ENABLED));
			}
		}
	}

	private boolean isSettingsDone() {
		return Preferences.INSTANCE.getLong("kibo_install_settings_done", 0L) > 0;
	}

	private boolean isKeepInTouchPressed() {
		return Preferences.INSTANCE.getLong("kibo_install_settings_keep_in_touch_pressed", 0L) > 0;
	}

	/**
	 * Button Listeners
	 */
	/////////////////////////////////////////////////////////////////////////////////////////////////////////

	private View.OnClickListener settingsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			trackAndOpenSettings();
		}

		private void trackAndOpenSettings() {
			if(null != analytics){
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_CUSTOMIZE_AND_FINISH_ITEM_CLICK,
                        EventParams.of("item", "settings"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_SETTINGS));
			}
			openSettingsActivity(LatinIMESettings.class, false);
		}
	};

	/**
	 * Step three. Which screen follows depends only on the brand flag, not on the current keyboard
	 * state.
	 */
	private View.OnClickListener customizeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (keepInTouchStepEnabled) {
				showKeepInTouchScreen();
			} else {
				showSettingsScreen();
			}
		}
	};

	private View.OnClickListener enableKeyboardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			trackAndEnableKeyboard();
		}

		private void trackAndEnableKeyboard() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_ITEM_CLICKED,
                        EventParams.of("item", "enableKeyboard", "stepNumber", "1"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_STEP_NAME_ENABLE_KEYBOARD));
			}

			// When the keyboard is already enabled, the click only records the event.
			// FLAG_ACTIVITY_NO_HISTORY keeps the input-method settings screen out of the back
			// stack. The detector service is started only on SDK levels it reports as supported.
			if(!SystemUtils.isKeyboardEnabled(context)) {
				if(InstallerKeyboardSetEnabledDetectorService.isSupported(Build.VERSION.SDK_INT)) {
					InstallerKeyboardSetEnabledDetectorService.start(context);
				}
				Intent enableKeyboardIntent = SystemUtils.createInputMethodSettingsIntent();
				enableKeyboardIntent.setFlags(enableKeyboardIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

				startActivity(enableKeyboardIntent);
			}
		}
	};

	private View.OnClickListener selectKeyboardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			trackAndSelectKeyboard();
		}

		private void trackAndSelectKeyboard() {
			if(null != analytics){
				String keyboardsList = EventParams.installedKeyboards();

				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
						GaAction.GA_ACT_INST_DEVICE_INSTALLED_KEYBOARDS,
						EventParams.of("keyboardsList", keyboardsList),
						EventParams.score(AnalyticsLabel.SCORE_INSTALL_DEVICE_INSTALLED_KEYBOARDS));

				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
						GaAction.GA_ACT_INST_MAN_ITEM_CLICKED,
						EventParams.of("item", "selectKeyboard", "stepNumber", "2"),
						EventParams.score(AnalyticsLabel.SCORE_INSTALL_STEP_NAME_SELECT_KEYBOARD));

			}

			// The observers are registered before the picker opens, so a change made in the picker
			// reaches onKeyboardSelected or onKeyboardSetDefault on this activity.
			SystemUtils.registerInputMethodObserver(context, ActInstallManager.this);
			SystemUtils.registerDefaultInputMethodObserver(context, ActInstallManager.this);
			SystemUtils.showInputMethodPicker(context);
		}
	};

	private View.OnClickListener howToUseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			trackAndOpenHowToUse();
		}

		private void trackAndOpenHowToUse() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_CUSTOMIZE_AND_FINISH_ITEM_CLICK,
                        EventParams.of("item", "howToUse"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_HOW_TO_USE));
			}

			// The tutorial is told it was opened from the installer through the tutorialOpenedFrom
			// extra.
			Intent intent = new Intent(context, ActTutorial.class);
			intent.putExtra("tutorialOpenedFrom", "fromInstallManager");
			startActivity(intent);
		}
	};

	private View.OnClickListener faqClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openFaq();
		}

		private void openFaq() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_CUSTOMIZE_AND_FINISH_ITEM_CLICK,
                        EventParams.of("item", "FAQ"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_FAQ));
			}

			String faqUrl = SystemUtils.getFaqUrl();
			kiboApp.openUrl(faqUrl);
		}
	};

	private View.OnClickListener supportClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openSupport();
		}
		
		private void openSupport() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_CUSTOMIZE_AND_FINISH_ITEM_CLICK,
                        EventParams.of("item", "support"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_SUPPORT));
			}

			String supportUrl = getResources().getString(ResString.web_addr_support_help);
			kiboApp.openUrl(supportUrl);
		}
	};
	
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			trackAndFinish();
		}

		// Branded builds mark finishRequested and open the main activity. Other builds mark
		// settingsOpened and open keyboard settings. In both cases this activity finishes
		// immediately afterwards.
		private void trackAndFinish() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_CUSTOMIZE_AND_FINISH_ITEM_CLICK,
                        EventParams.of("item", "done"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_DONE));
			}

			if (isBranded && "feed".equals("feed")) {
				state.finishRequested = true;
				openNextActivity("fromInstallManager");
			} else {
				state.settingsOpened = true;
				openLatinImeSettings(false);
			}
			finish();
		}
	};

	private View.OnClickListener acceptClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			acceptTerms();
		}

		// Stores the acceptance time, so isTermsAccepted and trackInstallEntry see a value above
		// zero from now on. It also sets the installation mode string, then moves on to the main
		// step screen.
		private void acceptTerms() {
			Date currentDate =  new Date();
			Preferences.INSTANCE.edit().putLong("kibo_terms_of_use_accepted_state", currentDate.getTime());

			// Set the InstallationProcessMode string
			Preferences.INSTANCE.edit().putString("InstallationProcessMode", "_install");

			// The device details and the launchable-apps data are only sent when a tracker exists.
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_TERMS_OF_USE_CLICKED, EventParams.of("item", "accept"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ACCEPT_BUTTON));
				
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_DEVICE_DETAILS, EventParams.of(DeviceInfo.getDetails()),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_DEVICE_DETAILS));

                SystemUtils.sendLaunchableAppsData(context);
			}

			setScreenVisibility(InstallScreen.INSTALL_SCREEN_TERMS_OF_USE, View.GONE);
			setOverlayAlpha(0);

			// The main screen is shown either way. Only the active step differs, chosen by whether
			// the keyboard is already enabled.
			if(!SystemUtils.isKeyboardEnabled(context)) {
				setActiveMainButton(MainButton.MAIN_BTN_ENABLE);
				setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.VISIBLE);
			} else {
				setActiveMainButton(MainButton.MAIN_BTN_SET_DEFAULT);
				setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.VISIBLE);
			}

			// Uses the same test as isBranded, so registration starts only in branded builds.
			if (SystemUtils.isLongPackageName()) {
				Logger.getInstance().log("ActInstallManager", "ActInstallManager -> OnClickAcceptTermsOfUse -> doAcceptTermsOfUse -> isBranded -> startRegistration");
				SystemUtils.startRegistration(context);
			}

			// Language pack directory
			String dirPath = SystemUtils.getLangDir(ActInstallManager.this);

			// Get asset manager
			AssetManager assetManager = getAssets();

			Locale.getDefault();

			// The bundled English language pack is unzipped into the language directory. The
			// literal comparison always holds. An IOException is logged, and the rest of
			// acceptance still completes.
			try {
				if ("feed".equals("feed")) {
					SystemUtils.unzipToDirectory(dirPath, assetManager.open("langpacks/en.pkg"));
				}				
			} catch (IOException e) {
				ErrorLogger.log("ActInstallManager", e);
			}
			setOverlayAlpha(0);
		}
	};

	private View.OnClickListener declineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			declineTerms();
		}

		// Nothing is stored, so the next launch shows the terms screen again.
		private void declineTerms() {
			if(null != analytics) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_TERMS_OF_USE_CLICKED, EventParams.of("item", "decline"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_DECLINE_BUTTON));
			}

			finish();
		}
	};
	
    private View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openPrivacyPolicy();
        }

        // Opens the terms-of-use web address, not a separate privacy address, with ACTION_VIEW in
        // whatever app handles the URI.
        private void openPrivacyPolicy() {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (analytics != null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_KEEP_IN_TOUCH_ITEM_CLICK,
                        EventParams.of("item", "keep_in_touch_privacy_policy"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEEP_IN_TOUCH_PRIVACY_POLICY));
            }
            i.setData(Uri.parse(getString(ResString.web_addr_terms_of_use)));

            startActivity(i);
        }

    };

    private View.OnClickListener privacyCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The done button's clickability follows the checkbox. Unchecked makes it unclickable
            // and tinted with the inactive color, checked restores the click and the normal tint.
            // Its state before the first tap comes from the layout.
            if(!privacyCheckBox.isChecked()) {
                keepInTouchDoneButton.setClickable(false);
                keepInTouchDoneButton.getBackground()
                        .setColorFilter(
                                getResources().getColor(ResColor.install_keep_in_touch_privacy_policy_button_inactive_color),
                                PorterDuff.Mode.SRC_ATOP);
            } else {
                keepInTouchDoneButton.setClickable(true);
                keepInTouchDoneButton.getBackground()
                        .setColorFilter(
                                getResources().getColor(ResColor.install_main_btn_next_background_color_gradient_start_color),
                                PorterDuff.Mode.SRC_ATOP);
            }
        }

    };

    private View.OnClickListener skipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            skipKeepInTouch();
        }

        // Skipping writes the same keep-in-touch timestamp as submitting, so onCreate and onResume
        // treat both as completing the step.
        private void skipKeepInTouch() {
            if (analytics != null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_KEEP_IN_TOUCH_ITEM_CLICK,
                        EventParams.of("item", "keep_in_touch_skip"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEEP_IN_TOUCH_SKIP));
            }
            finishKeepInTouch();
        }
    };

    private View.OnClickListener keepInTouchDoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submitKeepInTouch();
        }

        private void submitKeepInTouch() {
            if (analytics != null) {
                analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                        GaAction.GA_ACT_INST_MAN_KEEP_IN_TOUCH_ITEM_CLICK,
                        EventParams.of("item", "keep_in_touch_done"),
                        EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEEP_IN_TOUCH_DONE));
            }

            // The typed text is handed to the store before validation, so it reaches the store
            // even when it is rejected.
            boolean emailNotEmpty = emailInput.getText().length() > 0;

            String email = emailInput.getText().toString();
            keepInTouchEmailStore.setEmail(email);

            // The condition reduces to a non-empty, invalid address. Empty input is therefore
            // accepted and proceeds with the user-details call, while "abc" (non-empty, and
            // invalid if isValidEmail rejects it) shows the dialog and the user stays on this
            // screen.
            if (emailNotEmpty && (!emailNotEmpty || !SystemUtils.isValidEmail(email))) {
                showInvalidEmailDialog();
            } else {
                SystemUtils.startAddUserDetails(getApplicationContext(), keepInTouchEmailStore);
                finishKeepInTouch();
            }
        }
    };

	/**
	 * Hides the main screen, makes the overlay opaque, and refills the email field. The field is
	 * cleared first so an empty stored email leaves it blank. getEmail must return a non-null
	 * string, or isEmpty throws.
	 */
	private void showKeepInTouchScreen() {
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.GONE);
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_KEEP_IN_TOUCH, View.VISIBLE);
		setOverlayAlpha(255);
		if (analytics != null) {
			analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                    GaAction.GA_ACT_INST_MAN_KEEP_IN_TOUCH_OPENED,
                    EventParams.of("item", "keep_in_touch"),
                    EventParams.score(AnalyticsLabel.SCORE_INSTALL_STEP_NAME_KEEP_IN_TOUCH));
		}

		String storedEmail = keepInTouchEmailStore.getEmail();
		emailInput.setText("");
		if (!storedEmail.isEmpty()){
			emailInput.setText(storedEmail);
		}
	}

	/**
	 * The caller decides which screen to hide. The settings-done timestamp and the step-three
	 * event are recorded only when the keep-in-touch step is disabled. Otherwise finishKeepInTouch
	 * has already written the keep-in-touch timestamp.
	 */
	private void showSettingsScreen() {
		if (keepInTouchStepEnabled) {
			setScreenVisibility(InstallScreen.INSTALL_SCREEN_KEEP_IN_TOUCH, View.GONE);
		} else {
			setScreenVisibility(InstallScreen.INSTALL_SCREEN_MAIN, View.GONE);
			if (analytics != null) {
				analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER, GaAction.GA_ACT_INST_MAN_ITEM_CLICKED,
						EventParams.of("item", "customize_finish", "stepNumber", "3"),
						EventParams.score(AnalyticsLabel.SCORE_INSTALL_STEP_CUSTOMIZE_AND_FINISH));
			}
			Date currentDate =  new Date();
			Preferences.INSTANCE.edit().putLong("kibo_install_settings_done", currentDate.getTime());
		}

		setOverlayAlpha(0);
		setScreenVisibility(InstallScreen.INSTALL_SCREEN_SETTINGS, View.VISIBLE);
	}

    /**
     * Records completion, hides the soft keyboard that was opened for the email field, then shows
     * settings.
     */
    private void finishKeepInTouch() {
		Date currentDate =  new Date();
		Preferences.INSTANCE.edit().putLong("kibo_install_settings_keep_in_touch_pressed", currentDate.getTime());

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
        }
        showSettingsScreen();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, only by its single button, which
     * just closes it and leaves the keep-in-touch screen open.
     */
    private void showInvalidEmailDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(ResString.alert_dialog_install_keep_in_touch_title));
        alertDialogBuilder.setMessage(getResources().getString(ResString.alert_dialog_install_keep_in_touch_message))
                .setCancelable(false)
                .setNegativeButton(
                        getResources().getString(ResString.alert_dialog_install_keep_in_touch_negative_btn_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        if (analytics != null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER,
                    GaAction.GA_ACT_INST_MAN_KEEP_IN_TOUCH_INVALID_EMAIL_ERROR,
                    "",
                    EventParams.score(AnalyticsLabel.SCORE_INSTALL_ITEM_KEEP_IN_TOUCH_EMAIL_ERROR));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
	 *  InitPushNotifications
	 */
	
    public void initPushNotifications() {
    	
    	// Push setup runs only when the configured project id is non-empty. It initializes the
    	// push fragment and sends a single flavor tag. The tag-sending callbacks ignore both
    	// success and failure.
    	String pushwooshProjId = getResources().getString(ResString.pushwoosh_app_id);
    	
        if (!pushwooshProjId.equals("")) { // init pushwoosh if configured
        
        	PushFragment.init(this);
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put("flavor", "feed");

            //send tags to Pushwoosh
            PushManager.sendTags(this, tags, new SendPushTagsCallBack() {

                @Override
                public void taskStarted() {
                }

                //tags sent successfully
                @Override
                public void onSentTagsSuccess(Map<String, String> skippedTags) {
                }

                //if pushwoosh error occurs
                @Override
                public void onSentTagsError(Exception e) {
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the push fragment can handle notifications that arrive while this activity
        // is already running.
        PushFragment.onNewIntent(this, intent);
    }

    @Override
    public void doOnRegistered(String s) {
    }

    @Override
    public void doOnRegisteredError(String s) {
    }

    @Override
    public void doOnUnregistered(String s) {
    }

    @Override
    public void doOnUnregisteredError(String s) {
    }

	@Override
	public void doOnMessageReceive(String s) {
	}
}
