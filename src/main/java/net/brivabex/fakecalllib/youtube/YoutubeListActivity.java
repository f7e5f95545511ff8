/*
 * Lets the user pick a YouTube video or a contact and returns it as the activity result. onCreate
 * reads the API key, contact, layout type, suggestion arrays and highlight ids from the intent. It
 * then builds the click listeners shared with HighlightFragment and its own result adapter, and
 * shows the highlight fragment. The search view in the options menu offers the prepared
 * suggestions. A submitted query or a clicked suggestion hides the highlights and runs search,
 * which fetches matching ids in a background task and fills the adapter. Clearing the query text
 * brings the highlights back.
 */
package net.brivabex.fakecalllib.youtube;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;
import java.util.List;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.BaseCallActivity;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.util.AlertHelper;

/**
 * 유튜브 비디오 목록 화면
 */
public class YoutubeListActivity
    extends BaseCallActivity
    implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener
{

    private String developerKey;
    private ListView listView;
    private SearchView searchView;
    /**
     * Rows of id, title and search keywords, in SuggestionCursor column order; a row's index
     * equals its suggestion position, so onSuggestionClick can index this array directly.
     */
    private String[][] suggestions;
    private TextView queryView;
    private View queryLayout;
    private String[] highlightVideoIds;
    private Contact contact;

    /**
     * Package-private so HighlightFragment can attach the same preview and select handlers to its
     * own adapter.
     */
    View.OnClickListener previewClickListener;

    View.OnClickListener selectClickListener;
    private int layoutType;
    private YoutubeVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_youtube);
        // Defaults to 0 when absent and is only forwarded to the preview screen.
        this.layoutType = getIntent().getIntExtra("layout", 0);
        this.developerKey = getIntent().getStringExtra("developerKey");

        // 홈버튼 액티베이션
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Videos - YouTube");
        this.contact = ((Contact) this.getIntent().getSerializableExtra("contact"));

        this.queryView = findViewById(R.id.textViewQuery);
        this.queryLayout = findViewById(R.id.viewQueryLayout);
        // Stays hidden until search shows it while a query runs; showResults and typing hide it
        // again.
        this.queryLayout.setVisibility(View.GONE);

        this.listView = findViewById(R.id.listVideoView);

        // Any exception from returnSelection becomes an alert instead of a crash.
        this.selectClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    returnSelection(view);
                }
                catch (Exception e)
                {
                    AlertHelper.showAlert(YoutubeListActivity.this, null, "not a video");
                }
            }
        };
        // Uses the clicked view's tag as the video id; a null tag throws inside the try, and the
        // exception message is shown as an alert.
        this.previewClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    //미리 보기 화면은 선택 리스너에 등록된 태그 정보를 비디오 ID로 처리
                    openPreview(view.getTag().toString());
                }
                catch (Exception e)
                {
                    AlertHelper.showAlert(YoutubeListActivity.this, null, e.getMessage());
                }
            }
        };

        this.adapter = new YoutubeVideoAdapter(this, this.contact, this.developerKey);
        this.listView.setAdapter(adapter);

        // setup suggestion list
        String[] ids = this.getIntent().getStringArrayExtra("ids");
        String[] titles = getIntent().getStringArrayExtra("titles");
        String[] keywords = getIntent().getStringArrayExtra("queries");

        // The three arrays are read in parallel by index, so titles and queries must be at least
        // as long as ids; ids of length 2 give a 2 by 3 table whose rows are id, title and query.
        this.suggestions = new String[ids.length][3];
        for (int i = 0; i < ids.length; i++)
        {
            this.suggestions[i][0] = ids[i];
            this.suggestions[i][1] = titles[i];
            this.suggestions[i][2] = keywords[i];
        }

        // May be absent, but HighlightFragment iterates this array, so it must be set whenever
        // showHighlight runs.
        this.highlightVideoIds = getIntent().getStringArrayExtra("youtubeHighlight");
        
        //하이라이트 표시
        showHighlight();
    }

    // 하이라이트 표시
    void showHighlight()
    {
        Bundle arg = new Bundle();
        arg.putString("developerKey", this.developerKey);
        arg.putStringArray("videos", this.highlightVideoIds);
        arg.putSerializable("contact", this.contact);
        FragmentManager fm = this.getSupportFragmentManager();
        // Any fragment already tagged highlight is removed first, so repeated calls from
        // onQueryTextChange leave a single highlight fragment in the container.
        Fragment fragment = fm.findFragmentByTag("highlight");
        if (fragment != null)
        { //기존 등록되어 있었다면 떼어놓는다
            fm.beginTransaction().remove(fragment).commit();
        }

        fragment = Fragment.instantiate(this, HighlightFragment.class.getName());
        fragment.setArguments(arg);

        this.getSupportFragmentManager().beginTransaction().add(R.id.fragmentYoutubeHighLight, fragment, "highlight").commit();

        this.findViewById(R.id.fragmentYoutubeHighLight).setVisibility(View.VISIBLE);

    }

    // 하이라이트 숨기기
    void hideHighlight()
    {
        // Removes the highlight fragment if one exists and collapses its container; with no
        // highlight showing it only hides the container.
        FragmentManager fm = this.getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag("highlight");
        if (fragment != null)
        {
            fm.beginTransaction().remove(fragment).commit();
        }

        this.findViewById(R.id.fragmentYoutubeHighLight).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // Opens the search field at once instead of showing only its icon.
        searchView.setIconified(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("YouTube video search");
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);

        // 서제스션의 설정
        SuggestionCursor suggestionCursor = new SuggestionCursor();
        // Rows are added in suggestions order so cursor positions match the array indexes used by
        // onSuggestionClick.
        for (String[] suggestion : suggestions)
        {
            suggestionCursor.addRow(suggestion);
        }
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, suggestionCursor);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity first, and the transition override after it
        // sets the exit animation.
        super.onBackPressed();
        // do the animation
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the thumbnail loaders of the search-result adapter; HighlightFragment releases
        // those of its own adapter.
        if (this.adapter != null)
        {
            for (com.google.android.youtube.player.YouTubeThumbnailLoader loader: this.adapter.thumbnailLoaders.values())
            {
                loader.release();
            }
        }
    }

    void openPreview(String videoId)
    {
        // Passes videoId, developerKey and layout, the extras that YoutubePreviewActivity reads.
        Intent intent = new Intent(this, YoutubePreviewActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("developerKey", this.developerKey);
        intent.putExtra("layout", this.layoutType);
        startActivity(intent);
    }

    void returnSelection(View view)
    {
        Intent resultData = new Intent();
        Object tag = view.getTag();

        // A String tag returns a videoId extra and a Contact tag a contact extra; any other tag,
        // or a null one, still returns RESULT_OK with no extras.
        if (tag instanceof String)
        {
            resultData.putExtra("videoId", tag.toString());
        }
        else if (tag instanceof Contact)
        {
            resultData.putExtra("contact", (Contact) tag);
        }

        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Non-empty text only hides the query indicator and returns false, leaving the search view
        // its default handling; empty text clears the results and rebuilds the highlight fragment.
        if (newText != null && !newText.isEmpty())
        {
            this.queryLayout.setVisibility(View.GONE);
            return false;
        }
        else
        {
            // 텍스트가 비워지면 하이라이트 다시 보여주기
            this.adapter.setVideos(null);
            showHighlight();
            return true;
        }
    }

    @Override
    public boolean onSuggestionClick(int position)
    {
        // position 으로 들어오는 것을 사용
        this.searchView.clearFocus();
        // Searches with the keywords column, not the title: a row of 1, Title and kw runs search
        // with kw.
        this.search(this.suggestions[position][2]);

        hideHighlight();

        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position)
    {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // 엔터버튼으로 검색
        this.searchView.clearFocus();
        this.search(query);
        hideHighlight();
        return true;
    }

    protected void search(String query)
    {
        // A query of cats is shown as 'cats' while the background search runs.
        this.queryView.setText("'" + query + "'");
        this.queryLayout.setVisibility(View.VISIBLE);

        // 비디오 검색 후 화면 표시
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params)
            {
                // execute receives the String array itself as its varargs array, so params can be
                // cast back to String[] and params[0] is the query.
                return searchVideos((String[]) params);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result)
            {
                showResults((List<Video>) result);
            }

            protected List<Video> searchVideos(String... params)
            {
                YoutubeSearchService api = new YoutubeSearchService(YoutubeListActivity.this.getApplication(), developerKey);
                SearchListResponse videoSearchResult = api.search(params[0]);

                List<Video> results = new ArrayList<Video>();
                // A null response yields an empty list; only the video id of each result is copied
                // into a new Video.
                if (videoSearchResult != null)
                {
                    //아이템 복사 전달
                    for (SearchResult searchResult : videoSearchResult.getItems())
                    {
                        Video item = new Video();
                        item.setId(searchResult.getId().getVideoId());
                        results.add(item);
                    }
                }
                return results;
            }

            protected void showResults(List<Video> results)
            {
                //쿼리 표시 뷰 숨기기
                YoutubeListActivity.this.queryLayout.setVisibility(View.GONE);
                // Runs on the main thread after the search, hiding the indicator and replacing the
                // adapter's list.
                YoutubeListActivity.this.adapter.setVideos(results);
            }
        }.execute(new String[]{query});
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // A home key-up finishes the screen and consumes the event; every other key goes to
            // the default handling.
            case KeyEvent.KEYCODE_HOME:
                //홈버튼 누르면 화면 종료
                this.finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
