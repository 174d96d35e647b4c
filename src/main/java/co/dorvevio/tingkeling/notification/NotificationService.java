/*
 * Writes each shown push notification as one row of the notification table in a local SQLite file.
 * getInstance hands out one shared store, held against the application context, and save inserts
 * one XGNotification as one row.
 */
package co.dorvevio.tingkeling.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the shown push notifications in the app's database (table "notification" of
 * tingkeling.db).
 */
public class NotificationService {
	private static final String DB_NAME = "tingkeling.db";
	private static final int DB_VERSION = 1;

	/**
	 * Shared by all callers; it is replaced only when getInstance sees a different application
	 * context.
	 */
	private static NotificationService sInstance = null;

	private final Context context;
	private final SQLiteOpenHelper dbHelper;

	/**
	 * The table's id is its own autoincrement key, separate from the notification's msg_id.
	 */
	private NotificationService(Context context) {
		this.context = context;
		dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// SQLiteOpenHelper runs onCreate only when the database file is first created, at
				// the first getWritableDatabase call.
				db.execSQL("CREATE TABLE IF NOT EXISTS notification ("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT, content TEXT, "
						+ "activity TEXT, notificationActionType INTEGER, update_time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance; a new
	 * instance also brings its own open helper.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		// One store per application object.
		if (sInstance == null || sInstance.context != context.getApplicationContext())
			sInstance = new NotificationService(context.getApplicationContext());
		return sInstance;
	}

	public void save(XGNotification notification) {
		// The bound values follow the column list in order; getWritableDatabase opens the file,
		// and creates the table the first time, on whichever thread calls save.
		dbHelper.getWritableDatabase().execSQL(
				"INSERT INTO notification (msg_id, title, content, activity, notificationActionType, update_time) "
						+ "VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { notification.getMsg_id(), notification.getTitle(), notification.getContent(),
						notification.getActivity(), notification.getNotificationActionType(),
						notification.getUpdate_time() });
	}
}
