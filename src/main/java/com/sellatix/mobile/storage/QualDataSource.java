/*
 * Deprecated data source for QualMapModel rows, reusing the HiOrgDataSource plumbing with the
 * helper's QualMapModel DAO.
 */
package com.sellatix.mobile.storage;

import android.content.Context;

import com.sellatix.mobile.data.QualMapModel;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

@Deprecated
public class QualDataSource extends HiOrgDataSource<QualMapModel, Long> {

	public QualDataSource(Context context, HiOrgOrmDbHelper dbHelper) {
		super(context, dbHelper, dbHelper.createQualMapModelDAO());
	}

	@Override
	public List<QualMapModel> queryForAll(String rawSqlOrder) throws SQLException {
		QueryBuilder<QualMapModel, Long> queryBuilder = getDao().queryBuilder();
		// Keeps only the current user's rows and leaves out those whose name is exactly "x".
		queryBuilder.where().eq("ref_user_id", getCurrentUserid()).and().ne("name", "x");
		// The caller's string is placed into the ORDER BY as raw SQL, unchanged.
		queryBuilder.orderByRaw(rawSqlOrder);
		return queryBuilder.query();
	}
}
