/*
 * One page of the first-run guide. Positions 0 to 2 inflate a page with a skip image over one of
 * three backgrounds, and position 3 inflates the closing page with a button; both controls call
 * start(). start() opens MainActivity with a slide-left transition, finishes the host activity and
 * marks this app version as started in SharedPreferences.
 */
package com.tortelin.extremely.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.MainActivity;
import com.tortelin.extremely.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    private static final String POSITION = "position";
    private ImageView mJumpIv;
    private Button mButton;
    private View mRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must come from newInstance, since getArguments() is dereferenced directly. A
        // position above 3 gets the skip layout with no background set.
        int position = getArguments().getInt(POSITION);

        if (position != 3) {
            mRoot = inflater.inflate(R.layout.fragment_guide, container, false);
            mJumpIv = (ImageView) mRoot.findViewById(R.id.jump_btn);

            mJumpIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    start();
                }
            });

            switch (position) {
                case 0:
                    mRoot.setBackgroundResource(R.mipmap.bg_guide_1);
                    break;
                case 1:
                    mRoot.setBackgroundResource(R.mipmap.bg_guide_2);
                    break;
                case 2:
                    mRoot.setBackgroundResource(R.mipmap.bg_guide_3);
                    break;
                default:
                    break;
            }
        } else {
            mRoot = inflater.inflate(R.layout.fragment_guide_last, container, false);
            mButton = (Button) mRoot.findViewById(R.id.button);

            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    start();
                }
            });
        }
        return mRoot;
    }

    /**
     * Stores the page index in the arguments bundle, so it survives the system recreating the
     * fragment.
     */
    public static GuideFragment newInstance(int position) {
        GuideFragment guide = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        guide.setArguments(bundle);
        return guide;
    }


    /**
     * Writes client_is_started_<versionCode> as true in the Constant.AUTH_NAME preferences, which
     * makes the flag per version. For example, version code 5 writes client_is_started_5, and the
     * key for code 6 starts unset. If the package lookup fails, the key falls back to version code
     * 1.
     */
    private void setVersionStarted() {
        int versionCode = 1;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = getActivity().getSharedPreferences(Constant.AUTH_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("client_is_started_" + versionCode, true);
        editor.commit();
    }

    /**
     * The steps run in order: launch MainActivity, set the transition for this switch, finish the
     * host, then record the start flag. getActivity() still returns the finishing activity here,
     * so the preference write has a context.
     */
    private void start() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);
        getActivity().finish();
        setVersionStarted();
    }
}
