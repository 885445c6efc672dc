/*
 * Stand-in for MuPDF's viewer activity (a PDF renderer, not rebuilt): it opens the
 * file of its intent's data and shows its name and size.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		TextView view = new TextView(this);
		view.setText(file.getName() + " (" + file.length() + " bytes)");
		setContentView(view);
	}
}
