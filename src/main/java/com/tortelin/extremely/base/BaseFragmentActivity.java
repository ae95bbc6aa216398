package com.tortelin.extremely.base;

/**
 * 承载 Fragment 的界面的基类
 */
public class BaseFragmentActivity extends BaseActivity {
}
