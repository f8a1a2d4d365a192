/*
 * Connects a search box, a cancel label and a filter bar inside a host view, and reports searches
 * and cancels to a SearchFilterListener. The caller builds it, calls setSearchFilterViewListener
 * and then setupSearchFilter; the listener must be set before the first search or cancel is
 * reported. Lifting a finger on the box hides the action bar (when enabled) and shows the cancel
 * label. Cancel reverses this, clears the text and notifies the listener. The
 * isCancelButtonClicked flag is shared by the touch, editor-action, text-watcher and click
 * handlers and decides whether typing alone produces searches.
 */
package com.syterel.com.android.migym.favorites.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.favorites.view.interfaces.SearchFilterListener;
import com.syterel.com.migym.memberme.R;

public class SearchFilterView implements OnTouchListener, TextView.OnEditorActionListener,
		OnClickListener {
	private EditText searchEditText;
	private final View mView;
	private final Context mContext;

	private TextView filterClearText;

	private final ActionBar actionBar;
	private final String searchFilterHintText;

	private final boolean enableActionbarHide;
	private final boolean enableTextChangedListener;


	/**
	 * Set by cancel and cleared by a touch on the box or a submitted search; while it is true the
	 * text watcher reports nothing.
	 */
	private boolean isCancelButtonClicked = false;

	private SearchFilterListener searchFilterlistener;

	public SearchFilterView(View v, Context mContext, ActionBar actionbar,
			boolean enableActionbarHide,
			boolean enableTextChangedListener, String hintText) {
		this.mView = v;
		this.mContext = mContext;
		this.actionBar = actionbar;
		this.enableActionbarHide = enableActionbarHide;
		this.enableTextChangedListener = enableTextChangedListener;
		this.searchFilterHintText = hintText;
	}

	/**
	 * The cast happens here, so an object that does not implement SearchFilterListener throws
	 * ClassCastException at this call rather than at the first search.
	 */
	public void setSearchFilterViewListener(Object obj) {
		searchFilterlistener = (SearchFilterListener) obj;
	}

	/**
	 * setup searchfilter
	 */
	public void setupSearchFilter() {
		// Must run before clearSearchField or any event, since it looks up every view and
		// registers this object as touch, editor-action and click listener.
		mView.findViewById(R.id.schedule_filter_layout).setVisibility(
				View.VISIBLE);
		searchEditText = (EditText) mView.findViewById(R.id.filter_edittext);
		// A null or empty hint leaves the layout's own hint in place.
		if (!TextUtils.isEmpty(searchFilterHintText)) {
			searchEditText.setHint(searchFilterHintText);
		}
		searchEditText.setOnTouchListener(this);

		/**
		 * to trigger search when keyboard search button is clicked.
		 */
		searchEditText.setOnEditorActionListener(this);

		if (enableTextChangedListener) {
			// Live search reports each non-blank change through the same onSearchButtonClicked
			// callback as the keyboard action.
			searchEditText.addTextChangedListener(new searchTextWatcher());
		}

		filterClearText = (TextView) mView.findViewById(R.id.filter_cancel_text);
		filterClearText.setTextColor(Utilities.getTitleTextColor());
		filterClearText.setOnClickListener(this);

		LinearLayout filterLayout = (LinearLayout) mView
				.findViewById(R.id.filter_layout);
		filterLayout.setBackgroundColor(Utilities.brandColor());
		
	}

	public void clearSearchField() {
		// This fires the text watcher when enabled, but blank text produces no search.
		searchEditText.setText("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger lift acts, and false is returned so the EditText still handles the touch
		// itself.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			switch (v.getId()) {
			case R.id.filter_edittext:
				hideActionbar();
				isCancelButtonClicked = false;
				filterClearText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		return false;
	}

	private void hideActionbar() {
		if (enableActionbarHide) {
			actionBar.hide();
		}
	}

	/**
	 * trigger search when a keyboard action button is clicked.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any of the four IME actions, a call with no key event, or a key event whose action
		// equals the down value (0) lets a search go ahead.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH
				|| event == null
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
			// Trimmed before use: "  yoga " is sent as "yoga", while whitespace-only text sends
			// nothing and leaves the keyboard open.
			String str = searchEditText.getText().toString().trim();
			if (!str.equals("")) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				isCancelButtonClicked = false;
				searchFilterlistener.onSearchButtonClicked(str);
			}
		}
		return false;
	}

	/**
	 * TextWatcher class for searchEditText field.
	 */
	private class searchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence currentText, int start,
				int before, int count) {
			// Blankness is checked on trimmed text, but the untrimmed text is sent, so typing "
			// yoga" reports " yoga".
			if (!currentText.toString().trim().equals("")
					&& !isCancelButtonClicked) {
				searchFilterlistener.onSearchButtonClicked(currentText
						.toString());
			}
		}
	}

	/**
	 * click listener for cancel filter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_cancel_text:
			// Set before the text is cleared, so no typing reports a search until the box is
			// touched again.
			isCancelButtonClicked = true;
			showActionbar();
			filterClearText.setVisibility(View.GONE);
			searchEditText.setText("");
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The cancel label's window token is used to close the keyboard opened for the search
			// box.
			imm.hideSoftInputFromWindow(filterClearText.getWindowToken(), 0);
			searchFilterlistener.onCancelSearchClicked();
			break;
		default:
			break;
		}
	}

	private void showActionbar() {
		if (enableActionbarHide) {
			actionBar.show();
		}
	}


}
