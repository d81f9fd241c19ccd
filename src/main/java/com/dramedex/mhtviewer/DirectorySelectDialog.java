/*
 * Browses the file system one level at a time in alert dialogs. showDirectory lists the
 * subdirectories of a path, and tapping one reopens the dialog on it through onClick.
 * selectedDirectories keeps the File objects in the same order as the dialog items, so a tapped
 * index maps straight back to a directory. The OK, CANCEL and UP buttons are handled by separate
 * listener classes, each given this dialog, and the OK and UP listeners also get the current path.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class DirectorySelectDialog extends Activity implements DialogInterface.OnClickListener
{
	private Context context;
	DirectoryCallback callback;
	/**
	 * Index i matches item i of the most recently built dialog, because the list is cleared and
	 * refilled in the same loop that builds the items.
	 */
	private ArrayList selectedDirectories;
	public final void setCallback(DirectoryCallback callback)
	{
		this.callback = callback;
	}
	
	public DirectorySelectDialog(Context context)
	{
		this.context = context;
        selectedDirectories = new ArrayList();		
	}
	
	
	//親ディレクトリを表示させる
	public final void showParentDirectory(String currentDirectory)
	{
		// When there is no parent, or the parent cannot be read, a toast explains why and the same
		// directory is shown again instead of moving up.
		File dir = new File(currentDirectory);
		File parentDir = dir.getParentFile();
		//ディレクトリがroot以外の時
		if (parentDir != null) {
			// ここでReadチェック
			if (parentDir.canRead()) {
				showDirectory(parentDir.getAbsolutePath(), parentDir
						.getPath());
			}
			// 親ディレクトリを読めない場合
			else {
				Toast.makeText(this.context, R.string.no_read_directory,
						Toast.LENGTH_LONG).show();
				dir = new File(currentDirectory);
				this.showDirectory(dir.getAbsolutePath(), dir.getPath());
			}
		}
		// ディレクトリがrootの時
		else {
			Toast.makeText(this.context, R.string.no_parent_directory,
					Toast.LENGTH_LONG).show();
			dir = new File(currentDirectory);
			this.showDirectory(dir.getAbsolutePath(), dir.getPath());
		}
	}

	public final void showDirectory(String dirPath, String dirName)
	{

		try {
			File currentDirectory = new File(dirPath);
			String items[] = null;
			ArrayList dirList = new ArrayList();
			//カレントディレクトリのアイテムを取得
			File files[] = currentDirectory.listFiles();
			// listFiles returns null when the path cannot be listed; in that case the callback
			// receives null and no dialog opens.
			if (files == null && callback != null) {
				callback.select(null);
				return;
			}

			this.selectedDirectories.clear();
			
			for (File f : files)
			{
				if (f.isDirectory())
				{
					dirList.add(f.getName()+"/");
					this.selectedDirectories.add(f);
				}
			}
			
			items = (String[])dirList.toArray(new String[]{});
			AlertDialog.Builder dirDialog = new AlertDialog.Builder(context);
			dirDialog.setTitle(dirName);
			dirDialog.setItems(items, this);
			dirDialog.setPositiveButton("OK", new DirectoryChoiceListener(this, dirPath));
			dirDialog.setNegativeButton("CANCEL", new DirectoryClearListener(this));
			dirDialog.setNeutralButton("UP", new DirectorySelectListener(this, dirPath));
			dirDialog.show();
		} catch (SecurityException se) {
			se.printStackTrace();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		if (this.selectedDirectories != null && callback != null) {
			
			// The raw item index is used as is, which depends on selectedDirectories still
			// matching the dialog that was clicked.
			File currentDirectory = (File)this.selectedDirectories.get(item);
			this.showDirectory(currentDirectory.getAbsolutePath(), currentDirectory.getPath());
		}
		
		
	}
}
