package net.brivabex.fakecalllib.youtube;

import android.os.Bundle;
import android.support.v4.b.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;
import java.util.List;

import net.brivabex.fakecalllib.AppResources;
import net.brivabex.fakecalllib.model.Contact;

/**
 * 하이라이트 프래그먼트
 */
public class HighlightFragment extends m
{
    private String developerKey;
    private YoutubeVideoAdapter adapter;
    private List<Video> videos;
    
    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        this.developerKey = g().getString("developerKey");
        Contact contact = (Contact)g().getSerializable("contact");
        this.adapter = new YoutubeVideoAdapter(this.h(), contact, this.developerKey);
        this.adapter.setAddClickListener(((YoutubeListActivity) h()).selectClickListener);
        this.adapter.setPreviewClickListener(((YoutubeListActivity) h()).previewClickListener);
        
        //비디오 정의의 등록
        String[] videoids = g().getStringArray("videos");
        
        this.videos = new ArrayList<Video>();
        for (String vid : videoids)
        {
            Video video = new Video();
            video.setId(vid);
            this.videos.add(video);
        }
        this.adapter.setVideos(this.videos);
    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View view = inflater.inflate(AppResources.layout.fragment_youtube_suggestion, container, false);
      ((ListView)view.findViewById(AppResources.id.listHighlightVideoView)).setAdapter(this.adapter);
      return view;
    }
    
    //하이라이트 관련 정리
    public void releasePlayers()
    {
        if (this.adapter != null)
        {
            for (com.google.android.youtube.player.e player : this.adapter.players.values())
            {
                player.a();
            }
        }
    }
    
    @Override
    public void e()
    {
        super.e();
        this.releasePlayers();
    }
}
