/*
 * Backs a list of YouTube videos in which each row shows a title, a thumbnail, and preview and add
 * buttons. Thumbnail views are initialised with the API key and report back through this adapter.
 * A successful initialisation records the loader and loads the video id held in the view's tag,
 * and each loaded thumbnail is indexed by video id. The add button draws that indexed thumbnail
 * into files, attaches it and the video to the contact, then hands the click to the activity's
 * select listener. The context must be a YoutubeListActivity, whose listeners serve as defaults.
 */
package net.brivabex.fakecalllib.youtube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.api.services.youtube.model.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brivabex.fakecalllib.R;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.model.ContactPhoto;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.model.VideoRecord;
import net.brivabex.file.FileUtil;
import net.brivabex.bitmap.BitmapUtil;
import net.brivabex.util.Logger;

/**
 * Adapter for backing YouTube video thumbnails
 */
public class YoutubeVideoAdapter extends BaseAdapter
		implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

	/**
	 * Loader for each thumbnail view, filled on successful initialisation; a view absent here has
	 * not finished initialising.
	 */
	public final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailLoaders;
	/**
	 * The thumbnail view that last finished loading each video id. The add button builds a photo
	 * only for ids present here.
	 */
	public final Map<String, YouTubeThumbnailView> thumbnailsById;

	private List<Video> videos;
	private Context context;
	private Contact contact;
	private LayoutInflater inflater;
	private String apiKey;
	private View.OnClickListener addClickListener;
	private View.OnClickListener previewClickListener;

	public YoutubeVideoAdapter(Context context, Contact contact, String apiKey) {
		this.context = context;
		this.contact = contact;
		this.apiKey = apiKey;
		this.addClickListener = ((YoutubeListActivity) context).selectClickListener;
		this.previewClickListener = ((YoutubeListActivity) context).previewClickListener;
		this.inflater = LayoutInflater.from(context);
		this.thumbnailLoaders = new HashMap<>();
		this.thumbnailsById = new HashMap<>();
	}

	public void setAddClickListener(View.OnClickListener addClickListener) {
		this.addClickListener = addClickListener;
	}

	public void setPreviewClickListener(View.OnClickListener previewClickListener) {
		this.previewClickListener = previewClickListener;
	}
	@Override
	public int getCount() {
		// Returns zero before setVideos is called, so the list asks for no rows while the list is
		// null.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	public Video getVideo(int position) {
		return videos.get(position);
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The item id is the hash of the video's id string, so two ids with equal hashes share an
		// item id.
		return getVideo(position).getId().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video video = getVideo(position);
		final VideoViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_youtube_video, parent, false);
			holder = new VideoViewHolder();
			convertView.setTag(holder);

			holder.titleView = convertView.findViewById(R.id.textViewYoutubeTitle);
			holder.thumbnailView = convertView.findViewById(R.id.viewYoutubeCover);
			holder.subtitleView = convertView.findViewById(R.id.textViewVideoLenght);
			// The id goes into the tag before initialize, because onInitializationSuccess reads it
			// to choose the video.
			holder.thumbnailView.setTag(video.getId());
			holder.thumbnailView.initialize(apiKey, this);
			holder.previewButton = convertView.findViewById(R.id.viewPreviewYt);
			holder.addButton = convertView.findViewById(R.id.viewAddYt);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
			// For a recycled row, an initialised loader switches video at once; otherwise the tag
			// is updated so the pending initialisation loads the new id.
			YouTubeThumbnailLoader loader = thumbnailLoaders.get(holder.thumbnailView);
			if (loader == null) {
				holder.thumbnailView.setTag(video.getId());
			} else {
				loader.setVideo(video.getId());
			}
		}

		holder.addButton.setTag(video.getId());
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					//create photo entry
					YouTubeThumbnailView thumbnailView = thumbnailsById.get(v.getTag());
					if (thumbnailView != null) {
						ContactPhoto photo = new ContactPhoto();
						photo.setCustom(true);
						photo.setId("yt" + System.currentTimeMillis());

						// The view is drawn at its current on-screen size. A zero width or height
						// makes createBitmap throw, and the catch below logs it.
						Bitmap ytBitmap = Bitmap.createBitmap(thumbnailView.getWidth()
								, thumbnailView.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas ytCanvas = new Canvas(ytBitmap);
						thumbnailView.layout(
								thumbnailView.getLeft(),
								thumbnailView.getTop(),
								thumbnailView.getRight(),
								thumbnailView.getBottom());
						thumbnailView.draw(ytCanvas);

						// Files go in the video directory named by the photo id, which is yt
						// followed by the current milliseconds, plus .jpg; the scaled copy uses
						// the same id plus tmb.jpg.
						File photoFile = new File(FakeCallDatabase.getVideoDirectory(context) + File.separator + photo.getId() + ".jpg");
						FileOutputStream fos = new FileOutputStream(photoFile);
						ytBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						FileUtil.saveBitmap(ytBitmap, photoFile);

						//save to thumbnail
						File thumbnailFile = new File(FakeCallDatabase.getVideoDirectory(context) + File.separator + photo.getId() + "tmb.jpg");
						// The thumbnail is decoded from the saved full-size file through
						// BitmapUtil with the argument 400 and written to its own file.
						FileUtil.saveBitmap(BitmapUtil.loadScaledBitmap(context, Uri.fromFile(photoFile), 400), thumbnailFile);

						//link to photograph
						photo.setPath(photoFile.getAbsolutePath());
						photo.setThumbnailPath(thumbnailFile.getAbsolutePath());
						// reset() is called first, then the photo and a custom video record keyed
						// by the clicked id are attached.
						contact.reset();
						contact.setPhoto(photo);
						//link the video
						VideoRecord record = new VideoRecord();
						record.setId(v.getTag().toString());
						record.setCustom(true);
						contact.setVideo(record);

						// The tag becomes the contact only after every step succeeded. If no
						// thumbnail was found or anything threw, it stays the video id.
						v.setTag(contact);
					}
				} catch (Exception e) {
					Logger.error("FTLIB", "add photo from youtube thumbnail error", e);
				}
				// This runs whether or not the steps above succeeded, so the select listener must
				// accept a tag that is either a Contact or the video id string.
				addClickListener.onClick(v);
			}
		});
		holder.previewButton.setTag(video.getId());
		holder.previewButton.setOnClickListener(previewClickListener);

		return convertView;
	}

	/**
	 * A failed initialisation leaves the view without a loader, so its thumbnail never loads and
	 * its add button only forwards the click.
	 */
	@Override
	public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult result) {
	}
	@Override
	public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader loader) {
		loader.setOnThumbnailLoadedListener(this);
		thumbnailLoaders.put(youTubeThumbnailView, loader);
		// load the thumbnail for the video id kept in the view's tag
		loader.setVideo((String) youTubeThumbnailView.getTag());
	}
	@Override
	public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {}
	@Override
	public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String videoId) {
		// Indexes the view by the loaded id. A recycled view that loads a new id is added under
		// that id as well.
		thumbnailsById.put(videoId, youTubeThumbnailView);
	}
}
