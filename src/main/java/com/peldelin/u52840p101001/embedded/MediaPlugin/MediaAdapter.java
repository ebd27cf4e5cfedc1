/*
 * List adapter over MediaItem objects. getView fills the title, the description and any text
 * colour for each row. It then shows the play or pause icon on audio rows, or a thumbnail of the
 * cached video file on video rows. The view-type methods keep the two row layouts apart, so the
 * list recycles a row only into a row of the same kind.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.states;
import com.peldelin.u52840p101001.embedded.MediaPlugin.MediaItem.types;

import java.io.File;
import java.util.ArrayList;

/** Rows of the media list: an audio row shows whether it plays, a video row its thumbnail. */
public class MediaAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private String cachePath = "";

	public MediaAdapter(Context context, ArrayList<MediaItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** Where VideoPlayer keeps the videos, for their thumbnails. */
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public int getCount() {
		return items.size();
	}

	public MediaItem getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView passes getView only a convertView of the item's own type.
		// getView relies on this when it reuses convertView without checking its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// AUDIO maps to 0 and VIDEO to 1; both stay below the count of 2, as ListView requires.
		return items.get(position).getType() == types.AUDIO ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItem item = items.get(position);
		if (convertView == null)
			convertView = inflater.inflate(item.getType() == types.AUDIO ? R.layout.media_item_audio : R.layout.media_item_video, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.media_title);
		TextView description = (TextView) convertView.findViewById(R.id.media_description);
		title.setText(item.getTitle());
		description.setText(item.getDescription());
		// A colour of 0 means none was set, so the layout's own colours stay.
		if (item.getTextColor() != 0) {
			title.setTextColor(item.getTextColor());
			description.setTextColor(item.getTextColor());
		}
		if (item.getType() == types.AUDIO) {
			ImageView state = (ImageView) convertView.findViewById(R.id.media_player_state);
			// Shows pause while the item plays and play otherwise.
			state.setImageResource(item.getState() == states.PLAY ? R.drawable.media_pause : R.drawable.media_play);
		} else {
			ImageView thumb = (ImageView) convertView.findViewById(R.id.media_video_thumb);
			File video = VideoPlayer.getCacheFile(cachePath, item.getUrl());
			// A thumbnail is made only when VideoPlayer has already saved the file under the same
			// cache path. Otherwise, or when createVideoThumbnail returns null, the default image
			// is shown. The thumbnail is rebuilt from the file each time the row is bound.
			Bitmap bitmap = video.exists() ? ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND) : null;
			if (bitmap != null)
				thumb.setImageBitmap(bitmap);
			else
				thumb.setImageResource(R.drawable.media_video_default);
		}
		return convertView;
	}
}
