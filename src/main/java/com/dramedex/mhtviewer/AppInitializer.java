/*
 * Records the stack trace of any uncaught exception in a private file and, on the next screen
 * start, offers once to report it. initialize installs one instance as the default handler and
 * chains to whatever handler was there before. uncaughtException writes bug_report.txt and then
 * hands on. initializeActivity reads that file, deletes it and shows a dialog whose OK passes the
 * first line and the whole trace to FeedbackMailListener.
 */
package com.dramedex.mhtviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.util.Scanner;

/**
 * アプリケーションの初期処理.
 * キャッチされない例外を記録し、次回起動時に不具合報告を促す.
 */
final class AppInitializer implements Thread.UncaughtExceptionHandler {

	/** 例外を記録するファイル名. */
	private static final String BUG_REPORT_FILE = "bug_report.txt";

	/** 記録先のコンテキスト. */
	private final Context context;

	/** 元のハンドラ. */
	private final Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * 初期化.
	 * [context] 記録先のコンテキスト
	 * [previousHandler] 元のハンドラ
	 */
	private AppInitializer(Context context, Thread.UncaughtExceptionHandler previousHandler) {
		this.context = context;
		this.previousHandler = previousHandler;
	}

	/**
	 * 初期処理. キャッチされない例外を記録するハンドラを登録します.
	 * [context] コンテキスト
	 */
	static void initialize(Context context) {
		// The current default is kept so every exception can still reach it; it is null when no
		// default was set.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 各画面から呼ばれるので、登録済みなら何もしない
		if (!(current instanceof AppInitializer)) {
			// The handler holds the application context, not the one passed in, so the screen that
			// called first is not kept by the handler.
			Thread.setDefaultUncaughtExceptionHandler(
					new AppInitializer(context.getApplicationContext(), current));
		}
	}

	/**
	 * 画面の初期処理. 記録された例外があれば一度だけ報告ダイアログを表示します.
	 * [activity] アクティビティ
	 */
	static void initializeActivity(Activity activity) {
		File file = activity.getFileStreamPath(BUG_REPORT_FILE);
		if (!file.exists()) {
			return;
		}
		String body = "";
		Scanner scanner = null;
		try {
			// With the \\A delimiter, next() returns the whole file as one token; an empty file
			// leaves body as "" and so the dialog title empty.
			scanner = new Scanner(file, "UTF-8").useDelimiter("\\A");
			if (scanner.hasNext()) {
				body = scanner.next();
			}
		} catch (Exception e) {
			// 読めない記録は報告しない
			return;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
			// 報告を促すのは一度だけ
			file.delete();
		}
		// タイトルは例外の1行目 (例外クラスとメッセージ)
		String title = body.split("\n", 2)[0].trim();

		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage("An error occurred last time. Report it?\n" + title)
				.setPositiveButton(android.R.string.ok, new FeedbackMailListener(title, body, activity))
				.setNegativeButton(android.R.string.cancel, new NoOpClickListener())
				.show();
	}

	/**
	 * キャッチされない例外を記録してから元のハンドラへ渡します.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// MODE_PRIVATE overwrites any earlier record, so only the latest crash is offered.
			PrintWriter writer = new PrintWriter(context.openFileOutput(BUG_REPORT_FILE, Context.MODE_PRIVATE));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// 記録に失敗しても元のハンドラへ渡す
		}
		// With no earlier handler, the exception ends here once it is recorded.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
