/*
 * Loads app assets and manages files in the app's external files directory. storeModelFromFile
 * reads an asset on a background thread, then parses it on the main thread into MyGlobal state,
 * chosen by file name. The other helpers check whether a file exists there, copy an asset into
 * that directory through copyFile, and extract a zip archive while refusing entries that resolve
 * outside the target directory.
 */
package app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.model.MyGlobal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XulyFile
{
	/**
	 * The result field carries the asset text from doInBackground to onPostExecute, which runs on
	 * the main thread, so MyGlobal is only written there.
	 */
	static class BackGroundTask extends AsyncTask<Void, Void, Void>
	{
		String filename;
		String result;
		Context ctx;
		public BackGroundTask(String filename, Context ctx)
		{
			this.filename = filename;
			this.ctx = ctx;
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{
            try {
                InputStream is = ctx.getAssets().open(filename);
                // The buffer is sized from available() and filled by a single read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                this.result = new String(buffer).trim();
            } catch (IOException ex) {

                // Rethrowing unchecked makes a missing or unreadable asset fail the task instead
                // of reaching onPostExecute with a null result.
                throw new RuntimeException(ex);
            }
			return null;
		}
		@Override
	    protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Any file name other than the two handled here is read and then discarded.
			if (filename.compareTo("planting.json") == 0) // load that config file
			{
				try
				{
					MyGlobal.jsObjectPlan = new JSONObject(this.result);
				}
				catch (JSONException e)
				{
					// Malformed JSON is only printed, so jsObjectPlan keeps its previous value.
					e.printStackTrace();
				}
			}
			else if (filename.compareTo("weatherStatus.json") == 0) // load that config file
			{
				// Each line is split at ':', e.g. "sunny:Clear" stores key "sunny" and value
				// "Clear". With "a:b:c", text after the second colon is dropped, and a line
				// without a colon throws NoSuchElementException.
				StringTokenizer stl = new StringTokenizer(this.result, "\n");
				while(stl.hasMoreTokens())
				{
					String toke = stl.nextToken();
					StringTokenizer st2 = new StringTokenizer(toke,":");
					String key = st2.nextToken();
					String val = st2.nextToken();
					MyGlobal.weatherStatus.put(key, val);
				}
			}
		}
	}
	/**
	 * Returns at once, so MyGlobal is filled later on the main thread and is not ready right after
	 * this call.
	 */
	static public void storeModelFromFile(Context context, String filename)
	{
		BackGroundTask task = new BackGroundTask(filename, context);
		task.execute();
	}
	
	/**
	 * The name is resolved against the external files directory, and a directory with that name
	 * also counts as present.
	 */
	static public boolean checkIfFileDownloaded(Context context, String fileurl)
	{
		String loccation = getLocationDownloadFile(context);
		File file = new File(loccation, fileurl);
		if (file.exists() == true)
		{
			return true;
		}
		return false;
	}
	
	static public String getLocationDownloadFile(Context context)
	{
		// getExternalFilesDir can return null when shared storage is unavailable, and then this
		// throws NullPointerException.
		File file = context.getExternalFilesDir(null);
		return file.getAbsolutePath();
	}
	static public void unzipAndWrite(File source, File destination) throws IOException
	{
		int BUFFER_SIZE = 8192;
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
		try
		{
			ZipEntry zipEntry;
			byte[] buffer = new byte[BUFFER_SIZE];
			// The canonical destination is computed once and compared against each entry's
			// canonical path.
			String destPath = destination.getCanonicalPath();
			while ((zipEntry = zip.getNextEntry()) != null)
			{
				File path = new File(destination, zipEntry.getName());
				// reject entries that would be written outside the destination directory
				String entryPath = path.getCanonicalPath();
				// With destination /d, an entry "../x" resolves to /x and is rejected. The added
				// separator also rejects a sibling such as /dx, which shares the prefix "/d".
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator))
					throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
				// Parent directories are created for file entries because archives may omit
				// separate directory entries.
				File dir = zipEntry.isDirectory() ? path : path.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
				if (zipEntry.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(path);
				try
				{
					// read returns -1 at the end of the current entry, not the archive, and
					// getNextEntry then moves to the next one.
					for (int n; (n = zip.read(buffer)) != -1;)
						fout.write(buffer, 0, n);
				}
				finally
				{
					fout.close();
				}
			}
		}
		finally
		{
			zip.close();
		}
	}
	static public void copyFileFromAsset(Context context, String assetname)
	{
		AssetManager assetManager = context.getAssets();

		File file = context.getExternalFilesDir(null);
		File file2 = new File(file, assetname);

		// try-with-resources closes both streams. An existing file with the same name is
		// overwritten.
		try (InputStream in = assetManager.open(assetname); OutputStream out = new FileOutputStream(file2))
		{
			copyFile(in, out);
			out.flush();
		}
		catch(IOException e)
		{
			// Failure is only logged, so the caller gets no signal and a partially written file
			// may remain.
			Log.e("tag", "Failed to copy asset file: " + assetname, e);
		}
	}

	/**
	 * Neither stream is closed here; the caller owns both.
	 */
	static public void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
}
