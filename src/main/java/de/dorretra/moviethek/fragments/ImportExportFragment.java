/*
 * Lets the user back up the movie collection to external storage, export two plain-text lists, and
 * restore the collection from a backup archive, running each job in an AsyncTask from this
 * package. Export click handlers make sure the Moviethek folder exists, load a fresh cursor over
 * all movie columns and start a task whose background work calls writeExportXml, exportMovieList
 * or exportForumList, each of which walks that cursor and closes it when it had rows. The full
 * backup writes moviethekexport.xml into the covers folder and then zips that folder, so the XML
 * travels inside the archive. Import goes through a warning dialog, a file picker and
 * importFromPath; ImportZipTask then calls unzipArchive, parseMovieXml and, only when hasError
 * stays false, deleteMovies and insertMovies. The tasks share progressDialog, importPath, hasError
 * and the parsed movies list with this fragment.
 */
package de.dorretra.moviethek.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.dorretra.common.FileUtils;
import de.dorretra.moviethek.R;
import de.dorretra.moviethek.contentprovider.MoviethekContentProvider;
import de.dorretra.moviethek.data.Movie2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Hosts the import/export screen; its package-private methods and fields are what the listener and
 * task classes in this package call, so renaming or narrowing any of them breaks those classes.
 */
public class ImportExportFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Tag for the fragment's general log lines; some methods log under their own tags.
     */
    private String LOG_TAG = "ImportExport";

    /**
     * Movie rows loaded by reloadCursor on the UI thread and read by the export methods on a
     * task's worker thread. Those methods index columns by the order in queryMovies, and each
     * closes the cursor after walking a non-empty result, so every export needs a new reloadCursor
     * first.
     */
    private Cursor cursor;

    private File moviethekDir = new File(Environment.getExternalStorageDirectory()
            + "/Moviethek");

    /**
     * Most recently started task; each export click handler and importFromPath overwrite it when
     * they start one.
     */
    private AsyncTask<String[], Integer, Long> runningTask;

    /**
     * Cleared when parseMovieXml starts and set to true only by markFailed while parsing.
     * ImportZipTask checks it after parseMovieXml to decide whether the database is replaced.
     */
    boolean hasError = false;

    /**
     * Progress dialog of the running task, package-private so each task can create and show it in
     * onPreExecute, update it in onProgressUpdate and dismiss and null it when it ends; only one
     * dialog is held at a time.
     */
    ProgressDialog progressDialog;

    /**
     * Set by refreshExportState to the XML file in the covers folder whose presence enables the
     * import button.
     */
    private File exportFile;

    /**
     * Movies read by parseMovieXml and written to the provider by insertMovies; replaced with a
     * new list at the start of each parsed document.
     */
    private List<Movie2> movies = null;

    /**
     * Whether writeExportXml opens a share chooser for the finished zip; read from the
     * export_preference setting each time the view is created, true when unset.
     */
    private boolean shareAfterExport = false;

    /**
     * Path chosen for the next import, set by importFromPath on the UI thread and read by
     * ImportZipTask in the background; unzipArchive falls back to the default archive path when it
     * is null or empty.
     */
    String importPath;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // enable retain instance for fragment to persist landscape/portrait
        setRetainInstance(true);
        // Shows the home/up affordance; onOptionsItemSelected handles its click by finishing the
        // activity.
        getActivity().getActionBar().setHomeButtonEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences mPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // Read here rather than at export time, so a changed preference takes effect only after
        // the view is created again.
        shareAfterExport = mPreferences.getBoolean("export_preference", true);
        // create main view
        View databaseView = inflater.inflate(R.layout.import_export, container,
                false);
        // register action for export button
        Button exportBtn = (Button) databaseView
                .findViewById(R.id.export_button);
        // Each button gets a small listener class that forwards the click to the matching public
        // handler below: full export, text list, forum list and import.
        exportBtn.setOnClickListener(new ExportClickListener(this));


        // register action for list export button
        Button listExportBtn = (Button) databaseView
                .findViewById(R.id.list_export_button);
        listExportBtn.setOnClickListener(new ListExportClickListener(this));

        // register action for forum export button
        Button forumExportBtn = (Button) databaseView
                .findViewById(R.id.forum_export_button);
        forumExportBtn.setOnClickListener(new ForumExportClickListener(this));

        // register action for import button
        Button importBtn = (Button) databaseView
                .findViewById(R.id.import_button);
        importBtn.setOnClickListener(new ImportClickListener(this));

        return databaseView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // android.R.id.home is the up button enabled in onCreateView; any other item goes to the
        // default handling, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                getActivity().finish();
                result =  true;
                break;
            default:
                result =  super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Click handler for export button.
     *
     * @param view
     *            View, which is not used
     */
    public void onExportClick(View view) {
        // Nothing happens, not even a message, when external storage is not writable or the folder
        // cannot be made.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            Log.v(LOG_TAG, "External Storage found");
            File moviethekDir = new File(
                    Environment.getExternalStorageDirectory() + "/Moviethek");
            // mkdirs returns false when the folder already exists, so isDirectory accepts that
            // case too; a plain file with that name fails both checks.
            if (moviethekDir.mkdirs() || moviethekDir.isDirectory()) {
                Log.v(LOG_TAG, "External Storage Folder created");
                // Must run before the task starts: queryMovies runs the query synchronously here,
                // and writeExportXml reads the resulting cursor on the worker thread.
                reloadCursor();
                // ExportTask gets no execute parameters; its progress dialog appears from
                // onPreExecute before the XML is written.
                runningTask = new ExportTask(this).execute();
            }
        }
    }

    /**
     * Click handler for list export button.
     *
     * @param view
     *            View, which is not used
     */
    public void onListExportClick(View view) {
        if (Environment.getExternalStorageDirectory().canWrite()) {
            Log.v(LOG_TAG, "External Storage found");
            File moviethekDir = new File(
                    Environment.getExternalStorageDirectory() + "/Moviethek");
            if (moviethekDir.mkdirs() || moviethekDir.isDirectory()) {
                Log.v(LOG_TAG, "External Storage Folder created");
                // Same checks as onExportClick; ListExportTask calls exportMovieList, which reads
                // the cursor loaded here.
                reloadCursor();
                runningTask = new ListExportTask(this).execute();
            }
        }
    }

    /**
     * Click handler for forum export button.
     *
     * @param view
     *            View, which is not used
     */
    public void onForumExportClick(View view) {
        if (Environment.getExternalStorageDirectory().canWrite()) {
            Log.v(LOG_TAG, "External Storage found");
            File moviethekDir = new File(
                    Environment.getExternalStorageDirectory() + "/Moviethek");
            if (moviethekDir.mkdirs() || moviethekDir.isDirectory()) {
                Log.v(LOG_TAG, "External Storage Folder created");
                // Same sequence as onExportClick, ending in exportForumList on the worker thread.
                reloadCursor();
                runningTask = new ForumExportTask(this).execute();
            }
        }
    }

    /**
     * Click handler for import button. opens a popup with a warning.
     *
     * @param view
     *            View, which is not used
     */
    public void onImportClick(View view) {
        // Nothing is imported yet: the start button hands off to ImportStartListener, which opens
        // the file picker, and the cancel button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.popup_label);
        builder.setMessage(R.string.message_import_warning);
        builder.setPositiveButton(R.string.button_start,
                new ImportStartListener(this));
        builder.setNegativeButton(R.string.button_cancel,
                new ImportCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one ImportStartListener passes to startActivityForResult; other
        // codes are ignored.
        switch (requestCode) {
            case 1:
                //Filemanager call
                if (resultCode == Activity.RESULT_OK) {
                    // Turns the picked content URI into a file system path; a null result is
                    // logged and still passed on, and importFromPath then shows the no-valid-file
                    // message when storage is writable.
                    String path = FileUtils.getPath(getActivity().getApplicationContext(), data.getData());
                    if (path != null) {
                        Log.v("ImportExportFragment", "pfad ueber FileUtils: " + path);
                    } else {
                        Log.v("ImportExportFragment", "Path == null");
                    }
                    // import the chosen file
                    importFromPath(path);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts ImportZipTask for an existing .zip file, otherwise shows the no-valid-file alert;
     * both the picker result and the no-file-manager fallback in ImportStartListener end here.
     */
    void importFromPath(String path) {
        // As with export, storage that is not writable makes the method return without a task or a
        // message.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            Log.v(LOG_TAG, "External Storage found");
            // A picked item without a file path (null) is no valid file either.
            File importFile = new File(path != null ? path : "");
            // Stored before the check so ImportZipTask can read it on its background thread, since
            // the task gets no execute parameters.
            this.importPath = path;
            // The suffix check is case-sensitive: a file named BACKUP.ZIP is rejected, as is a
            // directory or a path that does not exist.
            if (importFile.isFile() && importFile.getName().endsWith(".zip")) {
                runningTask = new ImportZipTask(this).execute();
            } else {
                de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(),
                        R.string.message_import_failed_no_valid_file,
                        de.keyboardsurfer.android.widget.crouton.Style.ALERT).show();
            }

        }
    }

    /**
     * Parses the xml file and stores the movie objects in movies
     *
     * @param importFile
     */
    void parseMovieXml(File importFile) {
        // Reset first so a failure from an earlier import does not make this one look failed;
        // markFailed sets it again on a duplicate id or any exception.
        hasError = false;
        BufferedInputStream bufin = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness is on, so getName returns local names; the tag and attribute
            // checks below compare them case-insensitively.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            bufin = new BufferedInputStream(
                    new FileInputStream(importFile));

            // A null encoding lets the parser take it from the XML declaration or its default.
            xpp.setInput(bufin, null);

            int eventType = xpp.getEventType();
            boolean finishedImport = false;
            Movie2 currentMovie = null;
            String currentTagName = null;

            // The loop ends at the end of the document or once a duplicate id stops the import;
            // entries read before the stop remain in movies.
            while (eventType != XmlPullParser.END_DOCUMENT && !finishedImport) {

                // Text events return null here, so currentTagName keeps the last element name;
                // only the START_TAG and END_TAG cases read it.
                if (xpp.getName() != null) {
                    currentTagName = xpp.getName();
                }

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the first event, so this runs once per parse: it drops
                        // any list from an earlier import and prepares the first movie with a
                        // watch date of 0.
                        movies = new ArrayList<Movie2>();
                        currentMovie = new Movie2();
                        currentMovie.setWatchDate(0L);
                        break;
                    case XmlPullParser.START_TAG:

                        // Only movie elements are read, and all their data comes from attributes;
                        // the root and any other element pass through, and attribute names not
                        // checked below are ignored.
                        if ("movie".equalsIgnoreCase(currentTagName)) {
                            // Each attribute is compared against every known name; if a name
                            // occurs twice, the later value wins because each match overwrites the
                            // field.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {

                                if ("id".equalsIgnoreCase(xpp.getAttributeName(i))) {
                                    currentMovie.setId(Long.valueOf(xpp
                                            .getAttributeValue(i)));
                                }
                                if ("movie_name".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setTitle(xpp.getAttributeValue(i));
                                }
                                if ("director".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setDirector(xpp.getAttributeValue(i));
                                }
                                if ("actor".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setActor(xpp.getAttributeValue(i));
                                }
                                if ("year".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setYear(xpp.getAttributeValue(i));
                                }
                                if ("cover".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setCover(xpp.getAttributeValue(i));
                                }

                                if ("rating".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    // The text is kept as rating and also parsed for ratingReal:
                                    // 7.5 gives 7.5F, an empty value gives 0.0F, and a non-numeric
                                    // value throws NumberFormatException, which the catch below
                                    // turns into a failed import.
                                    currentMovie.setRating(xpp.getAttributeValue(i));
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setRatingReal(Float.parseFloat(xpp
                                                .getAttributeValue(i)));
                                    } else {
                                        currentMovie.setRatingReal(0.0F);
                                    }
                                }

                                if ("plot".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setPlot(xpp.getAttributeValue(i));

                                }
                                if ("genre".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setGenre(xpp.getAttributeValue(i));

                                }

                                if ("runtime".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    // Same pattern as rating: runtime 120 gives runtimeInt 120,
                                    // empty gives 0, and a value such as 1.5 fails the whole
                                    // import.
                                    currentMovie.setRuntime(xpp.getAttributeValue(i));
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setRuntimeInt(Integer.parseInt(xpp
                                                .getAttributeValue(i)));
                                    } else {
                                        currentMovie.setRuntimeInt(0);
                                    }

                                }
                                if ("imdb_id".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setImdbId(xpp.getAttributeValue(i));
                                }
                                if ("in3d".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setIn3D(xpp.getAttributeValue(i));

                                }
                                if ("media".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setMedia(xpp.getAttributeValue(i));

                                }
                                if ("coverUrl".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setCoverUrl(xpp.getAttributeValue(i));

                                }
                                if ("coverFileName".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setCoverFileName(xpp.getAttributeValue(i));

                                }
                                if ("rentName".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setRentName(xpp.getAttributeValue(i));

                                }
                                if ("rentDate".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setRentDate(xpp.getAttributeValue(i));

                                }
                                if ("extraInfo".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    currentMovie.setExtraInfo(xpp.getAttributeValue(i));

                                }

                                // An empty watchDate becomes 0, and a non-numeric value fails the
                                // import like runtime does.
                                if ("watchDate".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setWatchDate(Long.parseLong(xpp
                                                .getAttributeValue(i)));
                                    } else {
                                        currentMovie.setWatchDate(0L);
                                    }
                                }
                                // wishlist, tvId and tvSeasonNr turn an empty value into an empty
                                // string; the null checks after the loop cover elements that lack
                                // these attributes.
                                if ("wishlist".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setWishlist(xpp.getAttributeValue(i));
                                    } else {
                                        currentMovie.setWishlist("");
                                    }
                                }
                                if ("tvId".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setTvId(xpp.getAttributeValue(i));
                                    } else {
                                        currentMovie.setTvId("");
                                    }
                                }
                                if ("tvSeasonNr".equalsIgnoreCase(xpp
                                        .getAttributeName(i))) {
                                    if (xpp.getAttributeValue(i) != null
                                            && !"".equals(xpp.getAttributeValue(i))) {
                                        currentMovie.setTvSeasonNr(xpp.getAttributeValue(i));
                                    } else {
                                        currentMovie.setTvSeasonNr("");
                                    }
                                }

                            }

                            // Attributes that never appeared leave these four fields unset, so
                            // they become empty strings before the movie is stored; other missing
                            // attributes stay as Movie2 leaves them.
                            if (currentMovie.getExtraInfo() == null) {
                                currentMovie.setExtraInfo("");

                            }
                            if (currentMovie.getWishlist() == null) {
                                currentMovie.setWishlist("");

                            }
                            if (currentMovie.getTvId() == null) {
                                currentMovie.setTvId("");

                            }
                            if (currentMovie.getTvSeasonNr() == null) {
                                currentMovie.setTvSeasonNr("");

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The closing movie tag completes the current entry, which is checked
                        // against every entry already read before being added.
                        if ("movie".equalsIgnoreCase(currentTagName)) {
                            boolean duplicate = false;
                            // Linear scan over the list, so n movies cost about n squared over two
                            // comparisons in total; the loop does not stop at the first match.
                            for (Movie2 m : movies) {
                                if (m.getId() == currentMovie.getId()) {
                                    duplicate = true;
                                }
                            }
                            // A repeated id marks the parse failed and ends the loop; break leaves
                            // only the switch, so next still runs once before the loop condition
                            // sees finishedImport.
                            if (duplicate) {
                                markFailed(
                                        "moviethek",
                                        getString(R.string.message_error_duplicate_key),
                                        String.valueOf(currentMovie.getId()));
                                finishedImport = true;
                                break;
                            }
                            // A fresh Movie2 replaces the stored one so the next movie element
                            // fills its own object.
                            movies.add(currentMovie);
                            currentMovie = new Movie2();
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // A malformed document marks the import failed; the partial list stays in movies, but
            // ImportZipTask checks hasError and does not write it.
            markFailed("moviethek", null, null);
            Log.e(LOG_TAG, e.toString());
        } catch (
                Exception e) {
            // Other exceptions, such as a missing file or a NumberFormatException from the numeric
            // attributes, are handled the same way.
            markFailed("moviethek", null, null);
            Log.e(LOG_TAG, e.toString());
        } finally {
            try {
                if (bufin != null) {
                    bufin.close();
                }
            } catch (IOException e1) {
                Log.v("Error while closing xml file", e1.toString());
            }
        }

        // Logs every parsed movie, including those read before a failure.
        if (movies != null && !movies.isEmpty()) {
            for (Movie2 movie : movies) {
                Log.v(LOG_TAG,
                        "ID:" + movie.getId() + " / Movie name:"
                                + movie.getTitle() + " / Director:"
                                + movie.getDirector() + " / actor:"
                                + movie.getActor() + " / year:"
                                + movie.getYear() + " / cover:"
                                + movie.getCover()
                                + " / rating:"
                                + movie.getRating()
                                + " / plot:"
                                + movie.getPlot()
                                + " / genre:"
                                + movie.getGenre()
                                + " / runtime:"
                                + movie.getRuntime()
                                + " / imdb_id:"
                                + movie.getImdbId()
                                + " / in3d:"
                                + movie.getIn3D()
                                + " / media:"
                                + movie.getMedia()
                                + " / coverUrl:"
                                + movie.getCoverUrl()
                                + " / coverfilename:"
                                + movie.getCoverFileName()
                                + " / rentname:"
                                + movie.getRentName()
                                + " / rentdate:"
                                + movie.getRentDate()
                                + " / extraInfo:"
                                + movie.getExtraInfo()
                                + " / watchDate:"
                                + movie.getWatchDate()
                                + " /wishlist:"
                                + movie.getWishlist() + " /tvId:"
                                + movie.getTvId() + " /tvSeasonNr:"
                                + movie.getTvSeasonNr());
            }
        }
    }

    /**
     * Sets hasError, which ImportZipTask reads after parseMovieXml to choose between replacing the
     * database and cancelling.
     */
    private void markFailed(String tableName, String msg, String element) {
        hasError = true;
    }

    /**
     * Deletes all movies from the content provider
     */
    final void deleteMovies() {
        // Null selection and arguments delete every row behind the provider's content URI;
        // ImportZipTask calls this only after a parse without errors and right before
        // insertMovies.
        getActivity().getContentResolver().delete(MoviethekContentProvider.CONTENT_URI,
                null, null);
    }

    /**
     * Saves all contents from List<Movie> movies into the database
     */
    final void insertMovies() {
        // A null or empty list inserts nothing, so an XML file with no movie elements leaves the
        // table empty after deleteMovies.
        if (movies != null && !movies.isEmpty()) {
            for (Movie2 movie : movies) {

                // Keys are provider column names, which differ from some XML attribute names:
                // movie_name becomes movie, imdb_id becomes imdbid, and runtimeInteger and
                // ratingReal take the values parsed from the text.
                ContentValues mValues = new ContentValues();
                // The id from the XML is inserted as _id, so imported movies keep the ids they had
                // when exported.
                mValues.put("_id", movie.getId());
                mValues.put("movie", movie.getTitle());
                mValues.put("director", movie.getDirector());
                mValues.put("actor", movie.getActor());
                mValues.put("year", movie.getYear());
                mValues.put("cover", movie.getCover());
                mValues.put("rating", movie.getRating());
                mValues.put("plot", movie.getPlot());
                mValues.put("genre", movie.getGenre());
                mValues.put("runtime", movie.getRuntime());
                mValues.put("imdbid", movie.getImdbId());
                mValues.put("in3D", movie.getIn3D());
                mValues.put("media", movie.getMedia());
                mValues.put("coverurl", movie.getCoverUrl());
                mValues.put("coverfilename", movie.getCoverFileName());
                mValues.put("rentname", movie.getRentName());
                mValues.put("rentdate", movie.getRentDate());
                mValues.put("extrainfo", movie.getExtraInfo());
                mValues.put("runtimeInteger", movie.getRuntimeInt());
                mValues.put("ratingReal", movie.getRatingReal());
                mValues.put("watchDate", movie.getWatchDate());
                mValues.put("wishlist", movie.getWishlist());
                mValues.put("tvid", movie.getTvId());
                mValues.put("tvSeasonNr", movie.getTvSeasonNr());
                // One insert call per movie, with no batch or transaction in this method.
                getActivity().getContentResolver().insert(
                        MoviethekContentProvider.CONTENT_URI, mValues);

            }
        }
    }

    /**
     * Queries all entries from the table moviethek and stores the result in
     * Cursor cursor
     */
    public void reloadCursor() {
        // Runs synchronously on the calling thread; the click handlers call it on the UI thread
        // just before starting an export task.
        cursor = queryMovies();
    }

    /**
     * Queries all entries from the table moviethek
     *
     * @return all entries from the table moviethek
     */
    private Cursor queryMovies() {
        // Calls loadInBackground directly, so the query runs on the caller's thread without the
        // LoaderManager. The projection order fixes the column indexes the export methods use,
        // from 0 for _id to 21 for tvSeasonNr, with 1 for the title, 10 for imdbid, 12 for media
        // and 19 for wishlist.
        return new CursorLoader(getActivity().getApplicationContext(),
                MoviethekContentProvider.CONTENT_URI, new String[]{"_id",
                "movie", "director", "actor", "year",
                "cover", "rating", "plot", "genre",
                "runtime", "imdbid", "in3D", "media",
                "coverurl", "coverfilename", "rentname",
                "rentdate", "extrainfo", "watchDate",
                "wishlist", "tvid",
                "tvSeasonNr"}, null, null, null).loadInBackground();
    }

    /**
     * Writes XML export file and the zip archive containing the exported
     * data
     */
    final void writeExportXml() {
        // The XML goes into the covers folder that zipCovers archives, so the backup zip carries
        // both the covers and this file; unzipArchive later restores it to the same path, where
        // ImportZipTask reads it.
        File movieFilePath = new File(Environment.getExternalStorageDirectory()
                + "/Moviethek/covers/moviethekexport.xml");
        // With no movies nothing is written: no XML, no zip and no share chooser.
        if (cursor.moveToFirst()) {
            XmlSerializer xmlSerializer = Xml.newSerializer();

            try {
                FileWriter writer = new FileWriter(movieFilePath);
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("UTF-8", true);

                // Root element moviethek holds one movie element per row, with every value stored
                // as an attribute under the names parseMovieXml reads back.
                xmlSerializer.startTag("", "moviethek");
                do {
                    xmlSerializer.startTag("", "movie");
                    xmlSerializer.attribute("", "id",
                            String.valueOf(cursor.getLong(0))); // id
                    xmlSerializer.attribute("", "movie_name",
                            cursor.getString(1)); // movie
                    xmlSerializer.attribute("", "director", cursor.getString(2)); // director
                    xmlSerializer.attribute("", "actor", cursor.getString(3)); // actor
                    xmlSerializer.attribute("", "year", cursor.getString(4)); // year
                    xmlSerializer.attribute("", "cover", cursor.getString(5)); // cover
                    xmlSerializer.attribute("", "rating", cursor.getString(6)); // rating
                    xmlSerializer.attribute("", "plot", cursor.getString(7)); // plot
                    xmlSerializer.attribute("", "genre", cursor.getString(8)); // genre
                    xmlSerializer.attribute("", "runtime", cursor.getString(9)); // runtime
                    xmlSerializer.attribute("", "imdb_id", cursor.getString(10)); // imdb_id
                    xmlSerializer.attribute("", "in3d", cursor.getString(11)); // in3d
                    xmlSerializer.attribute("", "media", cursor.getString(12)); // media
                    xmlSerializer.attribute("", "coverUrl",
                            cursor.getString(13)); // coverUrl
                    xmlSerializer.attribute("", "coverFileName",
                            cursor.getString(14)); // coverFileName
                    xmlSerializer.attribute("", "rentName",
                            cursor.getString(15)); // rentName
                    xmlSerializer.attribute("", "rentDate",
                            cursor.getString(16)); // rentDate
                    xmlSerializer.attribute("", "extraInfo",
                            cursor.getString(17)); // extraInfo
                    // insertMovies stores watchDate as a long; getString returns it as decimal
                    // text, which parseMovieXml reads back with Long.parseLong.
                    xmlSerializer.attribute("", "watchDate",
                            cursor.getString(18)); // watchDate
                    xmlSerializer.attribute("", "wishlist",
                            cursor.getString(19)); // wishlist
                    xmlSerializer.attribute("", "tvId", cursor.getString(20)); // tv_parent_id
                    xmlSerializer.attribute("", "tvSeasonNr",
                            cursor.getString(21)); // tv_season_number

                    // Each movie element also gets the text moviethek as content; parseMovieXml
                    // reads only the attributes.
                    xmlSerializer.text("moviethek");
                    xmlSerializer.endTag("", "movie");
                } while (cursor.moveToNext());
                // The cursor is closed after the last row, so the next export must call
                // reloadCursor again.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                xmlSerializer.endTag("", "moviethek");
                xmlSerializer.endDocument();
                Log.v(LOG_TAG, writer.toString());

                // Closing the writer flushes the XML to disk before zipCovers reads the covers
                // folder; zipping first could archive an incomplete file.
                writer.close();
                zipCovers();

                if (shareAfterExport) {
                    // The chooser offers the zip archive, not the XML, as an attached stream
                    // addressed by a file URI.
                    String fileLoc = "file://" + Environment.getExternalStorageDirectory()
                        + "/Moviethek/moviethek_export.zip";
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/zip");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileLoc));
                    startActivity(Intent.createChooser(sendIntent, "Export File to..."));
                }

            } catch (Exception e) {
                // Any failure while writing, zipping or sharing is rethrown unchecked from the
                // worker thread.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Writes moviethek_export.zip into the Moviethek folder, one level above covers, so the
     * archive does not lie inside the folder it archives.
     */
    private void zipCovers() {
        String zipPath = Environment.getExternalStorageDirectory()
                + "/Moviethek/moviethek_export.zip";
        String zipDir = Environment.getExternalStorageDirectory()
                + "/Moviethek/covers";
        try {
            // FileOutputStream truncates an existing archive, so each export replaces the previous
            // zip.
            FileOutputStream tempZip = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(tempZip);

            // add the cover dir
            addDirToZip(out, new File(zipDir));
            // close finishes the archive by writing its central directory.
            out.close();

        } catch (IOException e) {
            System.out.println("Error creating zip file: " + e);
        }
    }

    /**
     * Adds a directory to the current zip
     *
     * @param zipFile
     */
    private static void addDirToZip(ZipOutputStream zipFile, File zipDir) {
        // Entry names use only the file name, so files from subfolders sit flat at the archive
        // root; a file whose name was already written makes putNextEntry throw a ZipException,
        // which the catch below prints before moving on.
        File[] files = zipDir.listFiles();
        Log.v("addDirToArchive", zipDir.getName());
        for (int i = 0; i < files.length; i++) {
            // Subfolders are walked recursively, then the loop continues with the next entry of
            // this folder.
            if (files[i].isDirectory()) {
                addDirToZip(zipFile, files[i]);
                continue;
            }
            // A failure on one file is printed and skipped, and the remaining files are still
            // added.
            try {
                Log.v("addFileToArchive", files[i].getName());
                // Copies in 1 KB chunks; the entry is closed after the last chunk so the next
                // putNextEntry starts a new file.
                byte[] buffer = new byte[1024];
                FileInputStream coverFile = new FileInputStream(
                        files[i]);
                ZipEntry coverEntry = new ZipEntry(files[i].getName());
                try {
                    zipFile.putNextEntry(coverEntry);
                    int len;
                    while ((len = coverFile.read(buffer)) > 0) {
                        zipFile.write(buffer, 0, len);
                    }
                    zipFile.closeEntry();
                } finally {
                    // The source file is closed even when writing the entry fails.
                    coverFile.close();
                }
            } catch (IOException e) {
                System.out.println("IOException :" + e);
            }
        }
    }

    /**
     * Replaces all covers in the cover dir with the ones stored in the zip
     * archive
     */
    void unzipArchive(String filePath) {
        // Defaults to the archive that writeExportXml creates; a non-empty filePath, such as the
        // picked file, replaces it.
        String exportedZipPath = Environment.getExternalStorageDirectory()
                + "/Moviethek/moviethek_export.zip";
        if (filePath != null && filePath.length() != 0) {
            exportedZipPath = filePath;
        }
        Log.v("ImportExportFragment.unzip", "start unzip mit FilePath: " + filePath);
        File temp = new File(
                exportedZipPath);
        String exportedZipDir = Environment.getExternalStorageDirectory()
                + "/Moviethek/covers";

        File outputDirectory = new File(exportedZipDir);
        // Creates the covers folder if needed; extracted entries overwrite files of the same name,
        // while files already there that the archive lacks are kept.
        outputDirectory.mkdirs();

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(temp);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The trailing separator keeps a sibling folder such as covers2 from passing the
            // prefix test below.
            String canonicalOutputDir = outputDirectory.getCanonicalPath()
                    + File.separator;

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File entryDestination = new File(exportedZipDir,
                        entry.getName());
                // Entries whose canonical destination lies outside the covers folder are skipped:
                // ../movies.db resolves to the Moviethek folder itself and fails the test, while
                // sub/a.jpg resolves inside covers and passes.
                if (!entryDestination.getCanonicalPath().startsWith(
                        canonicalOutputDir)) {
                    Log.v("Skipping zip entry", entry.getName());
                    continue;
                }
                // Creates folders for nested names such as sub/a.jpg before writing; directory
                // entries need nothing more and are skipped.
                entryDestination.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    continue;
                } else {
                    Log.v("Extracting file: ", entryDestination.toString());
                    BufferedInputStream bis = new BufferedInputStream(
                            zipFile.getInputStream(entry));

                    int count;
                    // buffer for writing file
                    byte data[] = new byte[1024];

                    // FileOutputStream replaces any existing file of that name.
                    FileOutputStream fos = new FileOutputStream(
                            entryDestination);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            1024);

                    try {
                        // read returns -1 at the end of the entry; both streams are closed in
                        // finally even when a write fails.
                        while ((count = bis.read(data, 0, 1024)) != -1) {
                            dest.write(data, 0, count);
                        }
                    } finally {
                        dest.close();
                        bis.close();
                    }
                }
            }

        } catch (IOException e) {
            // Errors are logged and not rethrown, so ImportZipTask goes on to parse whatever
            // moviethekexport.xml is already in the covers folder.
            Log.v("Error opening zip file", e.toString());
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e1) {
                Log.v("Error while closing zip file", e1.toString());
            }
        }
    }

    /**
     * Creates a text file with all movies that are not on the wishlist
     */
    final void exportMovieList() {
        // Unlike the XML backup, the list goes straight into the Moviethek folder and is
        // overwritten on each list export.
        File listFile = new File(Environment.getExternalStorageDirectory()
                + "/Moviethek/movielist.txt");

        // With no rows no file is written and no chooser opens.
        if (cursor.moveToFirst()) {
            StringBuffer exportBuffer = new StringBuffer();

            try {
                FileWriter writer = new FileWriter(listFile);

                // Numbering counts only listed rows: with rows A, B marked J and C, the file reads
                // 1) - A   (medium) and 2) - C   (medium).
                int i = 1;
                do {
                    if (!"J".equals(cursor.getString(19))) {// don't export
                        // wishlist
                        exportBuffer.append(i);
                        exportBuffer.append(") - ");
                        exportBuffer.append(cursor.getString(1));
                        exportBuffer.append("   (");
                        // Column 12 holds the media key, which mediaLabel turns into a display
                        // label.
                        exportBuffer.append(mediaLabel(cursor.getString(12)));
                        exportBuffer.append(")");
                        exportBuffer.append("\n");
                        i++;
                    }
                } while (cursor.moveToNext());
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // The whole list is built in memory and written in one call.
                writer.write(exportBuffer.toString());

                Log.v(LOG_TAG, writer.toString());
                writer.close();

                // send Intent
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The chooser shares the text file through a file URI; any failure here or while
                // writing is rethrown unchecked from the worker thread.
                sendIntent.setType("text/file");
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file://" + listFile.getPath()));
                startActivity(Intent.createChooser(sendIntent, "Export File to..."));

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Maps the stored media key to a localized label using exact, case-sensitive comparison; any
     * key not listed, for example mediabr, falls back to the other label.
     */
    private String mediaLabel(String mediaKey) {
        if (mediaKey.equals("mediaBr")) {
            return getActivity().getString(R.string.bluray);
        } else if (mediaKey.equals("mediaBr3D")) {
            return getActivity().getString(R.string.bluray3d);
        } else if (mediaKey.equals("mediaDvd")) {
            return getActivity().getString(R.string.dvd);
        } else if (mediaKey.equals("mediaHdd")) {
            return getActivity().getString(R.string.hdd);
        } else if (mediaKey.equals("mediaHdd3D")) {
            return getActivity().getString(R.string.hdd_3d);
        } else if (mediaKey.equals("mediaHdDvd")) {
            return getActivity().getString(R.string.hd_dvd);
        } else if (mediaKey.equals("mediaNAS")) {
            return getActivity().getString(R.string.nas);
        } else if (mediaKey.equals("mediaUV")) {
            return getActivity().getString(R.string.uv);
        } else if (mediaKey.equals("mediaGoogleMovie")) {
            return getActivity().getString(R.string.googlePlay);
        } else if (mediaKey.equals("mediaAmazon")) {
            return getActivity().getString(R.string.amazon);
        } else if (mediaKey.equals("mediaDMA")) {
            return getActivity().getString(R.string.dma);
        } else if (mediaKey.equals("mediaITunes")) {
            return getActivity().getString(R.string.itunes);
        } else if (mediaKey.equals("mediaVhs")) {
            return getActivity().getString(R.string.vhs);
        } else {
            return getActivity().getString(R.string.other);

        }
    }

    /**
     * Creates a text file with all movies as forum links to their IMDb pages
     */
    final void exportForumList() {
        // Overwrites movieforum.txt in the Moviethek folder on each forum export.
        File forumFile = new File(Environment.getExternalStorageDirectory()
                + "/Moviethek/movieforum.txt");

        // Every row is listed, wishlist entries included, unlike exportMovieList; with no rows
        // nothing is written.
        if (cursor.moveToFirst()) {
            StringBuffer exportBuffer = new StringBuffer();

            try {
                FileWriter writer = new FileWriter(forumFile);

                int i = 1;
                do {

                    // Each line holds the running number and a forum url tag whose target ends
                    // with the IMDb id from column 10 and whose text is the title from column 1,
                    // for example 3 - [url=...]Title[/url].
                    exportBuffer
                            .append(i)
                            .append(" - ")
                            .append("[url=http://www.imdb.de/title/"
                                    + cursor.getString(10) + "/]")
                            .append(cursor.getString(1)).append("[/url]")
                            .append("\n");
                    i++;

                } while (cursor.moveToNext());
                // Closed after the last row, so another forum export needs a new reloadCursor.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                writer.write(exportBuffer.toString());

                Log.v(LOG_TAG, writer.toString());
                writer.close();

                // send Intent
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/file");
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file://" + forumFile.getPath()));
                startActivity(Intent.createChooser(sendIntent, "Export File to..."));

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Refreshes the export state, checks if the external storage is available
     * and enables the import button if any export data exists
     */
    final void refreshExportState() {
        // Disabled first, so the button stays off whenever the storage, the folder or the XML file
        // is missing.
        Button importBtn = (Button) getActivity().findViewById(
                R.id.import_button);
        importBtn.setClickable(false);
        importBtn.setEnabled(false);

        if (Environment.getExternalStorageDirectory().canWrite()) {
            Log.v(LOG_TAG, "External Storage found");
            File moviethekDir = new File(
                    Environment.getExternalStorageDirectory() + "/Moviethek");
            // Only checks the folder; nothing is created here.
            if (moviethekDir.isDirectory()) {
                exportFile = new File(
                        Environment.getExternalStorageDirectory()
                                + "/Moviethek/covers/moviethekexport.xml");
                // The XML file in covers decides, not the zip: an archive placed in the folder
                // without an unpacked XML leaves import disabled.
                if (exportFile.isFile()) {
                    Long lastModified = exportFile.lastModified();
                    TextView lastExportTime = (TextView) getActivity()
                            .findViewById(R.id.last_export);
                    // Shows the XML file's modification time in the default locale's date and time
                    // format after the last_export label.
                    Date date = new Date(lastModified);
                    lastExportTime
                            .setText(getString(R.string.last_export)
                                    + DateFormat.getDateTimeInstance().format(
                                    date));

                    importBtn.setClickable(true);
                    importBtn.setEnabled(true);
                }
            }
        }

    }

    /**
     * Initializes the cursor loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // create and return a CursorLoader for the movie list
        String[] PROJECTION = new String[]{"_id",
                "cover",
                "movie",
                "year",
                "media"};
        // A null selection asks for all rows.
        String SELECTION = null;

        // The rows from this loader are not used: onLoadFinished ignores them.
        return new CursorLoader(getActivity().getApplicationContext(),
                MoviethekContentProvider.CONTENT_URI, PROJECTION, SELECTION, null, null);
    }

    /**
     * Nothing to do when the cursor has been loaded
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Hands the screen orientation back to the sensor
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

}
