/*
 * Shows a list of English words, either favorites or error words depending on the int extra under
 * PROBLEM_SET_TYPE_KEY, loaded once from EnglishWordManager in onCreate. The inner adapter renders
 * each word with its meaning and phonetic text, hiding empty ones, and lets the user toggle the
 * favorite check box, which writes through to the manager. In the error list, tapping a row
 * toggles a delete button on that row. Deleting removes the word from both the manager and the
 * local list, and when the list becomes empty a tip fragment is placed in the tip container with a
 * link to the main screen.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.fragment.TipFragment;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class EnglishWordListActivity extends BaseActivity {
	// 1 = error words, 2 = favorite words
	private int topicType = ProblemManager.PROBLEM_SET_TYPE_ERROR;
	private List<EnglishWord> wordList;
	private EnglishWordAdapter mAdapter;
	private View setBackView;
	private TextView tittleTextView;
	private ListView mListView;
	private Typeface mTypeface;
	public final static String PROBLEM_SET_TYPE_KEY = "PROBLEM_SET_TYPE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.english_word_list_activity);
		// With no extra in the intent the favorites list is shown, so the field's initial value is
		// overwritten here before initData and initView read it.
		topicType = this.getIntent().getIntExtra(PROBLEM_SET_TYPE_KEY, ProblemManager.PROBLEM_SET_TYPE_FAVORITE);
		// Loaded once and applied to each newly inflated phonetic view in getView.
		mTypeface = Typeface.createFromAsset(getAssets(), "symbol.ttf");
		// Data must be loaded before initView sets the adapter, since getCount and getView read
		// wordList.
		initData();
		initView();
	}

	private void initData() {

		if (topicType == ProblemManager.PROBLEM_SET_TYPE_FAVORITE) {
			wordList = EnglishWordManager.getInstance().getAllFavorWordCopy();
		} else {
			wordList = EnglishWordManager.getInstance().getAllErrorWordCopy();
		}
	}

	private void initView() {
		setBackView = this.findViewById(R.id.back_view);
		setBackView.setOnClickListener(this);
		tittleTextView = (TextView) this.findViewById(R.id.title_txt);
		mListView = (ListView) this.findViewById(R.id.list);

		if (topicType == ProblemManager.PROBLEM_SET_TYPE_FAVORITE) {
			tittleTextView.setText(this.getString(R.string.word_favor));
		} else {
			tittleTextView.setText(this.getString(R.string.word_error));
		}

		mAdapter = new EnglishWordAdapter(this);
		mListView.setAdapter(mAdapter);
		// Only the error list gets a row click handler, so in the favorites list mSelectPosition
		// stays -1 and no delete button is ever shown.
		if (topicType == ProblemManager.PROBLEM_SET_TYPE_ERROR) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mAdapter.setSelectPosition(position);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == setBackView) {
			finish();
		}
	}

	private class EnglishWordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Index of the row whose delete button is visible, or -1 when none is.
		 */
		private int mSelectPosition = -1;

		public EnglishWordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return UplusUtils.getListSize(wordList);
		}

		@Override
		public Object getItem(int position) {
			return wordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// The holder is built and stored as the tag only for a freshly inflated row; recycled
			// rows reuse the holder already in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.english_word_list_item,
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.wordTxt = (TextView) convertView
						.findViewById(R.id.word);
				holder.meaningTxt = (TextView) convertView
						.findViewById(R.id.meaning);
				holder.phoneticTxt = (TextView) convertView
						.findViewById(R.id.phonetic);
				holder.favorBox = (CheckBox) convertView
						.findViewById(R.id.opt_btn);
				holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
				holder.phoneticTxt.setTypeface(mTypeface);
			}
			holder = (ViewHolder) convertView.getTag();
			final EnglishWord word = wordList.get(position);
			holder.wordTxt.setText(word.getWord());

			String meaningStr = word.getMeaningStr();
			if (!TextUtils.isEmpty(meaningStr)) {
				holder.meaningTxt.setText(meaningStr);
				holder.meaningTxt.setVisibility(View.VISIBLE);
			} else {
				holder.meaningTxt.setVisibility(View.GONE);
			}

			String phoneticStr = word.getPhoneticStr();
			if (!TextUtils.isEmpty(phoneticStr)) {
				holder.phoneticTxt.setText(phoneticStr);
				holder.phoneticTxt.setVisibility(View.VISIBLE);
			} else {
				holder.phoneticTxt.setVisibility(View.GONE);
			}

			// The listener is cleared before setChecked so that binding a recycled row does not
			// fire the previous row's listener and add or remove the wrong word from favorites.
			holder.favorBox.setOnCheckedChangeListener(null);
			holder.favorBox.setChecked(word.isFavor());
			holder.favorBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The position is captured when the row was bound; this check skips
							// the update if the list has since shrunk, for example after a
							// deletion.
							if (position < wordList.size()) {
								EnglishWord word = wordList.get(position);
								if (isChecked) {
									EnglishWordManager.getInstance()
											.addFavorWord(word);
								} else {
									EnglishWordManager.getInstance()
											.deleteFavorWord(word);
								}
							}
						}
					});

			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the selection first means no row shows a delete button after the
					// refresh.
					mSelectPosition = -1;
					if (position < wordList.size()) {
						EnglishWord word = wordList.get(position);
						EnglishWordManager.getInstance().deletErrorWord(word);
						// The word is removed from the manager and then from this screen's list so
						// both agree before the list is redrawn.
						wordList.remove(position);
						mAdapter.notifyDataSetChanged();
						showOrHideEmptyTips();
					}
					LogUtil.d(TAG, "onClick delete position = " + position);
				}
			});
			final boolean selected = position == mSelectPosition;
			if (selected) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.deleteBtn.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void setSelectPosition(int selectPosition) {
			// Tapping the same row twice hides its button: selecting 3 sets 3, selecting 3 again
			// sets -1, and tapping any other row moves the selection there.
			if (selectPosition == mSelectPosition) {
				mSelectPosition = -1;
			} else
				mSelectPosition = selectPosition;
			notifyDataSetChanged();
			// When the last row is selected, the list is moved to that row so its newly shown
			// delete button is brought into view.
			if (mSelectPosition >= 0 && selectPosition == getCount() - 1) {
				mListView.setSelection(mSelectPosition);
			}
		}

		private class ViewHolder {
			TextView wordTxt;
			TextView meaningTxt;
			TextView phoneticTxt;
			CheckBox favorBox;
			View deleteBtn;
		}
	}

	private void showOrHideEmptyTips() {

		// Only the empty case is handled; a non-empty list leaves the layout as it is.
		if (UplusUtils.isEmpty(wordList)) {
			Fragment fragment = getTipFragment();
			replaceTipFragment(fragment);
		}
	}

	private TipFragment getTipFragment() {
		TipFragment fragment = new TipFragment();
		fragment.setImgId(R.drawable.momo_excited_256);

		fragment.setTextUp(getString(R.string.no_error_word_description_up));
		fragment.setTextDown(getString(R.string.no_error_word_description_down));
		// The lower text is clickable and leads to the main screen through toSyncActiviy.
		fragment.setTextDownOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSyncActiviy();
			}
		});

		return fragment;
	}

	private void replaceTipFragment(Fragment newFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (!newFragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.tip_content, newFragment);
			// Unlike commit, this does not throw if the activity state has already been saved,
			// though the change may then be lost when state is restored.
			ft.commitAllowingStateLoss();
		}
	}

	private void toSyncActiviy() {
		LogUtil.d(TAG, "toMainActiviy");
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are cleared rather than
		// a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The tab name is passed under the INTENT_PARAM_TAB key for MainActivity to read.
		intent.putExtra("INTENT_PARAM_TAB", "SyncExercise");
		startActivity(intent);
	}
}
