/*
 * Shows media cloud categories as tabs over a ViewPager, with one MediaCloudListFragment page per
 * category id. When the view is created, it posts the device id to the newer media API, reads a
 * token and a category list from the JSON reply, and fills the pager. The indication text shows
 * loading, error and empty states, and tapping it repeats the request. Requests live in a
 * CompositeDisposable that is created with each view and disposed with it. The older
 * retrieveCategories path fills the pager the same way from MediaCloudCategory items.
 */
package com.dorvevex.f20ad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.CloudCategory;
import com.dorvevex.f20ad.model.MediaCloudCategory;
import com.dorvevex.f20ad.network.ApiGenerator;
import com.dorvevex.f20ad.network.Transformer;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MediaCloudFragment extends Fragment {

    @BindView(R.id.tab_layout)
    TabLayout mCategoriesLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.indication)
    TextView mIndication;

    private Unbinder mUnbinder;
    /**
     * Holds the in-flight requests whose callbacks write to the bound views.
     */
    private CompositeDisposable mDisposables;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_media_cloud, container, false);
        mUnbinder = ButterKnife.bind(this, layout);

        // A new container is needed for each view: onDestroyView disposes the previous one, and a
        // disposed CompositeDisposable cancels anything added to it at once.
        mDisposables = new CompositeDisposable();

        // The request starts immediately, so the bindings and mDisposables must already be set up
        // above.
        retrieveCategoriesNew();

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposed before unbind so that no pending callback writes to mIndication after its
        // binding has been nulled.
        mDisposables.dispose();
        mUnbinder.unbind();
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.indication)
    void doClick() {
        // Retrying goes through the newer API path, not retrieveCategories.
        retrieveCategoriesNew();
    }

    public void retrieveCategories() {
        // The visibility is not changed here, so the loading text shows only if the indication is
        // already visible.
        mIndication.setText(R.string.all_loading);
        mDisposables.add(ApiGenerator.getMediaApi().retrieveCategories(null, null, null, null, null)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    mIndication.setVisibility(View.VISIBLE);
                    mIndication.setText(R.string.all_indication_network_error_click_for_retry);
                })
                .subscribe(data -> {
                    // An empty result leaves the current pager adapter in place and shows the
                    // no-data message.
                    if (data.size() == 0) {
                        mIndication.setVisibility(View.VISIBLE);
                        mIndication.setText(R.string.media_cloud_indication_retrieve_no_data);
                    } else {
                        mIndication.setVisibility(View.GONE);
                        updateCategoriesLayout(data);
                    }
                }, new ErrorConsumer()));
    }

    public void retrieveCategoriesNew() {
        mIndication.setText(R.string.all_loading);

        // The JSON body is built by string concatenation, with the key spelled deivceid and the
        // app's UUID as its value.
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        "{\"deivceid\":\"" + App.getInstance().getUUID() + "\"}");
        // This path skips Transformer. observeOn moves the callbacks to the main thread, and
        // subscribeOn runs the call on the io scheduler wherever it sits in the chain.
        mDisposables.add(ApiGenerator.getMediaApiNew().retrieveCategories(body)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    mIndication.setVisibility(View.VISIBLE);
                    mIndication.setText(R.string.all_indication_network_error_click_for_retry);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(post -> {
                    // The reply comes as a raw string whose data field is parsed again as a JSON
                    // object. An exception thrown inside this lambda reaches the ErrorConsumer,
                    // not the doOnError hint, which sits upstream.
                    JSONObject reply = new JSONObject(post);
                    JSONObject replyData = new JSONObject(reply.optString("data"));
                    // Every successful load overwrites the static token on App.
                    App.token=replyData.optString("token");
                    Type listType = new TypeToken<List<CloudCategory>>() {}.getType();
                    // types holds a JSON array, which is decoded with the TypeToken above because
                    // generic list types are erased at runtime.
                    List<CloudCategory> categories = new Gson().fromJson(replyData.optString("types"), listType);
                    if (categories.size()==0){
                        mIndication.setVisibility(View.VISIBLE);
                        mIndication.setText(R.string.media_cloud_indication_retrieve_no_data);
                    } else {
                        mIndication.setVisibility(View.GONE);
                        updateCategoriesLayoutNew(categories);
                    }

                },new ErrorConsumer()));

    }

    /**
     * Installs a new adapter, so each successful load rebuilds every page and tab from the given
     * list.
     */
    private void updateCategoriesLayout(List<MediaCloudCategory> categories) {
        // Page fragments are created lazily by position through this fragment's child manager.
        // Because destroyItem is empty, pages scrolled away are never detached.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return MediaCloudListFragment.newInstance(categories.get(position).id);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).name;
            }
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        });
        // setupWithViewPager creates one tab per page, titled by getPageTitle, and keeps tab
        // selection and paging in step.
        mCategoriesLayout.setupWithViewPager(mViewPager);
    }
    /**
     * Mirrors updateCategoriesLayout for CloudCategory items, except that tab titles depend on the
     * app's language.
     */
    private void updateCategoriesLayoutNew(List<CloudCategory> categories){
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return MediaCloudListFragment.newInstance(categories.get(position).id);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // A Chinese locale shows name, and any other locale shows name_en.
                if (App.getInstance().isChinese()) {
                    return categories.get(position).name;
                } else {
                    return categories.get(position).name_en;
                }
            }
            @Override
            public void destroyItem(View container, int position, @NonNull Object object) {
            }
        });
        mCategoriesLayout.setupWithViewPager(mViewPager);
    }

}
