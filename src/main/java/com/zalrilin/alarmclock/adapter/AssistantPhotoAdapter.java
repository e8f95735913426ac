/*
 * Backs a list of assistant photos. Outside more mode, setAssistants adds a camera entry at index
 * 0 and, when hasMore is set, a "more" entry at the end, both with id 0. getItemId reports 0 for
 * those slots and getView draws icon_take or icon_more there. In more mode the list is shown as
 * given, with names visible. Photos come from the entity's thumbnail bitmap or, for types above 1,
 * from the base adapter's setImageDrawable with the thumbnail path and resource URL.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.entity.AssistantEntity;

import java.util.ArrayList;

public class AssistantPhotoAdapter extends UAiBaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<AssistantEntity> mAssistants;
	int mGalleryItemBackground;

	private int mAssistantPhotoSize;

	private boolean hasMore;
	private boolean isMoreMode;

	public AssistantPhotoAdapter(Context context,
			ArrayList<AssistantEntity> assistants, boolean hasMore, boolean moreMode) {
		this.context = context;
		this.isMoreMode = moreMode;

		inflater = LayoutInflater.from(context);

		setAssistants(assistants, hasMore);

		mAssistantPhotoSize = (int) context.getResources()
				.getDimension(R.dimen.uai_remind_edit_assistant_photo_size);
	}
	
	/**
	 * The entries are added to the caller's list itself, so passing the same list again adds them
	 * again. Example: three assistants with hasMore give five items: camera at 0, assistants at 1
	 * to 3, "more" at 4.
	 */
	public void setAssistants(ArrayList<AssistantEntity> assistants, boolean hasMore) {
		this.mAssistants = assistants;
		this.hasMore = hasMore;

		if (mAssistants == null) {
			mAssistants = new ArrayList<AssistantEntity>();
		}

		if (!isMoreMode) {
			// 在助手列表前面添加一个照相机，有更多时在最后面添加一个“更多”项
			AssistantEntity takeEntity = new AssistantEntity();
			takeEntity.setId(0);
			mAssistants.add(0, takeEntity);
			if (hasMore) {
				AssistantEntity moreEntity = new AssistantEntity();
				moreEntity.setId(0);
				mAssistants.add(moreEntity);
			}
		}
	}

	public int getCount() {
		return mAssistants.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssistants.get(position);
	}

	public long getItemId(int position) {
		if (isMoreMode) {
			return mAssistants.get(position).getId();
		}

		// The two placeholder slots report id 0, so callers can tell them from real assistants by
		// position.
		if ((position == 0)
				|| (hasMore && position == mAssistants.size() - 1)) {
			return 0;
		} else {
			return mAssistants.get(position).getId();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.uai_adapter_assistant_item_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView
					.findViewById(R.id.assistant_adapter_item_photo_iv);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.assistant_adapter_item_name_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The placeholder rows hide the name and show a fixed icon; real rows go through
		// buildAssistantView.
		if (!isMoreMode) {
			if (position == 0) {
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.photoView.setImageResource(R.drawable.icon_take);
			} else if (hasMore && position == mAssistants.size() - 1) {
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.photoView.setImageResource(R.drawable.icon_more);
			} else {
				buildAssistantView(viewHolder, position);
			}
		} else {
			buildAssistantView(viewHolder, position);
		}

		return convertView;
	}

	private void buildAssistantView(ViewHolder viewHolder, int position) {
		AssistantEntity assistant = mAssistants.get(position);

		if (isMoreMode) {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(assistant.getName());
		} else {
			viewHolder.nameView.setVisibility(View.GONE);
		}

		// A cached thumbnail wins; otherwise only types above 1 load an image through the
		// thumbnail path and resource URL.
		if (assistant.getThumbnail() != null) {
			viewHolder.photoView.setImageBitmap(assistant.getThumbnail());
		} else if (assistant.getType() > 1) {
			setImageDrawable(viewHolder.photoView, AssistantEntity.getThumbnailPath(assistant.getUaiId()),
					assistant.getResourceUrl(), assistant.getId(), "assistant");
		}
	}

	static class ViewHolder {
		public ImageView photoView;
		public TextView nameView;
	}
}
