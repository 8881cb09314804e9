/*
 * Callback both adapters use to report a tapped row's position.
 */
package com.alnoza.templates.Adapters;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
