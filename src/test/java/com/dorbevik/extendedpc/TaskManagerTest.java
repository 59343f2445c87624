/*
 * Runs the task manager screen against the shared `server`, which executes the commands the app
 * sends. Opening the screen sends "tm_apps" then "tm_processes"; `newTask` and `end` then drive
 * the menu, dialogs and list clicks, and they synchronise on three signals in turn: the command
 * reaching the server, the result toast, and the lists refreshing. The last test points the "port"
 * preference at a port that refuses connections and then at one that never replies.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskManagerTest extends AppTest {

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as empty rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
		return rows;
	}

	/** Starts a program through New task and gives its process id. */
	static long newTask(final TaskManager tm, String command) throws Exception {
		shadowOf(tm).clickMenuItem(R.id.menu_new_task);
		enter(command);
		// Commands are sent as "tm_new`" followed by the text, with a backtick as separator.
		awaitCommand("tm_new`" + command);
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Started " + command));
		final String app = ShadowToast.getTextOfLatestToast().toString().substring("Started ".length());
		// For the toast "Started sleep 60 (4242)", app is "sleep 60 (4242)" and the pid is the
		// text between the last '(' and the final character, 4242.
		final long pid = Long.parseLong(app.substring(app.lastIndexOf('(') + 1, app.length() - 1));
		// The app list shows the full command, while the process list shows only the executable
		// name with the pid, "sleep (4242)".
		idleUntil(() -> rows(tm.listApps).contains(app) && rows(tm.listProcesses).contains("sleep (" + pid + ")"));
		return pid;
	}

	/** Passes over the refreshes that went before. */
	static void awaitCommand(String command) throws Exception {
		// Never spins forever: `next` fails with an AssertionError once ten seconds pass with no
		// command.
		while (!server.next().equals(command)) {
		}
	}

	static void end(final TaskManager tm, ListView list, String row, String command) throws Exception {
		// If the row is not in the list, indexOf gives -1 and the click goes to that position.
		list.performItemClick(null, rows(list).indexOf(row), 0);
		assertEquals("End " + row + "?", shadowOf(dialog()).getTitle());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work, so the click's request goes out before the wait for
		// its command.
		shadowOf(Looper.getMainLooper()).idle();
		awaitCommand(command + row);
		waitForToast("Ended " + row);
		// For "sleep (4242)" this keeps "(4242)" with its brackets, so endsWith matches any row
		// with that pid.
		final String pid = row.substring(row.lastIndexOf('('));
		idleUntil(() -> rows(tm.listProcesses).stream().noneMatch(r -> r.endsWith(pid)));
	}

	@Test
	public void listsStartsAndEndsPrograms() throws Exception {
		final TaskManager tm = open(dashboard(), R.id.buttonTaskManager, TaskManager.class);
		assertEquals("tm_apps", server.next());
		assertEquals("tm_processes", server.next());
		// The test JVM's own process appears as "java (pid)", which proves the process list is
		// filled before any program is started.
		idleUntil(() -> rows(tm.listProcesses).contains("java (" + ProcessHandle.current().pid() + ")"));
		assertEquals(0, rows(tm.listApps).size());

		final long app = newTask(tm, "sleep 60");
		final long other = newTask(tm, "sleep 61");

		end(tm, tm.listApps, "sleep 60 (" + app + ")", "tm_kill_app`");
		idleUntil(() -> !ProcessHandle.of(app).isPresent());
		end(tm, tm.listProcesses, "sleep (" + other + ")", "tm_kill_process`");
		idleUntil(() -> !ProcessHandle.of(other).isPresent());
		// Both started programs must be gone from the app list, including the one ended by pid
		// through the process list.
		assertTrue(rows(tm.listApps).isEmpty());
	}

	@Test
	public void saysUnableToConnectWhenTheServerIsDownOrGivesNoReply() throws Exception {
		prefs.edit().putString("port", "" + StandInServer.freePort()).commit();
		open(dashboard(), R.id.buttonTaskManager, TaskManager.class);
		waitForToast("Unable to connect");

		// Clearing the toasts keeps the next wait from matching the first failure's toast.
		ShadowToast.reset();
		// Here the connection succeeds but no reply comes, and the screen must still report
		// failure and leave the lists empty.
		prefs.edit().putString("port", "" + StandInServer.silentPort()).commit();
		TaskManager tm = open(dashboard(), R.id.buttonTaskManager, TaskManager.class);
		waitForToast("Unable to connect");
		assertTrue(rows(tm.listApps).isEmpty());
	}
}
