/*
 * Generic base for the storage classes, holding a context, the database helper and one ORMLite
 * DAO. It offers create, update and query methods that subclasses reuse or override. User-scoped
 * queries filter ref_user_id on the id that UserData returns for the stored context.
 */
package com.sellatix.mobile.storage;

import android.content.Context;

import com.sellatix.mobile.auth.UserData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class HiOrgDataSource<T, ID> {
    private Context mContext;
    private HiOrgOrmDbHelper mDbHelper;
    private final Dao<T, ID> mDao;

    public HiOrgDataSource(final Context context, final HiOrgOrmDbHelper databaseHelper,
                           final Dao<T, ID> indexedDao) {
        mContext = context;
        mDbHelper = databaseHelper;
        mDao = indexedDao;
    }

    public Context getContext() {
        return mContext;
    }

    public HiOrgOrmDbHelper getDbHelper() {
        return mDbHelper;
    }

    public Dao<T, ID> getDao() {
        return mDao;
    }

    /**
     * Defaults to the user-filtered variant, so subclasses overriding queryForAll(boolean) also
     * change this one.
     */
    public List<T> queryForAll() throws SQLException {
        return queryForAll(true);
    }

    public List<T> queryForAll(final boolean pCheckUser) throws SQLException {
        if (pCheckUser) {
            return mDao.queryForEq(HiOrgBaseColumns.REF_USER_ID,
                    getCurrentUserid());
        } else {
            return mDao.queryForAll();
        }
    }

    /**
     * The argument is placed verbatim after ORDER BY, for example "name ASC".
     */
    public List<T> queryForAll(final String pRAW_SQL_ORDER) throws SQLException {
        QueryBuilder<T, ID> builder = mDao.queryBuilder();
        builder.where().eq(HiOrgBaseColumns.REF_USER_ID, getCurrentUserid());
        builder.orderByRaw(pRAW_SQL_ORDER);
        return builder.query();
    }

    public int update(final T pModel) throws SQLException {
        return mDao.update(pModel);
    }

    public int create(final T pModel) throws SQLException {
        return mDao.create(pModel);
    }

    /**
     * Resolved on every call, so queries follow the user that UserData reports at that moment.
     */
    protected String getCurrentUserid() {
        return UserData.get(mContext).getUserId();
    }
}
