/*
 * Adapter for String items that adds nothing to AbstractSpinerAdapter beyond its constructor.
 */
package com.garvalin.mobilejet.widget.spinner;

import android.content.Context;

/**
 * 功能简述：普通的适配器实现类，可按需求进行修改
 *
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }

}
