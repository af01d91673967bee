// Stand-in for the emoji popup library's emoji grid.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of emoji drawn as text; a tap hands the emoji to the click listener.
 */
public class EmojiconGridView extends GridView {

    /**
     * Called when an emoji is tapped.
     */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /** Faces U+1F600..U+1F637, then a few hands, hearts and symbols. */
    private static final int[] EXTRA = {0x1F44D, 0x1F44E, 0x1F44F, 0x1F44B, 0x1F64F, 0x1F4AA,
            0x1F496, 0x1F494, 0x1F525, 0x1F389, 0x1F381, 0x1F31F};

    private final List<Emojicon> emojis = new ArrayList<>();
    private OnEmojiconClickedListener listener;

    EmojiconGridView(Context context) {
        super(context);
        for (int cp = 0x1F600; cp <= 0x1F637; cp++) {
            emojis.add(new Emojicon(cp));
        }
        for (int cp : EXTRA) {
            emojis.add(new Emojicon(cp));
        }
        final int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
        setNumColumns(AUTO_FIT);
        setColumnWidth(cell);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) convertView;
                if (view == null) {
                    view = new TextView(parent.getContext());
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, cell));
                }
                view.setText(emojis.get(position).getEmoji());
                return view;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmojiconClicked(emojis.get(position));
            }
        });
    }

    void setListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
