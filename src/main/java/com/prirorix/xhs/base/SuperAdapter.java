package com.prirorix.xhs.base;

import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters; each one implements getCount, getItem, getItemId and getView.
 */
public abstract class SuperAdapter extends BaseAdapter {
}
