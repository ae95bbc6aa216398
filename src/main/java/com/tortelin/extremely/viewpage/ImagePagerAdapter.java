/*
 * Provides one fragment per banner entry in the list, by position. Each fragment shows that
 * entry's image URL in a centre-cropped ImageView, loaded through the shared Constants image
 * loader. Being a state pager adapter, it can destroy fragments for distant pages and later
 * rebuild them from their saved arguments.
 */
package com.tortelin.extremely.viewpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortelin.extremely.entity.SyEntity;

import java.util.List;

/**
 * 首页轮播图：每页一张 banner 图片
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<SyEntity.DataEntity.BanListEntity> mList;

    public ImagePagerAdapter(FragmentManager fm, List<SyEntity.DataEntity.BanListEntity> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mList.get(position).getImgurl());
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes to it are visible here; the pager must be told
        // of them through notifyDataSetChanged.
        return mList.size();
    }

    public static class ImageFragment extends Fragment {

        static ImageFragment newInstance(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // The URL goes in the arguments bundle, which the framework restores when it recreates
            // the fragment; a constructor field would be lost.
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view is created without layout params, so the container sizes it; the image
            // loads asynchronously into it.
            Constants.imageLoader.displayImage(getArguments().getString("url"), imageView, Constants.IM_IMAGE_OPTIONS);
            return imageView;
        }
    }
}
