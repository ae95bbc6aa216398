/*
 * Static helpers with no shared state. One hashes several strings so that their order does not
 * matter, by joining them sorted and passing the result to Times.md5. The others convert
 * density-independent sizes to pixels, write a Bitmap to a path and report success as a boolean,
 * and grow a ListView to the summed height of its rows.
 */
package com.tortelin.extremely.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Arrays;

public class Utility {

    private static final String TAG = "Utility";

    /** 参数排序后拼接再 md5；只有一个参数时就是它的 md5 */
    public static String getMd5(String... values) {
        // Only a copy is sorted, so the caller's array keeps its order; because of the sort,
        // getMd5("b", "a") and getMd5("a", "b") both hash "ab".
        String[] sorted = values.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String value : sorted) {
            sb.append(value);
        }
        return Times.md5(sb.toString());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean saveBitmap2file(Bitmap bmp, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Lossless formats such as PNG ignore the quality value. Any exception, including
            // failure to open the path, is logged and returned as false.
            return bmp.compress(format, 100, out);
        } catch (Exception e) {
            Log.w(TAG, "saveBitmap2file: " + e.getMessage());
            return false;
        }
    }

    /** 嵌在 ScrollView 里的 ListView 按全部子项撑开高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED measure specs, so each row reports its natural height
            // whatever the list's width.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows, hence count − 1: three 40px rows with
        // 2px dividers give 124px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
