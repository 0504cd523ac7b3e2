/*
 * Loads every group map model in UPPER(name) ASC order and returns a list with only the first
 * model for each distinct name. Each instance owns its own database helper. SQL failures are
 * logged, reported and rethrown unchanged.
 */
package com.sellatix.mobile.storage.queries;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.storage.HiOrgDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.tools.ErrorHelpers;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class QueryGruppen {

    private static String LOG_TAG = QueryGruppen.class.getSimpleName();

    private final Context context;
    private final HiOrgOrmDbHelper dbHelper;

    public QueryGruppen(Context context) {
        this.context = context;
        dbHelper = new HiOrgOrmDbHelper(context);
    }

    public List<GroupMapModel> queryGruppenListe() throws SQLException {
        try {
            Dao<GroupMapModel, Long> groupDao = dbHelper.createGroupMapModelDAO();
            List<GroupMapModel> queriedList = new HiOrgDataSource<>(context, dbHelper, groupDao).
                            queryForAll("UPPER(name) ASC");
            List<GroupMapModel> result = new LinkedList<>();
            Set<String> titles = new HashSet<>();
            for (GroupMapModel mapModel : queriedList) {
                // HashSet.add returns false for a name already seen, so later models with that
                // name are dropped. The check is case-sensitive, so "Team" and "TEAM" both stay,
                // and only the first model with a null name is kept.
                if (titles.add(mapModel.getName())) {
                    result.add(mapModel);
                }
            }
            return result;
        } catch (SQLException e) {
            String message = "Fehler beim Abfragen der GruppenListe";
            Log.e(LOG_TAG, message, e);
            ErrorHelpers.sendAcraIllegalStateReport(message, e);

            // The caught exception is rethrown after reporting, so callers still see the failure.
            throw e;
        }
    }
}
