package com.melbenex.mobi;

import android.text.InputType;
import android.widget.EditText;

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
    public void start() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        System.out.println("application started: " + app.getClass().getName() + " (" + app.getString(R.string.kibo_app_name) + ")");

        ImeHarness keyboard = new ImeHarness();
        EditText field = new EditText(app);
        LatinKeyboardView view = keyboard.connect(field);
        System.out.println("keyboard in a text field:\n" + ImeHarness.rows(view));
        ImeHarness.type(view, "Hello world");
        System.out.println("typed by touching the keys: " + field.getText());
        ImeHarness.tap(view, "123");
        System.out.println("symbols:\n" + ImeHarness.rows(view));

        EditText email = new EditText(app);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        System.out.println("keyboard in an email field:\n" + ImeHarness.rows(keyboard.connect(email)));
        EditText number = new EditText(app);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        System.out.println("keyboard in a number field:\n" + ImeHarness.rows(keyboard.connect(number)));
    }
}
