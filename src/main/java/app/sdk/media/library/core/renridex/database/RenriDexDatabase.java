package app.sdk.media.library.core.renridex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;

import java.util.List;

import nl.qbusict.cupboard.Cupboard;

/**
 * The mixes recorded on the device, one row per {@link RenriDex}, kept with Cupboard.
 */
public class RenriDexDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "renridex.db";
    private static final int DATABASE_VERSION = 1;

    private static final Cupboard CUPBOARD = new Cupboard();

    static {
        CUPBOARD.register(RenriDex.class);
    }

    public RenriDexDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CUPBOARD.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CUPBOARD.withDatabase(db).upgradeTables();
    }

    /**
     * Stores the mix, replacing the row with the same id. A mix without an id gets a new one.
     *
     * @return the id of the mix
     */
    public long insert(RenriDex mix) {
        return CUPBOARD.withDatabase(getWritableDatabase()).put(mix);
    }

    /**
     * Stores the changes of the mix; a mix that is not stored yet is added.
     *
     * @return the id of the mix
     */
    public long update(RenriDex mix) {
        return insert(mix);
    }

    public boolean delete(RenriDex mix) {
        return CUPBOARD.withDatabase(getWritableDatabase()).delete(mix);
    }

    /**
     * @return the mix with this id, or null.
     */
    public RenriDex findById(long id) {
        return CUPBOARD.withDatabase(getReadableDatabase()).get(RenriDex.class, id);
    }

    public boolean exists(long id) {
        return findById(id) != null;
    }

    public List<RenriDex> getAll() {
        return CUPBOARD.withDatabase(getReadableDatabase()).query(RenriDex.class).list();
    }
}
