/*
 * Shows the locally stored resource records from the DAO in a three-column grid and lets the user
 * pick one to send back to the host activity. On every resume, retrieveVideos loads all rows on an
 * IO thread, then on the main thread replaces the contents of mLocalResource and notifies the
 * adapter, which reads that same list for its count and bindings. Tapping a row sets an OK result
 * carrying that record and finishes the activity. One CompositeDisposable created in onCreate
 * holds the load subscriptions until onDestroy, while view bindings are released earlier in
 * onDestroyView.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.GirdItemDecoration;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CloudListFragment extends BasicFragment {
    private String TAG = "wyt " + CloudListFragment.class.getSimpleName();
    @BindView(R.id.media_list)
    RecyclerView mMediaListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.indication)
    TextView mIndication;
    private Unbinder mUnbinder;
    private Activity mActivity;
    private MediaListAdapter mAdapter;
    /**
     * Backing list for the adapter; only cleared and refilled on the main thread, so the adapter
     * never sees it mid-update.
     */
    private List<LocalResource> mLocalResource;
    /**
     * Created in onCreate and disposed in onDestroy, so a load still running when the fragment is
     * destroyed never delivers its result.
     */
    private CompositeDisposable mDisposables;
    private LocalResourceDao localResourceDao;
    private static final int REQUEST_CODE_EDIT_MEDIA = 0x00;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; it is needed for Glide, the grid layout manager
        // and finish() on item clicks.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalResource = new ArrayList<>();
        mDisposables = new CompositeDisposable();
        // The DAO is taken once per fragment instance from the application's DaoSession and reused
        // by every reload.
        localResourceDao = App.getInstance().getDaoSession().getLocalResourceDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_cloud_list, container, false);
        // Binding must happen before mMediaListView is used on the next lines, otherwise the field
        // is still null.
        mUnbinder = ButterKnife.bind(this, view);
        mAdapter = new MediaListAdapter();
        mMediaListView.setAdapter(mAdapter);
        Drawable drawable = getResources().getDrawable(R.drawable.image_divider);
        mMediaListView.addItemDecoration(new GirdItemDecoration(drawable));
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false);
        mMediaListView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so rows stored while another screen was in front appear on
        // return.
        retrieveVideos();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; onCreateView binds them again if the view is recreated.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
    }

    private void retrieveVideos() {
        // Copies the DAO result into a fresh list so a null from loadAll becomes an empty list
        // rather than an error in the stream.
        mDisposables.add(Observable.fromCallable(() -> {
                    List<LocalResource> mediaFiles = localResourceDao.loadAll();
                    List<LocalResource> mediaList = new ArrayList<>();
                    if (mediaFiles != null) {
                        mediaList.addAll(mediaFiles);
                    }
                    return mediaList;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(localResources -> {
                                    // Clearing, refilling and then notifying, all on the main
                                    // thread, keeps getItemCount in step with the data the adapter
                                    // is told about.
                                    mLocalResource.clear();
                                    mLocalResource.addAll(localResources);
                                    mAdapter.notifyDataSetChanged();
                                }
                                , new ErrorConsumer()
                        )
        );
    }

    class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

        /**
         * Serves both as the index of the payload to read and as the payload value meaning
         * "refresh the order number only".
         */
        public static final int PAYLOAD_INDEX = 0;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file_local, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            LocalResource cloudResource = mLocalResource.get(position);
            // Order numbers are 1-based: position 0 shows "1".
            holder.order.setText(String.valueOf(position + 1));
            // Duration gets an "s" suffix, e.g. 10 shows as "10s".
            holder.duration.setText(cloudResource.getDuration() + "s");
            holder.type.setText(cloudResource.getFileTypeString());
            int typeColor = LocalResource.getFileTypeColor(mActivity, cloudResource.getType());
            // MULTIPLY tints the label background with the type color, and the text uses the same
            // color.
            holder.type.getBackground().setColorFilter(typeColor, PorterDuff.Mode.MULTIPLY);
            holder.type.setTextColor(typeColor);
            String path = cloudResource.getThumbnail();
            GlideApp.with(mActivity).load(path).into(holder.mediaView);

            // The listener captures this row's record; the result goes to whoever started the host
            // activity, which then closes.
            holder.itemView.setOnClickListener(v -> {
                getActivity().setResult(Activity.RESULT_OK, new Intent("com.dorvevex.3ddisplay.action.SELECT_MEDIA_FILE").putExtra("com.dorvevex.3ddisplay.extra.MEDIA_FILE", cloudResource));
                mActivity.finish();
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            // With a payload, the first one is cast to int and only the value 0 renews the order
            // text; other values change nothing, and no payload falls back to a full bind.
            // Payloads are therefore expected to be Integers.
            if (!payloads.isEmpty()) {
                int payload = (int) payloads.get(PAYLOAD_INDEX);
                if (payload == PAYLOAD_INDEX) holder.order.setText(String.valueOf(position + 1));
            } else onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return mLocalResource.size();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated and reused on every
         * rebind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView order;
            TextView type;
            TextView duration;
            CircleImageView mediaView;

            ViewHolder(View itemView) {
                super(itemView);
                mediaView = itemView.findViewById(R.id.media);
                order = itemView.findViewById(R.id.order);
                type = itemView.findViewById(R.id.type);
                duration = itemView.findViewById(R.id.duration);
            }
        }
    }
}
