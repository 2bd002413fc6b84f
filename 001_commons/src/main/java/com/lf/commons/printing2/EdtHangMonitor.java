package com.lf.commons.printing2;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import java.awt.Component;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * This class attempts to detect when the GUI of an application freezes for more than the
 * number of milliseconds specified.
 */
public class EdtHangMonitor implements Runnable {

	/** The listener to be informed each time the threshold has been reached. */
	protected HangListener hangListener;

	/** The standard timeout interval in effect, in milliseconds. */
	protected int thresholdMillis;

	/** The last sampled stack trace of the event dispatch thread. */
	protected StackTraceElement[] lastStackTrace;

	/** The time the stack trace was sampled. */
	protected long lastSampleTime;

	/**
	 * Constructs an object of the type
	 * <code>EdtHangMonitor</code>.
	 */
	@I18nBundle(entries = {
			@I18nEntry(key = "EDT_HANG", text = "Freeze GUI"),
			@I18nEntry(key = "EDT_HANG_MESSAGE", text = "<html>The GUI may not be responding for a while.<br>Do you want to freeze the GUI now?</html>")})
	public EdtHangMonitor() {
		// The -1 is never used in a difference: with lastStackTrace null the first sample always
		// takes the "changed" branch and sets the time.
		hangListener = null;
		thresholdMillis = 30000;
		lastStackTrace = null;
		lastSampleTime = -1;
	}

	/**
	 * Allows to change the value of the standard threshold.
	 *
	 * @param millis The new hang detection threshold in milliseconds, i.e. the necessary time the
	 * stack needs to remain the same for a hang to be assumed to have happened.
	 */
	public void setThreshold(int millis) {
		// Zero is allowed; then every unchanged, non-waiting sample reports a hang.
		if (millis < 0) {
			throw new IllegalArgumentException("Threshold needs to be >= 0");
		}
		thresholdMillis = millis;
	}

	/**
	 * This method looks for changes in the stack trace of the event dispatch thread. If the stack
	 * stays the same for at least the threshold while the thread is not waiting for events, the
	 * {@link HangListener} of this {@link EdtHangMonitor} is informed about it.
	 */
	@Override
	public void run() {
		// Takes one sample per call, so the caller has to run it repeatedly; all errors are
		// swallowed so a scheduler keeps calling it.
		try {
			Thread eventDispatchThread = ComponentUtils.getEventDispatchThread();
			if (eventDispatchThread == null) {
				Localizer.logMessage(Level.WARNING, "Could not find the AWT event dispatch thread!");
				return;
			}

			StackTraceElement[] stackTrace = eventDispatchThread.getStackTrace();
			// Sample times only change when the stack changes, so diff measures how long the stack
			// has been identical.
			boolean sameStack = isSameStack(stackTrace, lastStackTrace);
			if (!sameStack) {
				lastStackTrace = stackTrace;
				lastSampleTime = System.currentTimeMillis();
			} else {
				long diff = System.currentTimeMillis() - lastSampleTime;
				// A stack idling in the event queue is never reported, however long it stays
				// unchanged.
				if (!isEdtWaiting(stackTrace) && diff >= thresholdMillis) {
					try {
						// The date is the start of the unchanged period, or the time of the
						// previous report; listener errors are ignored so sampling continues.
						hangListener.timeoutReached(new Date(lastSampleTime), lastStackTrace);
					} catch (Exception exception) { /**/ }
					// Restarting the clock spaces reports by the threshold, e.g. with 30000 ms a
					// 65 s hang reports at about 30 s and 60 s.
					lastSampleTime = System.currentTimeMillis();
				}
			}
		} catch (Exception exception) { /**/ }
	}

	/**
	 * Checks if the specified event dispatch thread stack represents a "normal" idle/wait state.
	 *
	 * @param stackTrace The stack trace of the event dispatch thread to analyse.
	 *
	 * @return Whether this class should ignore the EDT stack for hang detection.
	 */
	private static boolean isEdtWaiting(StackTraceElement[] stackTrace) {
		// Pattern 1: waiting on the event queue's monitor
		return (stackTrace.length >= 3 &&
					matchesFrame(stackTrace[0], "java.lang.Object", "wait", true) &&
					matchesFrame(stackTrace[1], "java.lang.Object", "wait", false) &&
					matchesFrame(stackTrace[2], "java.awt.EventQueue", "getNextEvent", false)) ||

			// Pattern 2: parked on the event queue's lock condition
			(stackTrace.length >= 4 &&
					matchesFrame(stackTrace[0], "sun.misc.Unsafe", "park", true) &&
					matchesFrame(stackTrace[1], "java.util.concurrent.locks.LockSupport",
							"park", false) &&
					matchesFrame(stackTrace[2],
							"java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject",
							"await", false) &&
					matchesFrame(stackTrace[3], "java.awt.EventQueue", "getNextEvent", false)) ||

			// Pattern 3: parked on the event queue's lock condition, as Java 9 and later do it
			(stackTrace.length >= 7 &&
					matchesFrame(stackTrace[0], "jdk.internal.misc.Unsafe", "park", true) &&
					matchesFrame(stackTrace[1], "java.util.concurrent.locks.LockSupport", "park", false) &&
					matchesFrame(stackTrace[5],
							"java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject",
							"await", false) &&
					matchesFrame(stackTrace[6], "java.awt.EventQueue", "getNextEvent", false))
			;
	}

	/**
	 * Checks if the current stack trace is the same as the last stack trace that was
	 * sampled.
	 *
	 * @param first The first stack trace to compare for congruence.
	 * @param second The second stack trace to compare for congruence.
	 *
	 * @return Whether both stack traces appear to be the same
	 * (e.g. as a result of not having progressed).
	 */
	private static boolean isSameStack(StackTraceElement[] first, StackTraceElement[] second) {
		// A missing previous sample never counts as the same stack.
		if (first == null || second == null) {
			return false;
		}
		if (first.length != second.length) {
			return false;
		}
		for (int i = 0; i < first.length; i++) {
			// Only class, method and native flag are compared, not line numbers, so a loop that
			// stays within the same methods looks unchanged.
			if (!matchesFrame(first[i], second[i].getClassName(), second[i].getMethodName(),
					second[i].isNativeMethod()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the specified stack trace element matches the other specified
	 * parameters (class name, method name, native method execution).
	 *
	 * @param frame The stack trace frame to compare.
	 * @param expectedClassname Its class name to be compared with the frame.
	 * @param expectedMethodName Its method name to be compared with the frame.
	 * @param expectedNativeMethod Whether the method is native to be compared with the frame.
	 *
	 * @return Whether both have the same properties for the frame properties specified.
	 */
	private static boolean matchesFrame(
			StackTraceElement frame, String expectedClassname,
			String expectedMethodName, boolean expectedNativeMethod)
	{
		return frame.getClassName().equals(expectedClassname)
			&& frame.getMethodName().equals(expectedMethodName)
			&& frame.isNativeMethod() == expectedNativeMethod;
	}

	/**
	 * Creates a {@link Runnable} that observes changes to the stack trace of the event dispatch
	 * thread each time it is run.
	 *
	 * @param hangListener The listener to be called each time the threshold has been reached.
	 * @param thresholdMillis The number of milliseconds to wait before sending a timeout condition
	 * @return The hang monitor.
	 */
	public static Runnable create(HangListener hangListener, int thresholdMillis) {
		// The listener is required because run() calls it without a null check.
		if (hangListener == null) {
			throw new NullPointerException();
		}
		if (thresholdMillis < 0) {
			throw new IllegalArgumentException("Threshold needs to be >= 0");
		}

		EdtHangMonitor edtHangMonitor = new EdtHangMonitor();
		edtHangMonitor.hangListener = hangListener;
		edtHangMonitor.thresholdMillis = thresholdMillis;

		return edtHangMonitor;
	}

	/**
	 * This utility function displays a choice dialog making it possible for the current GUI to
	 * actually freeze up.
	 *
	 * @param parent One of the components who's GUI is supposed to hang.
	 * @param timeoutSeconds The time in seconds which to freeze the GUI once triggered.
	 */
	public static void showFreezeDialog(Component parent, final int timeoutSeconds) {
		// Ask the user whether to freeze the GUI
		ChoiceDialog dialog = ChoiceDialog.showWarning(parent);
		Localizer.getContext().getApplication().addDialog((JDialog) dialog);
		JButton allYes = dialog.addStandardButton(3);
		allYes.setText(Localizer.getString(EdtHangMonitor.class, "EDT_HANG"));
		allYes.setName("EDT_HANG");
		JButton allNo = dialog.addStandardButton(2);
		allNo.setName("BUTTON_CANCEL");

		String message =
			Localizer.getString(EdtHangMonitor.class, "EDT_HANG_MESSAGE");
		dialog.focusButton(0);
		dialog.setMessage(message);
		String registryKey = "Commons_EDTHang";
		// Registered only while the dialog is shown and unregistered once a choice is made.
		Localizer.register(registryKey, dialog);
		int choice = dialog.showAndGetChoice();
		Localizer.unregister(registryKey);

		// Stop if the user declined
		if (choice == 1) {
			return;
		}

		// Sleep in a separate thread and wait for it, blocking the calling thread
		Thread popup = new Thread(() -> {
			try {
				// The long multiplication avoids int overflow, e.g. 3,000,000 s × 1000 exceeds the
				// int range.
				Thread.sleep(timeoutSeconds * 1000L);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}, "[commons] EDT GUI Freezer");
		popup.start();

		try {
			// Called on the event dispatch thread, this blocks the GUI for the full timeout.
			popup.join(); // Blocks the calling thread until the sleeping thread ends
		} catch (Exception exception) { /**/ }
	}

	/** Told when the event dispatch thread has been blocked longer than the threshold. */
	public interface HangListener {
		void timeoutReached(Date since, StackTraceElement[] stackTrace);
	}
}
