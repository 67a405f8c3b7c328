/*
 * Downloads an image URL into a file under the app's cache directory and names cached files by the
 * URL's last path segment. It also removes files or one directory level. getImagePath serves both
 * the download and callers testing whether a file is already cached, so both derive the same path.
 */
package com.ZensaRen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveSdk {

	private Context context;

	public SaveSdk(Context context) {
		this.context = context;
	}

	public void downloadImage(String url, String tag) {
		HttpURLConnection conn = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		// 判断SD卡是否存在(结果未被使用)
		Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Gives up after 5 seconds without a connection or 15 seconds without data.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(false);

			in = new BufferedInputStream(conn.getInputStream());
			File file = new File(getImagePath(url, tag));
			out = new BufferedOutputStream(
					new FileOutputStream(file));
			int len;
			byte bt[] = new byte[1024];
			while ((len = in.read(bt)) != -1) {
				out.write(bt, 0, len);
				out.flush();
			}

		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller gets no signal of failure; a partly
			// written file is deleted, so the next call downloads it again.
			e.printStackTrace();
			new File(getImagePath(url, tag)).delete();

		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public String getImagePath(String url, String tag) {
		// Example: a URL whose path ends in /img/a.png with tag "/ZensaRenDetails/" gives the
		// cache directory plus /ZensaRenDetails/a.png; a query string stays part of the name.
		String imageName = url.substring(url.lastIndexOf("/") + 1);
		String imagePath = context.getCacheDir() + tag;
		File file = new File(imagePath);
		if (!file.exists()) {
			// Creating the folder here lets the FileOutputStream in downloadImage open its file.
			file.mkdirs();
		}

		return imagePath + imageName;
  
	}

	public void deleteFile_baike(String path) {

		File file = new File(path);
		if (!file.exists()) {
			return;
		} else {
			if (file.isDirectory()) {
				String[] children = file.list();
				// Only direct children are deleted; a subdirectory that still has contents is
				// left, and then the outer delete leaves the directory too.
				for (int i = 0; i < children.length; i++) {
					new File(file, children[i]).delete();
				}
			}
			file.delete();
		}
	}

}
