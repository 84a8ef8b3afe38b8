/*
 * User record that Gson maps to the keys id, name and device, plus a transient source id the
 * caller sets. It does not extend DataItem, so users have no cursor loading or sort key.
 */
package app.allator.model;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.google.gson.annotations.SerializedName;

public class UserItem implements Comparable<UserItem>, User
{
    @SerializedName("id")
    private String userId;

    @SerializedName("name")
    private String userName;

    @SerializedName("device")
    private String device;

    private transient int sourceId;

    public UserItem()
    {
    }

    /**
     * Orders users by their id string using String.compareTo, so "u10" sorts before "u9".
     */
    @Override
    public int compareTo(UserItem userItem)
    {
        return userId.compareTo(userItem.getDataId());
    }

    /**
     * Always returns null, because users carry no cover URL.
     */
    @Override
    public String getCover(int width, int height) {
        return null;
    }

    @Override
    public String getDataId() {
        return userId;
    }

    @Override
    public int getDataType() {
        return 510;
    }

    @Override
    public String getName() {
        return userName;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public UserItem(String userId, String userName, String device) {
        this.userId = userId;
        this.userName = userName;
        this.device = device;
    }
}
