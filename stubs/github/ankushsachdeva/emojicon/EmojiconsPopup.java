// Stand-in for the emoji popup library's popup.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The emoji popup shown over the keyboard: a top bar, a grid of emoji, and a bottom bar with an
 * "ABC" key and a backspace key. Colours and sizes come from the maps given to the constructor.
 * The keys only call their listeners; the ABC listener closes the popup.
 * Show it with showAtLocation(rootView, Gravity.BOTTOM, 0, 0); it takes the root view's height.
 */
public class EmojiconsPopup extends PopupWindow {

    /** Called when backspace is tapped. */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Called when "ABC" (back to letters) is tapped. */
    public interface OnEmojiconAbcKeyClickedListener {
        void onEmojiconAbcKeyClicked(View v);
    }

    /** Soft keyboard open/close listener; it has no methods the stand-in calls. */
    public interface OnSoftKeyboardOpenCloseListener {
    }

    private static final String KEY = "emojicons_popup_window_";

    /** The popup's content view. */
    public final View contentView;

    private final View rootView;
    private final EmojiconGridView grid;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private OnEmojiconAbcKeyClickedListener abcListener;

    public EmojiconsPopup(View rootView, Context context, HashMap<String, Integer> colors,
            HashMap<String, Float> dimensions) {
        super(context);
        this.rootView = rootView;
        int buttonColor = get(colors, "emojis_pager_button_color", Color.WHITE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        View topBar = new View(context);
        topBar.setBackground(bar(colors, dimensions, "top"));
        content.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height(context, dimensions, "top")));

        grid = new EmojiconGridView(context);
        grid.setBackgroundColor(get(colors, "emojis_pager_background_solid_color", Color.BLACK));
        content.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setBackground(bar(colors, dimensions, "bottom"));
        bottomBar.addView(button(context, "ABC", buttonColor, v -> {
            if (abcListener != null) {
                abcListener.onEmojiconAbcKeyClicked(v);
            }
        }));
        bottomBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bottomBar.addView(button(context, "\u232B", buttonColor, v -> {
            if (backspaceListener != null) {
                backspaceListener.onEmojiconBackspaceClicked(v);
            }
        }));
        content.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height(context, dimensions, "bottom")));

        contentView = content;
        setContentView(content);
        setBackgroundDrawable(null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(dp(context, 250));
        fitToRoot();
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        grid.setListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    /**
     * Accepted and not kept: the stand-in never reports the soft keyboard opening or closing.
     */
    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
    }

    public void setOnEmojiconAbcKeyClickedListener(OnEmojiconAbcKeyClickedListener listener) {
        abcListener = listener;
    }

    /**
     * Takes the root view's current height (the keyboard's) before showing.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        fitToRoot();
        super.showAtLocation(parent, gravity, x, y);
    }

    private void fitToRoot() {
        if (rootView != null && rootView.getHeight() > 0) {
            setHeight(rootView.getHeight());
        }
    }

    /** The bar's colour with its alpha (0..1) multiplied in. */
    private static ColorDrawable bar(HashMap<String, Integer> colors,
            HashMap<String, Float> dimensions, String which) {
        int color = get(colors, which + "_bar_background_solid_color", Color.DKGRAY);
        float alpha = Math.max(0f, Math.min(1f, get(dimensions, which + "_bar_alpha_dimen", 1f)));
        int a = Math.round(Color.alpha(color) * alpha);
        return new ColorDrawable((color & 0x00FFFFFF) | (a << 24));
    }

    private static int height(Context context, HashMap<String, Float> dimensions, String which) {
        Float px = get(dimensions, which + "_bar_layout_height_dimen", null);
        return px != null ? Math.round(px) : dp(context, 40);
    }

    private static TextView button(Context context, String label, int color,
            View.OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(click);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 64),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private static <T> T get(HashMap<String, T> map, String key, T fallback) {
        T value = map == null ? null : map.get(KEY + key);
        return value != null ? value : fallback;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
