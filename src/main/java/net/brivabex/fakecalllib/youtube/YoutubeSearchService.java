/*
 * Runs one YouTube Data API video search per call and returns the raw response. Each call builds a
 * new client from the root URL resource, with the package name as application name, so nothing but
 * the context and key is kept between calls. Failures are logged and returned as null, so callers
 * must check for null instead of catching.
 */
package net.brivabex.fakecalllib.youtube;

import android.content.Context;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;

import java.util.Arrays;

import net.brivabex.fakecalllib.R;
import net.brivabex.util.Logger;

/**
 * Video search through the YouTube Data API at the root URL string youtube_api_root.
 */
public class YoutubeSearchService
{

    private final Context context;
    private final String developerKey;

    public YoutubeSearchService(Context context, String developerKey)
    {
        this.context = context;
        this.developerKey = developerKey;
    }

    /**
     * Up to 25 videos matching the query, or null on any failure.
     */
    public SearchListResponse search(String query)
    {
        try
        {
            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setRootUrl(context.getString(R.string.youtube_api_root))
                    .setApplicationName(context.getPackageName())
                    .build();
            // Asks for the id and snippet parts, videos only, and at most 25 items.
            YouTube.Search.List request = youtube.search().list(Arrays.asList("id", "snippet"))
                    .setQ(query)
                    .setType(Arrays.asList("video"))
                    .setMaxResults(25L);
            // With a null key, no key parameter is sent, and the null request initializer adds no
            // credentials either.
            if (developerKey != null)
            {
                request.setKey(developerKey);
            }
            return request.execute();
        }
        catch (Exception e)
        {
            Logger.error("YoutubeSearchService", "search '" + query + "' failed", e);
            return null;
        }
    }
}
