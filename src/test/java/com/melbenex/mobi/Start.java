/*
 * Walks the whole app in one test, printing what each entry point shows instead of asserting. The
 * steps run in a fixed order because state carries over between them. It carries through
 * Preferences, the one ImeHarness keyboard, the language database, and the shadow application's
 * queues of started activities and services. Each `getNextStartedActivity` or
 * `getNextStartedService` therefore reads what the step just before it started.
 * `ContentServerRule` supplies a content server whose received posts the test reads, and
 * `content.settle()` follows steps whose work reaches it. `themeColours`, `texts` and `wizard`
 * turn views into the printed text, and `wizard` also taps.
 */
package com.melbenex.mobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.activities.ActTutorial;
import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.services.InstallerKeyboardSetEnabledDetectorService;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.views.KeyboardMenuView;
import com.melrizo.textinput.Language;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import contentserver.ContentServer;

/**
 * The start: Robolectric stands in for the Android device. The application starts, then each
 * entry point is started as the system would, and what it shows is printed.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The rule gives each run its content server, read further down as `content.server`.
     */
    @Rule
    public final ContentServerRule content = new ContentServerRule();

    @Test
    public void start() throws Exception {
        // Robolectric has already created the app's own application class before the test, so the
        // start-up work has run by now.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        System.out.println("application started: " + app.getClass().getName() + " (" + app.getString(R.string.kibo_app_name) + ")");

        // The keyboard: LatinIME gets each field as the system gives it; keys are touched.
        ImeHarness keyboard = new ImeHarness();
        EditText field = new EditText(app);
        // The same harness keyboard is reconnected to each new field below; `rows` prints the
        // layout currently shown.
        LatinKeyboardView view = keyboard.connect(field);
        System.out.println("keyboard in a text field:\n" + ImeHarness.rows(view));
        ImeHarness.type(view, "Hello world");
        System.out.println("typed by touching the keys: " + field.getText());
        ImeHarness.tap(view, "123");
        System.out.println("symbols:\n" + ImeHarness.rows(view));

        // Suggestions: the bundled English pack was installed at the start; the strip follows typing.
        System.out.println("English pack installed: " + InputApiHolder.getApi().isLanguageValidated(Language.ENGLISH)
                + ", first language row: " + LanguageDatabase.getInstance().getFirstLanguage());
        EditText note = new EditText(app);
        view = keyboard.connect(note);
        // After "hel", `pick(0)` takes the leftmost suggestion in the strip.
        ImeHarness.type(view, "hel");
        System.out.println("typed \"hel\", the strip shows: " + keyboard.strip());
        keyboard.pick(0);
        // Typed after the pick, including a misspelling and a new sentence, to show what the strip
        // and text look like then.
        ImeHarness.type(view, "teh thank you. Thank ");
        System.out.println("tapped the left one, then typed \"teh thank you. Thank \": \"" + note.getText()
                + "\", the strip shows: " + keyboard.strip());

        // Swipe: a trail over the letters types a word; a slide along the space bar switches language.
        EditText swiped = new EditText(app);
        view = keyboard.connect(swiped);
        // Shift is tapped and the harness waits before the trail is drawn through the centres of
        // h, e, l and o.
        ImeHarness.tap(view, "Shift");
        ImeHarness.waitForSwipeLayout();
        ImeHarness.slide(view, ImeHarness.centres(view, "h", "e", "l", "o"));
        System.out.println("swiped over h, e, l, o: \"" + swiped.getText() + "\", the strip shows: " + keyboard.strip());
        // Two languages are selected, stored as a comma-ended list. The field is reconnected so
        // the keyboard takes up the new list before the space-bar slides.
        Preferences.INSTANCE.edit().putString("selected_languages", "en,de,");
        view = keyboard.connect(swiped);
        // A slide of 2 to the right, then -2 back to the left, each followed by the space bar's
        // label and the stored input language.
        for (int way : new int[] {2, -2}) {
            ImeHarness.slideSpaceBar(view, way);
            System.out.println("slid " + (way > 0 ? "right" : "left") + " along the space bar: it shows "
                    + ImeHarness.spaceBar(view).label + ", input_language " + Preferences.INSTANCE.getString("input_language", ""));
        }

        EditText email = new EditText(app);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // An email field and a number field show which layouts their input types get.
        System.out.println("keyboard in an email field:\n" + ImeHarness.rows(keyboard.connect(email)));
        EditText number = new EditText(app);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        System.out.println("keyboard in a number field:\n" + ImeHarness.rows(keyboard.connect(number)));

        // The emoji key, the brand bar above the keys with its menu, and the tutorial screen.
        EditText notes = new EditText(app);
        LatinKeyboardView keys = keyboard.connect(notes);
        // The emoji key opens a popup.
        ImeHarness.tap(keys, "☺");
        // Child 1 of the popup's content is the emoji grid, and clicking its item 0 types that
        // emoji into `notes`.
        View emoji = EmojiconController.getInstance().getPopup().getContentView();
        ((AdapterView<?>) ((ViewGroup) emoji).getChildAt(1)).performItemClick(null, 0, 0);
        System.out.println("emoji key: popup " + (emoji.isShown() ? "shown" : "hidden") + ", an emoji tapped types " + notes.getText());
        // "ABC" in the popup goes back to the keys.
        ImeHarness.click(emoji, "ABC");
        // The brand bar is found from the keyboard's root view, as it sits above the keys in the
        // same window.
        View bar = keys.getRootView().findViewById(R.id.brand_bar);
        ImeHarness.tapOn(bar, R.id.brand_menu);
        // The menu view comes from the menu's shared instance for this input method, so its
        // visibility reflects the tap above.
        View menu = KeyboardMenuView.getInstance(app, keyboard.ime).getContentView();
        System.out.println("brand bar: " + ((TextView) bar.findViewById(R.id.brand_menu)).getText() + " | " + ((TextView) bar.findViewById(R.id.brand_indicator)).getText()
                + "; its menu area opens the keyboard menu: " + (menu.isShown() ? texts(menu) : "not shown"));
        // Picking an entry starts an activity on the application, read from the application's
        // queue on the next line.
        ImeHarness.click(menu, app.getString(R.string.keyboard_menu_settings));
        System.out.println("  settings picked: opens " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ImeHarness.tapOn(bar, R.id.brand_indicator);
        System.out.println("  indicator tapped: opens " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Themes: the menu's Themes opens the store; a pick switches keyboard and strip; an expired one is not kept.
        System.out.println("theme " + Config.getThemeName() + ": " + themeColours(keyboard));
        ImeHarness.tapOn(bar, R.id.brand_menu);
        ImeHarness.click(menu, app.getString(R.string.keyboard_menu_themes));
        // The store is built from the intent the Themes entry started, so it gets that intent's
        // extras.
        Activity store = Robolectric.buildActivity(ActStore.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView themes = (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is the second theme in the store list.
        themes.performItemClick(null, 1, 1);
        ImeHarness.idle();
        System.out.println("  store lists " + themes.getCount() + " themes; picked the second: theme " + Config.getThemeName() + ": " + themeColours(keyboard));
        // Setting status 0 on theme id "2" in the database marks it expired. Reconnecting then
        // shows which theme the keyboard keeps.
        LanguageDatabase.getInstance().getWritableDatabase().execSQL("UPDATE themes SET status = ? WHERE id = ?", new Object[] {0, "2"});
        keyboard.connect(notes);
        System.out.println("  it expired; the keyboard shown again: theme " + Config.getThemeName() + ": " + themeColours(keyboard));
        // The strip's ad, with the ad setting on.
        Preferences.INSTANCE.edit().putBoolean("stratappCandidateAdVisibility", true);
        // The strip is built on connect, so it is reconnected to pick up the ad setting.
        keyboard.connect(notes);
        ImageView ad = (ImageView) keyboard.ime.getWindow().findViewById(R.id.btn_startapp_ad_application_link);
        System.out.print("ad setting on: the strip shows the ad image " + (ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null));
        ad.performClick();
        // The last log entry under this tag is what the ad code logged for the tap.
        List<ShadowLog.LogItem> adLogs = ShadowLog.getLogsForTag("NativeAdDetails");
        System.out.println("; tapped, the spinner shows " + (keyboard.ime.getWindow().findViewById(R.id.AdViewGif).getVisibility()
                == View.VISIBLE) + ", the ad SDK logs " + adLogs.get(adLogs.size() - 1).msg);
        // The ad setting is turned off again so later connections do not show the ad.
        Preferences.INSTANCE.edit().putBoolean("stratappCandidateAdVisibility", false);
        // The tutorial is opened as from the settings, and the keyboard is connected to its own
        // field.
        Activity tutorial = Robolectric.buildActivity(ActTutorial.class, new Intent().putExtra("tutorialOpenedFrom", "fromSettings")).setup().get();
        EditText tutorialField = (EditText) tutorial.findViewById(R.id.edtTutorial);
        keys = keyboard.connect(tutorialField);
        ImeHarness.visible(keys);
        // Six tips. Before each is printed, the main looper idles 500 ms and the latest popup's
        // text is read. A comma is tapped between tips, and newlines in the tip are shown as " /
        // ".
        for (int step = 1; step <= 6; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("tutorial tip " + step + " over keys " + ImeHarness.rows(keys).split("\n")[0] + ": "
                    + ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()).getText().toString().replace("\n", " / "));
            ImeHarness.tap(keys, ",");
        }
        // After the tips, a plain tap shows what the keys type into the tutorial field.
        ImeHarness.tap(keys, "a");
        System.out.println("  after the tips the keys type: " + tutorialField.getText());
        // The settings screen, as the system's keyboard list opens it while the keyboard runs.
        PreferenceActivity settings = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        PreferenceGroup main = (PreferenceGroup) settings.findPreference("preference_category_main_settings");
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < main.getPreferenceCount(); i++) {
            sections.append(i > 0 ? ", " : "").append(main.getPreference(i).getTitle());
        }
        System.out.println("settings: " + sections);
        // Opened again with a screen key, which shows the About dialog at once.
        settings = Robolectric.buildActivity(LatinIMESettings.class, new Intent().putExtra("prefScreenToOpen", "preference_screen_about")).setup().get();
        Dialog about = ((PreferenceScreen) settings.findPreference("preference_screen_about")).getDialog();
        System.out.println("  opened for preference_screen_about: " + (about != null && about.isShowing() ? "About opens, " : "nothing opens, ")
                + settings.findPreference("logo_version_settings").getTitle());
        settings = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        // Seven touches on About, each closing its dialog with back, make the settings start the
        // full settings and finish.
        for (int taps = 0; taps < 7; taps++) {
            LatinIMESettingsTest.touch((LatinIMESettings) settings, "preference_screen_about");
            ((PreferenceScreen) settings.findPreference("preference_screen_about")).getDialog().onBackPressed();
        }
        System.out.println("  About touched seven times: " + shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName()
                + " opens, the settings screen closes " + settings.isFinishing());

        // The server from the rule, whose posted data the wizard step below prints.
        ContentServer server = content.server;
        // The widget preference is set now, before the widget is created further down.
        Preferences.INSTANCE.edit().putBoolean("config_should_enable_yahoo_widget", true);
        System.out.println("content server stand-in: " + server.getUrl());

        // The launcher icon on a fresh install: the install wizard, as a new user goes through it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The wizard is built from the launcher intent, so it starts as a new user's first launch.
        ActInstallManager wizard = Robolectric.buildActivity(ActInstallManager.class, launcher).setup().get();
        // `wizard` with 0 taps nothing and only names the screen shown.
        System.out.println("launcher icon: " + launcher.getComponent().getShortClassName() + " shows " + wizard(wizard, 0));
        System.out.println("accepted the terms: " + wizard(wizard, R.id.install_btn_accept_step_start));
        // The enable step starts a system settings intent, and the wizard starts a service whose
        // intent is used on the next lines.
        wizard(wizard, R.id.lbtn2InstallMainEnableKeyboard);
        System.out.println("step 1 opens " + shadowOf(app).getNextStartedActivity().getAction());
        // The service is created from the intent the wizard started.
        Robolectric.buildService(InstallerKeyboardSetEnabledDetectorService.class, shadowOf(app).getNextStartedService()).create();
        // The keyboard is marked enabled in both places the app can read: the input method
        // manager's enabled list and the secure setting.
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Mobi", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime.getId());
        // Idling lets the running service see the change and start the wizard again, which is
        // built from that intent next.
        shadowOf(Looper.getMainLooper()).idle();
        wizard = Robolectric.buildActivity(ActInstallManager.class, shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("enabled in the system settings, the wizard is back: " + wizard(wizard, 0));
        wizard(wizard, R.id.lbtn2InstallMainSelectKeyboard);
        // Making the keyboard the default moves the wizard to its next step.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        System.out.println("picked as default: " + wizard(wizard, 0) + "; tapped step 3: " + wizard(wizard, R.id.lbtn2InstallMainCustomize));
        // An incomplete address and then a full one. After each Done, the output shows either an
        // alert dialog's title or the screen, plus what the server received.
        for (String address : new String[] {"user@", "user@example.com"}) {
            ((EditText) wizard.findViewById(R.id.installKeepInTouchEmailTv)).setText(address);
            String shown = wizard(wizard, R.id.installKeepInTouchDoneBtn);
            content.settle();
            System.out.println("keep in touch, done with " + address + ": " + (ShadowDialog.getLatestDialog() != null
                    ? "dialog \"" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle() + "\"" : shown)
                    + ", the server got " + server.getPosted("keepintouch"));
            // Reset so the next pass does not see the previous pass's dialog as its own.
            ShadowDialog.reset();
        }
        wizard(wizard, R.id.install_btn_step_settings_done);
        // On a second launch only `create()` is driven; the wizard finishes at once and starts
        // another activity.
        System.out.println("done opens " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()
                + "; the launcher icon again: the wizard finishes at once ("
                + Robolectric.buildActivity(ActInstallManager.class, launcher).create().get().isFinishing()
                + ") and opens " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

        // The input languages, opened from the settings (the keyboard menu and the input-methods
        // dialog open it too): checking Deutsch downloads its pack; leaving keeps the selection.
        Preferences.INSTANCE.edit().remove("selected_languages");
        // The language list is opened as from the settings, after the stored selection was
        // removed.
        ActivityController<InputLanguageSelection> languages = Robolectric.buildActivity(InputLanguageSelection.class,
                new Intent().putExtra("fromSettings", true)).setup();
        // Settling lets any content-server work started by the list finish before its rows are
        // read.
        content.settle();
        ListView rows = languages.get().getListView();
        StringBuilder checked = new StringBuilder();
        int german = 0;
        // Collects checked titles and finds the row titled "Deutsch"; if none matches, `german`
        // stays 0.
        for (int i = 0; i < rows.getCount(); i++) {
            CheckBoxPreference row = (CheckBoxPreference) rows.getItemAtPosition(i);
            checked.append(row.isChecked() ? row.getTitle() + " " : "");
            german = "Deutsch".equals(row.getTitle()) ? i : german;
        }
        // Clicking the row checks Deutsch, and its summary then shows the download state.
        rows.performItemClick(null, german, german);
        content.settle();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("languages: " + rows.getCount() + " listed, checked: " + checked + "; checked Deutsch: "
                + ((TextView) rows.getAdapter().getView(german, null, rows).findViewById(android.R.id.summary)).getText());
        // Taking the activity through pause, stop and destroy is what leaving does, and the stored
        // selection is read afterwards.
        languages.pause().stop().destroy();
        System.out.println("left the language list: selected_languages " + Preferences.INSTANCE.getString("selected_languages", null));

        // The widget: its parts run in the remote process; the news alarm fires once.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.melbenex.mobi:remote", Process.myPid(), null)));
        // The widget's parts check they run in the remote process, which the process list set just
        // above reports as this one.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Views are rebuilt on each update, so `getViewFor` shows the latest update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(KiboWidgetProvider.class, R.layout.lo_widget_kibo);
        // The next scheduled alarm's pending intent is sent directly, firing the news update once.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Idling and settling let the update and its content requests finish before the widget
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        content.settle();
        View widget = widgets.getViewFor(id);
        System.out.println("widget: time " + ((TextView) widget.findViewById(R.id.txtWidgetTime)).getText()
                + ", date " + ((TextView) widget.findViewById(R.id.txtWidgetDate)).getText() + ", search bar "
                + (widget.findViewById(R.id.imgWidgetYahooSearchBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // News rows are built from the list's adapter, one view per item.
        ListView news = (ListView) widget.findViewById(R.id.lvwWidgetNewsItems);
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            View row = news.getAdapter().getView(i, null, news);
            System.out.println("  news: " + ((TextView) row.findViewById(R.id.txtNewsItemTitle)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.txtNewsItemSource)).getText() + ")");
        }

        // The remote configuration: the periodic broadcast fetches it, and its values are applied.
        app.sendBroadcast(new Intent(SystemUtils.ACTION_GET_CONFIGURATION).setPackage(app.getPackageName()));
        // The configuration fetch goes through the content server, so it is settled before the
        // applied values are read.
        content.settle();
        // "_upgrade" is the fallback printed when no installation mode is stored.
        System.out.println("remote configuration (" + Preferences.INSTANCE.getString("InstallationProcessMode", "_upgrade")
                + ") applied: auto-capitalisation " + Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_cap", true)
                + ", store " + Preferences.INSTANCE.getBoolean("enableStore", true) + ", widget "
                + (app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, KiboWidgetProvider.class))
                        == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "enabled")
                + ", user-model upload alarm " + (SystemUtils.isUploadUserModelAlarmSet() ? "set" : "not set"));
    }

    private static String themeColours(ImeHarness keyboard) {
        // The second strip button stands for the strip's colour.
        View button = keyboard.ime.getWindow().findViewById(R.id.btnCandidate2);
        // Prints the key text colour from Config and the button background's current state as
        // 8-digit hex ARGB. The cast expects the background's current drawable to be a
        // GradientDrawable.
        return String.format("key text #%08X, strip button #%08X", Config.getColor("key_text_color"),
                ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
    }

    /**
     * Joins the text of each direct child with ", "; every child is cast to TextView.
     */
    private static String texts(View group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            texts.append(i > 0 ? ", " : "").append(((TextView) ((ViewGroup) group).getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /** Taps the view with this id (none for 0) and tells the wizard's screen. */
    private static String wizard(ActInstallManager wizard, int tap) {
        // A tap of 0 skips the click, so the call only reports the current screen.
        if (tap != 0) {
            wizard.findViewById(tap).performClick();
        }
        // Idling first lets the click's posted work change the screens before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The screens are checked in this order, and the first visible one is reported with the
        // name at the same index.
        int[] screens = {R.id.loRlInstStepsTermOfUse, R.id.loRlInstMain, R.id.loRlInstStepKeepInTouch, R.id.svwInstallStepSettings};
        String[] names = {"the terms of use", "the steps", "keep in touch", "customize and finish"};
        int[] steps = {R.id.lbtn2InstallMainEnableKeyboard, R.id.lbtn2InstallMainSelectKeyboard, R.id.lbtn2InstallMainCustomize};
        for (int i = 0; i < screens.length; i++) {
            if (wizard.findViewById(screens[i]).getVisibility() == View.VISIBLE) {
                // Only for the steps screen, index 1, the title of the first enabled step is
                // added. On the other screens the loop does not run.
                for (int step = 0; i == 1 && step < steps.length; step++) {
                    if (wizard.findViewById(steps[step]).isEnabled()) {
                        return names[i] + ", active: " + ((TextView) wizard.findViewById(steps[step]).findViewById(R.id.txtBut2Title)).getText();
                    }
                }
                return names[i];
            }
        }
        // Returned when none of the four screens is visible.
        return "nothing";
    }
}
