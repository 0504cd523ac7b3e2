/*
 * Lists the current user's DistMapModel rows in an order the caller gives, leaving out rows whose
 * name is "x".
 */
package com.sellatix.mobile.storage;

import android.content.Context;

import com.sellatix.mobile.data.DistMapModel;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Datenquelle für DistMapModel-Einträge.
 * 
 */
@Deprecated
public class DistDataSource extends HiOrgDataSource<DistMapModel, Long> {

	public DistDataSource(final Context context, final HiOrgOrmDbHelper dbHelper) {
		super(context, dbHelper, dbHelper.createDistMapModelDAO());
	}

	@Override
	public List<DistMapModel> queryForAll(final String rawSqlOrder) throws SQLException {

		QueryBuilder<DistMapModel, Long> builder = getDao().queryBuilder();
		builder.where().eq("ref_user_id", getCurrentUserid()).and()
				.ne("name", "x");
		// The argument is inserted as a raw ORDER BY fragment, so it has to be valid SQL for this
		// table.
		builder.orderByRaw(rawSqlOrder);

		return builder.query();
	}

}
