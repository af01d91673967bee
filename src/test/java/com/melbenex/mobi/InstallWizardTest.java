/*
 * Robolectric tests that launch the install activity with the content server rule in place and
 * check which screen and which step it shows after the user or the system acts. The screen helper
 * finds the one visible screen layout, and activeStep checks the three step buttons' enabled
 * state, icons and backgrounds. Stored preferences and secure settings stand for the accepted
 * terms and for the system's enabled and default keyboards; they are set before a launch or
 * between a pause and a resume, and the main looper is idled after each change so queued work
 * runs. Intents the activity starts are read back from the shadow application one at a time.
 */
package com.melbenex.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.activities.ActTutorial;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.services.InstallerKeyboardSetEnabledDetectorService;
import com.melbenex.mobi.utils.SystemUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/**
 * The install wizard as a new user goes through it, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallWizardTest {

    /**
     * The order here gives the numbers screen returns, 0 for terms through 3 for customize and
     * finish; the tests compare against these indexes, so reordering changes every expected value.
     */
    private static final int[] SCREENS = {R.id.loRlInstStepsTermOfUse, R.id.loRlInstMain, R.id.loRlInstStepKeepInTouch,
            R.id.svwInstallStepSettings};
    /**
     * Steps in the order they are done; activeStep returns index plus one, so 1 is enable, 2 is
     * select and 3 is customize.
     */
    private static final int[] STEPS = {R.id.lbtn2InstallMainEnableKeyboard, R.id.lbtn2InstallMainSelectKeyboard,
            R.id.lbtn2InstallMainCustomize};

    /**
     * Tests that check what was posted call content.settle first, so the executor's upload has run
     * before the server is asked.
     */
    @Rule
    public final ContentServerRule content = new ContentServerRule();

    /**
     * Used for the package name, resources, content resolver and the shadow that records started
     * activities and services.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    private static ActivityController<ActInstallManager> launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so the screen it
        // chose is already shown; the controller is returned so a test can pause and resume it.
        return Robolectric.buildActivity(ActInstallManager.class, intent).setup();
    }

    private static ActInstallManager launch() {
        // Launches as the home screen does, with the MAIN action and LAUNCHER category.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    /** The one screen shown: 0 terms, 1 the steps, 2 keep in touch, 3 customize and finish. */
    private static int screen(ActInstallManager wizard) {
        // Stays -1 if none of the four screens is VISIBLE, so a test expecting 0 to 3 fails
        // showing that value.
        int shown = -1;
        for (int i = 0; i < SCREENS.length; i++) {
            if (wizard.findViewById(SCREENS[i]).getVisibility() == View.VISIBLE) {
                // A second visible screen fails here, because shown was already set.
                assertEquals("one screen at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    /** The active step, 1 to 3: the one step enabled, with the active background and arrow. */
    private static int activeStep(ActInstallManager wizard) {
        // Stays 0 until the enabled step is met, which is how the else branch tells earlier steps
        // (check mark) from later ones (disabled arrow). With step 2 enabled: step 1 is seen with
        // active 0 and needs the check, step 2 sets active to 2, step 3 needs the disabled arrow.
        int active = 0;
        for (int i = 0; i < STEPS.length; i++) {
            View step = wizard.findViewById(STEPS[i]);
            // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
            // compared by resource id.
            int status = shadowOf(((ImageView) step.findViewById(R.id.imgBut2ImageStatus)).getDrawable()).getCreatedFromResId();
            if (step.isEnabled()) {
                // A second enabled step fails here.
                assertEquals(0, active);
                assertEquals(R.drawable.icon_install_main_arrow_right_enable, status);
                assertEquals(R.drawable.btn_install_main_state_active_background,
                        shadowOf(step.getBackground()).getCreatedFromResId());
                active = i + 1;
            } else {
                assertEquals(active == 0 ? R.drawable.icon_install_main_check : R.drawable.icon_install_main_arrow_right_disable,
                        status);
            }
        }
        // 0 only when no step is enabled, in which case every step had to show the check mark.
        return active;
    }

    private static void click(ActInstallManager wizard, int id) {
        wizard.findViewById(id).performClick();
        // A click can queue work on the main looper; idling runs it so the new screen can be read
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system enables the keyboard, as the input-method settings do. */
    private void enableKeyboard() {
        // The keyboard is reported enabled both by the input method manager's list and by the
        // secure setting, so the wizard sees it whichever it reads.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Mobi", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks a keyboard (by default this one) in the system's picker. */
    private void pickAsDefault(String... id) {
        // With no argument this writes this package's LatinIME by its full class name; a test
        // passes another id to stand for a different keyboard being picked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                id.length > 0 ? id[0] : app.getPackageName() + "/" + LatinIME.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void acceptTerms() {
        // A value above zero counts as accepted; the tests read it back with greater than zero,
        // and 0 means not accepted.
        Preferences.INSTANCE.edit().putLong("kibo_terms_of_use_accepted_state", 1L);
    }

    /** Terms accepted, the keyboard enabled and default: the keep-in-touch step is next. */
    private void setUpKeyboard() {
        // With all three done, a launch opens straight on the keep-in-touch screen.
        acceptTerms();
        enableKeyboard();
        pickAsDefault();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call gets the next one,
        // and null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void acceptingTheTermsStoresItExtractsTheEnglishPackAndShowsStepOne() throws Exception {
        // The file is deleted first so that its presence later shows accepting the terms wrote it;
        // assertTrue also fails if it was not there to delete.
        File words = new File(SystemUtils.getLangDir(app), "en/words.txt");
        assertTrue(words.delete());
        ActInstallManager wizard = launch();
        assertEquals(0, screen(wizard));
        Spanned terms = (Spanned) ((TextView) wizard.findViewById(R.id.install_page_text_view_step_start)).getText();
        assertTrue(terms.toString().startsWith("Terms of use\n"));
        URLSpan[] links = terms.getSpans(0, terms.length(), URLSpan.class);
        assertEquals(app.getString(R.string.web_addr_support_help), links[0].getURL());

        click(wizard, R.id.install_btn_accept_step_start);
        assertTrue(Preferences.INSTANCE.getLong("kibo_terms_of_use_accepted_state", 0) > 0);
        assertTrue(words.isFile());
        assertEquals(1, screen(wizard));
        assertEquals(1, activeStep(wizard));
    }

    @Test
    public void decliningTheTermsLeaves() {
        ActInstallManager wizard = launch();
        click(wizard, R.id.install_btn_decline_step_start);
        assertTrue(wizard.isFinishing());
        assertEquals(0, Preferences.INSTANCE.getLong("kibo_terms_of_use_accepted_state", 0));
    }

    @Test
    public void enableKeyboardOpensTheSystemSettingsAndTheWizardComesBackAtStepTwo() {
        acceptTerms();
        ActInstallManager wizard = launch();
        click(wizard, R.id.lbtn2InstallMainEnableKeyboard);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        Intent detector = shadowOf(app).getNextStartedService();
        assertEquals(InstallerKeyboardSetEnabledDetectorService.class.getName(), detector.getComponent().getClassName());

        // Creating the detector with its intent starts it watching; it starts nothing until the
        // keyboard is enabled, then starts the wizard with keyboard_enabled set.
        Robolectric.buildService(InstallerKeyboardSetEnabledDetectorService.class, detector).create();
        assertNull(nextStarted());
        enableKeyboard();
        Intent back = nextStarted();
        assertEquals(ActInstallManager.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("keyboard_enabled", false));
        ActInstallManager again = launch(back).get();
        // The relaunch from the detector's intent shows the steps screen with step two active.
        assertEquals(1, screen(again));
        assertEquals(2, activeStep(again));
    }

    @Test
    public void setAsDefaultGoesOnWhenThisKeyboardIsPicked() {
        acceptTerms();
        enableKeyboard();
        ActInstallManager wizard = launch();
        assertEquals(2, activeStep(wizard));
        click(wizard, R.id.lbtn2InstallMainSelectKeyboard);
        // Another keyboard as default leaves step two active; only this keyboard's id moves on to
        // step three.
        pickAsDefault("other.ime/.Ime");
        assertEquals(2, activeStep(wizard));
        pickAsDefault();
        assertEquals(3, activeStep(wizard));
        click(wizard, R.id.lbtn2InstallMainCustomize);
        assertEquals(2, screen(wizard));
    }

    @Test
    public void keepInTouchSendsAValidAddressRejectsAnInvalidOneAndShowsItAgain() throws Exception {
        setUpKeyboard();
        ActInstallManager wizard = launch();
        assertEquals(2, screen(wizard));
        click(wizard, R.id.installKeepInTouchPrivacyPolicyTv);
        assertEquals(app.getString(R.string.web_addr_terms_of_use), nextStarted().getDataString());

        ((EditText) wizard.findViewById(R.id.installKeepInTouchEmailTv)).setText("user@");
        click(wizard, R.id.installKeepInTouchDoneBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_dialog_install_keep_in_touch_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, screen(wizard));

        // the next visit shows the address typed
        wizard = launch();
        EditText email = (EditText) wizard.findViewById(R.id.installKeepInTouchEmailTv);
        assertEquals("user@", email.getText().toString());
        email.setText("user@example.com");
        click(wizard, R.id.installKeepInTouchDoneBtn);
        assertEquals(3, screen(wizard));
        // The post runs on the app's executor, so it is only on the server after settling.
        content.settle();
        assertTrue(content.server.getPosted("keepintouch").contains("\"email\":\"user@example.com\""));
    }

    @Test
    public void customizeAndFinishOpensWhatEachButtonNames() {
        setUpKeyboard();
        ActInstallManager wizard = launch();
        click(wizard, R.id.installKeepInTouchSkipTv);
        assertEquals(3, screen(wizard));
        // Skipping moves on without posting anything.
        assertNull(content.server.getPosted("keepintouch"));

        click(wizard, R.id.install_btn_step_settings_how_to_use);
        assertEquals(ActTutorial.class.getName(), nextStarted().getComponent().getClassName());
        click(wizard, R.id.install_btn_step_settings_faq);
        assertEquals(SystemUtils.getFaqUrl(), nextStarted().getDataString());
        click(wizard, R.id.install_btn_step_settings_support);
        assertEquals(app.getString(R.string.web_addr_support_help), nextStarted().getDataString());
        click(wizard, R.id.install_btn_step_settings_settings);
        Intent settings = nextStarted();
        assertEquals(LatinIMESettings.class.getName(), settings.getComponent().getClassName());
        assertEquals("fromInstallManager", settings.getStringExtra("settingsOpenedFrom"));
        // Done opens the settings too and finishes the wizard.
        click(wizard, R.id.install_btn_step_settings_done);
        assertEquals(LatinIMESettings.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aFinishedSetUpOpensTheNextScreenAtOnce() {
        Preferences.INSTANCE.edit().putLong("kibo_install_settings_keep_in_touch_pressed", 1L);
        // Only create is run: with keep in touch already pressed, creation alone starts the
        // settings with create_activity_install and finishes.
        ActInstallManager wizard = Robolectric.buildActivity(ActInstallManager.class).create().get();
        Intent next = nextStarted();
        assertEquals(LatinIMESettings.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("create_activity_install", false));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void screenPriority() {
        // terms first, whatever the keyboard's state
        enableKeyboard();
        // Terms not yet accepted, so the enabled default keyboard does not move past screen 0.
        pickAsDefault();
        assertEquals(0, screen(launch()));
        // an enabled keyboard that is not the default, picked on the way: back from elsewhere, the
        // wizard shows keep in touch
        acceptTerms();
        pickAsDefault("other.ime/.Ime");
        // A plain intent, without the launcher category, stands for coming back from elsewhere.
        ActivityController<ActInstallManager> controller = launch(new Intent());
        pickAsDefault();
        // Pausing and resuming makes the wizard read the keyboard's state again, now with this
        // keyboard as default.
        controller.pause().resume();
        assertEquals(2, screen(controller.get()));
        // once the step is done, coming back from the settings ends the wizard
        click(controller.get(), R.id.installKeepInTouchSkipTv);
        click(controller.get(), R.id.install_btn_step_settings_settings);
        // After the settings button, a resume finishes the wizard instead of showing a screen.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anEmptyAddressIsNotChecked() {
        setUpKeyboard();
        ActInstallManager wizard = launch();
        ((EditText) wizard.findViewById(R.id.installKeepInTouchEmailTv)).setText("");
        click(wizard, R.id.installKeepInTouchDoneBtn);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, screen(wizard));
    }
}
