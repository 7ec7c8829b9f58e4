/*
 * Attaches a PagerSnapHelper at construction so flings settle on one item. When an adapter is set
 * with no layout manager in place, a horizontal BannerLayoutManager is installed. Each time
 * scrolling comes to rest, the snapped child's adapter position becomes the current page.
 * Listeners hear of it only when it differs from the last page reported. The nested adapter and
 * holder give pages a single creation hook and cached child lookups.
 */
package com.sylarel.ywcommonview.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that pages one item at a time (snapping to the nearest page) and tells its
 * listeners which page became current.
 */
public class BannerPager extends RecyclerView {

    /**
     * Also used after each scroll to find the child the list settled on.
     */
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<OnPageChangeListener> mPageListeners = new ArrayList<>();
    /**
     * The last page reported. It starts at 0, so settling on the first page raises no event.
     */
    private int mCurrentPage = 0;

    public BannerPager(@NonNull Context context) {
        this(context, null);
    }

    public BannerPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void setBannerAdapter(BannerAdapter<?> adapter) {
        // Keeps a layout manager set by the caller and only fills in a missing one.
        if (getLayoutManager() == null) {
            setLayoutManager(new BannerLayoutManager(getContext()));
        }
        // Reset so the new adapter's first page counts as current without a callback.
        mCurrentPage = 0;
        setAdapter(adapter);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Null and duplicate registrations are ignored, so each listener is called once per
        // change.
        if (listener != null && !mPageListeners.contains(listener)) {
            mPageListeners.add(listener);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checked only at rest, so pages passed during a drag or fling are not reported; only the
        // final one is.
        if (state == SCROLL_STATE_IDLE) {
            dispatchCurrentPage();
        }
    }

    private void dispatchCurrentPage() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // The child closest to the snap target, or null when the list has no children.
        View snapView = mSnapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = getChildAdapterPosition(snapView);
        // A child whose adapter position is pending gives NO_POSITION, and that result is dropped.
        if (position != NO_POSITION) {
            setCurrentPage(position);
        }
    }

    private void setCurrentPage(int position) {
        if (position == mCurrentPage) {
            return;
        }
        mCurrentPage = position;
        // Iterates a copy so a listener may register listeners during the callback.
        for (OnPageChangeListener listener : new ArrayList<>(mPageListeners)) {
            listener.onPageSelected(position);
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /**
     * Adapter of a BannerPager: subclasses create their holders in onCreateView and bind them in
     * onBindViewHolder.
     */
    public abstract static class BannerAdapter<VH extends BannerViewHolder> extends RecyclerView.Adapter<VH> {

        /**
         * Called for every holder creation, since onCreateViewHolder is final and forwards here.
         */
        public abstract VH onCreateView(@NonNull ViewGroup parent, int viewType);

        @NonNull
        @Override
        public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return onCreateView(parent, viewType);
        }
    }

    /**
     * Holder of one page; getView looks a child up once and keeps it.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = mViews.get(id);
            // A missing id is not cached, so later calls search again and return null again.
            if (view == null) {
                view = itemView.findViewById(id);
                if (view != null) {
                    mViews.put(id, view);
                }
            }
            // Unchecked cast: if the caller's expected type does not match the view, the
            // ClassCastException surfaces at the caller.
            return (T) view;
        }
    }
}
