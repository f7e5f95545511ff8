package net.brivabex.fakecalllib.youtube;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.v;

import net.brivabex.fakecalllib.AppResources;

/**
 * 서제스션 목록용 사용자 어댑터
 */
public class SuggestionAdapter extends v
{

    public SuggestionAdapter(Context context, Cursor c)
    {
        super(context, AppResources.layout.item_youtube_suggest, c, new String[] { "title" }, new int[] { AppResources.id.textViewYoutubSg }, 1);
    }
}
