/*
 * Shows design templates stored in the local database in a three-column grid and opens the
 * material editor for a tapped one. updateListData loads all rows on an IO thread, seeds seven
 * built-in templates when the table is empty, and posts an adapter refresh to the UI thread.
 * getTemplateSources asks the server for its template list, and downloadTemplate unpacks each
 * archive that is new or newer than its stored version into the app's external files dir. It then
 * writes a "yun_" row and reruns updateListData. templateList is shared: it is reassigned on the
 * IO thread and read by the adapter on the main thread.
 */
package com.dorvevex.f20ad.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.GirdItemDecoration;
import com.dorvevex.f20ad.GlideApp;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.activity.MaterialEditActivity;
import com.dorvevex.f20ad.model.Template;
import com.dorvevex.f20ad.model.TemplateDao;
import com.dorvevex.f20ad.model.TemplateSource;
import com.dorvevex.f20ad.network.ApiGenerator;
import com.dorvevex.f20ad.network.Transformer;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DesignFragment extends Fragment {

    private static final String TAG = "wyt DesignFragment";
    private Unbinder mUnbinder;
    /**
     * Taken from getActivity in onAttach, so the host must be a MainActivity or the cast throws.
     */
    private MainActivity mActivity;
    private CompositeDisposable mDisposables;

    @BindView(R.id.template_view)
    RecyclerView templateListView;


    TemplateAdapter templateAdapter;
    /**
     * Replaced wholesale by updateListData rather than modified in place; the adapter reads the
     * field on every call.
     */
    private List<Template> templateList = new ArrayList<>();
    /**
     * Only logs the list size when the adapter reports changes.
     */
    private TemplateAdapterDataObserver templateAdapterDataObserver;
    private TemplateDao templateDao;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        templateDao = App.getInstance().getDaoSession().getTemplateDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_design, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Created with the view and disposed in onDestroy.
        mDisposables = new CompositeDisposable();
        initListView();
        // initListView must run first so templateAdapter exists when updateListData posts its
        // refresh.
        updateListData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is unregistered, then view bindings are cleared, then pending loads and
        // downloads are disposed.
        templateAdapter.unregisterAdapterDataObserver(templateAdapterDataObserver);
        mUnbinder.unbind();
        mDisposables.dispose();
    }

    private void initListView() {
        templateAdapter = new TemplateAdapter();
        templateAdapterDataObserver = new TemplateAdapterDataObserver();
        templateAdapter.registerAdapterDataObserver(templateAdapterDataObserver);
        templateListView.setAdapter(templateAdapter);
        templateListView.setLayoutManager(new GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false));
        templateListView.addItemDecoration(new GirdItemDecoration(getResources().getDrawable(R.drawable.image_divider_black)));
    }

    private void updateListData() {
        mDisposables.add(Observable.fromCallable(() -> {
                    templateList = templateDao.loadAll();
                    // Seed the built-in templates on first run
                    if (templateList.size() == 0) {
                        Template drawText = new Template("local_0", "自定义文字", "Custom text", "ic_drawtext", "", 0, 0, 1, "PaintsActivity", 0, "", 0);
                        templateDao.insert(drawText);
                        Template textball = new Template("local_1", "文字球", "Text Ball", "thumbnail.jpg", "html/textball", 1, 20, 1, "spinwordball.html", 18, "", 0);
                        templateDao.insert(textball);
                        Template threeDbox = new Template("local_2", "3D Box", "3D Box", "thumbnail.jpg", "html/3dbox", 1, 20, 1, "index.html", 10, "", 0);
                        templateDao.insert(threeDbox);
                        Template textTransition = new Template("local_3", "文字切换效果", "Text Transition", "thumbnail.jpg", "html/texttransition", 1, 20, 1, "index.html", 10, "", 0);
                        templateDao.insert(textTransition);
                        Template marquee = new Template("local_4","跑马灯" ,"Horse race lamp" ,"thumbnail.jpg" ,"html/scrolltoword" , 1,20,1,"index.html",10,"",0);
                        templateDao.insert(marquee);
                        Template dcarousel = new Template("local_5", "3D旋转木马", "3D Carousel", "thumbnail.jpg", "html/3dcarousel", 1, 20, 1, "index.html", 10, "", 0);
                        templateDao.insert(dcarousel);
                        Template dhrl = new Template("local_6", "3D跑马灯", "3D Horse race lamp", "thumbnail.jpg", "html/3dhrl", 1, 20, 1, "index.html", 10, "", 0);
                        templateDao.insert(dhrl);
                        // Reloading after the inserts gives the list the ids the database assigned
                        // to the new rows.
                        templateList = templateDao.loadAll();
                    }

                    for (Template template : templateList) {
                        Log.d(TAG, "updateListData: id:" + template.getId() + " template:" + template.getTemplateId());
                    }
                    // The callable runs on an IO thread, so the adapter notification is posted to
                    // the main thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            templateAdapter.notifyDataSetChanged();
                        }
                    });

                    // An RxJava 2 callable may not return null, so a throwaway object is emitted
                    // instead.
                    return new Object();
                }).subscribeOn(Schedulers.io())
                        .subscribe()
        );
    }

    private void getTemplateSources() {
        // Sends {"platform":"android"} as the JSON request body.
        String payload = "{\"platform\":\"android\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);
        mDisposables.add(ApiGenerator.getMediaApiNew().retrieveTemplates(body)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .observeOn(Schedulers.io())
                .subscribe(templateSources -> {
                    for (TemplateSource source : templateSources) {
                        // Remote templates are stored under "yun_" plus the server id. A missing
                        // row is downloaded with id -1 so it gets inserted. An existing row is
                        // re-downloaded only when its version is lower, e.g. stored 2 and remote 3
                        // updates row t, while equal versions are skipped.
                        List<Template> templates = templateDao.queryBuilder().where(TemplateDao.Properties.TemplateId.eq("yun_" + source.id)).list();
                        if (templates.size() == 0) {
                            downloadTemplate(source, -1L);
                        } else {
                            Template t = templates.get(0);
                            if (t.getVersion() < source.version) {
                                downloadTemplate(source, t.getId());
                            }
                        }
                    }
                }, new ErrorConsumer()));
    }


    /**
     * Canonical paths resolve ".." and links, and the entry must be destDir itself or lie beneath
     * it, otherwise the whole extraction aborts. For example, "../x" under template/template_5
     * resolves outside and throws. Adding the separator stops a sibling such as template_50 from
     * matching the prefix template_5.
     */
    private static File resolveZipEntry(File destDir, String entryName) throws IOException {
        File entryFile = new File(destDir, entryName);
        String basePath = destDir.getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return entryFile;
    }

    /**
     * Runs synchronously on the calling thread. An id below 0 inserts a new row; any other id
     * updates that existing row.
     */
    private void downloadTemplate(TemplateSource template, Long id) throws IOException {
        // Relative to the external files dir, e.g. id 7 gives template/template_7; this relative
        // form is what gets stored and what the adapter later appends to the dir.
        String destFileDir = "template" + File.separator + "template_" + template.id;
        OkHttpClient client = new OkHttpClient();
        //开始请求
        Request request = new Request.Builder().url(template.path).build();
        //创建Call对象
        Call call = client.newCall(request);
        //同步请求
        Response response = call.execute();
        // A non-success HTTP status throws before anything is unpacked.
        if (!response.isSuccessful()) {
            Log.e(TAG, "downloadTemplate: " + response.message());
            throw new IOException("Unexpected code" + response);
        }
        InputStream inputStream = response.body().byteStream();
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        File destDir = new File(mActivity.getExternalFilesDir(null).getPath(), destFileDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipEntry zipEntry;
        String innerFileName;
        File tmpFile;
        byte[] buffer = new byte[1024 * 8];
        int count;
        OutputStream os;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            innerFileName = zipEntry.getName();
            // Skips macOS metadata entries in either letter case.
            if (innerFileName.contains("__MACOSX") || innerFileName.contains("__macosx")) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                File temp = resolveZipEntry(destDir, zipEntry.getName());
                temp.mkdirs();
            } else {
                tmpFile = resolveZipEntry(destDir, zipEntry.getName());
                // A zip may list a file without listing its folder first.
                tmpFile.getParentFile().mkdirs();
                // An existing file of the same name is replaced, so a re-download overwrites files
                // carried over from the older version.
                if (tmpFile.exists()) tmpFile.delete();
                os = new FileOutputStream(tmpFile);
                // read returns data of the current entry only and ends at that entry's end.
                while ((count = zipInputStream.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.flush();
                os.close();
            }
        }
        zipInputStream.close();

        // A single top-level entry means the template sits one folder deeper
        String playlist;
        String[] list = destDir.list();
        // A single top-level entry, e.g. folder "box", gives the directory
        // template/template_7/box; several entries leave it at template/template_7.
        if (list.length == 1) {
            playlist = destFileDir + File.separator + list[0];
        } else {
            playlist = destFileDir;
        }
        try {
            // Type 2 makes the adapter load the thumbnail from external storage. The rate argument
            // is frames divided by duration in integer arithmetic, so a duration of 0 throws and
            // the catch below drops the row.
            Template t = new Template("yun_" + template.id, template.name, template.name_en, "thumbnail.jpg", playlist, 2, template.frames / template.duration, template.version, template.gateway, template.duration, template.description, 0);
            if (id < 0) {
                templateDao.insert(t);
            } else {
                t.setId(id);
                templateDao.update(t);
            }
        } catch (Exception e) {

        }
        // updateListData must start from the UI thread side; it then schedules its own IO work.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListData();
            }
        });

    }

    class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
        public TemplateAdapter() {
        }

        @NonNull
        @Override
        public TemplateAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_template, viewGroup, false);
            return new TemplateAdapter.ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            Template template = templateList.get(i);
            // The display language is chosen each time a row binds.
            String name = App.getInstance().isChinese() ? template.getName() : template.getName_en();
            holder.nameText.setText(name);
            // Fixed 160×160 pixel size replaces the layout's own params for the preview.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(160, 160);
            holder.preView.setLayoutParams(params);
            // Type 0 shows the built-in text icon. Type 1 loads from the app assets. Type 2 loads
            // from the files downloadTemplate unpacked into the external files dir. Any other type
            // leaves the preview as it was.
            if (template.getType() == 0) {
                holder.preView.setImageDrawable(mActivity.getDrawable(R.drawable.ic_drawtext));
            } else if (template.getType() == 1) {
                GlideApp.with(mActivity).load("file:///android_asset/" + template.getDirectory() + File.separator + template.getThumbnail()).into(holder.preView);
            } else if (template.getType() == 2) {
                GlideApp.with(mActivity).load(mActivity.getExternalFilesDir(null).getPath() + File.separator + template.getDirectory() + File.separator + template.getThumbnail()).into(holder.preView);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while App.checkSendFile() returns true.
                    if (App.checkSendFile()) return;
                    mActivity.startActivity(new Intent(mActivity, MaterialEditActivity.class).putExtra("com.dorvevex.f20ad.extra.TEMPLATE", template));
                }
            });
        }


        @Override
        public int getItemCount() {
            return templateList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView preView;
            TextView nameText;

            public ViewHolder(View itemView) {
                super(itemView);

                preView = itemView.findViewById(R.id.image_preview);
                nameText = itemView.findViewById(R.id.text_name);


            }
        }
    }


    /**
     * Logs the list size on a full change, an insert or a removal; other notifications keep the
     * default behavior with no logging.
     */
    private class TemplateAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        private void check() {
            Log.d(TAG, "check: " + templateList.size());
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


}
