/*
 * Lists the videos of one cloud category in a three-column grid, loads them page by page from the
 * newer media API, and opens a preview activity when a thumbnail is tapped. The category id comes
 * from the arguments that newInstance sets. retrieveVideosNew is called from onFetchData,
 * pull-to-refresh and taps on the indication text. Each call asks for page number page, advances
 * page on success, and stops requesting once a page comes back shorter than PAGE_SIZE. The adapter
 * reads mCloudVideos, which is replaced only on the main thread after a diff. retrieveVideos and
 * retrieveMoreVideos keep the separate mMediaCloudVideos list for the older API.
 */
package com.dorvevex.f20ad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.EndlessRecyclerViewScrollListener;
import com.dorvevex.f20ad.GirdItemDecoration;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.MediaCloudPreviewActivity;
import com.dorvevex.f20ad.model.CloudVideo;
import com.dorvevex.f20ad.model.MediaCloudVideo;
import com.dorvevex.f20ad.network.ApiGenerator;
import com.dorvevex.f20ad.network.Transformer;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MediaCloudListFragment extends BasicFragment {

    private static final String ARG_CATEGORY_ID = "category_id";
    /**
     * Passed as the ordering argument of both older-API calls.
     */
    private static final String DESCENDING_ORDER_OF_ID = "-post.id";
    /**
     * Items per request. A response shorter than this marks the list as complete.
     */
    private static final int PAGE_SIZE = 18;

    @BindView(R.id.indication)
    TextView mIndication;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.media_list)
    RecyclerView mMediaListView;

    private Unbinder mUnbinder;
    private CompositeDisposable mDisposables;
    private int mCategoryId;
    /**
     * Set once a response has fewer items than were asked for, after which retrieveVideosNew
     * returns early. Only retrieveVideos sets it back to false.
     */
    private boolean mLoadedCompletely;
    private EndlessRecyclerViewScrollListener mScrollListener;
    private MediaListAdapter mAdapter;
    /**
     * Host activity captured in onAttach and used as the context for Glide and for the preview
     * Intent.
     */
    private Activity mActivity;
    List<MediaCloudVideo> mMediaCloudVideos;
    /**
     * The list the adapter displays. Each new-API load replaces its contents on the main thread.
     */
    List<CloudVideo> mCloudVideos;
    /**
     * The next page to ask for, from 1.
     */
    private int page=1;
    /**
     * The id is stored in the arguments so it survives the system recreating the fragment.
     */
    public static MediaCloudListFragment newInstance(int categoryId) {
        MediaCloudListFragment fragment = new MediaCloudListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context throws ClassCastException
        // here.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mCategoryId stays 0, and 0 is then sent as the type.
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
        // Created here rather than in onCreateView, so loaded items outlive a destroyed view and
        // the next adapter shows them again.
        mMediaCloudVideos = new ArrayList<>();
        mCloudVideos = new ArrayList<>();
        // These requests are cleared with the fragment's view, whose fields they write, and
        // disposed in onDestroy.
        mDisposables = new CompositeDisposable();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_media_cloud_list, container, false);
        mUnbinder = ButterKnife.bind(this, layout);

        mRefresh.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh asks for the next page rather than page 1, so it adds to what is shown
        // instead of reloading it.
        mRefresh.setOnRefreshListener(()->{
            retrieveVideosNew();

        });

        // Each view gets a new adapter, which reads mCloudVideos directly.
        mAdapter = new MediaListAdapter();
        mMediaListView.setAdapter(mAdapter);
        // Spacing between grid cells is drawn from the image_divider drawable.
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.image_divider);
        mMediaListView.addItemDecoration(new GirdItemDecoration(dividerDrawable));
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3,GridLayoutManager.VERTICAL,false);
        mMediaListView.setLayoutManager(manager);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMediaListView.removeOnScrollListener(mScrollListener);
        // Cleared before unbind so that no pending callback writes to mRefresh or mIndication
        // after their bindings are nulled.
        mDisposables.clear();
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.indication)
    void doClick() {
        retrieveVideosNew();
    }

    @Override
    public void onFetchData() {
        // If the views are unbound when this runs, the NullPointerException from mIndication is
        // swallowed and no request is sent.
        try {
            mIndication.setVisibility(View.VISIBLE);
            retrieveVideosNew();
        } catch (NullPointerException e) {
            // might not finished yet.
        }
    }

    /**
     * Reloads the whole older list in one request sized to at least what is already shown, then
     * diffs it against mMediaCloudVideos by id and display name. For example, with 40 items shown
     * it asks for 40, and getting 35 back marks the list complete.
     */
    private void retrieveVideos() {
        // show refresh loading hint
        mRefresh.setRefreshing(true);

        //show loading hint
        mIndication.setText(R.string.all_loading);

        // the page size should be greater than 18 or has added in case of insufficient view height.
        int newPageSize = Math.max(PAGE_SIZE, mMediaCloudVideos.size());
        // Reset before each full reload because the reload itself decides completeness.
        mLoadedCompletely = false;

        mDisposables.add(ApiGenerator.getMediaApi().retrieveVideos(String.valueOf(mCategoryId),
                null, String.valueOf(newPageSize), null, DESCENDING_ORDER_OF_ID)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    mRefresh.setRefreshing(false);
                    mIndication.setVisibility(View.VISIBLE);
                    mIndication.setText(R.string.all_indication_network_error_click_for_retry);
                })
                .subscribe(data -> {
                    mRefresh.setRefreshing(false);
                    mIndication.setVisibility(View.GONE);
                    if (data.size() < newPageSize) {
                        mLoadedCompletely = true;
                    }

                    // The diff runs on the computation scheduler. The list swap and the update
                    // dispatch happen together on the main thread, so the adapter never sees new
                    // items before their notifications.
                    mDisposables.add(Observable.fromCallable(() -> DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return mMediaCloudVideos.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return data.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return mMediaCloudVideos.get(oldItemPosition).id == data.get(newItemPosition).id;
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return mMediaCloudVideos.get(oldItemPosition).displayName.equals(data.get(newItemPosition).displayName);
                        }
                    })).subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                mMediaCloudVideos.clear();
                                mMediaCloudVideos.addAll(data);
                                result.dispatchUpdatesTo(mAdapter);
                            }));
                }, new ErrorConsumer()));
    }
    private void retrieveVideosNew(){
        // Once the list is complete, every later refresh or tap only hides the spinner and hint,
        // with no request.
        if (mLoadedCompletely) {
            // no more videos
            mRefresh.setRefreshing(false);
            mIndication.setVisibility(View.GONE);
            return;
        }

        // show refresh loading hint
        mRefresh.setRefreshing(true);

        //show loading hint
        mIndication.setText(R.string.all_loading);

        // For example, category 7 on its third load sends {"type":7,"page":3,"pagecount":18}.
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        String.format("{\"type\":%1$d,\"page\":%2$d,\"pagecount\":%3$d}", mCategoryId,page,PAGE_SIZE));
        mDisposables.add(ApiGenerator.getMediaApiNew().retrieveVideos(body)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    mRefresh.setRefreshing(false);
                    mIndication.setVisibility(View.VISIBLE);
                    mIndication.setText(R.string.all_indication_network_error_click_for_retry);
                })
                .subscribe(data -> {
                    mRefresh.setRefreshing(false);
                    mIndication.setVisibility(View.GONE);
                    // A short page ends paging. If the last page is exactly full, one more
                    // request, returning fewer items, is needed before this flag is set.
                    if (data.size() < PAGE_SIZE) {
                        mLoadedCompletely = true;
                    }
                    // page advances only on success, so a failed request asks for the same page
                    // again.
                    page = page + 1;
                    // The items already shown are appended after the new page. For example, 18
                    // shown and 18 fetched gives 36 items, with the newly fetched 18 first.
                    data.addAll(mCloudVideos);
                    // No item is ever reported as the same, so the diff marks every old row
                    // removed and every new row inserted, and the grid rebinds all of its rows.
                    mDisposables.add(Observable.fromCallable(() -> DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return mCloudVideos.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return data.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return false;
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return false;
                        }
                    })).subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // The shared list changes only here, on the main thread, just
                                // before dispatch, so getItemCount matches the notifications sent.
                                mCloudVideos.clear();
                                mCloudVideos.addAll(data);
                                result.dispatchUpdatesTo(mAdapter);
                            }));
                }, new ErrorConsumer()));
    }

    /**
     * Adds the next page of the older list by sending "nextPage,18" as the paging argument, then
     * reports the new items as one inserted range. For example, with 36 shown and 12 returned,
     * positions 36 to 47 are inserted and the list is marked complete.
     */
    private void retrieveMoreVideos(int nextPage) {
        mDisposables.add(ApiGenerator.getMediaApi().retrieveVideos(String.valueOf(mCategoryId),
                null, null, nextPage + "," + PAGE_SIZE, DESCENDING_ORDER_OF_ID)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .subscribe(data -> {
                    int positionStart = mMediaCloudVideos.size();
                    int itemCount = data.size();
                    if (itemCount > 0) {
                        mMediaCloudVideos.addAll(data);
                        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
                    }
                    if (itemCount < PAGE_SIZE) {
                        mLoadedCompletely = true;
                    }
                }, new ErrorConsumer()));
    }

   /**
    * An inner class, so it can read the fragment's mCloudVideos and mActivity and call getString
    * and startActivity.
    */
   class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

        public MediaListAdapter() {
        }

        @NonNull
        @Override
        public MediaListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file_cloud, parent, false);
            return new ViewHolder(layout);
        }

        @SuppressLint({"SetTextI18n", "CheckResult"})
        @Override
        public void onBindViewHolder(@NonNull MediaListAdapter.ViewHolder holder, int position) {
            CloudVideo media = mCloudVideos.get(position);
            // The duration is formatted through the all_video_duration string resource.
            holder.duration.setText(getString(R.string.all_video_duration, media.duration));
            // A Chinese locale shows name, and any other locale shows name_en.
            if (App.getInstance().isChinese()) {
                holder.description.setText(media.name);
            } else {
                holder.description.setText(media.name_en);
            }
          // Glide requests are tied to the host activity, so they follow the activity's lifecycle,
          // not this fragment's.
          GlideApp.with(mActivity)
                    .load(media.thumbnail)
                    .into(holder.media);

            // You can provide an OnClickListener for each of the container's children:
            holder.media.setOnClickListener(view -> startActivity(new Intent(mActivity, MediaCloudPreviewActivity.class)
                    .putExtra("com.xddzkj.rainbowifi.extra.MEDIA", media)));

        }

        @Override
        public int getItemCount() {
            return mCloudVideos.size();
        }

        /**
         * Finds the three child views once per inflated item, so binding a row does no lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView duration;
            TextView description;
            ImageView media;


            ViewHolder(View itemView) {
                super(itemView);
                duration = itemView.findViewById(R.id.duration);
                description = itemView.findViewById(R.id.description);
                media = itemView.findViewById(R.id.media);
            }
        }
    }
}
