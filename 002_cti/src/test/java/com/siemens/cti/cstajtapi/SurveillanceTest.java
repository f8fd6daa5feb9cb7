package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.siemens.cti.cstamodel.MonitorController;
import com.siemens.cti.cstaxml.CSTAEventListener;
import com.siemens.cti.cstaxml.CSTATelephonyService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimerTask;

import javax.telephony.Terminal;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Test;

/**
 * A provider got with ";jtapiDebug=true" snapshots the devices it hands out and writes the raw
 * CSTA XML to jtapi-debug.log in the working directory.
 */
public class SurveillanceTest extends SwitchTestCase {

	private static final File LOG = new File("jtapi-debug.log");

	protected String connectString() {
		return super.connectString() + ";jtapiDebug=true";
	}

	@After
	public void removeDebugLog() throws Exception {
		Appender file = Logger.getRootLogger().getAppender("fileLogger");
		Logger.getRootLogger().removeAppender(file);
		file.close();
		Logger.getRootLogger().addAppender(new NullAppender());
		LOG.delete();
		// log4j is configured once per class loader; let the next test's provider configure it again
		Field isInit = SurveillanceTask.class.getDeclaredField("fIsInit");
		isInit.setAccessible(true);
		isInit.setBoolean(null, false);
	}

	@Test
	public void eachAddressHandedOutIsSnapshotIntoTheDebugLog() throws Exception {
		fProvider.getAddress("300");
		fProvider.getTerminal("301");
		int snapshots300 = snapshots("300");
		int snapshots301 = snapshots("301");
		runSurveillanceTask();
		assertEquals(snapshots300 + 1, snapshots("300"));
		assertEquals(snapshots301 + 1, snapshots("301"));
	}

	@Test
	public void connectionTheSwitchNoLongerHasIsDumped() throws Exception {
		Terminal terminal = fProvider.getTerminal("100");
		fProvider.createCall().connect(terminal, fProvider.getAddress("100"), "101");
		((MonitorController) fProvider).getTelephonyService().removeCSTAEventListener((CSTAEventListener) fProvider);
		CSTATelephonyService link = new CSTATelephonyService(super.connectString());
		link.clearAllConnectionsForDevice("100");
		link.stopConnection();
		runSurveillanceTask();
		String log = new String(Files.readAllBytes(LOG.toPath()));
		assertTrue(log, log.contains("Invalid number of connections: Snapshot returned 0 connections, JTAPI:1"));
		assertTrue(log, log.contains("JTAPI dump for \"100\":"));
	}

	/**
	 * The timer's first run comes after 120 s; runs the task as the timer would.
	 */
	private void runSurveillanceTask() throws Exception {
		Field field = ProviderImpl.class.getDeclaredField("fSurveillanceTask");
		field.setAccessible(true);
		TimerTask task = (TimerTask) field.get(fProvider);
		task.cancel();
		task.run();
	}

	/**
	 * The number of SnapshotDevice requests the client sent for the device, in the debug log (the
	 * switch stand-in logs what it receives there too).
	 */
	private int snapshots(String aDevice) throws Exception {
		return new String(Files.readAllBytes(LOG.toPath())).split("\\|->\\|[^\n]*\">" + aDevice + "</snapshotObject>", -1).length - 1;
	}
}
