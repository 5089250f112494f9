/*
 * Stand-in for Android's media provider (authority media), which is part of the phone and which
 * Robolectric, the app's host here, does not have. The host registers it; it serves the phone's
 * built-in sounds (content://media/internal/audio/media) listed in stubs/media.properties (or the
 * file named by the system property "standin.media") from an in-memory SQLite database.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, is_ringtone INTEGER)");
		Properties p = new Properties();
		String file = System.getProperty("standin.media", "stubs/media.properties");
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("media data " + file, e);
		}
		for (int id = 1; p.getProperty("audio." + id) != null; id++) {
			String[] f = p.getProperty("audio." + id).trim().split("\\|");
			db.execSQL("INSERT INTO audio VALUES (?, ?, ?, ?)", new Object[] { id, f[0], f[1], Integer.parseInt(f[2]) });
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPath().equals("/internal/audio/media")) {
			return null;
		}
		String columns = projection == null ? "*" : String.join(", ", projection);
		return db.rawQuery("SELECT " + columns + " FROM audio" + (selection == null ? "" : " WHERE " + selection)
				+ (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
