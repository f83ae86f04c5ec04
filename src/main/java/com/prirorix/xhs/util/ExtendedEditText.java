package com.prirorix.xhs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The page field of the media list; inflated from fragment_media_list.
 */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
