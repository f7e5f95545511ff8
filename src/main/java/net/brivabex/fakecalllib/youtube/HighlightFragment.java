/*
 * Shows a list of highlight videos inside YoutubeListActivity. onCreate turns the videos id array
 * from its arguments into Video objects that carry only an id. It hands them to a
 * YoutubeVideoAdapter wired to the host activity's select and preview listeners. onCreateView
 * binds that adapter to listHighlightVideoView, and onDestroy releases the adapter's thumbnail
 * loaders.
 */
package net.brivabex.fakecalllib.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;
import java.util.List;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.model.Contact;

/**
 * 하이라이트 프래그먼트
 */
public class HighlightFragment extends Fragment
{
    private String developerKey;
    private YoutubeVideoAdapter adapter;
    private List<Video> videos;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.developerKey = getArguments().getString("developerKey");
        Contact contact = (Contact)getArguments().getSerializable("contact");
        this.adapter = new YoutubeVideoAdapter(this.getActivity(), contact, this.developerKey);
        // The host must be a YoutubeListActivity or these casts throw; its listeners are already
        // set, because YoutubeListActivity creates them before it calls showHighlight.
        this.adapter.setAddClickListener(((YoutubeListActivity) getActivity()).selectClickListener);
        this.adapter.setPreviewClickListener(((YoutubeListActivity) getActivity()).previewClickListener);
        
        //비디오 정의의 등록
        String[] videoIds = getArguments().getStringArray("videos");
        
        this.videos = new ArrayList<Video>();
        // The videos argument must be present, since iterating a null array throws; an empty array
        // gives an empty list.
        for (String videoId : videoIds)
        {
            Video video = new Video();
            video.setId(videoId);
            this.videos.add(video);
        }
        this.adapter.setVideos(this.videos);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View view = inflater.inflate(R.layout.fragment_youtube_suggestion, container, false);
      ((ListView)view.findViewById(R.id.listHighlightVideoView)).setAdapter(this.adapter);
      return view;
    }
    
    //하이라이트 관련 정리
    public void releasePlayers()
    {
        if (this.adapter != null)
        {
            // Releases each loader kept in the adapter's thumbnailLoaders map; it is safe to call
            // before the adapter exists.
            for (com.google.android.youtube.player.YouTubeThumbnailLoader loader : this.adapter.thumbnailLoaders.values())
            {
                loader.release();
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.releasePlayers();
    }
}
