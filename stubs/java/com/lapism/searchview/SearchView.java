// Stands in for lapism SearchView's SearchView: a small replacement written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar (navigation arrow + text field) with a suggestion list below it. Focusing or tapping
 * the field opens the search; the arrow closes an open search, otherwise it reports a navigation
 * click. Text changes are reported and filter the adapter; the IME action submits.
 */
public class SearchView extends FrameLayout {

    public static final int VERSION_TOOLBAR = 1000;
    public static final int VERSION_MARGINS_TOOLBAR_SMALL = 2000;
    public static final int THEME_LIGHT = 3000;

    public interface OnOpenCloseListener {
        boolean onOpen();

        boolean onClose();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnNavigationIconClickListener {
        void onNavigationIconClick(float state);
    }

    private LinearLayout mBar;
    private GradientDrawable mBarBackground;
    private ImageView mArrowImageView;
    private EditText mEditText;
    private RecyclerView mRecyclerView;

    private SearchAdapter mAdapter;
    private OnOpenCloseListener mOnOpenCloseListener;
    private OnQueryTextListener mOnQueryTextListener;
    private OnNavigationIconClickListener mOnNavigationIconClickListener;

    private boolean mIsSearchOpen;
    private boolean mIgnoreTextChange;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container takes the window's first default focus, so the field (which opens the
        // search when focused) gets focus only when the user or the app asks for it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBarBackground = new GradientDrawable();
        mBarBackground.setCornerRadius(dp(2));
        mBar.setBackground(mBarBackground);
        ViewCompat.setElevation(mBar, dp(2));
        content.addView(mBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));

        mArrowImageView = new ImageView(context);
        mArrowImageView.setId(R.id.imageView_arrow);
        mArrowImageView.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        mArrowImageView.setPadding(dp(12), dp(12), dp(12), dp(12));
        mArrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSearchOpen) {
                    close(true);
                } else if (mOnNavigationIconClickListener != null) {
                    // The state passed here is always 0 because this stub has no animated arrow
                    // icon, unlike lapism's SearchView, which reports the position of its arrow
                    // drawable.
                    mOnNavigationIconClickListener.onNavigationIconClick(0f);
                }
            }
        });
        mBar.addView(mArrowImageView, new LinearLayout.LayoutParams(dp(48), dp(48)));

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !mIsSearchOpen) {
                    open(true);
                }
            }
        });
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSearchOpen) {
                    open(true);
                }
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIgnoreTextChange) {
                    return;
                }
                String newText = s.toString();
                filter(newText);
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The enter key reports both its down and its up; only the down submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitQuery();
                }
                return true;
            }
        });
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        editParams.rightMargin = dp(12);
        mBar.addView(mEditText, editParams);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setVisibility(GONE);
        content.addView(mRecyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setVersionMargins(VERSION_MARGINS_TOOLBAR_SMALL);
        setTheme(THEME_LIGHT, true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Accepted only: the bar always shows as a toolbar. */
    public void setVersion(int version) {
    }

    public void setVersionMargins(int versionMargins) {
        // Only the small toolbar margins are asked for.
        int side = dp(8);
        int top = dp(6);
        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) mBar.getLayoutParams();
        barParams.setMargins(side, top, side, top);
        mBar.setLayoutParams(barParams);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        listParams.setMargins(side, 0, side, 0);
        mRecyclerView.setLayoutParams(listParams);
    }

    /** THEME_LIGHT, the one asked for: white bar, dark text. */
    public void setTheme(int theme, boolean tint) {
        // Both arguments are ignored, so every call gets these light colors, unlike lapism's
        // SearchView, which also offers other themes.
        mBarBackground.setColor(Color.WHITE);
        mEditText.setTextColor(0xDE000000);
        mEditText.setHintTextColor(0x61000000);
        mArrowImageView.setColorFilter(0x8A000000);
    }

    public void setHint(int resId) {
        mEditText.setHint(resId);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /** Accepted only: this replacement has no voice search. */
    public void setVoiceText(String text) {
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        mOnOpenCloseListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    public void setOnNavigationIconClickListener(OnNavigationIconClickListener listener) {
        mOnNavigationIconClickListener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /** Opens the search: focus and keyboard on the field, the suggestion list filtered by the text. */
    public void open(boolean animate) {
        if (mIsSearchOpen) {
            return;
        }
        // The animate flag is ignored, so the list and keyboard appear at once, while lapism's
        // SearchView can animate opening and closing.
        mIsSearchOpen = true;
        mEditText.requestFocus();
        getInputMethodManager().showSoftInput(mEditText, 0);
        filter(mEditText.getText());
        showSuggestions();
        if (mOnOpenCloseListener != null) {
            mOnOpenCloseListener.onOpen();
        }
    }

    public void close(boolean animate) {
        hideSuggestions();
        mEditText.clearFocus();
        getInputMethodManager().hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        if (mIsSearchOpen) {
            mIsSearchOpen = false;
            if (mOnOpenCloseListener != null) {
                mOnOpenCloseListener.onClose();
            }
        }
    }

    public CharSequence getTextOnly() {
        return mEditText.getText();
    }

    /** Sets the text without reporting a change. */
    public void setTextOnly(CharSequence text) {
        mIgnoreTextChange = true;
        mEditText.setText(text);
        mEditText.setSelection(mEditText.length());
        mIgnoreTextChange = false;
    }

    public void showSuggestions() {
        mRecyclerView.setVisibility(VISIBLE);
    }

    public void hideSuggestions() {
        mRecyclerView.setVisibility(GONE);
    }

    /** Sets the text (reported as a change) and submits it when asked. */
    public void setQuery(CharSequence query, boolean submit) {
        mEditText.setText(query);
        mEditText.setSelection(mEditText.length());
        if (submit) {
            submitQuery();
        }
    }

    private void submitQuery() {
        CharSequence query = mEditText.getText();
        if (!TextUtils.isEmpty(query) && mOnQueryTextListener != null) {
            mOnQueryTextListener.onQueryTextSubmit(query.toString());
        }
    }

    private void filter(CharSequence text) {
        if (mAdapter != null) {
            mAdapter.getFilter().filter(text.toString());
        }
    }
}
