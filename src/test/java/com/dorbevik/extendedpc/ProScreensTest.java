/*
 * Drives the file manager, screen view, slideshow and Chrome screens against the StandInServer,
 * whose folder is rebuilt before each test to hold b.txt, docs\a.txt and an empty folder, served
 * as drive C:. Each step asserts the exact command that the server received, through server.next,
 * and then waits with idleUntil until the screen shows the reply, so both the order of the
 * commands and the contents of the list are checked. The helpers tap, long-press and read list
 * rows by title, and changes expects every change, such as a rename, to be followed by an fm_view
 * reload of the folder shown.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The screens behind the dashboard's PRO check, started directly. */
public class ProScreensTest extends AppTest {

	/**
	 * The server's folder that the file manager sees as C:\.
	 */
	Path drive;

	@Before
	public void freshDrive() throws Exception {
		drive = server.drive;
		try (Stream<Path> all = Files.walk(drive)) {
			// Reverse order visits children before their parents, so every folder is already empty
			// when it is deleted; the root itself is kept.
			all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(drive)).forEach(p -> p.toFile().delete());
		}
		Files.createDirectories(drive.resolve("docs"));
		Files.createDirectories(drive.resolve("empty"));
		Files.write(drive.resolve("docs/a.txt"), "text".getBytes());
		Files.write(drive.resolve("b.txt"), "more text".getBytes());
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Gives no rows while no adapter is set; rows are ListData items, read by their title.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(((ListData) adapter.getItem(i)).title);
		return rows;
	}

	/** Waits for the command and for the list that its reply shows. */
	static void shows(final FileManager fm, String command, String... rows) throws Exception {
		assertEquals(command, server.next());
		final List<String> expected = Arrays.asList(rows);
		idleUntil(() -> rows(fm.listView).equals(expected));
	}

	/** A change is followed by a refresh of the folder shown. */
	static void changes(FileManager fm, String command, String... rows) throws Exception {
		assertEquals(command, server.next());
		final String refresh = "fm_view`" + dir(fm);
		// Waits until the reload is at the head of the queue without removing it, and then shows
		// takes it and checks the list.
		idleUntil(() -> refresh.equals(server.received.peek()));
		shows(fm, refresh, rows);
	}

	static void tap(FileManager fm, String row) {
		int position = rows(fm.listView).indexOf(row);
		// performItemClick needs a row view, so getView builds one for the position.
		fm.listView.performItemClick(fm.listView.getAdapter().getView(position, null, fm.listView), position, 0);
	}

	/** Long-presses a row and picks an entry of its context menu. */
	static void pick(FileManager fm, String row, String entry) {
		// Lets pending main-looper work run first, so the row's child view is in place when it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int position = rows(fm.listView).indexOf(row);
		// getChildAt counts visible children only, so the adapter position is offset by the first
		// visible one.
		fm.listView.showContextMenuForChild(fm.listView.getChildAt(position - fm.listView.getFirstVisiblePosition()));
		// The context menu lists its entries in this order; the index of the wanted entry is the
		// item clicked.
		shadowOf(dialog()).clickOnItem(Arrays.asList("Cut", "Copy", "Delete", "Rename", "Details").indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dir(FileManager fm) {
		return fm.textViewDir.getText().toString();
	}

	static FileManager fileManagerAtC() throws Exception {
		FileManager fm = Robolectric.buildActivity(FileManager.class).setup().get();
		// The home view lists drives under the label "Computer"; opening C:\ must list b.txt, docs
		// and empty in that order.
		shows(fm, "fm_home", "C:\\");
		assertEquals("Computer", dir(fm));
		tap(fm, "C:\\");
		shows(fm, "fm_view`C:\\", "b.txt", "docs", "empty");
		return fm;
	}

	@Test
	public void browsesFoldersOpensFilesAndGoesBack() throws Exception {
		FileManager fm = fileManagerAtC();
		tap(fm, "docs");
		shows(fm, "fm_view`C:\\docs\\", "a.txt");
		assertEquals("C:\\docs\\", dir(fm));
		tap(fm, "a.txt");
		assertEquals("fm_view`C:\\docs\\a.txt", server.next());
		// A file is opened through fm_view with its path and no trailing backslash; the reply is
		// toasted and the list stays.
		waitForToast("Opened a.txt");
		fm.backButton.performClick();
		shows(fm, "fm_view`C:\\", "b.txt", "docs", "empty");
		tap(fm, "empty");
		assertEquals("fm_view`C:\\empty\\", server.next());
		// An empty folder brings up a dialog; its negative button leaves the view in C:\, as the
		// next assertion shows.
		idleUntil(() -> dialog() != null && "Folder is empty".equals(shadowOf(dialog()).getTitle()));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C:\\", dir(fm));
		fm.onBackPressed();
		shows(fm, "fm_home", "C:\\");
		fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("pc_vol_up", server.next());
		// After the volume command finishes, 6 s of looper time pass and the screen must still be
		// open.
		idleUntil(() -> fm.conn.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(fm.isFinishing());
	}

	@Test
	public void createsRenamesDescribesAndDeletes() throws Exception {
		FileManager fm = fileManagerAtC();
		fm.newFolderButton.performClick();
		enter("NF");
		// The new folder's path is the current folder plus the typed name, and the expected list
		// puts "NF" before "b.txt".
		changes(fm, "fm_newfolder`C:\\NF", "NF", "b.txt", "docs", "empty");
		assertTrue(Files.isDirectory(drive.resolve("NF")));

		pick(fm, "b.txt", "Rename");
		// The rename prompt starts filled with the current name.
		assertEquals("b.txt", ((EditText) dialog().findViewById(R.id.editTextUserInputPrompt)).getText().toString());
		enter("c.txt");
		// fm_rename carries the old and new full paths, separated by a backtick.
		changes(fm, "fm_rename`C:\\b.txt`C:\\c.txt", "NF", "c.txt", "docs", "empty");
		assertTrue(Files.exists(drive.resolve("c.txt")));

		pick(fm, "c.txt", "Details");
		assertEquals("fm_info`C:\\c.txt", server.next());
		// Nine bytes is the length of "more text"; the modification time varies, so only the start
		// of the toast is compared.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Name: c.txt\nSize: 9 bytes\nModified: "));

		pick(fm, "NF", "Delete");
		// Delete asks for confirmation first, and only the positive button sends fm_delete.
		assertEquals("\"NF\" will be deleted permanently!", shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		changes(fm, "fm_delete`C:\\NF", "c.txt", "docs", "empty");
		assertFalse(Files.exists(drive.resolve("NF")));
	}

	@Test
	public void cutPastesIntoAFolderAndCopyPastesIntoAnEmptyOne() throws Exception {
		FileManager fm = fileManagerAtC();
		// Cut sends nothing by itself; pasting in docs then sends fm_move from the old path to the
		// new one.
		pick(fm, "b.txt", "Cut");
		tap(fm, "docs");
		shows(fm, "fm_view`C:\\docs\\", "a.txt");
		fm.pasteButton.performClick();
		changes(fm, "fm_move`C:\\b.txt`C:\\docs\\b.txt", "a.txt", "b.txt");
		assertFalse(Files.exists(drive.resolve("b.txt")));

		pick(fm, "a.txt", "Copy");
		fm.backButton.performClick();
		shows(fm, "fm_view`C:\\", "docs", "empty");
		tap(fm, "empty");
		assertEquals("fm_view`C:\\empty\\", server.next());
		idleUntil(() -> dialog() != null && "Folder is empty".equals(shadowOf(dialog()).getTitle()));
		// Here the positive button of the empty-folder dialog pastes the copied a.txt, which sends
		// fm_copy and toasts the reply.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fm_copy`C:\\docs\\a.txt`C:\\empty\\a.txt", server.next());
		waitForToast("Copied C:\\empty\\a.txt");
		assertTrue(Files.exists(drive.resolve("empty/a.txt")));
		assertTrue(Files.exists(drive.resolve("docs/a.txt")));
	}

	@Test
	public void screenViewShowsTheServersScreenAndKeepsRefreshing() throws Exception {
		// The view must ask for the screen, show a 320-pixel-wide bitmap from the reply and then
		// ask again.
		final ImageView screen = Robolectric.buildActivity(ScreenView.class).setup().get().img;
		assertEquals("getScreen", server.next());
		idleUntil(() -> screen.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth());
		assertEquals("getScreen", server.next());
	}

	@Test
	public void screenViewRefreshesOnlyWhileShownAndStopsWhenTheServerIsDown() throws Exception {
		PausedExecutorService connections = new PausedExecutorService();
		// Queued tasks now wait in this executor until connect or runAll runs them, so each round
		// of connections can be counted exactly.
		ShadowPausedAsyncTask.overrideExecutor(connections);
		ActivityController<ScreenView> screen = Robolectric.buildActivity(ScreenView.class).setup();
		assertEquals(1, connect(connections));
		// The round right after recreate is not counted; the round after it must make exactly one
		// connection, so only one refresh loop goes on.
		screen.recreate();
		connect(connections);
		assertEquals(1, connect(connections));
		// The request already queued still runs after finish, but its reply must queue no further
		// request.
		screen.get().finish();
		assertEquals(1, connect(connections));
		assertEquals(0, connections.runAll());

		// freePort is expected to give a refused connection, so the first reply shows "Unable to
		// connect" and no further request follows.
		prefs.edit().putString("port", "" + StandInServer.freePort()).commit();
		screen = Robolectric.buildActivity(ScreenView.class).setup();
		assertEquals(1, connect(connections));
		assertEquals("Unable to connect", ShadowToast.getTextOfLatestToast());
		assertEquals(0, connections.runAll());
		Bundle state = new Bundle();
		screen.saveInstanceState(state);
		// After the failed connection the saved CURRENT_SNAPSHOT is an empty byte array.
		assertEquals(0, state.getByteArray("CURRENT_SNAPSHOT").length);
	}

	@Test
	public void fileManagerSaysUnableToConnectWhenTheServerGivesNoReply() throws Exception {
		// A server on silentPort answers with no reply line, and that must also show "Unable to
		// connect".
		prefs.edit().putString("port", "" + StandInServer.silentPort()).commit();
		Robolectric.buildActivity(FileManager.class).setup();
		waitForToast("Unable to connect");
	}

	@Test
	public void slideshowAndChromeButtonsReachTheServer() throws Exception {
		Robolectric.buildActivity(Slideshow.class).setup().get().findViewById(R.id.buttonSlideNext).performClick();
		assertEquals("ppt_next", server.next());
		ChromeBrowser chrome = Robolectric.buildActivity(ChromeBrowser.class).setup().get();
		chrome.findViewById(R.id.buttonNewTab).performClick();
		assertEquals("chrome_newtab", server.next());
		chrome.urlString.setText("example.org");
		// Enter in the URL field sends chrome_url with the typed text.
		chrome.urlString.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("chrome_url`example.org", server.next());
	}

	@Test
	public void theDashboardOffersThemOnlyInThePaidVersion() {
		AllControls dashboard = dashboard();
		// Each of these buttons must show the Buy PRO dialog and start no activity.
		int[] buttons = { R.id.buttonFileExplorer, R.id.buttonScreenView, R.id.buttonVLC, R.id.buttonChrome, R.id.buttonSlideshow };
		for (int button : buttons) {
			dashboard.findViewById(button).performClick();
			assertEquals("Buy PRO version", shadowOf(dialog()).getTitle());
			assertNull(shadowOf(dashboard).getNextStartedActivity());
		}
	}
}
