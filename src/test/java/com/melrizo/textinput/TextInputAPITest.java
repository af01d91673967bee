package com.melrizo.textinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbenex.mobi.utils.PackExtractor;
import com.melbenex.mobi.utils.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        userModel = new File(temp.getRoot(), "user/model.txt");
        write("en/words.txt", "help\t50\nhello\t30\nhell\t20\nhelmet\t10\nhalo\t15\nhole\t25\njello\t5\n"
                + "the\t100\nworld\t40\nword\t35\ngood\t45\nlot\t40\nwe\t60\n");
        write("en/offensive.txt", "hell\n");
        write("en/abbreviations.txt", "lol\t60\n");
        api = new TextInputAPI(base.getPath(), userModel.getPath());
    }

    @Test
    public void completionsRankByFrequencyWithUserWordsBoosted() {
        assertEquals(Arrays.asList("help", "hello", "hell", "helmet"), api.getSuggestions("HEL", 10));
        assertEquals(Arrays.asList("help", "hello"), api.getSuggestions("hel", 2));

        api.learnWord("helmet", null);
        api.learnWord("helpless", null);
        assertEquals(Arrays.asList("helmet", "helpless", "help", "hello", "hell"), api.getSuggestions("hel", 5));
        // the user model is kept in its file
        TextInputAPI restarted = new TextInputAPI(base.getPath(), userModel.getPath());
        assertEquals("helmet", restarted.getSuggestions("hel", 5).get(0));
    }

    @Test
    public void correctionsOnlyWhenNoWordStartsThatWay() {
        assertEquals(Arrays.asList("world", "word"), api.getSuggestions("wprld", 5));
        assertEquals("world", api.getCorrection("wprld"));
        assertEquals("the", api.getCorrection("teh"));
        assertNull(api.getCorrection("World"));
        assertNull(api.getCorrection("qxzzyv"));
        // a word the user typed is known
        api.learnWord("wprld", null);
        assertNull(api.getCorrection("wprld"));

        api.addLanguage(Language.ENGLISH, false);
        assertNull(api.getCorrection("teh"));
    }

    @Test
    public void offensiveWordsBlockedOnlyWhenAsked() {
        assertTrue(api.getSuggestions("hel", 10).contains("hell"));
        assertEquals("hell", api.getCorrection("hrll"));

        api.BlockOffensiveWords(true);
        assertFalse(api.getSuggestions("hel", 10).contains("hell"));
        assertNull(api.getCorrection("hrll"));
        api.learnWord("hell", "oh");
        assertEquals(Arrays.asList(), api.getNextWords("oh", 5));
    }

    @Test
    public void abbreviationsOnlyInInformalMode() {
        assertEquals(Arrays.asList("lot"), api.getSuggestions("lo", 5));
        assertNull(api.getCorrection("lol"));

        api.SetInformalMode(true);
        assertEquals(Arrays.asList("lol", "lot"), api.getSuggestions("lo", 5));
    }

    @Test
    public void nextWordsFromLearnedPairsUntilCleared() {
        api.learnWord("good", null);
        api.learnWord("Morning", "good");
        api.learnWord("night", "Good");
        api.learnWord("night", "good");
        api.learnWord("!", "good");
        assertEquals(Arrays.asList("night", "morning"), api.getNextWords("good", 5));
        assertEquals(Arrays.asList("night", "morning"),
                new TextInputAPI(base.getPath(), userModel.getPath()).getNextWords("good", 5));

        api.ClearUserModel();
        assertEquals(Arrays.asList(), api.getNextWords("good", 5));
        assertFalse(userModel.exists());
        assertEquals(Arrays.asList(), new TextInputAPI(base.getPath(), userModel.getPath()).getNextWords("good", 5));
    }

    @Test
    public void swipeDecodesTrailOnBuiltLayout() throws InterruptedException {
        assertEquals(TextInputAPI.SwipeLayoutState.NOT_AVAILABLE, api.getSwipeState(true));
        List<CoordPair> keys = new ArrayList<CoordPair>();
        String[] rows = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
        int[] indent = { 0, 50, 150 };
        for (int r = 0; r < rows.length; r++) {
            for (int i = 0; i < rows[r].length(); i++) {
                keys.add(new CoordPair(rows[r].charAt(i), 50 + indent[r] + 100 * i, 75 + 150 * r));
            }
        }
        final boolean[] result = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        api.SetKeyboardLayout(keys.toArray(new CoordPair[0]), true, new TextInputAPI.SwipeBuilderListener() {
            @Override
            public void swipeLoadFinished(Language language, boolean portrait, boolean success, String statusMessage) {
                result[0] = success && portrait && language == Language.ENGLISH;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(result[0]);
        assertEquals(TextInputAPI.SwipeLayoutState.AVAILABLE, api.getSwipeState(true));
        assertEquals(TextInputAPI.SwipeLayoutState.NOT_AVAILABLE, api.getSwipeState(false));

        // h -> e -> l -> o, a point every 10 px
        int[][] corners = { { 600, 225 }, { 250, 75 }, { 900, 225 }, { 850, 75 } };
        List<CoordPair> trail = new ArrayList<CoordPair>();
        for (int c = 1; c < corners.length; c++) {
            int steps = (int) (Math.hypot(corners[c][0] - corners[c - 1][0], corners[c][1] - corners[c - 1][1]) / 10);
            for (int s = 0; s < steps; s++) {
                trail.add(new CoordPair(corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * s / steps,
                        corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * s / steps));
            }
        }
        trail.add(new CoordPair(850, 75));
        List<String> words = api.decodeSwipe(trail.toArray(new CoordPair[0]), true, 5);
        assertEquals("hello", words.get(0));
        assertFalse(words.contains("hole"));
        // 30 px from w towards e is too short, even for "we"
        CoordPair w = new CoordPair(150, 75);
        assertEquals(Arrays.asList(), api.decodeSwipe(new CoordPair[] { w, new CoordPair(180, 75) }, true, 5));
        assertEquals("we", api.decodeSwipe(new CoordPair[] { w, new CoordPair(250, 75) }, true, 5).get(0));
        assertEquals(Arrays.asList(), api.decodeSwipe(trail.toArray(new CoordPair[0]), false, 5));

        api.removeSavedLayouts(Language.ENGLISH);
        assertEquals(TextInputAPI.SwipeLayoutState.NOT_AVAILABLE, api.getSwipeState(true));
        assertEquals(Arrays.asList(), api.decodeSwipe(trail.toArray(new CoordPair[0]), true, 5));
    }

    @Test
    public void extractedPackValidatesAcrossRestartsAndBrokenPacksFail() throws IOException {
        Outcome outcome = extract(getClass().getResourceAsStream("/langpacks/de.pkg"));
        assertTrue(outcome.complete);
        assertFalse(api.isLanguageValidated(Language.GERMAN));
        api.validateLanguagePack(Language.GERMAN, new TextInputAPI.ValidationResultListener() {
            @Override
            public void validationFinished(Language language, boolean ok) {
                assertTrue(ok);
            }
        });
        TextInputAPI restarted = new TextInputAPI(base.getPath(), userModel.getPath());
        assertTrue(restarted.isLanguageValidated(Language.GERMAN));
        assertTrue(restarted.makeSureModelIsLoadedAndHasPredictions(Language.GERMAN));
        restarted.setCurrentLanguage(Language.GERMAN);
        assertEquals(Arrays.asList("hallo", "hallen", "halle"), restarted.getSuggestions("Hal", 5));
        assertEquals("🙏", restarted.getEmoji("Danke"));
        assertNull(restarted.getEmoji("welt"));

        // a pack without words.txt
        write("fr/offensive.txt", "merde\n");
        final boolean[] ok = { true };
        api.validateLanguagePack(Language.FRENCH, new TextInputAPI.ValidationResultListener() {
            @Override
            public void validationFinished(Language language, boolean valid) {
                ok[0] = valid;
            }
        });
        assertFalse(ok[0]);
        assertFalse(api.isLanguageValidated(Language.FRENCH));
        assertFalse(api.makeSureModelIsLoadedAndHasPredictions(Language.FRENCH));

        // an entry that leaves the folder is refused
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("../evil.txt"));
        zip.write("x".getBytes(StandardCharsets.UTF_8));
        zip.close();
        outcome = extract(new ByteArrayInputStream(bytes.toByteArray()));
        assertTrue(outcome.error != null && !outcome.complete);
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }

    private static class Outcome {
        boolean complete;
        Exception error;
    }

    private Outcome extract(InputStream in) {
        final Outcome outcome = new Outcome();
        PackExtractor.extract(in, base.getPath(), 0, 0, 0, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
                outcome.complete = true;
            }

            @Override
            public void onError(Exception e) {
                outcome.error = e;
            }
        });
        return outcome;
    }

    private void write(String path, String text) throws IOException {
        File file = new File(base, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
