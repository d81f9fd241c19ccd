/*
 * Shows an about screen with the installed app's version name and version code, read from the
 * package manager, and has three button handlers that each open a fixed web or store page in
 * another app through a view intent.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** About画面処理用Activity
 *
 */
public class AboutActivity extends Activity
{
	Activity activity = this;
	/**
	 * Public with a View parameter so the layout can bind it as an onClick handler; each of the
	 * three handlers only passes its fixed address to openUrl.
	 */
	public void goToBugReport(View view)
	{
		String urlBugs = "http://app.example/bts/html/guest.cgi?action=new_form&project=MhtViewer&email=None&rarara=buster";
		this.openUrl(urlBugs);
	}
	
	public void goToMarket(View view)
	{
		String urlMarket = "http://play.google.com/store/apps/details?id=com.example.mhtviewer";
		this.openUrl(urlMarket);
	}
	
	public void goToOfficialPage(View view)
	{
		String urlOfficialPage = "http://app.example/android/mhtviewer.html#ChangeLog";
		this.openUrl(urlOfficialPage);
	}
	
	private void openUrl(String url)
	{
		Uri u = Uri.parse(url);
	    Intent i = new Intent(Intent.ACTION_VIEW, u);
	    this.activity.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.about);
		TextView versionName = (TextView)this.findViewById(R.id.version_name);
		TextView versionCode = (TextView)this.findViewById(R.id.version_code);
		PackageManager pm = this.getPackageManager();
		try {
			// If the lookup of the app's own package fails, the two labels keep whatever text the
			// layout gives them.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			if (pi != null) {
				versionName.setText("Version " + pi.versionName);
				versionCode.setText("VersionCode " + pi.versionCode);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			// pass.
		}
	}
	
	
	
}
