package com.torratix.mylocations.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torratix.mylocations.R;
import com.torratix.mylocations.model.MyLocation;
import com.torratix.mylocations.provider.Contract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Database helpers: column indexes, seeding and sharing.
 */
public class DBUtils {

    /**
     * Column index of each name in the cursor, in the order of the names.
     */
    public static List<Integer> indexesSetup(Cursor cursor, String[] columns) {
        List<Integer> indexes = new ArrayList<>();
        for (String column : columns) {
            indexes.add(cursor.getColumnIndex(column));
        }
        return indexes;
    }

    /**
     * Seeds the tables from a raw JSON resource that holds an array of rows for each table name.
     * A row gives the columns of its table's projection; missing columns stay null.
     */
    public static void populateDb(Context context, SQLiteDatabase db, String[] tables, boolean[] isLocation, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject data = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            for (int t = 0; t < tables.length; t++) {
                String[] columns = isLocation[t] ? Contract.Schema.LOCATION_PROJECTION : Contract.Schema.CATEGORY_PROJECTION;
                String[] marks = new String[columns.length];
                Arrays.fill(marks, "?");
                String sql = "INSERT INTO " + tables[t] + " (" + TextUtils.join(", ", columns) + ") VALUES ("
                        + TextUtils.join(", ", marks) + ")";
                JSONArray rows = data.optJSONArray(tables[t]);
                for (int r = 0; rows != null && r < rows.length(); r++) {
                    JSONObject row = rows.getJSONObject(r);
                    Object[] values = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        values[c] = row.isNull(columns[c]) ? null : row.get(columns[c]);
                    }
                    db.execSQL(sql, values);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Initial data can't be read", e);
        }
    }

    /**
     * Sends the location's name, address and a map link as plain text through a chooser.
     */
    public static void shareLocation(Context context, MyLocation location) {
        String link = String.format(Locale.ENGLISH, "https://maps.google.com/?q=%.6f,%.6f", location.lat, location.lng);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, location.name)
                .putExtra(Intent.EXTRA_TEXT, location.name + "\n" + location.address + "\n" + link);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
