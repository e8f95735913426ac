/*
 * Lists the stored memos, lets the user pick one, and in edit mode change or delete them, with one
 * input box that either adds a memo or saves the one being edited. buildMemoViews reloads every
 * row from the DAO after each change, and each row's views carry their memo as the tag. Every
 * change sets UAiRemindEditActivity.memoNeedUpdate so that screen reloads its memo list. Picking a
 * memo outside edit mode returns its text as the activity result and closes.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.dao.UAiMemoDao;
import com.zalrilin.alarmclock.entity.RemindMemoEntity;
import com.zalrilin.alarmclock.util.StringUtil;

import java.util.ArrayList;

/**
 * 快捷便签管理：点一条便签把它带回提醒编辑页；编辑模式下可修改、删除；底部输入框添加新便签。
 */
public class UAiMemoActivity extends UAiBaseActivity implements View.OnClickListener {

	private ViewGroup mMemoGroupView;
	private EditText mMemoEditText;
	private TextView mMemoEditButton;
	private TextView mEditModeButton;
	private ArrayList<RemindMemoEntity> mMemos;
	private boolean isEditMode;
	/** 正在修改的便签，为 null 时输入框用来添加 */
	private RemindMemoEntity mEditingMemo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_memo_layout);

		findViewById(R.id.top_bar_left_con).setOnClickListener(this);
		mEditModeButton = (TextView) findViewById(R.id.top_bar_right_con);
		mEditModeButton.setOnClickListener(this);
		mMemoGroupView = (ViewGroup) findViewById(R.id.memo_view_group);
		mMemoEditText = (EditText) findViewById(R.id.memo_edit_et);
		mMemoEditButton = (TextView) findViewById(R.id.memo_edit_btn);
		mMemoEditButton.setOnClickListener(this);

		buildMemoViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void buildMemoViews() {
		// Rebuilt from the DAO each time rather than patched, so the rows always match the stored
		// memos after an add, edit or delete.
		mMemos = UAiMemoDao.findAllMemos();
		mMemoGroupView.removeAllViews();
		for (RemindMemoEntity memo : mMemos) {
			View itemView = mLayoutInflater.inflate(R.layout.uai_memo_item_layout, mMemoGroupView, false);
			TextView contentView = (TextView) itemView.findViewById(R.id.memo_content_tv);
			contentView.setText(memo.getContent());
			// The memo rides on the view's tag, so onClick knows which memo was tapped without an
			// index.
			contentView.setTag(memo);
			contentView.setOnClickListener(this);
			View deleteView = itemView.findViewById(R.id.memo_delete_btn);
			deleteView.setTag(memo);
			deleteView.setOnClickListener(this);
			// Delete buttons follow the current mode, so switching modes must rebuild the rows, as
			// setEditMode does.
			deleteView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			mMemoGroupView.addView(itemView);
		}
	}

	private void setEditMode(boolean editMode) {
		isEditMode = editMode;
		mEditModeButton.setText(editMode ? "完成" : "编辑");
		if (!editMode) {
			// Leaving edit mode drops any half-done edit, so the box goes back to adding.
			clearEditing();
		}
		buildMemoViews();
	}

	private void clearEditing() {
		mEditingMemo = null;
		mMemoEditText.setText("");
		mMemoEditButton.setText("添加");
	}

	private void saveMemo() {
		// The text is trimmed before the blank check, so an input of spaces only is rejected.
		String content = mMemoEditText.getText().toString().trim();
		if (StringUtil.isBlank(content)) {
			showToast("便签内容不能为空");
			return;
		}
		if (mEditingMemo != null) {
			mEditingMemo.setContent(content);
			UAiMemoDao.updateMemo(mEditingMemo);
		} else {
			RemindMemoEntity memo = new RemindMemoEntity();
			memo.setContent(content);
			UAiMemoDao.saveMemo(memo);
		}
		clearEditing();
		// Raised after every save so the reminder edit screen knows to reload its memo list.
		UAiRemindEditActivity.memoNeedUpdate = true;
		buildMemoViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_con:
			finish();
			break;
		case R.id.top_bar_right_con:
			setEditMode(!isEditMode);
			break;
		case R.id.memo_edit_btn:
			saveMemo();
			break;
		case R.id.memo_delete_btn:
			RemindMemoEntity deleted = (RemindMemoEntity) v.getTag();
			UAiMemoDao.deleteMemo(deleted.getId());
			// If the memo being edited is deleted, editing is reset, so a later save adds a new
			// memo instead of updating the deleted one.
			if (mEditingMemo != null && mEditingMemo.getId().equals(deleted.getId())) {
				clearEditing();
			}
			UAiRemindEditActivity.memoNeedUpdate = true;
			buildMemoViews();
			break;
		case R.id.memo_content_tv:
			RemindMemoEntity memo = (RemindMemoEntity) v.getTag();
			if (isEditMode) {
				// 编辑模式下点便签是修改它
				mEditingMemo = memo;
				mMemoEditText.setText(memo.getContent());
				// The cursor is moved to the end of the loaded text so typing continues after it.
				mMemoEditText.setSelection(mMemoEditText.getText().length());
				mMemoEditButton.setText("保存");
			} else {
				Intent data = new Intent();
				// The memo text goes back under UAiRemindEditActivity's key and the screen closes.
				data.putExtra(UAiRemindEditActivity.INTENT_KEY_PICK_MEMO, memo.getContent());
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
