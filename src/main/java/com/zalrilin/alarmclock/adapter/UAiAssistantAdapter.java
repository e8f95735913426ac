/*
 * Shows MemberEntity assistants in a grid of three per row. Each adapter row is a horizontal
 * LinearLayout holding three inflated cells, and getCount reports rows, not assistants. getView
 * maps row position p to assistant indices p*3 through p*3+2, fills in the avatar and nickname for
 * those that exist, and hides the rest. Each cell's tag holds its assistant index, which onClick
 * uses to open UAiAssistantVideosActivity for that member with startActivityForResult on the
 * hosting UAiMySpaceActivity.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantVideosActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;

import java.util.ArrayList;

public class UAiAssistantAdapter extends UAiBaseAdapter implements View.OnClickListener {

    /**
     * Read from dimension resources in the constructor and truncated to int.
     */
    private int mAssistantPhotoSize;
    private int mAssistantBorderSize;

    // data
    private ArrayList<MemberEntity> mAssistants;

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Cells per row. ViewHolder sizes its arrays with a literal 3, so both must change together.
     */
    private static final int COLUMNS = 3;

    public UAiAssistantAdapter(Context context, ArrayList<MemberEntity> assistants) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setAssistants(assistants);

        mAssistantPhotoSize = (int) context.getResources().getDimension(R.dimen.uai_friend_avatar_photo_size);
        mAssistantBorderSize = (int) context.getResources().getDimension(R.dimen.uai_friend_avatar_border_size);

        imageLoader = new ImageLoader(context, R.drawable.default_photo);
    }

    public ArrayList<MemberEntity> getAssistants() {
        return mAssistants;
    }

    /**
     * A null list becomes an empty one, so getView and onClick can index it without a null check.
     */
    public void setAssistants(ArrayList<MemberEntity> assistants) {

        mAssistants = assistants;

        if (mAssistants == null) {
            mAssistants = new ArrayList<MemberEntity>();
        }
    }

    @Override
    public int getCount() {
        if (mAssistants == null || mAssistants.isEmpty()) {
            return 0;
        }
        int len = mAssistants.size();

        // Ceiling division. 7 assistants give 7/3 = 2 with remainder 1, so 3 rows; 6 give exactly
        // 2.
        return (len % COLUMNS == 0) ? (len / COLUMNS) : (len / COLUMNS + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not an entity. getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // LinearLayout defaults to horizontal, so the three cells sit side by side.
            LinearLayout layout = new LinearLayout(context);

            View view;

            for (int i = 0; i < COLUMNS; i++) {
                view = inflater.inflate(R.layout.uai_adapter_assistant_item_layout, null);
                // Inflating with a null root drops the XML root's layout params, so this branch
                // normally runs. With weight 1 on each cell, the three cells share the row width
                // equally.
                if (view.getLayoutParams() == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    view.setLayoutParams(params);
                }

                View layoutView = view.findViewById(R.id.assistant_adapter_item_layout);

                ImageView photoView = (ImageView) view.findViewById(R.id.assistant_adapter_item_photo_iv);
                TextView nameView = (TextView) view.findViewById(R.id.assistant_adapter_item_name_tv);

                viewHolder.layoutViews[i] = layoutView;
                viewHolder.photoViews[i] = photoView;
                viewHolder.nameViews[i] = nameView;

                layout.addView(view);
            }

            convertView = layout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int index = 0;
        // k is the first assistant index in this row, and pos always equals i.
        int k = position * COLUMNS;

        for (int i = k; i < k + COLUMNS; i++) {
            View layoutView = viewHolder.layoutViews[index];
            ImageView photoView = viewHolder.photoViews[index];
            TextView nameView = viewHolder.nameViews[index];

            int pos = k + index;
            layoutView.setTag(pos);
            layoutView.setOnClickListener(this);

            // The last row may be partial. With 7 assistants, row 2 covers indices 6, 7 and 8, and
            // only 6 is shown. Hidden cells use INVISIBLE so they still take their width and the
            // shown cell keeps its size. VISIBLE is set again because a recycled row may have
            // hidden cells.
            if (i < mAssistants.size()) {
                layoutView.setVisibility(View.VISIBLE);

                MemberEntity entity = mAssistants.get(pos);

                imageLoader.displayImage(entity.getAvatarUrl(), photoView, true);
                nameView.setText(entity.getNickName());
            } else {
                layoutView.setVisibility(View.INVISIBLE);
            }

            index++;
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
		case R.id.assistant_adapter_item_layout:
            // The assistant index stored in getView.
            int position = (Integer) view.getTag();
            MemberEntity entity = mAssistants.get(position);
            Intent intent;
            // The intent is started from the constructor's context cast to UAiMySpaceActivity. The
            // adapter must therefore be built with that activity, or the click throws
            // ClassCastException. The result returns to that activity with request code 20001.
            intent = new Intent(context, UAiAssistantVideosActivity.class);
            intent.putExtra("intent_action_key_assistant_id", entity.getAssistantId());
            intent.putExtra("intent_action_key_member_id", entity.getId());
            intent.putExtra("intent_action_key_member_name", entity.getNickName());
            intent.putExtra("intent_action_key_uai_id", entity.getUaiId());
            intent.putExtra("intent_action_key_member_avatar", entity.getAvatarUrl());
            ((UAiMySpaceActivity) context).startActivityForResult(intent, 20001);
			break;

		default:
			break;
		}
    }

    static class ViewHolder {
        /**
         * Index i of each array holds the parts of cell i in the row, filled once when the row is
         * inflated.
         */
        public View layoutViews[] = new View[3];
        public ImageView photoViews[] = new ImageView[3];
        public TextView nameViews[] = new TextView[3];
    }
}
