// Stand-in for the WeChat app behind the SDK: sendReq answers a pay request as WeChat does, by starting
// <package>.wxapi.WXPayEntryActivity with the answer in extras; handleIntent turns them into a PayResp.
// The answer is sErrCode: -2 (user cancelled) unless a test sets 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiImpl implements IWXAPI {

    public static int sErrCode = -2;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private Context mContext;

    WXApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, sErrCode);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
