/*
 * Shows one search-history entry by inflating its layout into this LinearLayout from each
 * constructor. setText sets the label and installs a click that passes that same text to the
 * SearchAction. The action is read when the click happens, so it can be set before or after
 * setText.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarel.supply.R;

public class SearchHistoryItemLayout extends LinearLayout {

    private TextView tv_search_history_item;

    private SearchAction mAction;

    public SearchHistoryItemLayout(Context context) {
        super(context);
        initUI();
    }


    public SearchHistoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public SearchHistoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_history_item, this);
        tv_search_history_item = findViewById(R.id.tv_search_history_item);
    }

    public void setText(String item) {
        tv_search_history_item.setText(item);
        // Calling setText again replaces the listener, so a click always searches for the latest
        // text.
        tv_search_history_item.setOnClickListener(v -> {
            if (mAction != null) {
                mAction.goSearchAction(item);
            }
        });
    }

    public void setSearchAction(SearchAction searchAction) {
        mAction = searchAction;
    }

    public interface SearchAction {
        void goSearchAction(String value);
    }
}
