/*
 * Shows the LocalResource records from the local database as a three-column grid, opens a preview
 * from any item, and deletes an item from its context menu. updateMediaFileList loads every record
 * on a computation thread. On the main thread it diffs them against mMediaFileList, replaces that
 * list's contents and dispatches the changes to the adapter, which reads mMediaFileList directly.
 * An adapter observer shows the empty-list indication when the list has no items. A delete from
 * the context menu or from the preview screen removes the entry, then renumbers the items after it
 * through a payload bind.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.GirdItemDecoration;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.activity.MediaLocalPreviewActivity;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.LocalResourceDao;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhihu.matisse.Matisse;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MediaLocalFragment extends Fragment {

    /**
     * The adapter, the empty-list observer and the diff all read this one list. It is created in
     * onCreateView and changed only on the main thread.
     */
    List<LocalResource> mMediaFileList;
    /**
     * Request codes matched in onActivityResult: 0 is the picker result read through Matisse, 3 is
     * the preview screen and 4 starts EditMediaActivity.
     */
    private static final int REQUEST_CODE_CHOOSE_MEDIA = 0;
    private static final int REQUEST_CODE_MEDIA_PREVIEW = 3;
    private static final int REQUEST_CODE_EDIT_MEDIA = 4;
    private Activity mActivity;
    private LocalResourceDao mMediaFileDao;
    private Unbinder mUnbinder;
    @BindView(R.id.media_files)
    RecyclerView mMediaFileListView;
    @BindView(R.id.fab_background)
    FrameLayout mFabBackground;
    @BindView(R.id.empty_list_indication)
    RelativeLayout mEmptyListIndication;

    private MediaFileListAdapter mMediaFileListAdapter;
    private MediaFileAdapterDataObserver mMediaFileAdapterDataObserver;
    /**
     * Holds the click and delete subscriptions made by view holders; it lives from onAttach to
     * onDetach rather than for the view's lifetime.
     */
    private CompositeDisposable mDisposables;
    /**
     * Kept apart from mDisposables so that a new load can dispose the one still running.
     */
    private Disposable mUpdateMediaFileDisposable;

    public MediaLocalFragment() {
        // Required empty public constructor
    }

    /**
     * Toggles mEmptyListIndication after inserts, removals and full changes. The renumbering range
     * changes leave it untouched because onItemRangeChanged keeps its empty default, and they
     * never change the size anyway.
     */
    private class MediaFileAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private void check() {
            mEmptyListIndication.setVisibility(mMediaFileList.size() > 0
                    ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onChanged() {
            check();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            check();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            check();
        }
    }



    class MediaFileListAdapter extends RecyclerView.Adapter<MediaFileListAdapter.ViewHolder> {
        /**
         * Used both as the payload value that asks a holder to redraw only its order number and as
         * the index of that payload in the payload list.
         */
        public static final int PAYLOAD_INDEX = 0;

        public class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView mediaView;
            TextView order;
            TextView duration;
            TextView type;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                mediaView = itemView.findViewById(R.id.media);
                order = itemView.findViewById(R.id.order);
                type = itemView.findViewById(R.id.type);
                duration = itemView.findViewById(R.id.duration);
                // Each holder's click subscription goes into mDisposables and is disposed with the
                // rest in onDetach.
                mDisposables.add(RxView.clicks(itemView)
                        .subscribe(object -> {
                            // The preview gets the whole list and the tapped position, read at
                            // click time through getAdapterPosition. mMediaFileList is created as
                            // an ArrayList in onCreateView, so the cast holds.
                            Intent intent = new Intent(mActivity, MediaLocalPreviewActivity.class)
                                    .putParcelableArrayListExtra("com.xddzkj.rainbowifi.extra.MEDIA_LIST", (ArrayList<? extends Parcelable>) mMediaFileList)
                                    .putExtra("com.xddzkj.rainbowifi.extra.INDEX_TO_SHOW", getAdapterPosition());
                            startActivityForResult(intent, REQUEST_CODE_MEDIA_PREVIEW);
                        }));
                itemView.setOnCreateContextMenuListener((menu, view, menuInfo) -> {
                    // The position is captured when the menu opens; the background delete and the
                    // later main-thread removal both use this index.
                    final int toBeDeletedIndex = getAdapterPosition();
                    mActivity.getMenuInflater().inflate(R.menu.menu_item_media_file, menu);
                    MenuItem deleteMenuItem = menu.getItem(0);
                    deleteMenuItem.setOnMenuItemClickListener(item -> {
                        // Database and file deletes run on an io thread; the list and adapter are
                        // touched only after the result comes back on the main thread.
                        mDisposables.add(Observable.fromCallable(() -> {
                            LocalResource file = mMediaFileList.get(toBeDeletedIndex);


                            // Types 0 and 2 are stored on the device; any other type is a cloud entry
                            if(file.getType() != 0 && file.getType() != 2)
                            {
                                mMediaFileDao.delete(file);

                                // Stripping the yun_ prefix and parsing the rest gives the
                                // CloudFileDao key, e.g. yun_42 gives 42. If the rest is not a
                                // number, parseLong throws, the error goes to Timber::e and the
                                // item stays in the list.
                                String replace = file.getFileId().replace("yun_", "");

                                long cloudId = Long.parseLong(replace);
                                App.getInstance().getDaoSession().getCloudFileDao().deleteByKey(cloudId);
                            }else
                            {
                                // For types kept on the device, the file at location_url is
                                // removed before its record.
                                FileUtil.delete(new File(file.getLocation_url()));
                                mMediaFileDao.delete(file);
                            }

                            // fromCallable may not emit null, so a placeholder object carries the
                            // success signal.
                            return new Object();
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object -> {
                                    mMediaFileList.remove(toBeDeletedIndex);
                                    notifyItemRemoved(toBeDeletedIndex);
                                    // Every item from the removed index to the end moves down one
                                    // place, so only their order labels are redrawn through the
                                    // payload path. Example: removing index 2 from 6 items leaves
                                    // 5, so positions 2 to 4, which is three items, are
                                    // renumbered.
                                    notifyItemRangeChanged(toBeDeletedIndex, mMediaFileList.size() - toBeDeletedIndex, PAYLOAD_INDEX);
                                    UIUtil.showToast(R.string.all_deleted);
                                }, Timber::e));
                        return true;
                    });
                });
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file_local, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            LocalResource mediaFile = mMediaFileList.get(position);
            holder.order.setText(String.valueOf(position + 1));
            // Duration is shown in seconds with an s suffix, e.g. 5s.
            holder.duration.setText(mediaFile.getDuration() + "s");
            holder.type.setText(mediaFile.getFileTypeString());

            int fileTypeColor = LocalResource.getFileTypeColor(mActivity, mediaFile.getType());
            // The type label's background is tinted by multiplying it with the type color, and the
            // text uses the same color.
            holder.type.getBackground().setColorFilter(fileTypeColor, PorterDuff.Mode.MULTIPLY);
            holder.type.setTextColor(fileTypeColor);
            String thumbnailPath = mediaFile.getThumbnail();
            // The thumbnail path is loaded into the circular image, with the load tied to the
            // activity.
            GlideApp.with(mActivity)
                    .load(thumbnailPath)
                    .into(holder.mediaView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Only the renumbering calls send payloads, with the value PAYLOAD_INDEX. A first
            // payload equal to that value redraws only the order text and leaves the image and
            // labels as they are. An empty list means a full bind.
            if (!payloads.isEmpty()) {
                int indexToUpdate = (int) payloads.get(PAYLOAD_INDEX);
                if (indexToUpdate == PAYLOAD_INDEX) {
                    holder.order.setText(String.valueOf(position + 1));
                }
            } else {
                this.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return mMediaFileList.size();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity, the DAO and the disposable set are ready before onCreateView, which uses
        // them along with the holders.
        mActivity = getActivity();
        mMediaFileDao = App.getInstance().getDaoSession().getLocalResourceDao();
        mDisposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_local, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mFabBackground.setClickable(false);
        // A fresh list is created each time the view is created; the first load fills it through
        // the diff.
        mMediaFileList = new ArrayList<>();
        initMediaFileListView();
        // onResume loads again right after this, and each load disposes any earlier one still
        // running.
        updateMediaFileList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up database changes made while the fragment was not in front.
        updateMediaFileList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is removed before unbinding because it reads mEmptyListIndication, which
        // unbind sets to null.
        mMediaFileListAdapter.unregisterAdapterDataObserver(mMediaFileAdapterDataObserver);
        mUnbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing here ends every subscription in mDisposables, including deletes still pending.
        mDisposables.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_MEDIA:
                    // Only the first picked item is used; it becomes the data URI of the
                    // EditMediaActivity intent.
                    Uri originalUri = Matisse.obtainResult(data).get(0);
                    startActivityForResult(new Intent(mActivity, EditMediaActivity.class)
                                    .setData(originalUri),
                            REQUEST_CODE_EDIT_MEDIA);
                    break;
                case REQUEST_CODE_MEDIA_PREVIEW:
                    // The preview reports the index it deleted; -1 is the default when the extra
                    // is absent, meaning nothing was removed.
                    int indexDeleted = data.getIntExtra("com.xddzkj.rainbowifi.extra.INDEX_DELETED", -1);
                    if (indexDeleted != -1) {
                        mMediaFileList.remove(indexDeleted);
                        mMediaFileListAdapter.notifyItemRemoved(indexDeleted);
                        // Same renumbering as the context-menu delete.
                        mMediaFileListAdapter.notifyItemRangeChanged(indexDeleted, mMediaFileList.size() - indexDeleted, MediaFileListAdapter.PAYLOAD_INDEX);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initMediaFileListView() {
        mMediaFileListAdapter = new MediaFileListAdapter();
        mMediaFileAdapterDataObserver = new MediaFileAdapterDataObserver();
        mMediaFileListAdapter.registerAdapterDataObserver(mMediaFileAdapterDataObserver);
        mMediaFileListView.setAdapter(mMediaFileListAdapter);
        mMediaFileListView.setLayoutManager(new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false));
        mMediaFileListView.addItemDecoration(new GirdItemDecoration(getResources().getDrawable(R.drawable.image_divider)));
    }

    private void updateMediaFileList() {
        // A running load is disposed before a new one starts, so only one load runs at a time.
        if (mUpdateMediaFileDisposable != null && !mUpdateMediaFileDisposable.isDisposed()) {
            mUpdateMediaFileDisposable.dispose();
        }
        mUpdateMediaFileDisposable = Observable.fromCallable(() -> {
                    // Reads every row at once, off the main thread.
                    List<LocalResource> tempMediaFileList = mMediaFileDao.loadAll();
                    List<LocalResource> mediaFileList = new ArrayList<>();
                    for (LocalResource file : tempMediaFileList) {
                        File fileFolder = new File(file.getThumbnail());
                        mediaFileList.add(file);
                    }
                    // The diff is computed on the main thread, between the list shown at that
                    // moment and the database snapshot, so an earlier load that is still posted
                    // cannot dispatch the same change twice. Items match by location_url.
                    // Contents are equal when the frame counts match.
                    mActivity.runOnUiThread(() -> {
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return mMediaFileList.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return mediaFileList.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return mediaFileList.get(newItemPosition).getLocation_url().equals(mMediaFileList.get(oldItemPosition).getLocation_url());
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            return mediaFileList.get(newItemPosition).getFrames() == mMediaFileList.get(oldItemPosition).getFrames();
                        }
                    });
                    // Replacing the list and dispatching the diff happen in this order. The
                    // adapter must already report the new size when the updates arrive.
                        mMediaFileList.clear();
                        mMediaFileList.addAll(mediaFileList);
                        // Inserts and removals among the dispatched updates also rerun the
                        // empty-list check.
                        diffResult.dispatchUpdatesTo(mMediaFileListAdapter);
                    });
                    // The work happens in the posted runnable; this value exists only because
                    // fromCallable must emit something that is not null.
                    return new Object();
                })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }


}
