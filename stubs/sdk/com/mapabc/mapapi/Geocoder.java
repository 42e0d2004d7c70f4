/*
 * Stand-in for the map SDK's old root-package reverse geocoder (com.mapabc.mapapi.Geocoder).
 * With no map service here it answers from the app's city database (restaurant_city.db, table
 * PUB_LOCATION): the city nearest to the point, as locality with 市 as the map service writes it
 * (the app matches it by its first two characters), with its province as admin area.
 * No database, or no city in it, gives no address.
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	private Context mContext;

	public Geocoder(Context context, String key) {
		mContext = context;
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		File file = mContext.getDatabasePath("restaurant_city.db");
		if (maxResults < 1 || !file.exists()) {
			return addresses;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.rawQuery("SELECT c.NAME, IFNULL(p.NAME, ''), c.GPS_X, c.GPS_Y FROM PUB_LOCATION c"
					+ " LEFT JOIN PUB_LOCATION p ON p.REGION_CODE = c.PARENT_REGION AND p.TYPE = ?"
					+ " WHERE c.TYPE = ?", new String[] { "1", "2" });
			double nearest = Double.MAX_VALUE;
			Address address = null;
			while (cursor.moveToNext()) {
				// GPS_X is the longitude, GPS_Y the latitude
				double dx = cursor.getDouble(2) - longitude;
				double dy = cursor.getDouble(3) - latitude;
				if (dx * dx + dy * dy < nearest) {
					nearest = dx * dx + dy * dy;
					address = new Address(Locale.CHINA);
					address.setLocality(cursor.getString(0) + "市");
					address.setAdminArea(cursor.getString(1));
					address.setFeatureName("");
					address.setLatitude(latitude);
					address.setLongitude(longitude);
				}
			}
			cursor.close();
			// At most one address comes back whatever maxResults is, while the SDK's geocoder can
			// return up to maxResults.
			if (address != null) {
				addresses.add(address);
			}
		} finally {
			db.close();
		}
		return addresses;
	}
}
