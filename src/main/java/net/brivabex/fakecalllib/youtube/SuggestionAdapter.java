/*
 * Binds the title column of each suggestion cursor row to textViewYoutubSg in an
 * item_youtube_suggest row, with automatic requery when the cursor's content changes.
 */
package net.brivabex.fakecalllib.youtube;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import net.brivabex.fakecalllib.R;

/**
 * 서제스션 목록용 사용자 어댑터
 */
public class SuggestionAdapter extends SimpleCursorAdapter
{

    public SuggestionAdapter(Context context, Cursor c)
    {
        super(context, R.layout.item_youtube_suggest, c, new String[] { "title" }, new int[] { R.id.textViewYoutubSg }, FLAG_AUTO_REQUERY);
    }
}
