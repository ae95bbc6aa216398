/*
 * Runs a search screen that asks a server for courses or lecturers and shows paged results in a
 * pull-to-refresh list. Typing in the search box toggles the clear button and shows a popup of up
 * to six saved queries that contain the typed text. Pressing the search key, pulling down or
 * tapping a saved query starts a first-page request, and reaching the list end asks for the next
 * page. asyncGet builds signed parameters through getPage and getRequestParam, then merges the
 * parsed reply into the entity kept for the current type and updates the adapter, the no-more flag
 * and the empty view. Saved queries live as a string set in private SharedPreferences.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortelin.extremely.Adapter.ClassListAdapter;
import com.tortelin.extremely.Adapter.LecturerListAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.ClassEntity;
import com.tortelin.extremely.entity.LecturerEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.EmptyViewHelper;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.view.RefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索Activity
 */
public class FindActivity extends BaseActivity {

    private static final String TAG = "FindActivity";

    private Toolbar mToolbar;
    /**
     * Tapping this area opens mTypePopWindow to choose between course and lecturer search.
     */
    private RelativeLayout mTypeRl;
    private TextView mTypeTv;
    private EditText mFindEt;
    private Button mCancelBtn;
    private RefreshLayout mRefreshLayout;
    private ListView mList;
    private ImageButton mClearBtn;
    private ListView mRecordPopList;

    private PopupWindow mTypePopWindow;
    private View mTypePopView;
    private View mTypePopClassView;
    private View mTypePopLecturerView;
    private PopupWindow mRecordPopWindow;

    /**
     * Holds a ClassListAdapter or a LecturerListAdapter, matching the type of the last handled
     * reply; asyncGet replaces it when the type changes.
     */
    private BaseAdapter mAdapter;

    /**
     * Sent to the server as its ordinal and used to choose how a reply is parsed; starts as CLASS
     * and changes only through the type popup.
     */
    private FindType mType = FindType.CLASS;

    /**
     * SwipeRefresh与LisstView的辅助工具类
     */
    private SwipeRefreshUtil mRefreshUtil;
    private EmptyViewHelper mEmptyViewHelp;

    /**
     * Created lazily by asyncGet or getRequestParam and then reused for every request.
     */
    private AsyncHttpClient mHttpClient;
    /**
     * 接口第几页的参数
     */
    private int mPage = 1;

    /**
     * Accumulated course results. The adapter is built on this object, so once it has data a
     * refresh clears and refills its list in place instead of replacing the reference.
     */
    private ClassEntity mClassEntity;
    private LecturerEntity mLecturerEntity;

    /**
     * The saved-query set last read by getFindRecord; saveFindRecord adds to this same set, so a
     * read must happen before a save.
     */
    private Set<String> mRecordSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTypeRl = (RelativeLayout) findViewById(R.id.type_rl);
        mTypeTv = (TextView) findViewById(R.id.type_tv);
        mFindEt = (EditText) findViewById(R.id.find_et);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        mList = (ListView) findViewById(R.id.list);
        mClearBtn = (ImageButton) findViewById(R.id.clear_btn);
        mClearBtn.setVisibility(View.INVISIBLE);

        mRefreshUtil = new SwipeRefreshUtil(mRefreshLayout, mList);
        // The empty view is placed in the list's grandparent, so the layout must nest the list two
        // levels inside a FrameLayout or this cast fails.
        mEmptyViewHelp = new EmptyViewHelper(mList, (FrameLayout) (mList.getParent().getParent()));

        mTypePopView = LayoutInflater.from(this).inflate(R.layout.find_type_popwindow, null);
        mTypePopClassView = mTypePopView.findViewById(R.id.class_rl);
        mTypePopLecturerView = mTypePopView.findViewById(R.id.lecturer_rl);
        // A fixed 120dp by 120dp window, created focusable, with a transparent background.
        mTypePopWindow = new PopupWindow(mTypePopView, Utility.dip2px(this, 120), Utility.dip2px(this, 120), true);
        mTypePopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        mTypeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                // Drops below the type area, shifted left by half its width and 10dp down; for a
                // view 80px wide the x offset is -40px.
                mTypePopWindow.showAsDropDown(v, -(v.getWidth() / 2), Utility.dip2px(FindActivity.this, 10));
            }
        });

        mTypePopClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypePopWindow.dismiss();
                // Only the label and the type for the next request change; results already listed
                // stay until a new reply arrives.
                mTypeTv.setText("课程");
                mType = FindType.CLASS;
            }
        });

        mTypePopLecturerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypePopWindow.dismiss();
                mTypeTv.setText("讲师");
                mType = FindType.LECTURER;
            }
        });

        mRecordPopList = (ListView) LayoutInflater.from(this).inflate(R.layout.find_record_popwindow, null).getRootView();
        // Full width and not focusable, so the search box keeps input focus while the saved
        // queries are shown.
        mRecordPopWindow = new PopupWindow(mRecordPopList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mRecordPopWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mRecordPopWindow.setOutsideTouchable(true);//设置点击PopWindow以外的区域PopWindow消失

        mFindEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (s.length() == 0) {
                    mClearBtn.setVisibility(View.INVISIBLE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the clear button and picking a saved query, rebuilds the
                // saved-query popup for the new text.
                showFindRecord();
            }
        });

        mFindEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a request, but true is returned for every action, so
                // each one is reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    asyncGet(ERefreshMethod.REFRESH);
                    // The end flag is reset right after the request goes out; the reply can set it
                    // again when everything fits in the first page.
                    if (mRefreshUtil.isNoMore()) {
                        mRefreshUtil.setIsNoMore(false);
                    }

                    // The text searched for is stored after the request is sent; empty text is not
                    // stored.
                    saveFindRecord();
                }

                return true;
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGet(ERefreshMethod.REFRESH);
                if (mRefreshUtil.isNoMore()) {
                    mRefreshUtil.setIsNoMore(false);
                }
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
           @Override
           public void onLoad() {
               // Loading is marked first, and the next page is asked for only while more pages may
               // exist.
               mRefreshUtil.setLoading(true);
               if (!mRefreshUtil.isNoMore()) {
                   asyncGet(ERefreshMethod.LOAD);
               }
           }
       });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which hides this button and refilters the
                // saved-query popup.
                mFindEt.setText("");
            }
        });
    }

    /**
     * Sends one search request for the first page (REFRESH) or the next page (LOAD). On success
     * the reply replaces or extends the stored entity of the current type, the end flag is set
     * once the stored count reaches total_count, the adapter is created or notified, and the empty
     * view follows the adapter's count. On failure a LOAD gives back its page number. Both paths
     * stop the refresh spinner and the loading state.
     */
    public void asyncGet(final ERefreshMethod method) {

        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }

        // getPage is evaluated before getRequestParam, so mPage is already updated when the sign
        // and the page parameter are built.
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome/search",
                getRequestParam(getPage(method)),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);

                        Log.d(TAG, content);

                        // mType is read when the reply arrives, so the branch follows the type
                        // chosen at that moment.
                        if (mType == FindType.CLASS) {
                            ClassEntity classEntity = new Gson().fromJson(content, ClassEntity.class);
                            // A refresh, or no stored data yet, refills from this reply; any other
                            // case is a load that appends.
                            if (mClassEntity == null || mClassEntity.getData() == null || method == ERefreshMethod.REFRESH) {
                                if (mClassEntity != null && mClassEntity.getData() != null) {
                                    // Clearing in place keeps the adapter's object; if the reply
                                    // has no data the stored list stays empty.
                                    mClassEntity.getData().getList().clear();
                                    if (classEntity.getData() != null) {
                                        mClassEntity.getData().setTotal_count(classEntity.getData().getTotal_count());
                                        mClassEntity.getData().getList().addAll(classEntity.getData().getList());
                                    }
                                } else {
                                    mClassEntity = classEntity;
                                }
                            } else {
                                ClassEntity.DataEntity changeDataEntity = classEntity.getData();
                                // An empty or missing next page undoes the increment from getPage,
                                // so mPage again names the last page with items, and marks the
                                // end.
                                if (changeDataEntity == null || changeDataEntity.getList() == null || changeDataEntity.getList().size() == 0) {
                                    mPage--;
                                    mRefreshUtil.setIsNoMore(true);
                                } else {
                                    mClassEntity.getData().setTotal_count(changeDataEntity.getTotal_count());
                                    mClassEntity.getData().getList().addAll(changeDataEntity.getList());
                                }
                            }

                            // End check by count: with total_count 25 and a limit of 10, pages 1
                            // and 2 give 20 items and page 3 gives 25, and 25 >= 25 sets the flag.
                            if (mClassEntity != null && mClassEntity.getData() != null && mClassEntity.getData().getList().size() >= mClassEntity.getData().getTotal_count()) {
                                mRefreshUtil.setIsNoMore(true);
                            }

                            // A new adapter is made when none exists or the current one shows
                            // lecturers; otherwise the refilled object is only announced as
                            // changed.
                            if (mAdapter == null || mAdapter instanceof LecturerListAdapter) {
                                mAdapter = new ClassListAdapter(FindActivity.this, mClassEntity, ImageLoader.getInstance());
                                mList.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            LecturerEntity lecturerEntity = new Gson().fromJson(content, LecturerEntity.class);
                            // Same merge as the course branch, applied to lec_list.
                            if (mLecturerEntity == null || mLecturerEntity.getData() == null || method == ERefreshMethod.REFRESH) {
                                if (mLecturerEntity != null && mLecturerEntity.getData() != null) {
                                    mLecturerEntity.getData().getLec_list().clear();
                                    if (lecturerEntity.getData() != null) {
                                        mLecturerEntity.getData().setTotal_count(lecturerEntity.getData().getTotal_count());
                                        mLecturerEntity.getData().getLec_list().addAll(lecturerEntity.getData().getLec_list());
                                    }
                                } else {
                                    mLecturerEntity = lecturerEntity;
                                }
                            } else {
                                LecturerEntity.DataEntity changeDataEntity = lecturerEntity.getData();
                                if (changeDataEntity == null || changeDataEntity.getLec_list() == null || changeDataEntity.getLec_list().size() == 0) {
                                    mPage--;
                                    mRefreshUtil.setIsNoMore(true);
                                } else {
                                    mLecturerEntity.getData().setTotal_count(changeDataEntity.getTotal_count());
                                    mLecturerEntity.getData().getLec_list().addAll(changeDataEntity.getLec_list());
                                }
                            }

                            if (mLecturerEntity != null && mLecturerEntity.getData() != null && mLecturerEntity.getData().getLec_list().size() >= mLecturerEntity.getData().getTotal_count()) {
                                mRefreshUtil.setIsNoMore(true);
                            }

                            // A new adapter is made when none exists or the current one shows
                            // courses.
                            if (mAdapter == null || mAdapter instanceof ClassListAdapter) {
                                mAdapter = new LecturerListAdapter(FindActivity.this, mLecturerEntity, ImageLoader.getInstance());
                                mList.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                        // A refresh re-attaches the adapter even when it was only notified above.
                        if (method == ERefreshMethod.REFRESH) {
                            mList.setAdapter(mAdapter);
                        }
                        mRefreshLayout.setRefreshing(false);
                        mRefreshUtil.setLoading(false);
                        // The empty view follows the adapter's item count, so a reply that leaves
                        // no items shows it.
                        if (mAdapter.getCount() > 0) {
                            mEmptyViewHelp.hideEmptyView();
                        } else {
                            mEmptyViewHelp.showEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Only a failed load undoes its increment; a refresh always asks for page
                        // 1 again.
                        if (method == ERefreshMethod.LOAD) {
                            mPage--;
                        }
                        mRefreshLayout.setRefreshing(false);
                        mRefreshUtil.setLoading(false);
                        Log.e(TAG, error.getMessage() + "");
                    }
                });
    }

    /**
     * Reads saved queries, filters them by the current text and shows them under the toolbar. The
     * item listener is attached only when the first adapter is made; later calls just swap the
     * adapter's contents.
     */
    private void showFindRecord() {
        mRecordPopWindow.dismiss(); // 每次输入都按新的文字重新过滤
        if (!mRecordPopWindow.isShowing()) {
            String[] dataArray = getFindRecord();
            String filterStr = mFindEt.getText().toString();

            ArrayAdapter<String> adapter = (ArrayAdapter<String>) mRecordPopList.getAdapter();
            if (adapter == null) {
                adapter = new ArrayAdapter<>(this, R.layout.find_record_list_item);
                String[] filterArray = getFilterData(dataArray, filterStr);
                adapter.addAll(filterArray);
                mRecordPopList.setAdapter(adapter);
                mRecordPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String title = (String) parent.getItemAtPosition(position);
                        // Setting the text fires the watcher, which shows the popup again, so the
                        // dismiss has to follow it.
                        mFindEt.setText(title);
                        mRecordPopWindow.dismiss();
                        // The spinner is started by hand because this request does not come from a
                        // pull gesture.
                        mRefreshLayout.setRefreshing(true);
                        asyncGet(ERefreshMethod.REFRESH);
                        if (mRefreshUtil.isNoMore()) {
                            mRefreshUtil.setIsNoMore(false);
                        }
                    }
                });
            } else {
                adapter.clear();
                String[] filterArray = getFilterData(dataArray, filterStr);
                adapter.addAll(filterArray);
                adapter.notifyDataSetChanged();
            }

            mRecordPopWindow.showAsDropDown(mToolbar);
        }
    }

    /**
     * Keeps entries that contain data as a substring, stopping at six. An empty data string
     * matches every entry, so empty text yields the first six records; records java, javascript
     * and python filtered by java yield the first two, in array order.
     */
    private String[] getFilterData(String[] dataArray, String data) {
        List<String> filterList = new ArrayList<>();
        for (int i = 0; i < dataArray.length; i++) {
            if (dataArray[i].indexOf(data) != -1) {
                filterList.add(dataArray[i]);
            }

            // The check follows the add, so the result never holds more than six entries.
            if (filterList.size() >= 6) {
                break;
            }

            Log.d("FindActivity_filterdata", "filter:" + data + "," + dataArray[i]);
        }
        return filterList.toArray(new String[filterList.size()]);
    }

    /**
     * Returns an empty array when nothing is saved yet. The order comes from the set, so the popup
     * order is not fixed, and mRecordSet is refreshed as a side effect.
     */
    private String[] getFindRecord() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.FIND_NAME, Activity.MODE_PRIVATE);
        mRecordSet = sharedPreferences.getStringSet("record", new HashSet<String>());
        return mRecordSet.toArray(new String[mRecordSet.size()]);
    }

    /**
     * Adding to a set absorbs duplicates, so searching the same text twice stores it once.
     */
    private void saveFindRecord() {
        String title = mFindEt.getText().toString();
        if (!"".equals(title)) {
            SharedPreferences sharedPreferences = getSharedPreferences(Constant.FIND_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            mRecordSet.add(title);
            // clear removes every key in the FIND_NAME file before the set is written back, so
            // record is the only key kept there.
            editor.clear();
            editor.putStringSet("record", mRecordSet);
            editor.commit();
        }
    }

    /**
     * The declaration order matters because the ordinal is sent as stype: LECTURER is 0 and CLASS
     * is 1.
     */
    public enum FindType {
        LECTURER, CLASS
    }

    /**
     * The current time in milliseconds is read once, so the signed timeline and the sent one
     * match. Utility.getMd5 takes timeline, code, title, stype, limit and page in that order; the
     * same values go out as parameters, all but code.
     */
    private RequestParams getRequestParam(int page) {
        String timeline = String.valueOf(System.currentTimeMillis());
        String code = "YOUR_SIGN_CODE";
        String title = mFindEt.getText().toString();
        String sType = mType.ordinal() + "";
        String sign = Utility.getMd5(timeline, code, title, sType, Constant.sLimit + "", page + "");

        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }

        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("title", title);
        params.put("stype", sType);
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");

        return params;
    }

    /**
     * A refresh resets the page to 1 and any other method adds one; starting from page 2, a load
     * asks for 3, and a failed or empty load brings it back to 2.
     */
    private int getPage(ERefreshMethod refreshMethod) {
        if (refreshMethod == ERefreshMethod.REFRESH) {
            mPage = 1;
        } else {
            mPage++;
        }
        return mPage;
    }
}
