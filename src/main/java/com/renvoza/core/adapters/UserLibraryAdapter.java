package com.renvoza.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.renvoza.core.R;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.UserLibraryViewHolder;

import java.util.List;

public class UserLibraryAdapter extends AbstractListAdapter<User> {

  /**
   * Source to get the user from.
   */
  protected app.source.MusicSource musicSource;

  /**
   * UserLibraryAdapter constructor.
   *
   * @param context  to access to resources and services.
   * @param musicSource to navigate to a source.
   */
  public UserLibraryAdapter(Context context, app.source.MusicSource musicSource) {
    super(context, R.layout.row_user_library);

    this.musicSource = musicSource;
  }

  // Section indicator text for the item at the given position.
  @Override
  public String getSectionTitle(int position, int sectionIndex) {
    User user = getItem(position);

    // Selecting position 0 turns every section label into " # ".
    if (orderType == 0) {
      return " # ";
    } else {
      // Otherwise the label is the name's first letter in upper case, for example "alice" gives "
      // A ". An empty name gives " # ".
      return " " + StringUtils
          .valueOrDefault(user.getName().isEmpty() ? "#"
              : user.getName().toUpperCase().substring(0, 1), "#") + " ";
    }
  }

  @Override
  public int getPositionForSection(int section, int sectionIndex) {
    // Section and position are treated as the same index.
    return section;
  }

  /**
   * Add a list of users to the adapter.
   *
   * @param users to insert.
   */
  public void addUsers(List<? extends User> users) {
    addAll(users);
  }

  /**
   * Fill a existent ViewHolder with an {@link User}.
   *
   * @param viewHolder representing the {@link User} to bind.
   * @param position   to get the {@link User} from.
   */
  public void bindUser(UserLibraryViewHolder viewHolder, int position) {
    User user = getItem(position);
    viewHolder.setUser(user);

    viewHolder.name.setText(user.getName());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.row_user_library, parent, false);
      // The holder gets the user at the position where it was first inflated. bindUser replaces
      // that user on every bind, so recycled rows show the current item.
      convertView.setTag(
          new UserLibraryViewHolder(convertView, this, musicSource, getItem(position))
      );
    }

    bindUser((UserLibraryViewHolder) convertView.getTag(), position);

    return convertView;
  }
}
