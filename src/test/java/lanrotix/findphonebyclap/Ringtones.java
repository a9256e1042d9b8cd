/*
 * A test content provider for the "media" authority that answers queries under internal audio with
 * one row per entry in TITLES, and registers playable media info for both URIS and the default
 * ringtone URI. install must run before the code under test lists ringtones or opens a MediaPlayer
 * on those URIs. Every other path gets an empty cursor with the requested columns, and every write
 * method changes nothing.
 */
package lanrotix.findphonebyclap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's "media" provider for tests: two internal ringtones, and media info so that
 * MediaPlayer can play them and the default ringtone.
 */
public class Ringtones extends ContentProvider {
    public static final String[] TITLES = {"Alpha", "Bravo"};
    /**
     * URIS[i] ends in i + 1, the _id that query gives the row for TITLES[i].
     */
    public static final Uri[] URIS = {
            Uri.parse("content://media/internal/audio/media/1"),
            Uri.parse("content://media/internal/audio/media/2")};

    public static void install(Context context) {
        Robolectric.setupContentProvider(Ringtones.class, "media");
        for (Uri uri : new Uri[]{URIS[0], URIS[1], RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)}) {
            // A duration of 1000 ms and a preparation delay of 0, so prepare completes at once and
            // playback can start within the test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the path prefix is checked, so a query for a single-row URI still gets both rows;
        // selection, arguments and sort order are ignored.
        if (uri.getPath().startsWith("/internal/audio/media")) {
            for (int i = 0; i < TITLES.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Every column other than _id gets the title, so a query for a title, a
                    // display name or any other text column sees the same name.
                    row[c] = projection[c].equals("_id") ? (Object) (i + 1) : TITLES[i];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
