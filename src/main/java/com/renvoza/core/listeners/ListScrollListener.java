package com.renvoza.core.listeners;

import android.widget.AbsListView;

public interface ListScrollListener {

  /**
   * Besides the current scroll window, receives the previous first visible position and element.
   */
  void onListScroll(
      AbsListView view,
      int firstVisibleItem,
      int visibleItemCount,
      int totalItemCount,
      int previousFirstVisibleItem,
      Object previousElement);

  void onScrollStateChanged(AbsListView view, int scrollState);
}
