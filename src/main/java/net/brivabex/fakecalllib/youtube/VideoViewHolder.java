package net.brivabex.fakecalllib.youtube;

import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * 비디오 동영상 표현을 위한 뷰 저장 태그
 */
class VideoViewHolder
{
    YouTubeThumbnailView thumbnailView;

    TextView titleView;

    TextView subtitleView;

    View previewButton;

    View addButton;

}
