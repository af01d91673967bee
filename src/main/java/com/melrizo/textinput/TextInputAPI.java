package com.melrizo.textinput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The app's text engine: suggestions, corrections, next words and swipe decoding for the current
 * language, from extracted language packs (see getLanguagePackFormat), plus a user model learned
 * from what the user types. Words are looked up and returned in lower case (Locale.ROOT); the
 * keyboard re-applies capitalisation. The user model is shared by all languages. Methods are
 * synchronized; SetKeyboardLayout builds on a background thread.
 */
public class TextInputAPI {

    public enum SwipeLayoutState { NOT_AVAILABLE, LOADING, ERROR, AVAILABLE }

    /** Told on the builder's thread when SetKeyboardLayout has finished. */
    public interface SwipeBuilderListener {
        void swipeLoadFinished(Language language, boolean portrait, boolean success, String statusMessage);
    }

    public interface ValidationResultListener {
        void validationFinished(Language language, boolean ok);
    }

    /** A language added to the engine, with its auto-correct setting. */
    public static class AvailableLanguage {
        private final Language language;
        private boolean autoCorrect;
        private boolean enabled;

        AvailableLanguage(Language language, boolean autoCorrect) {
            this.language = language;
            this.autoCorrect = autoCorrect;
        }

        public Language getLanguage() {
            return language;
        }
    }

    private static final String FORMAT = "zip-wordlist-1";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String VALIDATED = ".validated";
    /** Trails are resampled to this many evenly spaced points. */
    private static final int SAMPLES = 64;
    /** A trail shorter than this many key widths decodes to nothing. */
    private static final double MIN_TRAIL = 0.5;
    /** A swiped word's keys must each lie this close to the trail, in key widths. */
    private static final double NEAR = 1.2;
    /** Swipe words costing more than this many key widths are not offered. */
    private static final double MAX_SWIPE_COST = 1.5;
    /** Weight of frequency in swipe ranking, in key widths. */
    private static final double SWIPE_FREQ_WEIGHT = 0.5;

    private final File packsFolder;
    private final File userModelFile;
    private final Map<Language, AvailableLanguage> languages = new LinkedHashMap<Language, AvailableLanguage>();
    private final Map<Language, Model> models = new HashMap<Language, Model>();
    private final Map<String, Integer> userWords = new HashMap<String, Integer>();
    private final Map<String, Map<String, Integer>> userBigrams = new HashMap<String, Map<String, Integer>>();
    private final Map<String, SwipeLayoutState> swipeStates = new HashMap<String, SwipeLayoutState>();
    private final Map<String, Layout> layouts = new HashMap<String, Layout>();
    private final Map<String, Object> builds = new HashMap<String, Object>();
    private Language currentLanguage = Language.ENGLISH;
    private boolean blockOffensive;
    private boolean informal;
    private int numSwipeCandidates = 50000;

    /**
     * languagePacksPath is the folder packs are extracted into (one sub-folder per language code);
     * userModelPath is the user-model file, loaded now if it exists.
     */
    public TextInputAPI(String languagePacksPath, String userModelPath) {
        packsFolder = new File(languagePacksPath);
        userModelFile = new File(userModelPath);
        loadUserModel();
    }

    /**
     * A pack is a zip archive with "CODE/words.txt" (lines "word TAB frequency") and optional
     * "CODE/offensive.txt" (a word a line), "CODE/abbreviations.txt" (word TAB frequency) and
     * "CODE/emoji.txt" (word TAB emoji), all UTF-8; blank lines and lines starting with # are
     * skipped.
     */
    public static String getLanguagePackFormat() {
        return FORMAT;
    }

    // ---- Languages

    /** Adds the language (not enabled yet), or updates its auto-correct setting. */
    public synchronized void addLanguage(Language language, boolean autoCorrect) {
        AvailableLanguage available = languages.get(language);
        if (available == null) {
            languages.put(language, new AvailableLanguage(language, autoCorrect));
        } else {
            available.autoCorrect = autoCorrect;
        }
    }

    /** Enables the language, adding it with auto-correct on if it was not added. */
    public synchronized void enableLanguage(Language language) {
        if (!languages.containsKey(language)) {
            addLanguage(language, true);
        }
        languages.get(language).enabled = true;
    }

    public synchronized void disableLanguage(Language language) {
        AvailableLanguage available = languages.get(language);
        if (available != null) {
            available.enabled = false;
        }
    }

    /** The enabled languages, in the order they were added. */
    public synchronized List<AvailableLanguage> getActiveLanguages() {
        List<AvailableLanguage> active = new ArrayList<AvailableLanguage>();
        for (AvailableLanguage available : languages.values()) {
            if (available.enabled) {
                active.add(available);
            }
        }
        return active;
    }

    public synchronized Language getCurrentLanguage() {
        return currentLanguage;
    }

    /** Suggestions, corrections and swipe then use this language. */
    public synchronized void setCurrentLanguage(Language language) {
        currentLanguage = language;
    }

    // ---- Packs and models

    /**
     * Parses the extracted pack and, when it is good, keeps it loaded and marks it validated (a
     * marker file beside words.txt, so the mark outlives the process and a re-extracted pack needs
     * validating again). Calls the listener before returning.
     */
    public void validateLanguagePack(Language language, ValidationResultListener listener) {
        File folder = packFolder(language);
        File marker = new File(folder, VALIDATED);
        boolean ok;
        try {
            Model model = readPack(folder);
            synchronized (this) {
                models.put(language, model);
            }
            writeText(marker, stamp(language));
            ok = true;
        } catch (IOException e) {
            marker.delete();
            ok = false;
        }
        if (listener != null) {
            listener.validationFinished(language, ok);
        }
    }

    /** True when the pack was validated and its words.txt has not changed since. */
    public boolean isLanguageValidated(Language language) {
        File marker = new File(packFolder(language), VALIDATED);
        try {
            return marker.isFile() && readText(marker).equals(stamp(language));
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads the language's word list if needed; true when it has words. */
    public synchronized boolean makeSureModelIsLoadedAndHasPredictions(Language language) {
        Model model = model(language);
        return model != null && !model.words.isEmpty();
    }

    /** Drops the loaded word list; built swipe layouts keep their own. */
    public synchronized void unloadModel(Language language) {
        models.remove(language);
    }

    // ---- Suggestions

    /**
     * Up to max suggestions for the word being typed, best first: words starting with it, ranked
     * by frequency plus the pack's top frequency for each time the user typed the word; when none
     * starts that way, corrections as in getCorrection. The typed word itself is included when it
     * is a word.
     */
    public synchronized List<String> getSuggestions(String typed, int max) {
        String prefix = lower(typed);
        Model model = model(currentLanguage);
        if (prefix.isEmpty() || model == null) {
            return new ArrayList<String>();
        }
        List<Scored> found = new ArrayList<Scored>();
        for (String word : model.words.subMap(prefix, true, prefix + Character.MAX_VALUE, true).keySet()) {
            if (allowed(model, word)) {
                found.add(new Scored(word, frequency(model, word)));
            }
        }
        for (String word : userWords.keySet()) {
            if (word.startsWith(prefix) && !model.words.containsKey(word) && allowed(model, word)) {
                found.add(new Scored(word, frequency(model, word)));
            }
        }
        if (found.isEmpty()) {
            return corrections(model, prefix, max);
        }
        return best(found, max);
    }

    /**
     * The correction of a finished word, for auto-correction: the close word (one edit for words
     * of up to 4 letters, two for longer ones; a swap of neighbours is one edit) with the best
     * log10(frequency) minus edits. Null when the word is known (pack, abbreviation or user word),
     * nothing is close, or the current language was added with auto-correct off.
     */
    public synchronized String getCorrection(String word) {
        String typed = lower(word);
        Model model = model(currentLanguage);
        AvailableLanguage available = languages.get(currentLanguage);
        if (typed.isEmpty() || model == null || model.words.containsKey(typed) || userWords.containsKey(typed)
                || (available != null && !available.autoCorrect)) {
            return null;
        }
        List<String> found = corrections(model, typed, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Up to max words the user has typed after previousWord, most often first. */
    public synchronized List<String> getNextWords(String previousWord, int max) {
        Map<String, Integer> next = userBigrams.get(lower(previousWord));
        Model model = model(currentLanguage);
        List<Scored> found = new ArrayList<Scored>();
        if (next != null) {
            for (Map.Entry<String, Integer> entry : next.entrySet()) {
                if (model == null || allowed(model, entry.getKey())) {
                    found.add(new Scored(entry.getKey(), entry.getValue()));
                }
            }
        }
        return best(found, max);
    }

    /**
     * Learns a word the user typed, and the pair with previousWord (null or empty for none), then
     * saves the user model. Words without a letter, or with white space inside, are ignored. A
     * failed save leaves the file as it was.
     */
    public synchronized void learnWord(String word, String previousWord) {
        String learned = lower(word);
        if (!isLearnable(learned)) {
            return;
        }
        increment(userWords, learned, 1);
        String previous = lower(previousWord);
        if (isLearnable(previous)) {
            Map<String, Integer> next = userBigrams.get(previous);
            if (next == null) {
                next = new HashMap<String, Integer>();
                userBigrams.put(previous, next);
            }
            increment(next, learned, 1);
        }
        saveUserModel();
    }

    /** The pack's emoji for the word in the current language, or null. */
    public synchronized String getEmoji(String word) {
        Model model = model(currentLanguage);
        return model == null ? null : model.emoji.get(lower(word));
    }

    /** The user-model file (it may not exist yet). */
    public File getUserModelFile() {
        return userModelFile;
    }

    /** When on, the pack's offensive words are never suggested, corrected to or swiped. Off at first. */
    public synchronized void BlockOffensiveWords(boolean block) {
        blockOffensive = block;
    }

    /** When on, the pack's abbreviations are suggested, corrected to and swiped too. Off at first. */
    public synchronized void SetInformalMode(boolean on) {
        informal = on;
    }

    /** Forgets every learned word and pair and deletes the user-model file. */
    public synchronized void ClearUserModel() {
        userWords.clear();
        userBigrams.clear();
        userModelFile.delete();
    }

    // ---- Swipe

    /** The swipe layout state of the current language for that orientation. */
    public synchronized SwipeLayoutState getSwipeState(boolean portrait) {
        SwipeLayoutState state = swipeStates.get(layoutKey(currentLanguage, portrait));
        return state == null ? SwipeLayoutState.NOT_AVAILABLE : state;
    }

    /** How many of the most frequent words the next built layouts can decode. */
    public synchronized void SetNumSwipeCandidates(int count) {
        numSwipeCandidates = Math.max(1, count);
    }

    /**
     * Builds the current language's swipe layout for that orientation from the letter keys'
     * characters and centres, on a background thread: the state is LOADING until it ends as
     * AVAILABLE, or as ERROR (no pack, too few keys, no word to swipe). The listener is then told.
     * A layout removed or rebuilt meanwhile is dropped and reported as failed.
     */
    public void SetKeyboardLayout(CoordPair[] keys, final boolean portrait, final SwipeBuilderListener listener) {
        final Language language;
        final int candidates;
        final String key;
        final Object build = new Object();
        synchronized (this) {
            language = currentLanguage;
            candidates = numSwipeCandidates;
            key = layoutKey(language, portrait);
            swipeStates.put(key, SwipeLayoutState.LOADING);
            layouts.remove(key);
            builds.put(key, build);
        }
        final CoordPair[] copy = keys == null ? new CoordPair[0] : keys.clone();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Layout layout = null;
                String message;
                try {
                    Model model;
                    synchronized (TextInputAPI.this) {
                        model = model(language);
                    }
                    if (model == null) {
                        message = "no language pack for " + language.code;
                    } else {
                        layout = new Layout(model, copy, candidates);
                        message = layout.words.length + " words";
                    }
                } catch (IllegalArgumentException e) {
                    message = e.getMessage();
                }
                boolean success = layout != null;
                synchronized (TextInputAPI.this) {
                    if (builds.get(key) != build) {
                        success = false;
                        message = "layout removed while building";
                    } else {
                        builds.remove(key);
                        swipeStates.put(key, success ? SwipeLayoutState.AVAILABLE : SwipeLayoutState.ERROR);
                        if (success) {
                            layouts.put(key, layout);
                        }
                    }
                }
                if (listener != null) {
                    listener.swipeLoadFinished(language, portrait, success, message);
                }
            }
        }, "swipe-layout-" + key);
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the language's layouts for both orientations; their state is NOT_AVAILABLE again. */
    public synchronized void removeSavedLayouts(Language language) {
        for (boolean portrait : new boolean[] { true, false }) {
            String key = layoutKey(language, portrait);
            swipeStates.remove(key);
            layouts.remove(key);
            builds.remove(key);
        }
    }

    /**
     * Up to max words of the current language whose keys the trail (in key-centre coordinates)
     * passes in order, best first, using the layout built for that orientation. A word's first and
     * last keys must lie near the trail's ends and every key near the trail; its cost is how far
     * its keys lie from their in-order matches on the trail plus how far the trail strays from
     * the word's key path, and frequency lowers it. A trail shorter than half a key width, or with
     * under two points, gives nothing.
     */
    public synchronized List<String> decodeSwipe(CoordPair[] trail, boolean portrait, int max) {
        Layout layout = layouts.get(layoutKey(currentLanguage, portrait));
        double[][] points = layout == null ? null : resample(trail, layout.keyWidth * MIN_TRAIL);
        if (points == null) {
            return new ArrayList<String>();
        }
        List<Scored> found = new ArrayList<Scored>();
        double[] px = points[0];
        double[] py = points[1];
        int n = px.length;
        double near = NEAR * layout.keyWidth;
        double maxLog = Math.log1p(layout.model.maxFrequency);
        for (int w = 0; w < layout.words.length; w++) {
            float[] xs = layout.xs[w];
            float[] ys = layout.ys[w];
            int last = xs.length - 1;
            if (Math.hypot(xs[0] - px[0], ys[0] - py[0]) > near
                    || Math.hypot(xs[last] - px[n - 1], ys[last] - py[n - 1]) > near
                    || !allowed(layout.model, layout.words[w])) {
                continue;
            }
            double cost = swipeCost(xs, ys, px, py, near) / layout.keyWidth;
            if (cost <= MAX_SWIPE_COST) {
                double weight = SWIPE_FREQ_WEIGHT * Math.log1p(frequency(layout.model, layout.words[w])) / maxLog;
                found.add(new Scored(layout.words[w], weight - cost));
            }
        }
        return best(found, max);
    }

    // ---- Internals

    /** A pack's words (abbreviations included), offensive words, abbreviations and emoji. */
    private static class Model {
        final TreeMap<String, Integer> words = new TreeMap<String, Integer>();
        final Set<String> offensive = new HashSet<String>();
        /** Words found only in abbreviations.txt. */
        final Set<String> abbreviations = new HashSet<String>();
        final Map<String, String> emoji = new HashMap<String, String>();
        int maxFrequency = 1;
    }

    /** The key-centre paths of the most frequent swipeable words, for one keyboard. */
    private static class Layout {
        final Model model;
        final float keyWidth;
        final String[] words;
        final float[][] xs;
        final float[][] ys;

        Layout(Model model, CoordPair[] keys, int candidates) {
            this.model = model;
            Map<Character, float[]> centres = new HashMap<Character, float[]>();
            for (CoordPair key : keys) {
                char c = key == null ? 0 : Character.toLowerCase(key.getC());
                if (c != 0 && !centres.containsKey(c)) {
                    centres.put(c, new float[] { key.getX(), key.getY() });
                }
            }
            keyWidth = keyWidth(centres.values());
            if (keyWidth <= 0) {
                throw new IllegalArgumentException("too few keys");
            }
            List<Map.Entry<String, Integer>> entries =
                    new ArrayList<Map.Entry<String, Integer>>(model.words.entrySet());
            Collections.sort(entries, (a, b) -> b.getValue().compareTo(a.getValue()));
            List<String> kept = new ArrayList<String>();
            List<float[]> keptX = new ArrayList<float[]>();
            List<float[]> keptY = new ArrayList<float[]>();
            for (Map.Entry<String, Integer> entry : entries.subList(0, Math.min(candidates, entries.size()))) {
                String word = collapse(entry.getKey());
                float[] x = new float[word.length()];
                float[] y = new float[word.length()];
                int i = 0;
                for (; i < word.length() && centres.containsKey(word.charAt(i)); i++) {
                    x[i] = centres.get(word.charAt(i))[0];
                    y[i] = centres.get(word.charAt(i))[1];
                }
                if (i == word.length() && i >= 2) {
                    kept.add(entry.getKey());
                    keptX.add(x);
                    keptY.add(y);
                }
            }
            if (kept.isEmpty()) {
                throw new IllegalArgumentException("no word can be swiped on this layout");
            }
            words = kept.toArray(new String[0]);
            xs = keptX.toArray(new float[0][]);
            ys = keptY.toArray(new float[0][]);
        }

        /** The median distance from a key to its nearest neighbour; 0 for under two keys. */
        private static float keyWidth(Iterable<float[]> centres) {
            List<Float> nearest = new ArrayList<Float>();
            for (float[] a : centres) {
                float best = Float.MAX_VALUE;
                for (float[] b : centres) {
                    float d = (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
                    if (d > 0 && d < best) {
                        best = d;
                    }
                }
                if (best < Float.MAX_VALUE) {
                    nearest.add(best);
                }
            }
            if (nearest.isEmpty()) {
                return 0;
            }
            Collections.sort(nearest);
            return nearest.get(nearest.size() / 2);
        }

        /** "hello" becomes "helo": a doubled letter is one key. */
        private static String collapse(String word) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                if (i == 0 || word.charAt(i) != word.charAt(i - 1)) {
                    sb.append(word.charAt(i));
                }
            }
            return sb.toString();
        }
    }

    private static class Scored {
        final String word;
        final double score;

        Scored(String word, double score) {
            this.word = word;
            this.score = score;
        }
    }

    /** Words by score, highest first, ties alphabetical; at most max. */
    private static List<String> best(List<Scored> found, int max) {
        Collections.sort(found,
                (a, b) -> a.score != b.score ? Double.compare(b.score, a.score) : a.word.compareTo(b.word));
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < found.size() && i < max; i++) {
            words.add(found.get(i).word);
        }
        return words;
    }

    private List<String> corrections(Model model, String typed, int max) {
        int limit = typed.length() <= 4 ? 1 : 2;
        List<Scored> found = new ArrayList<Scored>();
        Set<String> candidates = new HashSet<String>(model.words.keySet());
        candidates.addAll(userWords.keySet());
        for (String word : candidates) {
            if (Math.abs(word.length() - typed.length()) > limit || !allowed(model, word)) {
                continue;
            }
            int edits = editDistance(typed, word, limit);
            if (edits <= limit) {
                found.add(new Scored(word, Math.log10(1 + frequency(model, word)) - edits));
            }
        }
        return best(found, max);
    }

    /** Edits (insert, delete, replace, swap of neighbours) from a to b; above limit when more. */
    private static int editDistance(String a, String b, int limit) {
        int[] before = new int[b.length() + 1];
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            int rowMin = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                int d = Math.min(Math.min(previous[j] + 1, current[j - 1] + 1), previous[j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d = Math.min(d, before[j - 2] + 1);
                }
                current[j] = d;
                rowMin = Math.min(rowMin, d);
            }
            if (rowMin > limit) {
                return limit + 1;
            }
            int[] spare = before;
            before = previous;
            previous = current;
            current = spare;
        }
        return previous[b.length()];
    }

    /** The pack frequency plus the pack's top frequency for each time the user typed the word. */
    private int frequency(Model model, String word) {
        Integer packed = model.words.get(word);
        Integer typed = userWords.get(word);
        return (packed == null ? 0 : packed) + (typed == null ? 0 : typed * model.maxFrequency);
    }

    private boolean allowed(Model model, String word) {
        return !(blockOffensive && model.offensive.contains(word)) && (informal || !model.abbreviations.contains(word));
    }

    /**
     * Cost in pixels of a word's key path against the resampled trail: infinite when a key lies
     * farther than near from every trail point; otherwise the mean distance of the keys from their
     * best in-order matches (first key to the first point, last to the last) plus the mean
     * distance of the trail from the key path.
     */
    private static double swipeCost(float[] xs, float[] ys, double[] px, double[] py, double near) {
        int m = xs.length;
        int n = px.length;
        for (int k = 0; k < m; k++) {
            double closest = Double.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                closest = Math.min(closest, Math.hypot(xs[k] - px[j], ys[k] - py[j]));
            }
            if (closest > near) {
                return Double.MAX_VALUE;
            }
        }
        double[] row = new double[n];
        Arrays.fill(row, Double.MAX_VALUE);
        row[0] = Math.hypot(xs[0] - px[0], ys[0] - py[0]);
        for (int k = 1; k < m; k++) {
            double best = Double.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                best = Math.min(best, row[j]);
                row[j] = best + Math.hypot(xs[k] - px[j], ys[k] - py[j]);
            }
        }
        double stray = 0;
        for (int j = 0; j < n; j++) {
            double closest = Double.MAX_VALUE;
            for (int k = 1; k < m; k++) {
                closest = Math.min(closest, segmentDistance(px[j], py[j], xs[k - 1], ys[k - 1], xs[k], ys[k]));
            }
            stray += closest;
        }
        return row[n - 1] / m + stray / n;
    }

    private static double segmentDistance(double x, double y, double ax, double ay, double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / length));
        return Math.hypot(x - (ax + t * dx), y - (ay + t * dy));
    }

    /** SAMPLES evenly spaced points along the trail, as {xs, ys}; null when under minLength. */
    private static double[][] resample(CoordPair[] trail, double minLength) {
        List<CoordPair> points = new ArrayList<CoordPair>();
        if (trail != null) {
            for (CoordPair point : trail) {
                if (point != null) {
                    points.add(point);
                }
            }
        }
        if (points.size() < 2) {
            return null;
        }
        double[] along = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            along[i] = along[i - 1] + Math.hypot(points.get(i).getX() - points.get(i - 1).getX(),
                    points.get(i).getY() - points.get(i - 1).getY());
        }
        double total = along[along.length - 1];
        if (total < minLength || total == 0) {
            return null;
        }
        double[][] result = new double[2][SAMPLES];
        int segment = 1;
        for (int s = 0; s < SAMPLES; s++) {
            double at = total * s / (SAMPLES - 1);
            while (segment < along.length - 1 && along[segment] < at) {
                segment++;
            }
            double span = along[segment] - along[segment - 1];
            double t = span == 0 ? 0 : Math.min(1, (at - along[segment - 1]) / span);
            CoordPair a = points.get(segment - 1);
            CoordPair b = points.get(segment);
            result[0][s] = a.getX() + t * (b.getX() - a.getX());
            result[1][s] = a.getY() + t * (b.getY() - a.getY());
        }
        return result;
    }

    private static String layoutKey(Language language, boolean portrait) {
        return language.code + (portrait ? "/portrait" : "/landscape");
    }

    private File packFolder(Language language) {
        return new File(packsFolder, language.code);
    }

    /** The loaded model, loading the pack if needed; null when it is missing or broken. */
    private Model model(Language language) {
        Model model = models.get(language);
        if (model == null && new File(packFolder(language), "words.txt").isFile()) {
            try {
                model = readPack(packFolder(language));
                models.put(language, model);
            } catch (IOException e) {
                return null;
            }
        }
        return model;
    }

    /** What isLanguageValidated compares: the format and words.txt's size and time. */
    private String stamp(Language language) {
        File words = new File(packFolder(language), "words.txt");
        return FORMAT + " " + words.length() + " " + words.lastModified();
    }

    private static Model readPack(File folder) throws IOException {
        Model model = new Model();
        File words = new File(folder, "words.txt");
        if (!words.isFile()) {
            throw new IOException("missing " + words);
        }
        for (String[] fields : readTable(words, 2, true)) {
            keepHigher(model.words, lower(fields[0]), Integer.parseInt(fields[1]));
        }
        if (model.words.isEmpty()) {
            throw new IOException("no words in " + words);
        }
        for (String[] fields : readTable(new File(folder, "offensive.txt"), 1, false)) {
            model.offensive.add(lower(fields[0]));
        }
        for (String[] fields : readTable(new File(folder, "abbreviations.txt"), 2, true)) {
            String word = lower(fields[0]);
            if (!model.words.containsKey(word)) {
                model.abbreviations.add(word);
            }
            keepHigher(model.words, word, Integer.parseInt(fields[1]));
        }
        for (String[] fields : readTable(new File(folder, "emoji.txt"), 2, false)) {
            if (!model.emoji.containsKey(lower(fields[0]))) {
                model.emoji.put(lower(fields[0]), fields[1]);
            }
        }
        for (int frequency : model.words.values()) {
            model.maxFrequency = Math.max(model.maxFrequency, frequency);
        }
        return model;
    }

    /**
     * The tab-separated lines of a pack file, each with exactly count non-empty fields, the second
     * a number of 0 or more when counted; nothing when the file is missing.
     */
    private static List<String[]> readTable(File file, int count, boolean counted) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (!file.isFile()) {
            return rows;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            String line;
            for (int number = 1; (line = reader.readLine()) != null; number++) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                boolean ok = fields.length == count;
                for (int i = 0; ok && i < count; i++) {
                    fields[i] = fields[i].trim();
                    ok = !fields[i].isEmpty();
                }
                if (ok && counted && !fields[1].matches("\\d{1,9}")) {
                    ok = false;
                }
                if (!ok) {
                    throw new IOException(file + ":" + number + ": bad line");
                }
                rows.add(fields);
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    private static void keepHigher(Map<String, Integer> map, String word, int frequency) {
        Integer old = map.get(word);
        if (old == null || old < frequency) {
            map.put(word, frequency);
        }
    }

    private static void increment(Map<String, Integer> map, String word, int by) {
        Integer old = map.get(word);
        map.put(word, old == null ? by : old + by);
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isLearnable(String word) {
        boolean letter = false;
        for (int i = 0; i < word.length(); i++) {
            if (Character.isWhitespace(word.charAt(i))) {
                return false;
            }
            letter |= Character.isLetter(word.charAt(i));
        }
        return letter;
    }

    /**
     * The user-model file has lines "w TAB word TAB count" and "b TAB previous TAB word TAB count";
     * a bad line is skipped.
     */
    private void loadUserModel() {
        if (!userModelFile.isFile()) {
            return;
        }
        try {
            for (String line : readText(userModelFile).split("\n")) {
                String[] f = line.split("\t");
                try {
                    if (f.length == 3 && f[0].equals("w")) {
                        increment(userWords, f[1], Integer.parseInt(f[2]));
                    } else if (f.length == 4 && f[0].equals("b")) {
                        Map<String, Integer> next = userBigrams.get(f[1]);
                        if (next == null) {
                            next = new HashMap<String, Integer>();
                            userBigrams.put(f[1], next);
                        }
                        increment(next, f[2], Integer.parseInt(f[3]));
                    }
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        } catch (IOException e) {
            // an unreadable model starts empty
        }
    }

    private void saveUserModel() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : userWords.entrySet()) {
            sb.append("w\t").append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
        }
        for (Map.Entry<String, Map<String, Integer>> pairs : userBigrams.entrySet()) {
            for (Map.Entry<String, Integer> entry : pairs.getValue().entrySet()) {
                sb.append("b\t").append(pairs.getKey()).append('\t').append(entry.getKey()).append('\t')
                        .append(entry.getValue()).append('\n');
            }
        }
        File temporary = new File(userModelFile.getPath() + ".tmp");
        try {
            writeText(temporary, sb.toString());
            if (!temporary.renameTo(userModelFile)) {
                userModelFile.delete();
                temporary.renameTo(userModelFile);
            }
        } catch (IOException e) {
            temporary.delete();
        }
    }

    private static String readText(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    private static void writeText(File file, String text) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF8);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
