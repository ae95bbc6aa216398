/*
 * Hosts a bottom bar of five tabs plus a home view inside one fragment, and shows one child
 * fragment at a time in id_content. Before any of the five tabs can open, five category lists for
 * this fragment's ctype argument must be fetched from get_coltype and cached in the static
 * Constant.sColTypeMap. These are the secondary types 16 to 20, and a modal loading dialog covers
 * the fetch. The chosen index is kept in the static Constant.sCtypSec, so a selection made while
 * data is missing is replayed by the last successful fetch. Child fragments are created once and
 * then toggled with hide and show.
 */
package com.tortelin.extremely.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.entity.ColType;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.lang.reflect.Field;

public class MainActivity2 extends Fragment implements View.OnClickListener {

    private static final String TAG = "MainActivity2";
    private View view;

    private ImageButton mZcImg;
    private ImageButton mJyImg;
    private ImageButton mCyImg;
    private ImageButton mJlImg;
    private ImageButton mZyImg;

    private TextView mZctxt;
    private TextView mJytxt;
    private TextView mCytxt;
    private TextView mJltxt;
    private TextView mZytxt;

    private LinearLayout mTabZc;
    private LinearLayout mTabJy;
    private LinearLayout mTabCy;
    private LinearLayout mTabJl;
    private LinearLayout mTabZy;
    private ImageView mHomeIv;

    /**
     * mTab01 to mTab05 back tab indices 0 to 4, and mTab06 backs the home index 5. Each stays null
     * until its index is first selected.
     */
    private Fragment mTab01;
    private Fragment mTab02;
    private Fragment mTab03;
    private Fragment mTab04;
    private Fragment mTab05;
    private Fragment mTab06;
    private FragmentManager mChildFM;

    private Bundle mBundle;
    private int mCtype;

    private AlertDialog mLoadingDialog;
    AsyncHttpClient mAsyncHttpClient;
    /**
     * Shared by all five concurrent get_coltype requests. The retry budget therefore counts
     * failures of any type together, and any success resets it.
     */
    private int mRetries;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_main2, container, false);
        initView();
        ininEvent();

        // The dialog is built here, before checkColType runs, because getColtype calls isShowing
        // on it and a null field would throw. It is not cancelable, so the user waits until every
        // fetch succeeds or the retries run out.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(View.inflate(getActivity(), R.layout.dialog_loading, null));
        mLoadingDialog = builder.create();
        mLoadingDialog.setCancelable(false);

        // The fragment must be given arguments, since getInt on a null bundle throws. ctype
        // defaults to 1 and forms the first half of every cache key.
        mBundle = getArguments();
        mCtype = mBundle.getInt("ctype", 1);

        // Tapping the home view selects index 5, which opens without waiting for the category
        // data.
        mHomeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(5);
            }
        });

        // Only categories not yet cached are requested. If all five were already cached, nothing
        // is fetched and the stored selection is shown at once; otherwise the last successful
        // fetch shows it.
        checkColType();

        if (checkColTypeState()) {
            setSelect(Constant.sCtypSec);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getResources().getColor(R.color.hhh);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mZctxt = (TextView) view.findViewById(R.id.id_tab_sy_txt);
        mJytxt = (TextView) view.findViewById(R.id.id_tab_home_txt);
        mCytxt = (TextView) view.findViewById(R.id.id_tab_pinpai_txt);
        mJltxt = (TextView) view.findViewById(R.id.id_tab_shangye_txt);
        mZytxt = (TextView) view.findViewById(R.id.id_tab_space_txt);
        mTabZc = (LinearLayout) view.findViewById(R.id.id_tab_sy);
        mTabJy = (LinearLayout) view.findViewById(R.id.id_tab_home);
        mTabCy = (LinearLayout) view.findViewById(R.id.id_tab_pinpai);
        mTabJl = (LinearLayout) view.findViewById(R.id.id_tab_shangye);
        mTabZy = (LinearLayout) view.findViewById(R.id.id_tab_space);
        mZcImg = (ImageButton) view.findViewById(R.id.id_tab_sy_img);
        mJyImg = (ImageButton) view.findViewById(R.id.id_tab_home_img);
        mCyImg = (ImageButton) view.findViewById(R.id.id_tab_pinpai_img);
        mJlImg = (ImageButton) view.findViewById(R.id.id_tab_shangye_img);
        mZyImg = (ImageButton) view.findViewById(R.id.id_tab_space_img);
        // The home view is looked up in the activity, not in this fragment's view, so the
        // activity's layout must already contain home_iv when this view is created.
        mHomeIv = (ImageView) getActivity().findViewById(R.id.home_iv);
    }

    /**
     * 为相应的控件添加事件
     */
    private void ininEvent() {
        mTabZc.setOnClickListener(this);
        mTabJy.setOnClickListener(this);
        mTabCy.setOnClickListener(this);
        mTabJl.setOnClickListener(this);
        mTabZy.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private child manager through reflection, so the next
        // getChildFragmentManager call builds a new manager instead of keeping the one bound to
        // the previous host. setSelect fetches the manager on every call, so it never holds the
        // cleared one. If the support library has no field of this name, detaching throws.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this,null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 重置图片
     */
    private void resetImg() {
        // Puts all five tabs back to the unselected icon, tab_text colour and white background.
        // Callers then highlight at most one tab.
        mZcImg.setImageResource(R.mipmap.tab01);
        mJyImg.setImageResource(R.mipmap.tab02);
        mCyImg.setImageResource(R.mipmap.tab03);
        mJlImg.setImageResource(R.mipmap.tab04);
        mZyImg.setImageResource(R.mipmap.tab05);
        mZctxt.setTextColor(getResources().getColor(R.color.tab_text));
        mJytxt.setTextColor(getResources().getColor(R.color.tab_text));
        mCytxt.setTextColor(getResources().getColor(R.color.tab_text));
        mJltxt.setTextColor(getResources().getColor(R.color.tab_text));
        mZytxt.setTextColor(getResources().getColor(R.color.tab_text));
        mTabZc.setBackgroundResource(R.color.white);
        mTabJy.setBackgroundResource(R.color.white);
        mTabCy.setBackgroundResource(R.color.white);
        mTabJl.setBackgroundResource(R.color.white);
        mTabZy.setBackgroundResource(R.color.white);
    }


    /**
     * 设置点击选中条目后图片变化
     */
    public void setSelect(int i) {
        // Stored before the data check so that the fetch callback can replay this index. Being
        // static, the value also outlives this fragment.
        Constant.sCtypSec = i;
        // Index 5 (home) needs no category data. For any other index, a missing category starts a
        // fresh fetch with a full retry budget, and nothing is shown now.
        if (i != 5 && !checkColTypeState()) { // ctype数据未取全：重新获取，取全后再打开
            mRetries = 0;
            checkColType();
            return;
        }
        mChildFM = getChildFragmentManager();

        FragmentTransaction transaction = mChildFM.beginTransaction();

        hideFragment(transaction);
        // Each child gets its own copy of the arguments, so adding ctype_sec to the copy leaves
        // mBundle unchanged.
        Bundle bundle = new Bundle(mBundle);

        // Tab index i maps to ctype_sec 16 + i; for example, index 2 passes 18, matching the keys
        // checkColType fills. Each child is added on first use and only shown afterwards, so it
        // keeps its state between switches.
        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new TabActivity();
                    bundle.putInt("ctype_sec", 16);
                    mTab01.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                mZcImg.setImageResource(R.mipmap.tab11);
                mTabZc.setBackgroundResource(R.color.red);
                mZctxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new TabActivity();
                    bundle.putInt("ctype_sec", 17);
                    mTab02.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab02);

                } else {
                    transaction.show(mTab02);
                }

                mJyImg.setImageResource(R.mipmap.tab12);
                mTabJy.setBackgroundResource(R.color.red);
                mJytxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new TabActivity();
                    bundle.putInt("ctype_sec", 18);
                    mTab03.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);
                }
                mCyImg.setImageResource(R.mipmap.tab13);
                mTabCy.setBackgroundResource(R.color.red);
                mCytxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new TabActivity();
                    bundle.putInt("ctype_sec", 19);
                    mTab04.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab04);
                } else {
                    transaction.show(mTab04);
                }
                mJlImg.setImageResource(R.mipmap.tab14);
                mTabJl.setBackgroundResource(R.color.red);
                mJltxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                if (mTab05 == null) {
                    mTab05 = new TabActivity();
                    bundle.putInt("ctype_sec", 20);
                    mTab05.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab05);
                } else {
                    transaction.show(mTab05);
                }
                mZyImg.setImageResource(R.mipmap.tab15);
                mTabZy.setBackgroundResource(R.color.red);
                mZytxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                // The home view bypasses onClick, so the tab highlights are cleared here. The home
                // child gets the plain arguments with no ctype_sec.
                resetImg();
                if (mTab06 == null) {
                    mTab06 = new Fragment_Sy();
                    mTab06.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab06);
                } else {
                    transaction.show(mTab06);
                }
                break;

            // An unknown index still commits the hide step, leaving no child visible.
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏FrageMent
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Hides every child created so far. In the same transaction setSelect then shows or adds
        // one, so only that one is visible after the commit.
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }
        if (mTab05 != null) {
            transaction.hide(mTab05);
        }
        if (mTab06 != null) {
            transaction.hide(mTab06);
        }
    }

    @Override
    public void onClick(View v) {
        // Clears the highlights before switching. If setSelect defers for missing data, no tab is
        // highlighted until the replayed selection marks the new one.
        resetImg();
        switch (v.getId()) {
            case R.id.id_tab_sy:
                setSelect(0);
                break;
            case R.id.id_tab_home:
                setSelect(1);
                break;
            case R.id.id_tab_pinpai:
                setSelect(2);
                break;
            case R.id.id_tab_shangye:
                setSelect(3);
                break;
            case R.id.id_tab_space:
                setSelect(4);
                break;
        }
    }

    /**
     * 获取所有的ctype数据
     */
    private void checkColType() {


        // Keys combine the primary and secondary type; for example, ctype 3 gives 3_16 to 3_20.
        // Each missing key starts its own request, so up to five run at once.
        if (Constant.sColTypeMap.get(mCtype + "_16") == null) {
            getColtype("16");
        }
        if (Constant.sColTypeMap.get(mCtype + "_17") == null) {
            getColtype("17");
        }
        if (Constant.sColTypeMap.get(mCtype + "_18") == null) {
            getColtype("18");
        }
        if (Constant.sColTypeMap.get(mCtype + "_19") == null) {
            getColtype("19");
        }
        if (Constant.sColTypeMap.get(mCtype + "_20") == null) {
            getColtype("20");
        }

    }

    /**
     * @return ctype数据是否都拿到
     */
    private boolean checkColTypeState() {
        // True only when all five keys for the current ctype are cached.
        if (Constant.sColTypeMap.get(mCtype + "_16") == null || Constant.sColTypeMap.get(mCtype + "_17") == null ||
                Constant.sColTypeMap.get(mCtype + "_18") == null || Constant.sColTypeMap.get(mCtype + "_19") == null ||
                Constant.sColTypeMap.get(mCtype + "_20") == null)
            return false;
        else
            return true;
    }

    private void getColtype(final String ctypeSec) {
        ColType coltype = Constant.sColTypeMap.get(ctypeSec);
        if (coltype == null) {
            // Concurrent requests share one dialog, so it is shown only if no earlier request is
            // already showing it.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
            String time = String.valueOf(System.currentTimeMillis());
            // The signature covers the timestamp, Constant.CODE, the secondary type and the
            // primary type. The same timestamp is sent as timeline.
            String sign = Utility.getMd5(time, Constant.CODE, ctypeSec, mCtype + "");
            RequestParams params = new RequestParams();
            params.put("timeline", time);
            params.put("sign", sign);
            params.put("ctype", mCtype+"");
            params.put("ctype_sec", ctypeSec);
            Log.i("MainActivity2get_coltype",mCtype+"_"+ctypeSec);

            // One client is created lazily and reused by every request of this fragment.
            if (mAsyncHttpClient == null) {
                mAsyncHttpClient = new AsyncHttpClient();
            }

            mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome/get_coltype", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // The response can arrive after the fragment is detached, and then it is
                    // dropped, because setSelect needs an attached fragment to reach its child
                    // manager.
                    if (!isAdded()) return;
                    Log.i("MainActivity2get_coltype",content);
                    ColType colType = new Gson().fromJson(content, ColType.class);
                    ColType.DataEntity entity = new ColType.DataEntity();
                    // On return code 0, an entry titled 全部 with id 0 is put at the front of the
                    // list before caching, so every cached category list starts with it.
                    if (colType.getReturn_code() == 0) {
                        mRetries = 0;
                        entity.setId(0);
                        entity.setTitle("全部");
                        colType.getData().add(0, entity);
                        Constant.sColTypeMap.put(mCtype + "_" + ctypeSec, colType);
                        // Only the request that completes the set of five dismisses the dialog and
                        // opens the stored index.
                        if (checkColTypeState()) {
                            mLoadingDialog.dismiss();
                            setSelect(Constant.sCtypSec);
                        }
                    } else if (mRetries++ < 3) {
                        getColtype(ctypeSec);
                    } else {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    if (!isAdded()) return;
                    // Network failures share the same budget and counting rule as non-zero return
                    // codes.
                    if (mRetries++ < 3)
                        getColtype(ctypeSec);
                    else
                        mLoadingDialog.dismiss();
                    Log.w(TAG, error.getMessage() + "");
                }
            });


        }

    }

}
