/*
 * Builds a temporary "packs" folder holding an English word list ("word<TAB>count" lines) and an
 * offensive-word list, creates a TextInputAPI over it with a user model path that does not exist
 * yet, and checks that "hell" is offered until offensive words are blocked and is kept out of
 * corrections and next words after that.
 */
package com.melrizo.textinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextInputAPITest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File base;
    private File userModel;
    private TextInputAPI api;

    @Before
    public void setUp() throws IOException {
        base = temp.newFolder("packs");
        // Only the path is set; neither the user folder nor the file is created.
        userModel = new File(temp.getRoot(), "user/model.txt");
        write("en/words.txt", "help\t50\nhello\t30\nhell\t20\n");
        write("en/offensive.txt", "hell\n");
        api = new TextInputAPI(base.getPath(), userModel.getPath());
    }

    @Test
    public void offensiveWordsBlockedOnlyWhenAsked() {
        assertTrue(api.getSuggestions("hel", 10).contains("hell"));
        // "hrll" is one letter away from "hell", which comes back as the correction while blocking
        // is off.
        assertEquals("hell", api.getCorrection("hrll"));

        // blocked, it is neither a correction nor a next word (the strip is SuggestionsTest's)
        api.BlockOffensiveWords(true);
        // With blocking on, no correction is returned even though "hell" is the nearest word.
        assertNull(api.getCorrection("hrll"));
        api.learnWord("hell", "oh");
        // Even a word learned directly after "oh" is left out of the next words once it is
        // offensive.
        assertEquals(Arrays.asList(), api.getNextWords("oh", 5));
    }

    private void write(String path, String text) throws IOException {
        File file = new File(base, path);
        // Creates the language subfolder, such as "en", before the file is written into it.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
