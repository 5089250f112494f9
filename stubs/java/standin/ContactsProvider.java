/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which is part of the
 * phone and which Robolectric, the app's host here, does not have. The host registers it; it
 * serves the phone contacts of stubs/contacts.properties (or the file named by the system
 * property "standin.contacts") from an in-memory SQLite database, for the queries the app makes:
 * contacts, contacts/filter/X, contacts/N/photo, data/phones, data/phones/filter/X and
 * phone_lookup/X.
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
import java.util.List;
import java.util.Properties;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER,"
				+ " photo_id INTEGER, lookup TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, number TEXT, type INTEGER,"
				+ " normalized TEXT)");
		db.execSQL("CREATE VIEW data AS SELECT phones._id AS _id, contact_id, display_name, number AS data1,"
				+ " type AS data2, number, type, normalized, photo_id FROM phones JOIN contacts ON contacts._id = contact_id");
		Properties p = new Properties();
		String file = System.getProperty("standin.contacts", "stubs/contacts.properties");
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("contacts data " + file, e);
		}
		for (int id = 1; p.getProperty("contact." + id) != null; id++) {
			String[] f = p.getProperty("contact." + id).trim().split("\\|");
			db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, NULL, ?)",
					new Object[] { id, f[0], f.length > 1 ? 1 : 0, "lookup" + id });
			for (int i = 1; i < f.length; i++) {
				String[] n = f[i].split(",");
				db.execSQL("INSERT INTO phones (contact_id, number, type, normalized) VALUES (?, ?, ?, ?)",
						new Object[] { id, n[0], Integer.parseInt(n[1]), n[0].replaceAll("[^0-9+]", "") });
			}
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table;
		String where = selection;
		String[] args = selectionArgs;
		String last = path.get(path.size() - 1);
		if (path.get(0).equals("contacts")) {
			table = "contacts";
			if (path.size() == 3 && path.get(1).equals("filter")) {
				where = and(where, "display_name LIKE '%' || ? || '%'");
				args = add(args, last);
			} else if (path.size() >= 2) {
				if (path.size() == 3) {
					return null; // contacts/N/photo: no photos here
				}
				where = and(where, "_id = ?");
				args = add(args, path.get(1));
			}
		} else if (path.get(0).equals("data") || path.get(0).equals("phone_lookup")) {
			table = "data";
			if (path.get(0).equals("phone_lookup") || path.size() == 4) {
				where = and(where, "normalized = ?");
				// A number matches only when its digits and plus signs are equal, unlike Android,
				// which compares phone numbers loosely.
				args = add(args, last.replaceAll("[^0-9+]", ""));
			}
			if (path.get(0).equals("phone_lookup")) {
				table = "(SELECT contact_id AS _id, display_name, number, type, photo_id, data1, data2, normalized FROM data)";
			}
		} else {
			// Any other path gives null here, where Android's provider throws for an unknown URI.
			return null;
		}
		String columns = projection == null ? "*" : String.join(", ", projection);
		// Names sort ignoring case, not by Android's locale-aware LOCALIZED collation.
		String order = sortOrder == null ? "" : " ORDER BY " + sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		return db.rawQuery("SELECT " + columns + " FROM " + table + (where == null ? "" : " WHERE " + where) + order, args);
	}

	private static String and(String selection, String clause) {
		return selection == null ? clause : "(" + selection + ") AND " + clause;
	}

	private static String[] add(String[] args, String arg) {
		String[] out = new String[args == null ? 1 : args.length + 1];
		if (args != null) {
			System.arraycopy(args, 0, out, 0, args.length);
		}
		out[out.length - 1] = arg;
		return out;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, unlike Android, which gives contact MIME types.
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
