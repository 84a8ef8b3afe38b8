package com.renvoza.core.listeners;

import android.widget.AbsListView;

public interface ListScrollListener {

  /**
   * Besides the current scroll window, receives the first child's top offset and the scrolled fragment.
   */
  void onListScroll(
      AbsListView view,
      int firstVisibleItem,
      int visibleItemCount,
      int totalItemCount,
      int firstChildTop,
      Object scrolledFragment);

  void onScrollStateChanged(AbsListView view, int scrollState);
}
