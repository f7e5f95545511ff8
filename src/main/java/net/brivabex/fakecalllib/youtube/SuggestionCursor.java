package net.brivabex.fakecalllib.youtube;

import android.database.MatrixCursor;
import android.provider.BaseColumns;

/**
 * 유튜브 목록 서제스션용 커서 
 */
public class SuggestionCursor
    extends MatrixCursor
{

    public SuggestionCursor()
    {
        //열: id, 제목, 검색어
        super(new String[] { BaseColumns._ID, "title", "keywords" });
    }

}
