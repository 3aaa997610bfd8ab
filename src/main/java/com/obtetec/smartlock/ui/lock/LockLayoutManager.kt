package com.obtetec.smartlock.ui.lock

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays out the home screen's lock cards in a row.
 */
class LockLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
