/*
 * Stores a MapModel-typed field as a LONG column holding the object's map id and, on read,
 * rebuilds a new instance that has only that id set. Subclasses bind it to one concrete model
 * class.
 */
package com.sellatix.mobile.storage;

import com.sellatix.mobile.data.MapModel;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.LongType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public abstract class MapModelDataPersister<T extends MapModel> extends LongType {

	protected MapModelDataPersister(Class<T> myClass) {
		// The class array tells ORMLite which field type this persister serves once it is
		// registered.
		super(SqlType.LONG, new Class[]{myClass});

	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object sqlArg) throws SQLException {
		// A null field is written as -1 rather than SQL NULL; example: an object with map id 42
		// writes 42, a missing one writes -1.
		Number res = -1;
		if (sqlArg != null) {
			T mapModelObj = (T) sqlArg;
			res = mapModelObj.getMapId();

		}
		return res;
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		Long id = results.getLong(columnPos);
		// getLong returns 0 for a SQL NULL, so wasNull is checked to hand back null instead of 0.
		if (results.wasNull(columnPos)) {
			id = null;
		}
		return id;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
		long id = (Long) sqlArg;
		try {
			// Needs a public no-arg constructor on the field's type; otherwise the reflection
			// error is rethrown as SQLException.
			T mapModelObj = (T) fieldType.getType().newInstance();
			mapModelObj.setMapId(id);
			return mapModelObj;
		} catch (InstantiationException e) {
			throw new SQLException("Could not instantiate class", e);
		} catch (IllegalAccessException e) {
			throw new SQLException("Could not instantiate class - illegal access", e);
		}
	}

}
