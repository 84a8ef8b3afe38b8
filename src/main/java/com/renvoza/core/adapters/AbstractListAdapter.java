package com.renvoza.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base class for list adapter that needs sections.
 *
 * @param <U> Type parameter for items in adapter.
 */
public abstract class AbstractListAdapter<U> extends ArrayAdapter<U>
    implements com.andraskindler.quickscroll.Scrollable {
  /**
   * -1 means no order is set. Subclasses read this value when building section text.
   */
  protected int orderType = -1;
  protected boolean sectionsEnabled = true;
  protected Context context;


  /**
   * Subclasses may override this and keep the same effect.
   */
  public void setSectionsEnabled(boolean sectionsEnabled) {
    this.sectionsEnabled = sectionsEnabled;
  }

  /**
   * Creates an adapter with a list as data source.
   *
   * @param context to access resources.
   * @param resource that is the layout of a item.
   * @param items   to put in the list.
   */
  public AbstractListAdapter(Context context, int resource, List<U> items) {
    super(context, resource, items);

    // Kept in a field for subclasses. ArrayAdapter also exposes the same object through
    // getContext().
    this.context = context;
  }

  /**
   * Sets the order the list is sorted in.
   *
   * @param orderType the sort order.
   */
  public void setOrderType(int orderType) {
    this.orderType = orderType;
  }

  public AbstractListAdapter(Context context, int resource) {
    super(context, resource);

    this.context = context;
  }

}
